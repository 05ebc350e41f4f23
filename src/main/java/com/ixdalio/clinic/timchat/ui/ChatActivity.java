/*
 * Runs a one-to-one chat screen tied to a consultation record held on a server: message history
 * and sending go through ChatPresenter, while the record decides which panels, timers and buttons
 * are shown. navToChat passes a JSON string, onCreate reads the peer id from it and builds the
 * views, then initData drops the first two characters of that id to get a user id and asks the
 * server for the latest record. The reply reaches setLastInquisition on the UI thread, which
 * restarts the presenter, rebuilds the adapter and picks a layout from status and userType: "2"
 * shows a queue panel polled through getInquisitionInfo and initWaitCountDown (or, for other user
 * types, hands off to another page), and "3" opens the input with a countdown. Incoming text that
 * parses as JSON with a type code (1001, 1002, 1003 or 7) changes status and panels while the chat
 * is open. Both Timers run on their own threads, post view updates through runOnUiThread, and are
 * cancelled in onDestroy.
 */
package com.ixdalio.clinic.timchat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdalio.clinic.Constant;
import com.ixdalio.clinic.R;
import com.ixdalio.clinic.jsmodel.DefaultHandler;
import com.ixdalio.clinic.jsmodel.MNBaseActivity;
import com.ixdalio.clinic.timchat.adapters.ChatAdapter;
import com.ixdalio.clinic.timchat.model.CustomMessage;
import com.ixdalio.clinic.timchat.model.FileMessage;
import com.ixdalio.clinic.timchat.model.FriendProfile;
import com.ixdalio.clinic.timchat.model.FriendshipInfo;
import com.ixdalio.clinic.timchat.model.GroupInfo;
import com.ixdalio.clinic.timchat.model.ImageMessage;
import com.ixdalio.clinic.timchat.model.Message;
import com.ixdalio.clinic.timchat.model.MessageFactory;
import com.ixdalio.clinic.timchat.model.TextMessage;
import com.ixdalio.clinic.timchat.model.VideoMessage;
import com.ixdalio.clinic.timchat.model.VoiceMessage;
import com.ixdalio.clinic.timchat.net.NetCallBack;
import com.ixdalio.clinic.timchat.net.OkHttpUtils;
import com.ixdalio.clinic.timchat.service.FloatWindowService;
import com.ixdalio.clinic.timchat.utils.FileUtil;
import com.ixdalio.clinic.timchat.utils.JumpUtils;
import com.ixdalio.clinic.timchat.utils.MediaUtil;
import com.ixdalio.clinic.timchat.utils.RecorderUtil;
import com.ixdalio.clinic.utils.DateUtils;
import com.ixdalio.clinic.utils.SharedPreferenceUtils;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageLocator;
import com.tencent.TIMMessageStatus;
import com.tencent.qcloud.presentation.presenter.ChatPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;
import com.tencent.qcloud.ui.ChatInput;
import com.tencent.qcloud.ui.TemplateTitle;
import com.tencent.qcloud.ui.VoiceSendingView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends MNBaseActivity implements ChatView,View.OnClickListener{

    /**
     * Set in onCreate to the newest instance so other code can reach the open chat screen; nothing
     * in this class clears it.
     */
    public static ChatActivity chatActivity;

    private static final String TAG = "ChatActivity";
    /**
     * Peer id read from the launch JSON; static, so every instance shares it. Server calls strip
     * its first two characters, so "ab42" gives user id "42".
     */
    public static String identify;
    /**
     * Record status shared across instances. "2" shows the waiting panels, "3" opens input and the
     * countdown, and "4" is set locally on end or cancel messages and on countdown expiry.
     */
    public static String status = "";
    /**
     * Backs the adapter directly: index 0 holds the oldest loaded message, history pages are
     * inserted at the front and live messages appended, and each change needs notifyDataSetChanged
     * to appear.
     */
    private List<Message> messageList = new ArrayList<>();
    private ListView listView;
    private ChatAdapter adapter;
    private ChatInput input;
    private ChatPresenter presenter;
    private VoiceSendingView voiceSendingView;
    private RecorderUtil recorder = new RecorderUtil();
    private TemplateTitle title;
    /**
     * Created on the main thread, so resetTitle runs on the UI thread; used only for the typing
     * indicator.
     */
    private Handler handler = new Handler();

    private TextView tv_countDown;

    private Timer countDownTimer;

    private LinearLayout liner_underTitle;
    private LinearLayout liner_wait;
    private LinearLayout liner_waitCut;

    private TextView tv_waitTime;
    private TextView tv_waitNum;
    /**
     * Seconds left in the consultation; the 1800 default is replaced in initCountDown from
     * inquisitionDuration.
     */
    private int totalTime = 30 * 60;
    private TextView tv_endInquisition;
    private TextView tv_prescription;

    private TextView tv_cancel;
    /**
     * Id of the record from the last server load; used by prescription, end, cancel and queue
     * requests.
     */
    public String inquisitionId = "";

    /**
     * "2" enables the video button in setLastInquisition; any other value disables it.
     */
    private String inquisitionType = "1";
    /**
     * Length of the consultation in milliseconds; optInt yields 0 when the field is missing, which
     * initCountDown treats as no limit.
     */
    private int inquisitionDuration = 0;

    private TextView tv_continue;
    private TextView tv_end;
    /**
     * Read from shared preferences in initData; "1" selects the doctor's name and icon, the
     * waiting layout and the patient-side end endpoint, and any other value takes the other
     * branches.
     */
    private String userType = "1";
    private String familyName = "";
    private String contentStr = "";

    private String createTime = "";

    private String userName;
    private String userIcon;

    /**
     * Restores the title after the typing indicator: titleStr first, then userName when one was
     * loaded. showMessage posts it 3000 ms after each typing signal and removes the pending one
     * first, so the title returns 3 s after the last signal.
     */
    private Runnable resetTitle = new Runnable() {
        @Override
        public void run() {
            TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
            title.setTitleText(titleStr);
            if(!TextUtils.isEmpty(userName)) {
                title.setTitleText(userName);
            }
        }
    };



    /**
     * Title computed in initView from the friend profile name, or the raw peer id when there is no
     * profile.
     */
    private String titleStr;

    /**
     * Assigned C2C in onCreate before initView reads it and before initData passes it to the
     * presenter.
     */
    private TIMConversationType type;

    /**
     * paramsData must be a JSON string with "identify" and may carry "contentStr"; no task flag is
     * added, so the context needs to be one that can start activities directly, such as an
     * Activity.
     */
    public static void navToChat(Context context, String  paramsData) {
        // 单聊
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("paramsData", paramsData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_HIDDEN);
        // Order matters: type and identify must be set before initView builds the title, and
        // initData runs last because it creates the presenter the scroll listener calls.
        chatActivity = this;
        type = TIMConversationType.C2C;
        getIntentData();
        initView();
        initData();
    }

    public void getIntentData() {
        // A parse failure is only logged, and identify keeps whatever value the static field
        // already held.
        String paramsData = getIntent().getStringExtra("paramsData");
        Log.i("---DD-->", "params:" + paramsData);
        try {
            JSONObject paramsJson = new JSONObject(paramsData);
            identify = paramsJson.optString("identify");
            contentStr = paramsJson.optString("contentStr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化View
     */
    public void initView() {
        // Binds every view and listener once; none of them show record data until
        // setLastInquisition runs.
        input = (ChatInput) findViewById(R.id.input_panel);
        tv_countDown = (TextView) findViewById(R.id.tv_countDown);
        tv_endInquisition = (TextView)findViewById(R.id.tv_endInquisition);
        tv_prescription = (TextView)findViewById(R.id.tv_prescription);
        listView = (ListView) findViewById(R.id.list);
        voiceSendingView = (VoiceSendingView) findViewById(R.id.voice_sending);
        liner_underTitle = (LinearLayout)findViewById(R.id.liner_underTitle);

        tv_waitTime = (TextView)findViewById(R.id.tv_waitTime);
        tv_waitNum = (TextView)findViewById(R.id.tv_waitNum);
        liner_waitCut = (LinearLayout)findViewById(R.id.liner_waitCut);
        liner_wait = (LinearLayout)findViewById(R.id.liner_wait);

        tv_cancel = (TextView)findViewById(R.id.tv_cancel);
        liner_cancel = (LinearLayout)findViewById(R.id.liner_cancel);
        tv_continue = (TextView)findViewById(R.id.tv_continue);
        tv_end = (TextView)findViewById(R.id.tv_end);

        tv_endInquisition.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_prescription.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
        tv_end.setOnClickListener(this);


        input.setChatView(this);
        // Long-press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Any touch on the list collapses the input panel; returning false lets the list still
        // scroll and handle clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    input.setInputMode(ChatInput.InputMode.NONE);
                }
                return false;
            }
        });

        // Loads older history when scrolling stops with the first row visible. firstItem is kept
        // from onScroll because onScrollStateChanged has no position. The oldest loaded message is
        // the anchor, or null when the list is empty, and the page arrives in showMessage(List).
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int firstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && firstItem == 0) {
                    presenter.getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
            }
        });

        title = (TemplateTitle) findViewById(R.id.chat_title);

        // Both C2C branches set a "more" action that does nothing; the title set here is later
        // replaced by setLastInquisition once the record supplies a name.
        switch (type) {
            case C2C:
                if (FriendshipInfo.getInstance().isFriend(identify)) {
                    title.setMoreImgAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    FriendProfile profile = FriendshipInfo.getInstance().getProfile(identify);
                    titleStr = profile == null ? identify : profile.getName();
                    title.setTitleText(titleStr);
                } else {
                    title.setMoreImgAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    title.setTitleText(titleStr = identify);
                }
                if(!TextUtils.isEmpty(userName)) {
                    title.setTitleText(userName);
                }
                break;
            case Group:
                title.setMoreImg(R.drawable.btn_group);
                title.setMoreImgAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                title.setTitleText(GroupInfo.getInstance().getGroupName(identify));
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Returns "" when nothing is stored, in which case all "1" checks fail and the other
        // branches run.
        userType = SharedPreferenceUtils.getStringSP(this, DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + "userType", "");
        // The presenter is created before the length guard, so onPause and onDestroy, which both
        // call it, still find it after finish().
        presenter = new ChatPresenter(this, identify, type);
        // Two characters or fewer leave no user id once the prefix is dropped; for example "ab"
        // stops here, while "ab42" continues with "42".
        if(identify.length() <= 2) {
            toastInfo("用户id不存在");
            finish();
            return;
        }
        String userId = identify.substring(2, identify.length());
        getLastInquisition(userId);
    }

    /**
     * Called on the UI thread after each successful record load, including reloads from
     * statusChanged, endInquisition and countdown expiry. Each call clears the list, restarts the
     * presenter and rebuilds the adapter with the new icon before choosing panels.
     */
    public void setLastInquisition(JSONObject data) {
        inquisitionId = data.optString("id");
        status = data.optString("status");
        familyName = data.optString("familyName");
        if("1".equals(userType)) {
            userName = data.optString("doctorName");
            userIcon = data.optString("doctorHeadIcon");
        } else {
            userName = data.optString("userName");
            userIcon = data.optString("userHeadIcon");
        }
        inquisitionDuration = data.optInt("inquisitionDuration");
        inquisitionType = data.optString("inquisitionType");
        createTime = data.optString("createTime");
        contentStr = data.optString("description");
        // Cleared before presenter.start so the history it loads fills an empty list rather than
        // adding to the previous load.
        messageList.clear();
        presenter.start();
        adapter = new ChatAdapter(this, R.layout.item_message, messageList, userIcon);

        listView.setAdapter(adapter);
        // Scrolls to new rows only when the user is already at the bottom.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        // For user type "1", status "2" shows the waiting panels and starts queue polling. For
        // other types, status "2" hands the record to another chat page as JSON and closes this
        // one; the return skips all later setup.
        if(status != null) {
            if("1".equals(userType)) {
                if (status.equals("2")) {
                    liner_wait.setVisibility(View.VISIBLE);
                    liner_waitCut.setVisibility(View.VISIBLE);
                    getInquisitionInfo(inquisitionId);
                }
            } else {
                if(status.equals("2")) {
                    JSONObject paramsJson = new JSONObject();
                    try {
                        paramsJson.put("headImg",userIcon);
                        paramsJson.put("createTime",createTime);
                        paramsJson.put("description",contentStr);
                        paramsJson.put("identify",identify);
                        paramsJson.put("inquiryId",inquisitionId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i("--aaaaaaaaaa-->", "params:" + paramsJson.toString());
                    JumpUtils.jumpToChatPage(userName,paramsJson.toString());
                    finish();
                    return;
                }
            }
            // Only "3" opens the input and starts the countdown; other statuses keep the current
            // panels.
            if (status.equals("3")) {
                startSuccess();
            }
        }

        // The prescription button stays only when userType equals the doctor constant.
        if(!userType.equals(Constant.doctor)) {
            tv_prescription.setVisibility(View.GONE);
        }



         // A second redraw 1000 ms later, so list changes made after this point without their own
         // notify still reach the screen.
         new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
                 if(adapter != null) {
                     adapter.notifyDataSetChanged();
                 }
             }
         }, 1000);

        if(inquisitionType != null) {
            if("2".equals(inquisitionType)) {
                input.setVideoClick(true);
            } else {
                input.setVideoClick(false);
            }
        }

        // Type "1" shows the loaded userName; other types show familyName, each only when
        // non-empty.
        if(userType.equals("1")) {
            if(!TextUtils.isEmpty(userName)) {
                title.setTitleText(userName);
            }
        } else {
            if(!TextUtils.isEmpty(familyName)) {
                title.setTitleText(familyName);
            }
        }
    }

    /**
     * Called from the network callback, so all view work is posted to the UI thread; status here
     * overwrites the shared static value.
     */
    public void setInquisitionInfo(JSONObject data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // waitTime is in milliseconds, and queueIndex is shown exactly as the server sends
                // it. The wait timer goes on only while the session is still waiting ("2") and the
                // screen is not destroyed.
                long waitTime = data.optLong("waitTime");
                status = data.optString("status");
                String queueIndex = data.optString("queueIndex");
                tv_waitNum.setText(queueIndex);
                if("2".equals(status) && !isDestroyed()) {
                    initWaitCountDown(waitTime);
                }
            }
        });
    }

    /**
     * Reloads from the newest page (null anchor) into an empty list and redraws after 1000 ms.
     */
    public void refreshMsg() {
        messageList.clear();
        presenter.getMessage(null);
         new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
                 if(adapter != null) {
                     adapter.notifyDataSetChanged();
                 }
             }
         }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("--chat--->", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Non-empty input is stored as a draft, and empty input clears any saved draft so an old
        // one does not reappear in showDraft.
        if (input.getText().length() > 0) {
            TextMessage message = new TextMessage(input.getText());
            presenter.saveDraft(message.getMessage());
        }else {
            presenter.saveDraft(null);
        }
        // Marks the conversation read, then stops media playback so a voice message does not keep
        // playing after the screen is left.
        presenter.readMessages();
        MediaUtil.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both Timer threads would otherwise keep firing and posting to views of a destroyed
        // screen.
        presenter.stop();
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if(waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
    }



    /**
     * Handles one message from the presenter and from onSendMessageSuccess. A null message only
     * redraws, and types MessageFactory cannot wrap are dropped. Custom messages are never added
     * to the list; a typing one shows the typing title for 3 s.
     */
    @Override
    public void showMessage(TIMMessage message) {
        Log.i("--CC-->", "11111111:message:" + message);
        if(message == null) adapter.notifyDataSetChanged();
        else {
            Message mMessage = MessageFactory.getMessage(message);
            if(mMessage == null) return;

            Log.i("--CC-->", "2222222");
            if (mMessage instanceof CustomMessage) {
                CustomMessage.Type type = ((CustomMessage) mMessage).getType();
                switch (type) {
                    case TYPING:
                        TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
                        title.setTitleText(getString(R.string.chat_typing));
                        handler.removeCallbacks(resetTitle);
                        handler.postDelayed(resetTitle, 3000);
                        break;
                }
            } else {

                // Only the first element's type decides whether this is text. All elements are
                // then joined, and "&quot;" is turned back into quotes so that a control payload
                // parses as JSON. Plain text fails to parse, the exception is only logged, and the
                // message is still added below.
                TIMElem elem = message.getElement(0);
                TIMElemType t = elem.getType();
                if (t == TIMElemType.Text || t == TIMElemType.Face) {
                    List<TIMElem> elems = new ArrayList<>();
                    for (int i = 0; i < message.getElementCount(); i++) {
                        elems.add(message.getElement(i));
                    }
                    String text = TextMessage.getString(elems, this).toString().replace("&quot;","\"");
                    try {
                        JSONObject json = new JSONObject(text);
                        final int type = json.getInt("type");
                        Log.i("--DDD-->", "t:" + t);
                        // 1001 with user type "1" leaves the queue and reloads the record; 1002
                        // marks status "4" and for type "1" shows the continue/cancel panel; 1003
                        // or 7 mark "4" and hide input. Other codes change nothing, and JSON
                        // without "type" throws and is caught.
                        if(type == 1001) {
                            if(userType.equals("1")) {
                                statusChanged();
                            }
                        } else if(type == 1002) {
                            status = "4";
                            if(userType.equals("1")) {
                                liner_cancel.setVisibility(View.VISIBLE);
                            }
                        } else if(type == 1003 || type == 7) {
                            status = "4";
                            endSuccess();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The previous last message decides whether a time header is shown; the first
                // message in an empty list gets null.
                if (messageList.size() == 0) mMessage.setHasTime(null);
                else mMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());

                messageList.add(mMessage);
                adapter.notifyDataSetChanged();
                // Jumps to the newest row after every appended message.
                listView.setSelection(adapter.getCount() - 1);
            }
        }
    }

    /**
     * Handles a history page. Each kept message is inserted at index 0, so the page's last element
     * ends up first; a newest-first page becomes oldest-first on screen. Each message is compared
     * with the next page element for its time header, and the final one gets null.
     */
    @Override
    public void showMessage(List<TIMMessage> messages) {
        int addCount = 0;
        for (int i = 0; i < messages.size(); ++i) {
            Message mMessage = MessageFactory.getMessage(messages.get(i));
            // Deleted, typing and invalid messages are skipped but still count as time neighbours
            // for the message before them.
            if(mMessage == null || messages.get(i).status() == TIMMessageStatus.HasDeleted) {
                continue;
            }
            //消息为自定义消息
            if (mMessage instanceof CustomMessage) {
                CustomMessage customMessage = (CustomMessage) mMessage;
                if (customMessage.getType() == CustomMessage.Type.TYPING || customMessage.getType() == CustomMessage.Type.INVALID) {
                    continue;
                }
            }
            ++addCount;
            if(i != messages.size() -1) {
                mMessage.setHasTime(messages.get(i + 1));
                messageList.add(0, mMessage);
            } else {
                mMessage.setHasTime(null);
                messageList.add(0, mMessage);
            }
        }
        adapter.notifyDataSetChanged();
        // Selecting addCount keeps the row that was on top before the insert in view; for example
        // 20 fetched with 2 skipped gives 18.
        listView.setSelection(addCount);

    }

    /**
     * Empties the list without redrawing; a later notify or load is needed to update the view.
     */
    @Override
    public void clearAllMessage() {
        messageList.clear();
    }


    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        // Sent messages go through the same path as incoming ones, so they are appended and
        // checked for control codes too.
        showMessage(message);
    }


    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        // Every list entry with the failed message's unique id is checked; only code 80001 sets a
        // description, and other codes are only logged.
        Log.i("onSendMessageFail", "code:" + code + "-desc：" + desc);
        long id = message.getMsgUniqueId();
        for (Message msg : messageList){
            if (msg.getMessage().getMsgUniqueId() == id){
                if(code == 80001){
                    msg.setDesc(getString(R.string.chat_content_bad));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void sendImage() {
        // The picked image returns under IMAGE_STORE and is routed to the preview screen.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_STORE);
    }
    @Override
    public void cancelSendVoice() {

    }

    @Override
    public void startVideoChat() {
        // Passes the peer id and the name and icon from the last record load.
        FloatWindowService.openFloatView(this,identify,0,0,userName,userIcon);
    }

    @Override
    public void sendPhoto() {
        // If no camera app can handle the intent, nothing happens.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File f = FileUtil.getTempFile(FileUtil.FileType.IMG);
            // fileUri is kept in a field because the camera result carries no path;
            // onActivityResult reads it back.
            if (f != null) fileUri = Uri.fromFile(f);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    @Override
    public void sendText() {
        // Empty input only shows a toast; otherwise the text is handed to the presenter and the
        // box cleared, and it appears once onSendMessageSuccess fires.
        if(TextUtils.isEmpty(input.getText())) {
            showToast("请输入内容");
            return;
        }
        Message message = new TextMessage(input.getText());
        presenter.sendMessage(message.getMessage());
        input.setText("");
    }

    @Override
    public void sendFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, FILE_CODE);
    }

    @Override
    public void startSendVoice() {
        // Shows the recording overlay in its normal state and starts recording; endSendVoice stops
        // both.
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.showRecording();
        voiceSendingView.setNormal();
        recorder.startRecording();
    }

    @Override
    public void endSendVoice() {
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        recorder.stopRecording();

        // A cancel gesture set through releaseCancel discards the recording; a length below 1
        // shows a too-short toast instead of sending.
        if(voiceSendingView.isCancel()) return;
        if(recorder.getTimeInterval()<1){
            Toast.makeText(this,getResources().getString(R.string.chat_audio_too_short),Toast.LENGTH_SHORT).show();
        }else {
            Message message = new VoiceMessage(recorder.getTimeInterval(), recorder.getFilePath());
            presenter.sendMessage(message.getMessage());
        }
    }

    @Override
    public void releaseCancel() {
        // Marks the current recording for discard; recordNormal undoes it before release.
        voiceSendingView.setCancel();
    }

    @Override
    public void recordNormal() {
        voiceSendingView.setNormal();
    }

    @Override
    public void sendVideo(String file) {
        Message message = new VideoMessage(file);
        presenter.sendMessage(message.getMessage());
    }

    @Override
    public void sending() {
        // Typing signals go only in one-to-one chats and are sent online-only; the receiver shows
        // them through the TYPING case above.
        if (type == TIMConversationType.C2C){
            Message message = new CustomMessage(CustomMessage.Type.TYPING);
            presenter.sendOnlineMessage(message.getMessage());
        }
    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        // Appends the draft to whatever text is already in the box rather than replacing it.
        input.getText().append(TextMessage.getString(draft.getElems(), this));
    }

    /**
     * 长按消息列表项
     * 删除、重发、保存消息等
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The position indexes messageList directly because the adapter is backed by the same
        // list. Item 1 (delete) is always offered, 2 (resend) only for failed sends, 3 (save) only
        // for images and files.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Message message = messageList.get(acmi.position);
        menu.add(0, 1, 0, getString(R.string.chat_del));
        if (message.isSendFail()){
            menu.add(0, 2, 0, getString(R.string.chat_resend));
        }
        if (message instanceof ImageMessage || message instanceof FileMessage){
            menu.add(0, 3, 0, getString(R.string.chat_save));
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Message message = messageList.get(acmi.position);
        switch (item.getItemId()){
            case 1:
                // Removes the message from storage, then from the list by position.
                message.remove();
                messageList.remove(acmi.position);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // The failed entry is dropped first; the resent copy returns through
                // onSendMessageSuccess and is appended at the end.
                messageList.remove(message);
                presenter.sendMessage(message.getMessage());
                break;
            case 3:
                message.save();
                break;
            case 4:
                presenter.revokeMessage(message.getMessage());
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void showRevokeMessage(TIMMessageLocator locator){
    }

    /**
     * Distinct codes let onActivityResult tell camera, gallery, file picker and preview results
     * apart.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int IMAGE_STORE = 200;
    private static final int FILE_CODE = 300;
    private static final int IMAGE_PREVIEW = 400;

    /**
     * Camera output target, set in sendPhoto and read when the capture result arrives.
     */
    private Uri fileUri;

    /**
     * Camera and gallery images first go to the preview screen, whose IMAGE_PREVIEW result carries
     * the path and an isOri flag. Previewed images and picked files share a limit of 10 * 1024 *
     * 1024 = 10485760 bytes, sending exactly that size. Returning from the video call clears and
     * reloads history, then redraws after 2000 ms.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if(fileUri != null) showImagePreview(fileUri.getPath());
            }
        } else if (requestCode == IMAGE_STORE) {
            if (resultCode == RESULT_OK) {
                if(data != null) showImagePreview(FileUtil.getFilePath(this, data.getData()));
            }
        } else if (requestCode == FILE_CODE){
            if (resultCode == Activity.RESULT_OK) {
                sendFile(FileUtil.getFilePath(this, data.getData()));
            }
        }else if (requestCode == IMAGE_PREVIEW){
            if (resultCode == RESULT_OK){
                boolean isOri = data.getBooleanExtra("isOri", false);
                String path = data.getStringExtra("path");
                File file = new File(path);
                // A missing or zero-length preview file shows the not-exist toast.
                if (file.exists() && file.length() > 0) {
                    if (file.length() > 10 * 1024 * 1024) {
                        Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
                    } else {
                        Message message = new ImageMessage(path, isOri);
                        presenter.sendMessage(message.getMessage());
                    }
                }else{
                    Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                }
            }
        } else if(requestCode == VideoChatActivity.requestCode) {
            messageList.clear();
            presenter.getMessage(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 2000);
        }
    }

    private void showImagePreview(String path){
        // A null path, such as an unresolved picker result, is ignored silently.
        if (path == null) return;
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, IMAGE_PREVIEW);
    }

    private void sendFile(String path){
        if (path == null) return;
        File file = new File(path);
        // Unlike previewed images, a zero-length file that exists is still sent.
        if (file.exists()) {
            if (file.length() > 10 * 1024 * 1024) {
                Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
            } else {
                Message message = new FileMessage(path);
                presenter.sendMessage(message.getMessage());
            }
        }else{
            Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }


    /**
     * Panel with the continue and cancel buttons, shown on a 1002 message for user type "1" and
     * hidden by tv_continue or endSuccess.
     */
    private LinearLayout liner_cancel;


    /**
     * Ticks since the wait timer last restarted; every 8th tick triggers a queue poll.
     */
    private int cutDown = 0;

    private Timer waitTimer;
    /**
     * Seconds already waited, as shown in tv_waitTime.
     */
    private int allWaitTime = 0;
    /**
     * Counts up from the server's wait time once per second after a 1000 ms delay; for example
     * waitTime 95000 shows 96 s on the first tick. The task runs on the Timer thread, so the text
     * update is posted to the UI thread.
     */
    public void initWaitCountDown(long waitTime) {

        // Integer division drops the milliseconds, so 95999 becomes 95.
        allWaitTime = (int) (waitTime / 1000);
        cutDown = 0;
        if(waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }

        // setInquisitionInfo reaches here after every poll that finds the session waiting, so any
        // earlier timer is cancelled first. Without this, each poll would add another ticking timer.
        // cutDown also restarts at 0, so the next poll comes about 8 ticks after the last reply.
        waitTimer = new Timer();
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                allWaitTime++;
                cutDown++;
                // 每 8 秒刷新一次排队信息
                if(cutDown % 8 == 0) {
                    getInquisitionInfo(inquisitionId);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String str = DateUtils.getCountDownTimeStr(allWaitTime);
                        tv_waitTime.setText(str);
                    }
                });
            }
        }, 1000, 1000);
    }


    /**
     * Starts a per-second countdown after a 1000 ms delay. With 1800 s, ticks show 1799 down to 0;
     * the next tick takes totalTime to -1, marks status "4", reloads the record and cancels the
     * timer.
     */
    public void initCountDown() {
        // inquisitionDuration is in milliseconds. For example 1800000 gives 1800 seconds of
        // countdown. Zero or a negative value means no time limit, and no timer is started. A
        // timer from an earlier load is cancelled first.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        totalTime = inquisitionDuration / 1000;
        if(totalTime <= 0) {
            tv_countDown.setText("咨询中 不限时间");
            return;
        }
        countDownTimer = new Timer();
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                totalTime--;
                if(totalTime < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            status = "4";
                            getLastInquisition(identify.substring(2, identify.length()));
                        }
                    });
                    // Cancelling from inside the task stops later runs, and the return keeps a
                    // negative time from being shown.
                    countDownTimer.cancel();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String str = DateUtils.getCountDownTimeStr(totalTime);
                        tv_countDown.setText("咨询中 " + str);
                    }
                });

            }
        }, 1000,1000);
    }





    @Override
    public void onClick(View v) {
        // Both end buttons share one request; continue only hides the cancel panel.
        switch (v.getId()) {
            case R.id.tv_prescription:
                JumpUtils.jumpToMakePrescription(inquisitionId);
                break;
            case R.id.tv_endInquisition:
            case R.id.tv_end:
                endInquisition(inquisitionId);
                break;
            case R.id.tv_cancel:
                cancelInquisition(inquisitionId);
                break;
            case R.id.tv_continue:
                liner_cancel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hides the input, the bar under the title and every waiting or cancel panel, and stops the
     * countdown. It is called for end messages and when a record load fails, and posts to the UI
     * thread so any thread may call it.
     */
    public void endSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                liner_underTitle.setVisibility(View.GONE);
                input.setVisibility(View.GONE);

                liner_cancel.setVisibility(View.GONE);
                liner_waitCut.setVisibility(View.GONE);
                liner_wait.setVisibility(View.GONE);
                if(countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        });
    }

    /**
     * Stops queue polling, hides the waiting panels and reloads the record, so setLastInquisition
     * redraws for whatever status the server now reports. Used for message 1001 and after a
     * successful cancel.
     */
    public void statusChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(waitTimer != null) {
                    waitTimer.cancel();
                    waitTimer = null;
                }
                liner_wait.setVisibility(View.GONE);
                liner_waitCut.setVisibility(View.GONE);

                getLastInquisition(identify.substring(2, identify.length()));
            }
        });
    }

    /**
     * Called from setLastInquisition on the UI thread for status "3"; calling it again is harmless
     * because initCountDown cancels the earlier timer.
     */
    public void startSuccess() {
        liner_underTitle.setVisibility(View.VISIBLE);
        input.setVisibility(View.VISIBLE);
        initCountDown();
    }

    /**
     * Posts a form field "Data" holding JSON of the form {"Data":{"id":...},"Sid":session}; user
     * type "1" and other types use different endpoints. Success reloads the record so the screen
     * follows the new status, and failure only shows the message.
     */
    public void endInquisition(String id) {
        showProgressDialog("正在加载数据。。。");
        Map<String, String> map = new HashMap<>();
        // Session id from shared preferences, "" when none is stored; the other requests read it
        // the same way.
        String SId = SharedPreferenceUtils.getStringSP(this, DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + "SESSION_ID", "");



        JSONObject data = new JSONObject();
        JSONObject d = new JSONObject();

        try {
            d.put("id", id);
            data.put("Data", d);
            data.put("Sid", SId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("Data", data.toString());
        String geturl = "";
        if(userType.equals("1")) {
            geturl = "https://api.clinic.example/service/inquisition/endInquisitionPa.action";
        } else {
            geturl = "https://api.clinic.example/service/inquisition/endInquisitionDo.action";
        }
        OkHttpUtils.getInstance().doPostWithThread(geturl, map, new NetCallBack() {
            @Override
            public void callBackSuccess(JSONObject data) {
                getLastInquisition(identify.substring(2, identify.length()));
                dismissProgressDialog();
            }

            @Override
            public void callBackFailed(String msg) {
                dismissProgressDialog();
                toastInfo(msg);
            }
        });
    }

    /**
     * Shows a progress dialog and posts the user id in the same envelope as endInquisition.
     * Success is handed to setLastInquisition on the UI thread; failure shows the message and runs
     * endSuccess, so a failed load leaves the chat input hidden.
     */
    public void getLastInquisition(String userId) {
        showProgressDialog("正在加载数据。。。");
        Map<String, String> map = new HashMap<>();
        String SId = SharedPreferenceUtils.getStringSP(this, DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + "SESSION_ID", "");

        JSONObject data = new JSONObject();
        JSONObject d = new JSONObject();

        try {
            d.put("userId", userId);
            data.put("Data", d);
            data.put("Sid", SId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("--DDD->", "data:" + d.toString());
        map.put("Data", data.toString());
        String geturl = "https://api.clinic.example/service/inquisition/getLastInquisition.action";
        OkHttpUtils.getInstance().doPostWithThread(geturl, map, new NetCallBack() {
            @Override
            public void callBackSuccess(final JSONObject data) {
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLastInquisition(data);
                    }
                });
            }

            @Override
            public void callBackFailed(String msg) {
                dismissProgressDialog();
                toastInfo(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endSuccess();
                    }
                });
            }
        });
    }


    /**
     * Unlike the other requests, shows no progress dialog; it is also called from the wait timer
     * on every 8th tick.
     */
    public void getInquisitionInfo(String id) {
        Map<String, String> map = new HashMap<>();
        String SId = SharedPreferenceUtils.getStringSP(this, DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + "SESSION_ID", "");


        JSONObject data = new JSONObject();
        JSONObject d = new JSONObject();

        try {
            d.put("id", id);
            data.put("Data", d);
            data.put("Sid", SId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("Data", data.toString());
        // The reply goes to setInquisitionInfo, which restarts the wait timer with the new
        // waitTime while the session is still waiting.
        String geturl = "https://api.clinic.example/service/inquisition/findInquisitionDetailView.action";
        OkHttpUtils.getInstance().doPostWithThread(geturl, map, new NetCallBack() {
            @Override
            public void callBackSuccess(JSONObject data) {
                setInquisitionInfo(data);
                Log.i("--AAXX-->", "DATA:" + data.toString());
            }

            @Override
            public void callBackFailed(String msg) {
                toastInfo(msg);
            }
        });
    }


    /**
     * Same envelope as endInquisition; success runs statusChanged, which stops polling and reloads
     * the record, and failure only shows the message.
     */
    public void cancelInquisition(String id) {
        showProgressDialog("正在加载数据。。。");
        Map<String, String> map = new HashMap<>();
        String SId = SharedPreferenceUtils.getStringSP(this, DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + "SESSION_ID", "");


        JSONObject data = new JSONObject();
        JSONObject d = new JSONObject();

        try {
            d.put("id", id);
            data.put("Data", d);
            data.put("Sid", SId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("Data", data.toString());
        String geturl = "https://api.clinic.example/service/inquisition/cancelInquisition.action";
        OkHttpUtils.getInstance().doPostWithThread(geturl, map, new NetCallBack() {
            @Override
            public void callBackSuccess(JSONObject data) {
                dismissProgressDialog();
                statusChanged();
                Log.i("--AAXX-->", "DATA:" + data.toString());
            }

            @Override
            public void callBackFailed(String msg) {
                dismissProgressDialog();
                toastInfo(msg);
            }
        });
    }
}
