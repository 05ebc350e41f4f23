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
    boolean autoCamera;
    onRoomDisconnectListener roomDisconnectListener;
    ILiveMemStatusLisenter memStatusListener;

    /** Room signature from the app's server; entering a room needs it. */
    public ILiveRoomOption<T> privateMapKey(String key) {
        privateMapKey = key;
        return this;
    }

    /** Not kept: nothing here reads it. */
    public ILiveRoomOption<T> imsupport(boolean support) {
        return this;
    }

    /** Not kept: nothing here raises exceptions. */
    public ILiveRoomOption<T> exceptionListener(onExceptionListener listener) {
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

    /** Not kept: nothing here reads it. */
    public ILiveRoomOption<T> controlRole(String role) {
        return this;
    }

    /** Turns the front camera (id 0) on when the room is entered. */
    public ILiveRoomOption<T> autoCamera(boolean auto) {
        autoCamera = auto;
        return this;
    }

    /** Not kept: there is no microphone state here. */
    public ILiveRoomOption<T> autoMic(boolean auto) {
        return this;
    }
}
