/*
 * Runs one side of a one-to-one video call, either as the caller (intent type 0) or as the invited
 * side. initData reads the call extras, sets up RoomHelper over the video view and requests a room
 * key; once a key is stored through setPrivateMapKey, the caller creates the room, while the
 * invited side waits for the answer tap to join. On entering, the caller sends the peer a type 8
 * message with the room id and its own name and icon; hanging up or pressing back sends a type 9
 * message with the room id, quits the room and closes. A dim-screen wake lock is held only between
 * onResume and onPause.
 */
package com.ixdalio.clinic.timchat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdalio.clinic.R;
import com.ixdalio.clinic.jsmodel.MNBaseActivity;
import com.ixdalio.clinic.jsmodel.plugins.IMChatHandler;
import com.ixdalio.clinic.timchat.presenter.RoomHelper;
import com.ixdalio.clinic.timchat.viewinterface.IRoomView;
import com.ixdalio.clinic.utils.SharedPreferenceUtils;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.qcloud.ui.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatActivity extends MNBaseActivity implements IRoomView, View.OnClickListener {
    /**
     * Set in initData to the most recently created instance, so other code can reach the live
     * screen through it; cleared when that instance is destroyed.
     */
    public static VideoChatActivity activity;
    /**
     * Request code used by navToVideoChat when it starts this screen for a result.
     */
    public static int requestCode = 10086;

    //视频界面
    private AVRootView av_root_view;
    private ImageView iv_hangup, iv_answer, iv_cameraSwitch;
    private TextView tv_type;
    private LinearLayout liner_userInfo;
    private CircleImageView iv_userIcon;
    private TextView tv_userName;

    private RoomHelper helper;

    /**
     * 0 makes initData generate a room id and hide the answer button; in onEnterRoom only the
     * value 1 skips sending the type 8 message.
     */
    private int intentType = 0;
    /**
     * Supplied by the invited side; the caller replaces it with helper.createRoomId() in initData.
     */
    private int roomId = 0;
    private String identify;
    private String userName = "";
    private String userIcon = "";

    /**
     * Stays empty until setPrivateMapKey stores a key, and the answer button does nothing while it
     * is empty.
     */
    public String privateMapKey = "";
    public boolean isEnterRoom = false;

    public static void navToVideoChat(Activity activity, String identify, int type, int roomId, String userName, String userIcon) {
        Intent intent = new Intent(activity, VideoChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("intentType", type);
        intent.putExtra("roomId", roomId);
        intent.putExtra("userName", userName);
        intent.putExtra("userIcon", userIcon);
        activity.startActivityForResult(intent, requestCode);
    }

    PowerManager.WakeLock wl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A screen-dim lock keeps the screen on, at least dimmed, during the call; acquiring in
        // onResume and releasing in onPause means it is held only while this screen is in the
        // foreground.
        wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyTag");
        initView();
        initData();
    }

    public void initView() {
        av_root_view = (AVRootView) findViewById(R.id.av_root_view);
        iv_hangup = (ImageView) findViewById(R.id.iv_hangup);
        iv_answer = (ImageView) findViewById(R.id.iv_answer);
        tv_type = (TextView) findViewById(R.id.tv_type);
        iv_cameraSwitch = (ImageView) findViewById(R.id.iv_cameraSwitch);

        liner_userInfo = (LinearLayout) findViewById(R.id.liner_userInfo);
        iv_userIcon = (CircleImageView) findViewById(R.id.iv_userIcon);
        tv_userName = (TextView) findViewById(R.id.tv_userName);

        iv_hangup.setOnClickListener(this);
        iv_answer.setOnClickListener(this);
        iv_cameraSwitch.setOnClickListener(this);
        liner_userInfo.setOnClickListener(this);

        av_root_view.setAutoOrientation(false);
    }

    public void initData() {
        activity = this;
        intentType = getIntent().getIntExtra("intentType", 0);
        identify = getIntent().getStringExtra("identify");
        userName = getIntent().getStringExtra("userName");
        userIcon = getIntent().getStringExtra("userIcon");
        roomId = getIntent().getIntExtra("roomId", 0);

        helper = new RoomHelper(this, this);
        // Runs before any room call so the helper has the video root view and the peer id.
        helper.setRootView(av_root_view, identify);

        if (intentType == 0) {
            tv_type.setText("正在等待对方接受邀请...");
            iv_hangup.setVisibility(View.VISIBLE);
            iv_answer.setVisibility(View.GONE);
            // The caller generates the room id here, before getPrivateKey below, so the key is
            // requested for this id.
            roomId = helper.createRoomId();
        } else {
            tv_type.setText("邀请你视频通话");
            iv_hangup.setVisibility(View.VISIBLE);
            iv_answer.setVisibility(View.VISIBLE);
        }

        if (userIcon != null) {
            Glide.with(this)
                    .load(userIcon)
                    .placeholder(R.mipmap.head_other)
                    .error(R.mipmap.head_other)
                    .into(iv_userIcon);
        }

        // A null name leaves the label untouched; an empty one shows the peer's identify instead.
        if (userName != null) {
            tv_userName.setText(TextUtils.isEmpty(userName) ? identify : userName);
        }

        // Requests a key for roomId; the room is created or joined only after a key is stored
        // through setPrivateMapKey.
        helper.getPrivateKey(roomId,30);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(wl!=null){
            wl.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(wl!=null){
            wl.release();
        }
    }

    /**
     * Stores the key and, on the caller side only, creates the room with it through runOnUiThread,
     * so it may be called from any thread; the invited side keeps the key until the answer tap.
     */
    public void setPrivateMapKey(String key) {
        privateMapKey = key;
        if (intentType == 0){
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    helper.createRoom(roomId, privateMapKey);
                }
            });
        }
    }

    @Override
    public void onEnterRoom() {
        isEnterRoom = true;

        // The invited side switches straight to the video layout; the caller instead notifies the
        // peer and keeps the peer's info showing until otherAddRoom.
        if (intentType == 1) {
            liner_userInfo.setVisibility(View.GONE);
            iv_cameraSwitch.setVisibility(View.VISIBLE);
        } else {
            // The caller's own name and icon come from shared preferences and default to empty
            // strings.
            String name = SharedPreferenceUtils.getStringSP(this, IMChatHandler.fileName, "selfName", "");
            String icon = SharedPreferenceUtils.getStringSP(this, IMChatHandler.fileName, "selfIcon", "");
            JSONObject object = new JSONObject();
            try {
                object.put("type", 8);
                JSONObject obj = new JSONObject();
                obj.put("roomId", roomId);
                obj.put("userName", name);
                obj.put("userIcon", icon);
                object.put("info", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("--DDD-->", "object:" + object.toString());
            helper.sendMsg(object, identify);
        }
    }

    @Override
    public void onEnterRoomFailed(String module,int errCode, String errMsg) {
        // Any failure to enter closes the screen, and onDestroy then quits the room.
        toastInfo("建立聊天失败");
        finish();
    }

    /**
     * The peer joining hides the waiting info and enables camera switching, matching what the
     * invited side does on entry.
     */
    @Override
    public void otherAddRoom() {
        liner_userInfo.setVisibility(View.GONE);
        iv_cameraSwitch.setVisibility(View.VISIBLE);
    }

    @Override
    public void otherLeaveRoom() {
        // Finishing is enough here, because onDestroy quits the room.
        finish();
    }

    @Override
    public void onQuitRoomSuccess() {
    }

    @Override
    public void onQuitRoomFailed(String module,int errCode, String errMsg) {

    }

    @Override
    public void onRoomDisconnect(int errCode, String errMsg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cameraSwitch:
                helper.cameraSwitch();
                break;
            case R.id.iv_hangup:
                // Type 9 carries only the room id as info, the same message the back key sends.
                JSONObject object = new JSONObject();
                try {
                    object.put("type", 9);
                    object.put("info", roomId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                helper.sendMsg(object, identify);
                helper.quitRoom();
                finish();
                break;
            case R.id.iv_answer:
                // A tap before the key has arrived is ignored and the button stays visible, so the
                // user can tap again.
                if (!TextUtils.isEmpty(privateMapKey)) {
                    helper.joinRoom(roomId, privateMapKey);
                    iv_answer.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
        // Quits the room on every exit path, including entry failure and the peer leaving, which
        // do not call quitRoom themselves.
        helper.quitRoom();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled like the hang-up button, so leaving this way also sends the
        // type 9 message.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            JSONObject object = new JSONObject();
            try {
                object.put("type", 9);
                object.put("info", roomId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            helper.sendMsg(object, identify);
            helper.quitRoom();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
