/*
 * Checks, through PageDriver, the message history screen opened from a page bridge call and the
 * notifications raised for incoming chat messages. Each test logs a user into IM by calling the
 * bridge's IMChatHandler login on the loading page. The SESSION_ID put into local storage decides
 * what the local API server returns for system messages: a known id gives entries or none, and an
 * unknown one gives a refusal. After each test the server is stopped and IM is logged out.
 */
package com.ixdalio.clinic.timchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.clinic.Constant;
import com.ixdalio.clinic.PageDriver;
import com.ixdalio.clinic.R;
import com.ixdalio.clinic.apiserver.ClinicApiServer;
import com.ixdalio.clinic.jsmodel.BridgeWebView;
import com.ixdalio.clinic.jsmodel.LocalStorageUtils;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.business.InitBusiness;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message history screen opened from the page (chats and the server's system messages) and chat notifications. */
@RunWith(RobolectricTestRunner.class)
public class HistoryMsgActivityTest {
    private ClinicApiServer server;

    @Before
    public void startServer() {
        server = PageDriver.startApiServer();
    }

    @After
    public void stopServerAndLogOut() {
        PageDriver.stopApiServer(server);
        LoginBusiness.logout(new TIMCallBack() {
            public void onError(int code, String desc) {
            }

            public void onSuccess() {
            }
        });
        PageDriver.idle();
    }

    @Test
    public void listsTheConversationOpensItsChatAndShowsTheSystemMessages() throws Exception {
        BridgeWebView page = login("pa1001");
        // A message from do2001 makes the conversation that the chat list shows.
        PageDriver.receive("do2001", "请上传化验单");
        LocalStorageUtils.setLocalStorageWithKey("SESSION_ID", "sid-1001");
        PageDriver.call(page, "IMChatHandler", "navToHistoryMsg", null);
        // Takes the activity that the page's activity started.
        HistoryMsgActivity activity = PageDriver.next((Activity) page.getContext());

        // The pager's first child is the chat list; the row is built straight from its adapter.
        ListView chats = (ListView) ((ViewGroup) activity.findViewById(R.id.mViewPager)).getChildAt(0);
        View row = chats.getAdapter().getView(0, null, chats);
        assertEquals("do2001", textOf(row, android.R.id.text1));
        assertEquals("请上传化验单", textOf(row, android.R.id.text2));
        // Clicking a row opens ChatActivity with the sender as the identify field in paramsData.
        chats.performItemClick(row, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("do2001", new JSONObject(chat.getStringExtra("paramsData")).getString("identify"));

        activity.findViewById(R.id.rel_systemMsg).performClick();
        ListView system = activity.findViewById(R.id.list_msg);
        assertTrue(system.isShown());
        // System messages load asynchronously, so the test waits for both entries.
        PageDriver.await(() -> system.getAdapter().getCount() == 2);
        View first = system.getAdapter().getView(0, null, system);
        assertEquals("问诊提醒", textOf(first, R.id.tv_msgTitle));
        assertEquals("您的问诊已提交，请等待医生接诊。", textOf(first, R.id.tv_msgContent));
        assertEquals(View.GONE, activity.findViewById(R.id.liner_noData).getVisibility());
    }

    @Test
    public void systemTabShowsTheEmptyViewTheServersRefusalAndTheNetworkFailure() throws Exception {
        // Session sid-1002 has no system messages, so the empty view is shown.
        View empty = open("sid-1002").findViewById(R.id.liner_noData);
        PageDriver.await(() -> empty.getVisibility() == View.VISIBLE);

        open("sid-unknown");
        PageDriver.await(() -> "登录已失效，请重新登录".equals(PageDriver.toastInfoText()));

        // With the server stopped, the request fails and the network failure toast appears
        // instead.
        server.stop();
        open("sid-1002");
        PageDriver.await(() -> "网络连接失败".equals(PageDriver.toastInfoText()));
    }

    @Test
    public void pushUtilNotifiesMessagesFromOthersOnly() throws Exception {
        login("pa1003");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A message from someone else posts one notification, titled with the sender's id and
        // carrying the message text.
        PageDriver.receive("do2001", "明天复诊");
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("do2001", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("明天复诊", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        TIMMessage own = PageDriver.textMessage("好的");
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "do2001").sendMessage(own, new TIMValueCallBack<TIMMessage>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(TIMMessage msg) {
            }
        });
        // Lets the send finish before the user's own message is fed to MessageEvent, which must
        // not add a second notification.
        PageDriver.idle();
        MessageEvent.getInstance().onNewMessages(Collections.singletonList(own));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    private static BridgeWebView login(String user) throws Exception {
        // Starts IM with log level 0, opens the loading page and logs in through the bridge, which
        // must answer error 0.
        InitBusiness.start(RuntimeEnvironment.getApplication(), 0);
        BridgeWebView page = PageDriver.webView(PageDriver.open("{\"url\":\"" + Constant.LOADING_PAGE + "\"}"));
        JSONObject answer = PageDriver.call(page, "IMChatHandler", "login", new JSONObject().put("identifier", user).put("userSig", "sig"));
        assertEquals(0, answer.getInt("error"));
        return page;
    }

    private static HistoryMsgActivity open(String sessionId) {
        // The session id must be stored before the screen opens, since the screen's request uses
        // it.
        LocalStorageUtils.setLocalStorageWithKey("SESSION_ID", sessionId);
        return PageDriver.open(new Intent(RuntimeEnvironment.getApplication(), HistoryMsgActivity.class));
    }

    private static String textOf(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
