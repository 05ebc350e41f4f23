/*
 * Turns incoming IM messages from other users into system notifications. The private constructor
 * registers the single instance with MessageEvent, so update runs for each change that observable
 * reports. update drops data that is not a TIMMessage or that the user sent, asks MessageFactory
 * for a Message, and posts a notification titled with the sender and showing the summary, each
 * under a fresh id from pushNum.
 */
package com.ixdalio.clinic.timchat.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ixdalio.clinic.App;
import com.ixdalio.clinic.timchat.model.Message;
import com.ixdalio.clinic.timchat.model.MessageFactory;
import com.tencent.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.Observable;
import java.util.Observer;

/**
 * Posts a notification (sender and summary) for each new message from others. Created once after
 * IM login; it observes MessageEvent from then on.
 */
public class PushUtil implements Observer {

    private static final String CHANNEL_ID = "chat_message";
    private static PushUtil instance;
    /**
     * Next notification id: it starts at 0 and grows by one per posted notification, so earlier
     * notifications stay in the tray instead of being replaced; past Integer.MAX_VALUE it wraps to
     * negative ids.
     */
    private int pushNum = 0;

    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
    }

    public static synchronized PushUtil getInstance() {
        if (instance == null) {
            instance = new PushUtil();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The instanceof test runs first so the cast cannot throw, and messages the user sent get
        // no notification.
        if (!(data instanceof TIMMessage) || ((TIMMessage) data).isSelf()) {
            return;
        }
        TIMMessage msg = (TIMMessage) data;
        Message message = MessageFactory.getMessage(msg);
        if (message == null) {
            return;
        }
        Context context = App.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist from API 26 on, and a builder there needs a channel id; creating a
            // channel that already exists with the same values does nothing, so repeating this per
            // message is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.getSender())
                .setContentText(message.getSummary())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // Post-increment: the first notification gets id 0, the next 1, and so on.
        manager.notify(pushNum++, builder.build());
    }
}
