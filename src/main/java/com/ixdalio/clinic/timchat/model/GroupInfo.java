package com.ixdalio.clinic.timchat.model;

/**
 * 群组信息. The app joins no groups, so a group id is its own name.
 */
public class GroupInfo {

    private static GroupInfo instance = new GroupInfo();

    public static GroupInfo getInstance() {
        return instance;
    }

    public String getGroupName(String identify) {
        // Returned unchanged, e.g. "g1" gives "g1".
        return identify;
    }
}
