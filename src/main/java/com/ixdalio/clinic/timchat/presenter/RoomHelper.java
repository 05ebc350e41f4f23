/*
 * Runs a one-to-one video call for a VideoChatActivity: getPrivateKey asks the clinic server for a
 * private map key and passes it to the activity, and createRoom or joinRoom take such a key to
 * enter an iLive room, reporting success or failure to the IRoomView. setRootView has to run
 * first, because it sets the video root view, the peer identifier and the C2C conversation that
 * sendMsg and the member-status handling read. The same object is registered as the room's
 * exception, disconnect and member-status listener, so it forwards disconnects, notices the peer
 * entering or leaving, and rearranges the video views when the peer enters.
 */
package com.ixdalio.clinic.timchat.presenter;

import android.util.Log;

import com.ixdalio.clinic.jsmodel.DefaultHandler;
import com.ixdalio.clinic.jsmodel.plugins.IMChatHandler;
import com.ixdalio.clinic.timchat.model.Message;
import com.ixdalio.clinic.timchat.model.TextMessage;
import com.ixdalio.clinic.timchat.net.NetCallBack;
import com.ixdalio.clinic.timchat.net.OkHttpUtils;
import com.ixdalio.clinic.timchat.ui.VideoChatActivity;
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

public class RoomHelper implements ILiveRoomOption.onExceptionListener, ILiveRoomOption.onRoomDisconnectListener, ILiveMemStatusLisenter {

    /**
     * Receives the enter, quit, disconnect and peer join or leave outcomes reported by the
     * callbacks below.
     */
    private IRoomView roomView;

    private AVRootView avRootView;
    /**
     * Identifier of the other party; setRootView opens the C2C conversation with it, and
     * onEndpointsUpdateInfo compares member updates against it.
     */
    private String identify;

    private TIMConversation conversation;

    private HashMap<String, MemberInfo> members= new HashMap<>();

    /**
     * Supplies the isEnterRoom flag checked by quitRoom, the progress dialog and toasts, and the
     * Context for SharedPreferences reads, and receives the fetched private map key.
     */
    private VideoChatActivity activity;

    public RoomHelper(IRoomView roomView, VideoChatActivity activity){
        this.roomView = roomView;
        this.activity = activity;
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
        // The returned int is the SDK's immediate result of starting the request; whether the room
        // was actually entered arrives later through onSuccess or onError and is passed on to
        // roomView.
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
     * Enters an existing room with the same options as createRoom, so the same listeners and
     * automatic camera and microphone apply, and the return value and callback forwarding work the
     * same way.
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
        // Only asks the SDK to quit while the activity's isEnterRoom flag is set; otherwise it
        // returns 0 at once and neither roomView quit callback fires.
        if (activity.isEnterRoom) {
            return ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    roomView.onQuitRoomSuccess();
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    roomView.onQuitRoomFailed(module, errCode, errMsg);
                }
            });
        }
        return 0;
    }


    /**
     * SDK exceptions are only printed and, unlike disconnects, never reach roomView.
     */
    @Override
    public void onException(int exceptionId, int errCode, String errMsg) {
        System.out.println(errMsg);
    }

    @Override
    public void onRoomDisconnect(int errId, String errMsg) {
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
     * setRootView; success is only logged, while failure shows the error code in a toast on the
     * activity.
     */
    public void sendMsg(JSONObject obj, String identity){
        Message msg = new TextMessage(obj.toString());
        conversation.sendMessage(msg.getMessage(),new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.i("---DD->","ssssssss");
            }

            @Override
            public void onError(int i, String s) {
                activity.toastInfo("消息发送失败：" + i);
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
     * Makes the view at index 1 draggable, swaps the videos at indexes 0 and 1, then pins index 1
     * to the right edge: with a 1080-pixel root and a 360-pixel view its left becomes 1080 - 360 =
     * 720, and autoLayout applies the position.
     */
    private void trViewDouble(){
        avRootView.getViewByIndex(1).setDragable(true);
        avRootView.swapVideoView(0,1);
        avRootView.getViewByIndex(1).setPosLeft(avRootView.getWidth() - avRootView.getViewByIndex(1).getWidth());
        avRootView.getViewByIndex(1).autoLayout();
    }

    /**
     * Shows a progress dialog, reads the session id and user id from SharedPreferences (empty
     * string when absent), and posts {"Data":{"userId","roomId","expire"},"Sid"} as the form field
     * Data, with timeout sent as expire.
     */
    public void getPrivateKey(int roomId,  int timeout){
        activity.showProgressDialog("");
        Map<String, String> map = new HashMap<>();
        String sid = SharedPreferenceUtils.getStringSP(activity, DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX+"SESSION_ID", "");
        String userId = SharedPreferenceUtils.getStringSP(activity, IMChatHandler.fileName, "userId", "");
        JSONObject paramObj = new JSONObject();
        JSONObject subParam = new JSONObject();
        try {
            subParam.put("userId",userId);
            subParam.put("roomId",roomId);
            subParam.put("expire",timeout);
            paramObj.put("Data",subParam);
            paramObj.put("Sid",sid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("Data", paramObj.toString());
        String host = "https://clinic-api.example/app/im/getPrivateMapKey.do";
        OkHttpUtils.getInstance().doPostWithThread(host, map, new NetCallBack() {

            @Override
            public void callBackSuccess(JSONObject jsonObject) {
                // The progress dialog is dismissed on both outcomes; a response without
                // privateMapKey is toasted as bad server data, and setPrivateMapKey is not called.
                activity.dismissProgressDialog();
                try {
                    String privateKey = jsonObject.getString("privateMapKey");
                    activity.setPrivateMapKey(privateKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.toastInfo("服务器返回数据错误");
                }
            }

            @Override
            public void callBackFailed(String resultCode) {
                // On request failure the dialog is dismissed and the result code is toasted; no
                // key reaches the activity.
                activity.dismissProgressDialog();
                    activity.toastInfo(resultCode);
            }
        });
    }
}
