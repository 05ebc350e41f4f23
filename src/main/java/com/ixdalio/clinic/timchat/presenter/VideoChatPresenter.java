/*
 * Runs a one-to-one video call on behalf of a FloatWindowService: getPrivateKey fetches a private
 * map key from the clinic server and hands it, or an error text, to the service, and createRoom or
 * joinRoom take such a key to enter an iLive room, reporting outcomes to the IRoomView.
 * setRootView must run first, since it sets the video root view, the peer identifier and the C2C
 * conversation used by sendMsg and member events. As the room's exception, disconnect and
 * member-status listener, it forwards disconnects, reports the peer entering or leaving, and moves
 * the peer's video into the main view.
 */
package com.ixdalio.clinic.timchat.presenter;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ixdalio.clinic.App;
import com.ixdalio.clinic.jsmodel.DefaultHandler;
import com.ixdalio.clinic.jsmodel.plugins.IMChatHandler;
import com.ixdalio.clinic.timchat.model.Message;
import com.ixdalio.clinic.timchat.model.TextMessage;
import com.ixdalio.clinic.timchat.net.NetCallBack;
import com.ixdalio.clinic.timchat.net.OkHttpUtils;
import com.ixdalio.clinic.timchat.service.FloatWindowService;
import com.ixdalio.clinic.timchat.ui.ChatActivity;
import com.ixdalio.clinic.timchat.viewinterface.IRoomView;
import com.ixdalio.clinic.utils.SharedPreferenceUtils;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.imcore.MemberInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间逻辑类
 */

public class VideoChatPresenter implements ILiveRoomOption.onExceptionListener, ILiveRoomOption.onRoomDisconnectListener, ILiveMemStatusLisenter {

    /**
     * Receives the enter, quit, disconnect and peer join or leave outcomes reported by the
     * callbacks below.
     */
    private IRoomView roomView;

    private AVRootView avRootView;
    /**
     * Identifier of the other party; setRootView opens the C2C conversation with it, and both
     * onEndpointsUpdateInfo and trViewDouble compare against it.
     */
    private String identify;

    private TIMConversation conversation;

    private HashMap<String, MemberInfo> members= new HashMap<>();

    /**
     * Supplies the isEnterRoom flag checked by quitRoom and the Context for SharedPreferences
     * reads, and receives the fetched key or its failure message.
     */
    private FloatWindowService service;

    public VideoChatPresenter(IRoomView roomView, FloatWindowService service){
        this.roomView = roomView;
        this.service = service;
    }


    /**
     * Call before sendMsg or any member event: conversation and avRootView stay null until then,
     * and sendMsg and trViewDouble dereference them. The view is also handed to ILiveRoomManager
     * so the SDK renders the room's video into it.
     */
    public void setRootView(AVRootView view, String identify){
        avRootView = view;
        this.identify = identify;
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C,identify);
        ILiveRoomManager.getInstance().initAvRootView(view);
    }
    /**
     * 创建房间
     */
    public int createRoom(int roomId, String privateKey){
        Log.i("--ddd-->","createRoom--roomId:"+roomId);

        // The private map key authorizes entry to this room id; IM support is off, this object is
        // registered for exceptions, disconnects and member status, and camera and microphone
        // start automatically under the role "user".
        ILiveRoomOption memberOption = new ILiveRoomOption<>()
                .privateMapKey(privateKey)
                .imsupport(false)
                .exceptionListener(this)
                .roomDisconnectListener(this)
                .setRoomMemberStatusLisenter(this)
                .controlRole("user")
                .autoCamera(true)
                .autoMic(true);
        // The returned int is the SDK's immediate result of starting the request; the real outcome
        // arrives later through onSuccess or onError and is passed on to roomView.
        return ILiveRoomManager.getInstance().createRoom(roomId,memberOption, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.i("--ddd-->","22222222222");
                Log.i("--ddd-->","onEnterRoom");
                roomView.onEnterRoom();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.i("--ddd-->","3333333333333");
                Log.i("--ddd-->","module:"+module);
                Log.i("--ddd-->","errCode:"+errCode);
                Log.i("--ddd-->","errMsg:"+errMsg);
                roomView.onEnterRoomFailed(module,errCode,errMsg);
            }
        });
    }

    /**
     * Enters an existing room with the same options and listeners as createRoom; return value and
     * callback forwarding work the same way.
     */
    public int joinRoom(int roomId,String privateKey){
        Log.i("--ddd-->","joinRoom--roomId:"+roomId);

        ILiveRoomOption memberOption = new ILiveRoomOption<>()
                .privateMapKey(privateKey)
                .imsupport(false)
                .exceptionListener(this)
                .roomDisconnectListener(this)
                .setRoomMemberStatusLisenter(this)
                .controlRole("user")
                .autoCamera(true)
                .autoMic(true);
        return ILiveRoomManager.getInstance().joinRoom(roomId, memberOption, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.i("--ddd-->","onSuccess");
                roomView.onEnterRoom();
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.i("--ddd-->","module:"+module);
                Log.i("--ddd-->","errCode:"+errCode);
                Log.i("--ddd-->","errMsg:"+errMsg);
                roomView.onEnterRoomFailed(module, errCode, errMsg);
            }
        });
    }
    /**
     * 退出房间
     */
    public int quitRoom(){
        // Only asks the SDK to quit while the service's isEnterRoom flag is set; otherwise it
        // returns 0 at once and neither roomView quit callback fires.
        if (service.isEnterRoom) {
            return ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    roomView.onQuitRoomSuccess();
                    Log.i("-DDD-->","onSuccess:"+data.toString());
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    roomView.onQuitRoomFailed(module, errCode, errMsg);
                    Log.i("-DDD-->","errCode:"+errCode+"---errMsg:"+errMsg);
                }
            });
        }
        return 0;
    }


    @Override
    public void onException(int exceptionId, int errCode, String errMsg) {
        System.out.println(errMsg);
    }

    @Override
    public void onRoomDisconnect(int errId, String errMsg) {
        // Disconnects are printed and forwarded to roomView, whereas SDK exceptions above are only
        // printed.
        System.out.println(errMsg);
        roomView.onRoomDisconnect(errId,errMsg);
    }

    public int enableCamera(int cameraId, boolean isEnable){
        return ILiveRoomManager.getInstance().enableCamera(cameraId,isEnable);
    }

    public int enableMic(boolean isEnable){
        return ILiveRoomManager.getInstance().enableMic(isEnable);
    }

    public void onPause(){
        ILiveRoomManager.getInstance().onPause();
    }

    public void onResume(){
        ILiveRoomManager.getInstance().onResume();
    }


    /**
     * Toggles the active camera between ids 0 and 1; -1 from getActiveCameraId is treated as no
     * active camera and changes nothing, and any id other than 0 switches to 0.
     */
    public void cameraSwitch(){
        int cameraId = ILiveRoomManager.getInstance().getActiveCameraId();
        if(cameraId == -1){
            return ;
        }
        if(cameraId == 0){
            ILiveRoomManager.getInstance().switchCamera(1);
        }else{
            ILiveRoomManager.getInstance().switchCamera(0);
        }
    }

    /**
     * Serializes obj into a TextMessage and sends it on the C2C conversation with the peer set by
     * setRootView; the outcome is logged, and on failure the error code is also toasted.
     */
    public void sendMsg(JSONObject obj, String identity){
        Message msg = new TextMessage(obj.toString());
        conversation.sendMessage(msg.getMessage(),new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                // ChatActivity.chatActivity is a static reference that can be null when no chat
                // screen exists, so refreshMsg is only called when one is set.
                if(ChatActivity.chatActivity != null){
                    ChatActivity.chatActivity.refreshMsg();
                }

                Log.i("---DD->","ssssssss:"+timMessage.getCustomStr());
            }

            @Override
            public void onError(int i, String s) {
                Log.i("---DD->","code:desc"+i+s);
                // The application context, since a hang-up stops the service right after sending.
                Toast.makeText(App.getInstance(),"消息发送失败：" + i,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a room id from the current Unix time in seconds with its first three digits dropped,
     * so it fits an int and changes every second: "1234567890" becomes "4567890", which parses to
     * 4567890. A string of three digits or fewer gives 0.
     */
    public int createRoomId(){
        String times = String.valueOf(System.currentTimeMillis() / 1000);
        if (times.length() > 3){
            return Integer.valueOf(times.substring(3,times.length()));
        }
        return 0;
    }

    @Override
    public boolean onEndpointsUpdateInfo(int eventid, final String[] updateList) {
        Log.i("--eventid-->","eventid:"+eventid);
        Log.i("--eventid-->","updateList:"+updateList.length);
        Log.i("--eventid-->","updateList:"+updateList[0]);
        // Event 3 is handled as members entering and 4 as members leaving; only entries equal to
        // the peer identifier reach roomView, all other ids and events are ignored, and false is
        // returned in every case.
        switch (eventid){
            case 3:
                for (String identifier : updateList){

                    if(identifier.equals(identify)){
                     roomView.otherAddRoom();
                        trViewDouble();
                   }
                }
                break;
            case 4:
                for (String identifier : updateList){

                    if(identifier.equals(identify)){
                        roomView.otherLeaveRoom();
                    }
                }
                break;
            default:

                break;
        }
    return  false;
    }


    /**
     * The Handler created here binds to the calling thread's Looper, so the delayed swap runs on
     * that thread 800 ms after this call returns.
     */
    public void trViewDouble() {
        // after a short delay, move the other party's video into the main view if it isn't there yet
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Swaps only when view 0 holds a known identifier that is not the peer's, so once
                // the peer is in view 0 a repeated call does not swap back; a null identifier in
                // view 0 leaves the views unchanged.
                if(avRootView.getViewByIndex(0).getIdentifier()!= null && !avRootView.getViewByIndex(0).getIdentifier().equals(identify)){
                    avRootView.swapVideoView(0,1);
                }
            }
        },800);

        // These steps run at once, before the delayed swap: view 1 becomes draggable and its left
        // edge is set to the root width minus its own width, for example 1080 - 360 = 720, then
        // autoLayout applies it.
        avRootView.getViewByIndex(1).setDragable(true);
        avRootView.getViewByIndex(1).setPosLeft(avRootView.getWidth() - avRootView.getViewByIndex(1).getWidth());
        avRootView.getViewByIndex(1).autoLayout();
    }

    /**
     * Reads the session id and user id from SharedPreferences through the service (empty string
     * when absent) and posts {"Data":{"userId","roomId","expire"},"Sid"} as the form field Data,
     * with timeout sent as expire; no progress dialog is shown.
     */
    public void getPrivateKey(int roomId,  int timeout){
        Map<String, String> map = new HashMap<>();
        String sid = SharedPreferenceUtils.getStringSP(service, DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX+"SESSION_ID", "");
        String userId = SharedPreferenceUtils.getStringSP(service, IMChatHandler.fileName, "userId", "");
        JSONObject paramObj = new JSONObject();
        JSONObject subParam = new JSONObject();
        try {
            subParam.put("userId",userId);
            subParam.put("roomId",roomId);
            subParam.put("expire",timeout);
            paramObj.put("Data",subParam);
            paramObj.put("Sid",sid);
        } catch (JSONException e) {
            // A failure here is only printed, so the request still goes out with whatever fields
            // were added before it.
            e.printStackTrace();
        }
        map.put("Data", paramObj.toString());
        String host = "https://clinic-api.example/app/im/getPrivateMapKey.do";
        OkHttpUtils.getInstance().doPostWithThread(host, map, new NetCallBack() {

            @Override
            public void callBackSuccess(JSONObject jsonObject) {
                try {
                    // A response lacking privateMapKey goes to setPrivateMapKeyFail as bad
                    // server data.
                    String privateKey = jsonObject.getString("privateMapKey");
                    service.setPrivateMapKey(privateKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    service.setPrivateMapKeyFail("服务器返回数据错误");
                }
            }

            @Override
            public void callBackFailed(String resultCode) {
                // A failed request passes its result code to the service as the failure message,
                // the same path used for a malformed response.
                service.setPrivateMapKeyFail(resultCode);
            }
        });
    }
}
