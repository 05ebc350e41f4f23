package com.ixdalio.clinic.timchat.viewinterface;

/**
 * 视频房间界面：RoomHelper / VideoChatPresenter report room events through it.
 */
public interface IRoomView {

    void onEnterRoom();

    /**
     * Failure counterpart of onEnterRoom. module, errCode and errMsg are handed on as reported.
     */
    void onEnterRoomFailed(String module, int errCode, String errMsg);

    void onQuitRoomSuccess();

    void onQuitRoomFailed(String module, int errCode, String errMsg);

    void onRoomDisconnect(int errCode, String errMsg);

    /** The other party entered the room. */
    void otherAddRoom();

    /** The other party left the room. */
    void otherLeaveRoom();
}
