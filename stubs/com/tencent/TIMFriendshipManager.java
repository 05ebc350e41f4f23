// Stand-in for the Tencent IM SDK's TIMFriendshipManager: keeps users' profiles in memory; the
// login user sets their own nick name and face URL. Answers come on the main thread.
package com.tencent;

import java.util.HashMap;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    TIMUserProfile getProfile(String identifier) {
        TIMUserProfile profile = profiles.get(identifier);
        if (profile == null) profiles.put(identifier, profile = new TIMUserProfile(identifier));
        return profile;
    }

    /** The login user's profile, null when nobody is logged in. */
    private TIMUserProfile self(TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        if (!user.isEmpty()) {
            TIMManager.post(cb::onSuccess);
            return getProfile(user);
        }
        TIMManager.post(() -> cb.onError(6014, "not logged in"));
        return null;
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
