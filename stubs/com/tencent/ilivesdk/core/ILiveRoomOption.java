// Stand-in for Tencent's live SDK (iLiveSDK): the options a room is created or joined with.
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveMemStatusLisenter;

/**
 * Builder-style room options. The type parameter is unused; it exists because callers write
 * {@code new ILiveRoomOption<>()}.
 */
public class ILiveRoomOption<T> {

    public interface onRoomDisconnectListener {
        void onRoomDisconnect(int errCode, String errMsg);
    }

    public interface onExceptionListener {
        void onException(int exceptionId, int errCode, String errMsg);
    }

    String privateMapKey;
    boolean imSupport = true;
    String controlRole;
    boolean autoCamera;
    boolean autoMic;
    onExceptionListener exceptionListener;
    onRoomDisconnectListener roomDisconnectListener;
    ILiveMemStatusLisenter memStatusListener;

    /** Room signature from the app's server; entering a room needs it. */
    public ILiveRoomOption<T> privateMapKey(String key) {
        privateMapKey = key;
        return this;
    }

    public ILiveRoomOption<T> imsupport(boolean support) {
        imSupport = support;
        return this;
    }

    public ILiveRoomOption<T> exceptionListener(onExceptionListener listener) {
        exceptionListener = listener;
        return this;
    }

    public ILiveRoomOption<T> roomDisconnectListener(onRoomDisconnectListener listener) {
        roomDisconnectListener = listener;
        return this;
    }

    public ILiveRoomOption<T> setRoomMemberStatusLisenter(ILiveMemStatusLisenter listener) {
        memStatusListener = listener;
        return this;
    }

    public ILiveRoomOption<T> controlRole(String role) {
        controlRole = role;
        return this;
    }

    /** Turns the front camera (id 0) on when the room is entered. */
    public ILiveRoomOption<T> autoCamera(boolean auto) {
        autoCamera = auto;
        return this;
    }

    /** Turns the microphone on when the room is entered. */
    public ILiveRoomOption<T> autoMic(boolean auto) {
        autoMic = auto;
        return this;
    }
}
