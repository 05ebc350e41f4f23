// Stand-in for the Tencent IM SDK's TIMFriendshipManager: keeps in memory the nick name and face
// URL each login user sets on their own profile. Answers come on the main thread.
package com.tencent;

import java.util.HashMap;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** The login user's profile, null when nobody is logged in. */
    private TIMUserProfile self(TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user.isEmpty()) {
            TIMManager.post(() -> cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return null;
        }
        TIMManager.post(cb::onSuccess);
        TIMUserProfile profile = profiles.get(user);
        if (profile == null) profiles.put(user, profile = new TIMUserProfile(user));
        return profile;
    }

    public void setNickName(String nickName, TIMCallBack cb) {
        TIMUserProfile profile = self(cb);
        if (profile != null) profile.nickName = nickName;
    }

    public void setFaceUrl(String faceUrl, TIMCallBack cb) {
        TIMUserProfile profile = self(cb);
        if (profile != null) profile.faceUrl = faceUrl;
    }
}
