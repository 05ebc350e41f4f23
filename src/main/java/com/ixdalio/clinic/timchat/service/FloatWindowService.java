/*
 * Runs a video call inside a system floating window hosted by a started Service. The static
 * helpers start or stop it, passing the peer's identity, the call role, the room id and display
 * info as intent extras. Each start command reads those extras, builds a VideoChatPresenter bound
 * to the window's AVRootView and asks for a room signature. The presenter answers through
 * setPrivateMapKey or setPrivateMapKeyFail and through the IRoomView callbacks. A ringtone player,
 * a screen-dim wake lock, the room and the window are all torn down in onDestroy, and touch and
 * click handling switch the window between full screen and a small draggable tile.
 */
package com.ixdalio.clinic.timchat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixdalio.clinic.App;
import com.ixdalio.clinic.R;
import com.ixdalio.clinic.jsmodel.plugins.IMChatHandler;
import com.ixdalio.clinic.jsmodel.util.ScreenUtils;
import com.ixdalio.clinic.timchat.presenter.VideoChatPresenter;
import com.ixdalio.clinic.timchat.viewinterface.IRoomView;
import com.ixdalio.clinic.utils.DisplayUtils;
import com.ixdalio.clinic.utils.SharedPreferenceUtils;
import com.ixdalio.clinic.widgets.floatwindow.FloatWindowManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.qcloud.ui.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is its own click and touch listener for the window's views and its own IRoomView, so
 * presenter callbacks and UI events all change the same fields.
 */
public class FloatWindowService extends Service implements View.OnClickListener, IRoomView,View.OnTouchListener {

    private View view;
    private AVRootView av_root_view;
    private ImageView iv_hangup,iv_answer,iv_cameraSwitch,iv_screenBtn;
    private TextView tv_type,tv_userName;
    private VideoChatPresenter presenter;
    /**
     * Only 1 counts as callee in onEnterRoom, while initData treats any non-zero value as callee;
     * the extra defaults to 0.
     */
    private int intentType = 0;//0主叫  1：被叫
    private MediaPlayer mediaPlayer;
    /**
     * For the callee this comes from the intent; for the caller initData replaces it with the
     * presenter's createRoomId result.
     */
    private int roomId = 0;
    private String userName = "";
    private String userIcon = "";
    private String identify;
    private RelativeLayout rel_allClick;
    private LinearLayout liner_userInfo;
    private CircleImageView iv_userIcon;

    /**
     * The extra keys must match those read in initData. Calling startService while the service
     * already runs delivers another onStartCommand but keeps the existing view.
     */
    public static void openFloatView(Context context,String identify,int type,int roomId,String userName,String userIcon){
        Intent intent = new Intent(context,FloatWindowService.class);
        intent.setAction(FloatWindowManager.serviceAction);
        intent.putExtra("identify",identify);
        intent.putExtra("intentType",type);
        intent.putExtra("roomId",roomId);
        intent.putExtra("userName",userName);
        intent.putExtra("userIcon",userIcon);
        context.startService(intent);
    }

    /**
     * Stopping the service triggers onDestroy, which ends the call; the service also calls this on
     * itself to hang up or abort.
     */
    public static void closeFloatView(Context context){
        Intent intent = new Intent(context,FloatWindowService.class);
        intent.setAction(FloatWindowManager.serviceAction);
        context.stopService(intent);
    }

    /**
     * Touch offset inside the view at ACTION_DOWN, in view coordinates. It is subtracted from the
     * raw screen position so the window's corner keeps the same distance from the finger while
     * dragging.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    @Override
    public void onCreate() {
        // Inflated without a parent because FloatWindowManager adds it directly as a window rather
        // than into a view hierarchy.
        view = (LayoutInflater.from(FloatWindowService.this)).inflate(R.layout.layout_float_view, null);
        initView();
        // The window starts at position 0,0; initView has already wired the listeners before it is
        // shown.
        FloatWindowManager.getInstance().showFloatWindow(getApplicationContext(), view, 0, 0);
        super.onCreate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw coordinates are screen-based, unlike getX and getY, which are relative to the
        // touched view.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchMove = false;
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float mMoveStartX = event.getX();
                float mMoveStartY = event.getY();
                // 如果移动量大于3才移动
                if (Math.abs(mTouchStartX - mMoveStartX) > 3
                        || Math.abs(mTouchStartY - mMoveStartY) > 3) {
                    //更新浮动窗口位置参数
                    isTouchMove = true;
                    // Example: down at view point (10,20), then raw (300,500) with getX 15: the x
                    // change of 5 exceeds 3, so the window moves to (290,480).
                    FloatWindowManager.getInstance().setFloatWindowXY((int) (x - mTouchStartX), (int) (y - mTouchStartY));
                    return false;
                }
                break;
        }
        // Returning false lets the click still fire; onClick checks isTouchMove so a drag does not
        // also expand the tile.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // initData runs on every start command, so each startService call builds a new presenter
        // and acquires a new wake lock; the previous start's wake lock and ringtone are released.
        super.onStartCommand(intent, flags, startId);
        initData(intent);
        // Not sticky: a call does not outlive its process, and a restart would bring a null intent.
        return START_NOT_STICKY;
    }


    /**
     * rel_allClick gets both a click and a touch listener, so the small tile can be dragged as
     * well as tapped.
     */
    public void initView(){
        av_root_view = (AVRootView) view.findViewById(R.id.av_root_view);
        iv_hangup = (ImageView) view.findViewById(R.id.iv_hangup);
        iv_answer = (ImageView) view.findViewById(R.id.iv_answer);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        iv_cameraSwitch = (ImageView) view.findViewById(R.id.iv_cameraSwitch);
        iv_screenBtn = (ImageView) view.findViewById(R.id.iv_screenBtn);
        liner_userInfo = (LinearLayout) view.findViewById(R.id.liner_userInfo);
        iv_userIcon = (CircleImageView) view.findViewById(R.id.iv_userIcon);
        tv_userName = (TextView) view.findViewById(R.id.tv_userName);
        rel_allClick = (RelativeLayout) view.findViewById(R.id.rel_allClick);

        av_root_view.setOnClickListener(this);
        iv_hangup.setOnClickListener(this);
        iv_answer.setOnClickListener(this);
        iv_cameraSwitch.setOnClickListener(this);
        iv_screenBtn.setOnClickListener(this);
        liner_userInfo.setOnClickListener(this);
        rel_allClick.setOnClickListener(this);
        rel_allClick.setOnTouchListener(this);

        av_root_view.setAutoOrientation(false);
        // When the second video view exists, the root spans the full screen width and otherAddRoom
        // has set canSetLeft, that view is moved once to the right edge. Clearing the flag stops
        // later sub-view creations from moving it again.
        av_root_view.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
            @Override
            public void onSubViewCreated() {
                if(av_root_view.getViewByIndex(1) != null && DisplayUtils.getScreenWidth(FloatWindowService.this) == av_root_view.getWidth() && canSetLeft) {
                    av_root_view.getViewByIndex(1).setPosLeft(av_root_view.getWidth() - av_root_view.getViewByIndex(1).getWidth());
                    av_root_view.getViewByIndex(1).autoLayout();
                    canSetLeft = false;
                }
            }
        });
    }

    /**
     * Reads the extras, makes a new presenter and sets up the ringing or waiting UI for the role.
     * It then requests the signature, whose result arrives in setPrivateMapKey, and renews the
     * wake lock.
     */
    public void initData(Intent intent){
        intentType = intent.getIntExtra("intentType",0);
        identify = intent.getStringExtra("identify");
        userName = intent.getStringExtra("userName");
        userIcon = intent.getStringExtra("userIcon");
        roomId = intent.getIntExtra("roomId",0);

        presenter = new VideoChatPresenter(this,this);
        presenter.setRootView(av_root_view,identify);

        if(intentType == 0){//主叫
            //发起通话，暂未接听
            iv_hangup.setClickable(false);
            // The caller cannot hang up for 10000 ms; onEnterRoom or onEnterRoomFailed re-enable
            // the button sooner. The Handler is made on the thread running onStartCommand, the
            // main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_hangup.setClickable(true);
                }
            },10000);

            tv_type.setText("正在等待对方接受邀请...");
            iv_hangup.setVisibility(View.VISIBLE);
            iv_answer.setVisibility(View.GONE);
            roomId = presenter.createRoomId();//获取房间id
        }else{//被叫接听
            openRawMusicS();
            tv_type.setText("邀请你视频通话");
            iv_hangup.setVisibility(View.VISIBLE);
            iv_answer.setVisibility(View.VISIBLE);
        }

        //好友头像、用户名
        if(userIcon != null){
            // Glide shows the head_other image while loading and on failure.
            Glide.with(this).load(userIcon).placeholder(R.mipmap.head_other).error(R.mipmap.head_other).into(iv_userIcon);
        }
        if(userName != null){
            // An empty name falls back to the peer's identify; a null name leaves the text
            // unchanged.
            tv_userName.setText(TextUtils.isEmpty(userName) ? identify : userName);
        }

        //获取房间签名
        presenter.getPrivateKey(roomId,30);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is acquired without a timeout and is released by the next start command or
        // in onDestroy.
        if (wl != null) {
            wl.release();
        }
        // A dim-screen wake lock keeps the screen from turning off during the call.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyTag");
        if (wl != null) {
            wl.acquire();
        }
    }

    private void openRawMusicS() {
        // Looping ringtone, used by the callee while ringing and by the caller while waiting for
        // the other side. One still playing from an earlier start is stopped first.
        stopMp3();
        mediaPlayer = MediaPlayer.create(this, R.raw.video_mp3);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * Stays empty until the signature arrives; while it is empty, answer taps are ignored.
     */
    public String privateMapKey = "";

    PowerManager.WakeLock wl;

    /**
     * Set once the room is entered; it is read only for the log in onDestroy.
     */
    public boolean isEnterRoom = false;

    /**
     * Stores the signature from the presenter. Only the caller creates the room right away, posted
     * so that createRoom runs on the view's UI thread; the callee keeps the key until the answer
     * tap.
     */
    public void setPrivateMapKey(String privateMapKey) {
        this.privateMapKey = privateMapKey;
        if(intentType == 0){
            //主叫主动发起视频
            av_root_view.post(new Runnable() {
                @Override
                public void run() {
                    presenter.createRoom(roomId,FloatWindowService.this.privateMapKey);
                }
            });
        }
    }

    /**
     * The toast is posted to the UI thread and then the service stops itself, which ends the
     * attempt.
     */
    public void setPrivateMapKeyFail(final String errMsg){
        av_root_view.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getInstance(),errMsg,Toast.LENGTH_SHORT).show();
            }
        });
        closeFloatView(this);
    }

    /**
     * Stops and releases the player only while it is playing. Once released, mediaPlayer is null,
     * so repeated calls do nothing.
     */
    public void stopMp3(){
        Log.i("--onDestroy-->","B");
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            Log.i("--onDestroy-->","C");
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order is ringtone, wake lock, room, then window. quitRoom uses the presenter
        // set by initData.
        super.onDestroy();

        Log.i("--onDestroy-->","A");
        stopMp3();
        if(wl != null){
            wl.release();
        }
        Log.i("--onDestroy-->","1111111111");
        Log.i("--onDestroy-->","isEnterRoom:" + isEnterRoom);
        presenter.quitRoom();

        FloatWindowManager.getInstance().dismissFloatWindow();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts true because the window is first shown full screen.
     */
    private boolean isFullScreen = true;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Sends the peer a type 9 message carrying the room id, then stops the service.
            case R.id.iv_hangup://挂断电话
                //通知对方挂断
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", 9);
                    jsonObject.put("info",roomId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                presenter.sendMsg(jsonObject,identify);
                closeFloatView(FloatWindowService.this);
                break;
            case R.id.iv_answer:
                // Joins only after the signature has arrived, then hides the answer button so it
                // cannot be used twice.
                if(!TextUtils.isEmpty(privateMapKey)){
                    iv_hangup.setClickable(true);
                    presenter.joinRoom(roomId,privateMapKey);
                    iv_answer.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_cameraSwitch://切换摄像头
                presenter.cameraSwitch();
                break;
            case R.id.iv_screenBtn://切换大小屏
                setVideoSmall();
                break;
            case R.id.av_root_view:
                Log.i("--view-->","1111111111");
                break;
            // A tap on the small tile restores full screen unless the gesture was a drag.
            case R.id.rel_allClick:
                if(!isFullScreen && !isTouchMove) {
                    setVideoFull();
                }
                break;
        }
    }

    /**
     * Set by onTouch once a move passes the 3-pixel threshold and reset on each ACTION_DOWN.
     */
    private boolean isTouchMove = false;

    /**
     * 悬浮窗状态 ---- 缩小
     */
    public void setVideoSmall(){
        isFullScreen = false;
        // Shrinks the window to 92×167 dp; the third argument, the screen width, keeps it at the
        // right edge.
        FloatWindowManager.getInstance().setFloatViewSize(DisplayUtils.dp2px(FloatWindowService.this,92),DisplayUtils.dp2px(FloatWindowService.this,167),DisplayUtils.getScreenWidth(FloatWindowService.this));
        // Hides the call controls and shows the rel_allClick overlay, which catches taps and drags
        // on the tile.
        iv_screenBtn.setVisibility(View.GONE);
        iv_cameraSwitch.setVisibility(View.GONE);
        iv_hangup.setVisibility(View.GONE);
        rel_allClick.setVisibility(View.VISIBLE);
    }

    /**
     * 悬浮窗状态 ---- 全屏
     */
    public void setVideoFull(){
        isFullScreen = true;
        // Both dimensions use MATCH_PARENT, so the window fills the screen again.
        FloatWindowManager.getInstance().setFloatViewSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iv_screenBtn.setVisibility(View.VISIBLE);
        iv_cameraSwitch.setVisibility(View.VISIBLE);
        iv_hangup.setVisibility(View.VISIBLE);
        rel_allClick.setVisibility(View.GONE);
    }

    /**
     * Set by otherAddRoom and cleared after the sub-view listener has moved the second video view
     * once.
     */
    private boolean canSetLeft = false;

    /**
     * For the callee, entering means the call was answered: the ringing stops and the video
     * controls appear. The caller instead starts ringing and invites the peer with a type 8
     * message holding the room id and its own name and icon.
     */
    @Override
    public void onEnterRoom() {
        iv_hangup.setClickable(true);
        isEnterRoom = true;
        if(intentType == 1){
            stopMp3();
            liner_userInfo.setVisibility(View.GONE);
            iv_cameraSwitch.setVisibility(View.VISIBLE);
            iv_screenBtn.setVisibility(View.VISIBLE);
        }else{
            openRawMusicS();
            // Own name and icon come from shared preferences and default to empty strings.
            String name = SharedPreferenceUtils.getStringSP(FloatWindowService.this, IMChatHandler.fileName,"selfName","");
            String icon = SharedPreferenceUtils.getStringSP(FloatWindowService.this, IMChatHandler.fileName,"selfIcon","");
            JSONObject jsonObject = new JSONObject();
            try {
                //邀请对方加入房间
                jsonObject.put("type", 8);
                JSONObject json = new JSONObject();
                json.put("roomId",roomId);
                json.put("userName",name);
                json.put("userIcon",icon);
                jsonObject.put("info",json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            presenter.sendMsg(jsonObject,identify);
        }
    }

    @Override
    public void onEnterRoomFailed(String module, int errCode, String errMsg) {
        iv_hangup.setClickable(true);
        Toast.makeText(this,"视频开启失败：" + errCode,Toast.LENGTH_SHORT).show();
        closeFloatView(FloatWindowService.this);
        ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {

            }
        });
    }

    /**
     * Quit results and disconnects are not handled here.
     */
    @Override
    public void onQuitRoomSuccess() {

    }

    @Override
    public void onQuitRoomFailed(String module, int errCode, String errMsg) {

    }

    @Override
    public void onRoomDisconnect(int errCode, String errMsg) {

    }

    @Override
    public void otherAddRoom() {
        stopMp3();
        liner_userInfo.setVisibility(View.GONE);
        iv_cameraSwitch.setVisibility(View.VISIBLE);
        iv_screenBtn.setVisibility(View.VISIBLE);
        canSetLeft = true;
        FloatWindowManager.getInstance().setFloatViewSize(DisplayUtils.getScreenWidth(FloatWindowService.this),(DisplayUtils.getScreenHeight(FloatWindowService.this) - ScreenUtils.getStatusHeight(FloatWindowService.this)-1),DisplayUtils.getScreenWidth(FloatWindowService.this));
    }

    @Override
    public void otherLeaveRoom() {
        stopMp3();
        closeFloatView(FloatWindowService.this);
    }
}
