// Stand-in for Tencent's live SDK (iLiveSDK): login to the media server, kept in memory.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.ilivesdk.ILiveCallBack;

/**
 * Holds the logged-in user id; rooms can only be entered while logged in. Answers on the main thread.
 */
public class ILiveLoginManager {
    static final String MODULE = "ILiveSDK";
    static final int ERR_INVALID_PARAM = 1001;

    private static ILiveLoginManager instance;
    private String myUserId;

    public static synchronized ILiveLoginManager getInstance() {
        if (instance == null) {
            instance = new ILiveLoginManager();
        }
        return instance;
    }

    /** Logs in as id; both id and sig must be given. onSuccess gets the id. */
    public void iLiveLogin(final String id, final String sig, final ILiveCallBack cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(sig)) {
                    cb.onError(MODULE, ERR_INVALID_PARAM, "identifier or userSig is empty");
                    return;
                }
                myUserId = id;
                cb.onSuccess(id);
            }
        });
    }

    /** Logs out, which also drops the user out of any room. cb may be null. */
    public void iLiveLogout(final ILiveCallBack cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ILiveRoomManager.getInstance().disconnect("logged out");
                String id = myUserId;
                myUserId = null;
                if (cb != null) {
                    cb.onSuccess(id);
                }
            }
        });
    }

    /** The logged-in user id, null when logged out. */
    public String getMyUserId() {
        return myUserId;
    }
}
