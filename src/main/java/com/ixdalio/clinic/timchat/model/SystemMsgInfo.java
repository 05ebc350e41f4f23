/*
 * Holds one system message's title, content and creation time, read from a JSON object.
 */
package com.ixdalio.clinic.timchat.model;

import org.json.JSONObject;

/**
 * One system message from getUserMessageList.
 */
public class SystemMsgInfo {

    private String title;
    private String content;
    private String createTime;

    /**
     * optString gives an empty value instead of null for a missing key, so the getters return null
     * only before this method runs.
     */
    public void parseData(JSONObject obj) {
        title = obj.optString("title");
        content = obj.optString("content");
        createTime = obj.optString("createTime");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
