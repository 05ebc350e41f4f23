// Stand-in for the Tencent IM SDK's TIMMessage: a message of elements with its sender, self flag,
// status, time (seconds), unique id and the conversation it was sent or received in.
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final List<TIMElem> elems = new ArrayList<>();
    private final long uniqueId = NEXT_ID.incrementAndGet();
    boolean self;
    String sender;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    long timestamp = System.currentTimeMillis() / 1000;
    TIMConversation conversation;

    /** Returns 0 when added. */
    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public boolean isSelf() {
        return self;
    }

    public String getSender() {
        return sender;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public long timestamp() {
        return timestamp;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    /** The message's own local string; none is set here, so "". */
    public String getCustomStr() {
        return "";
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /** Deletes the message from its conversation; false if it is in none. */
    public boolean remove() {
        if (conversation == null || !conversation.removeMessage(this)) return false;
        status = TIMMessageStatus.HasDeleted;
        return true;
    }
}
