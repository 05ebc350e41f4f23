// Stand-in for the Tencent IM SDK's TIMManager: an in-process IM. It logs one user in at a time,
// keeps each user's conversations in memory and hands received messages to the message
// listeners on the main thread. receiveMessage lets a run play another user sending to the
// logged-in one.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final String TAG = "TIMManager";
    private static final TIMManager instance = new TIMManager();
    static final int ERR_NOT_INITED = 1;
    static final int ERR_NOT_LOGGED_IN = 2;
    static final int ERR_EMPTY_ID_OR_SIG = 3;
    static final int ERR_NOT_OWN_MESSAGE = 4;

    /** login user -> (type/peer -> conversation) */
    private final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private boolean inited;
    private String loginUser = "";

    public static TIMManager getInstance() {
        return instance;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Must run before login. */
    public void init(Context context) {
        inited = true;
    }

    /** Fails before init or with an empty identifier or userSig; else that user is logged in. */
    public void login(String identifier, String userSig, final TIMCallBack cb) {
        if (!inited) {
            post(() -> cb.onError(ERR_NOT_INITED, "IM not initialised"));
        } else if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            post(() -> cb.onError(ERR_EMPTY_ID_OR_SIG, "identifier or userSig is empty"));
        } else {
            loginUser = identifier;
            Log.i(TAG, "login " + identifier);
            post(cb::onSuccess);
        }
    }

    public void logout(TIMCallBack cb) {
        Log.i(TAG, "logout " + loginUser);
        loginUser = "";
        post(cb::onSuccess);
    }

    /** "" when nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    private Map<String, TIMConversation> userConversations() {
        Map<String, TIMConversation> map = conversations.get(loginUser);
        if (map == null) conversations.put(loginUser, map = new LinkedHashMap<>());
        return map;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        Map<String, TIMConversation> map = userConversations();
        String key = type + "/" + peer;
        TIMConversation conversation = map.get(key);
        if (conversation == null) map.put(key, conversation = new TIMConversation(type, peer, loginUser));
        return conversation;
    }

    public List<TIMConversation> getConversionList() {
        return new ArrayList<>(userConversations().values());
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    /**
     * Run-play call: sender (another user) sends msg to the logged-in user. The message is stored
     * in that user's conversation of the given type with sender, then handed to the listeners on
     * the main thread.
     */
    public void receiveMessage(String sender, TIMConversationType type, TIMMessage msg) {
        if (loginUser.isEmpty()) throw new IllegalStateException("nobody is logged in");
        getConversation(type, sender).receive(sender, msg);
        Log.i(TAG, "message from " + sender + " to " + loginUser);
        final List<TIMMessage> list = Collections.singletonList(msg);
        post(() -> {
            for (TIMMessageListener listener : listeners) {
                listener.onNewMessages(list);
            }
        });
    }
}
