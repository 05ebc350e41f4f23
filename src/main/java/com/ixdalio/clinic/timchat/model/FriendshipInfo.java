package com.ixdalio.clinic.timchat.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友关系: the friends known to the app, by identifier. The app adds none, so the list stays empty.
 */
public class FriendshipInfo {

    private static FriendshipInfo instance = new FriendshipInfo();

    private final Map<String, FriendProfile> friends = new HashMap<>();

    public static FriendshipInfo getInstance() {
        return instance;
    }

    public boolean isFriend(String identify) {
        return friends.containsKey(identify);
    }

    public FriendProfile getProfile(String identify) {
        return friends.get(identify);
    }
}
