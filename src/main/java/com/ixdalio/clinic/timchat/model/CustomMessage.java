/*
 * Wraps a custom IM message that carries a small JSON notice instead of chat content. A message
 * built for sending holds the UTF-8 bytes of {"userAction":"typing"}. A received one is parsed
 * back and is typed TYPING only when that action matches; otherwise it is INVALID. It has no
 * summary and saves nothing.
 */
package com.ixdalio.clinic.timchat.model;

import android.content.Context;

import com.ixdalio.clinic.timchat.adapters.ChatAdapter;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 自定义消息: control notices such as "typing", never drawn in the list.
 */
public class CustomMessage extends Message {

    /**
     * JSON key and value of the notice; both sides must use the same strings.
     */
    private static final String ACTION = "userAction";
    private static final String TYPING = "typing";

    public enum Type {
        TYPING,
        INVALID,
    }

    private Type type;

    public CustomMessage(Type type) {
        this.type = type;
        message = new TIMMessage();
        JSONObject data = new JSONObject();
        try {
            data.put(ACTION, TYPING);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data.toString().getBytes(Charset.forName("UTF-8")));
        message.addElement(elem);
    }

    public CustomMessage(TIMMessage message) {
        this.message = message;
        type = Type.INVALID;
        // The factory creates this class only when element 0 is a custom element, so the cast
        // holds. A null payload leaves the type INVALID.
        byte[] data = ((TIMCustomElem) message.getElement(0)).getData();
        if (data == null) return;
        try {
            JSONObject obj = new JSONObject(new String(data, Charset.forName("UTF-8")));
            // A missing action, any other value, or a payload that is not JSON leaves the type
            // INVALID.
            if (TYPING.equals(obj.optString(ACTION))) type = Type.TYPING;
        } catch (JSONException e) {
            // not a notice of ours: stays INVALID
        }
    }

    public Type getType() {
        return type;
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public void save() {
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        // clearView still goes through getBubbleView, which shows the sender's panel and the time
        // header, so the row becomes an empty bubble rather than disappearing.
        clearView(viewHolder);
    }
}
