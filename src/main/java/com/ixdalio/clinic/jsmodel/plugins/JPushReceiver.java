/*
 * Turns each JPush custom-message broadcast into one receivePush bridge message and hands it to
 * every registered page's web view. Broadcasts with any other action return at once.
 */
package com.ixdalio.clinic.jsmodel.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.ixdalio.clinic.jsmodel.DefaultHandler;
import com.ixdalio.clinic.jsmodel.MNWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives JPush's custom messages and sends each one to every page registered with
 * registerPushEvent (DefaultHandler.list) as {"method":"receivePush","data":{"message":...}}.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            // With org.json, putting a null message removes the key, so the page then receives
            // "data":{}.
            data.put("message", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            JSONObject param = new JSONObject();
            param.put("method", "receivePush");
            param.put("data", data);
            // The same JSON string goes to each page; an empty list drops the message.
            for (MNWebViewFragment page : DefaultHandler.list) {
                page.webView.send(param.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
