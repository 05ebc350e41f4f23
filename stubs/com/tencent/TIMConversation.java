// Stand-in for the Tencent IM SDK's TIMConversation: one conversation of the user logged in when
// it was got, keeping its messages (oldest first) and draft in memory. Answers come on the main
// thread.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final String owner;
    private final List<TIMMessage> messages = new ArrayList<>();
    private TIMMessageDraft draft;

    TIMConversation(TIMConversationType type, String peer, String owner) {
        this.type = type;
        this.peer = peer;
        this.owner = owner;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** True unless the owner of this conversation is the one logged in. */
    private boolean loggedOut() {
        String user = TIMManager.getInstance().getLoginUser();
        return user.isEmpty() || !user.equals(owner);
    }

    private void send(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        msg.self = true;
        msg.sender = owner;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.conversation = this;
        if (loggedOut()) {
            msg.status = TIMMessageStatus.SendFail;
            TIMManager.post(() -> cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        msg.status = TIMMessageStatus.SendSucc;
        TIMManager.post(() -> cb.onSuccess(msg));
    }

    /** Stores the message as sent by the login user, a failed one too, to be resent (a resent one moves to the end). */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        send(msg, cb);
        messages.remove(msg);
        messages.add(msg);
    }

    /** Sends without storing, as for typing notices. */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        send(msg, cb);
    }

    void receive(String sender, TIMMessage msg) {
        msg.self = false;
        msg.sender = sender;
        msg.status = TIMMessageStatus.SendSucc;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.conversation = this;
        messages.add(msg);
    }

    boolean removeMessage(TIMMessage msg) {
        return messages.remove(msg);
    }

    /** Up to count messages older than lastMsg (null: the latest ones), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> cb) {
        if (loggedOut()) {
            TIMManager.post(() -> cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        int end = lastMsg == null ? messages.size() : messages.indexOf(lastMsg);
        final List<TIMMessage> list = new ArrayList<>();
        for (int i = end - 1; i >= 0 && list.size() < count; i--) {
            list.add(messages.get(i));
        }
        TIMManager.post(() -> cb.onSuccess(list));
    }

    /** null clears the draft. */
    public void setDraft(TIMMessageDraft draft) {
        this.draft = draft;
    }

    public TIMMessageDraft getDraft() {
        return draft;
    }

    public boolean hasDraft() {
        return draft != null;
    }

    /** Nothing here counts unread messages, so there is no read state to keep. */
    public void setReadMessage() {
    }

    public TIMMessage getLastMsg() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Only the login user's own stored messages can be revoked. */
    public void revokeMessage(TIMMessage msg, final TIMCallBack cb) {
        if (loggedOut() || !msg.self || !messages.contains(msg)) {
            TIMManager.post(() -> cb.onError(TIMManager.ERR_NOT_OWN_MESSAGE, "message cannot be revoked"));
            return;
        }
        msg.status = TIMMessageStatus.HasRevoked;
        TIMManager.post(cb::onSuccess);
    }
}
