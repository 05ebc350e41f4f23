package com.ixdalio.clinic.timchat.model;

/**
 * 好友关系: the friends known to the app, by identifier. The app adds none, so the list stays empty.
 */
public class FriendshipInfo {

    /**
     * Created eagerly, one per process.
     */
    private static FriendshipInfo instance = new FriendshipInfo();

    public static FriendshipInfo getInstance() {
        return instance;
    }

    public boolean isFriend(String identify) {
        // Always false, whatever the id.
        return false;
    }

    public FriendProfile getProfile(String identify) {
        // Always null, so callers must handle a missing profile.
        return null;
    }
}
