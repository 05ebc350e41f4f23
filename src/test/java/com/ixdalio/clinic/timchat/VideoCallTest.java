/*
 * Drives video calls end to end under Robolectric against a local API server started for each
 * test. Each test logs a user and a peer into both chat SDKs, then opens a chat screen, a home
 * screen, VideoChatActivity or the FloatWindowService overlay and checks ringing, answering,
 * resizing and hanging up. Invitations (type 8) and hang-ups (type 9) travel as JSON text
 * messages: `receive` injects them from the peer, `lastSent` reads back what the app sent, and
 * `simulateMember` makes the peer join or leave a room. Work that finishes later is polled with
 * `await`, which idles the main looper between tries.
 */
package com.ixdalio.clinic.timchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixdalio.clinic.MainActivity;
import com.ixdalio.clinic.PatientHomeActivity;
import com.ixdalio.clinic.R;
import com.ixdalio.clinic.PageDriver;
import com.ixdalio.clinic.apiserver.ClinicApiServer;
import com.ixdalio.clinic.jsmodel.DefaultHandler;
import com.ixdalio.clinic.jsmodel.plugins.IMChatHandler;
import com.ixdalio.clinic.timchat.service.FloatWindowService;
import com.ixdalio.clinic.timchat.ui.ChatActivity;
import com.ixdalio.clinic.timchat.ui.VideoChatActivity;
import com.ixdalio.clinic.utils.DisplayUtils;
import com.ixdalio.clinic.utils.SharedPreferenceUtils;
import com.sun.net.httpserver.HttpServer;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.qcloud.presentation.business.InitBusiness;
import com.tencent.qcloud.presentation.business.LoginBusiness;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** Homes ringing on a call, the call in the float window, VideoChatActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created during the test, in creation order, because the create listener
     * set in setUp appends to it; the last entry is therefore the newest ringtone, which
     * `ringtone()` reads.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ClinicApiServer server;
    private ActivityController<? extends Activity> screen;
    /**
     * Set by startCall and cleared by assertClosed once the service is destroyed there, so
     * tearDown does not destroy it a second time.
     */
    private ServiceController<FloatWindowService> call;
    private String peer;
    /**
     * The room the peer was put into; any nonzero value makes tearDown take the peer out again,
     * because the room manager is a shared instance.
     */
    private int room;
    /**
     * The peer conversation's last message right after login; lastSent treats it as nothing, so a
     * message that existed before the test acted is never taken for one the app sent.
     */
    private TIMMessage seen;

    @Before
    public void setUp() throws Exception {
        server = PageDriver.startApiServer();
        // ShadowMediaPlayer needs media info for each data source it is handed, so this registers
        // the raw resource video_mp3 with a 3000 ms duration and no preparation delay, letting a
        // player on it be prepared and started at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.video_mp3),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        if (call != null) call.destroy();
        if (screen != null) screen.destroy();
        // Removes the simulated peer so a later test does not find it still in the room.
        if (room != 0) ILiveRoomManager.getInstance().simulateMember(room, peer, false);
        LoginBusiness.logout(IGNORE_IM);
        ILiveLoginManager.getInstance().iLiveLogout(null);
        // Runs the logout callbacks before the server goes away.
        idle();
        PageDriver.stopApiServer(server);
    }

    @Test
    public void chatVideoButtonInvitesThePeerFromTheFloatWindow() throws Exception {
        login("do2001", "sid-2001", "pa1003");
        // paramsData names the peer to chat with as its identify field.
        Intent intent = new Intent(app, ChatActivity.class).putExtra("paramsData", "{\"identify\":\"pa1003\"}");
        screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle();
        // The video button is found by its visible text inside the input panel, by a depth-first
        // search of the panel.
        View video = button(screen.get().findViewById(R.id.input_panel), "视频");
        assertEquals(View.VISIBLE, video.getVisibility()); // a video consultation
        video.performClick();
        FloatWindowService service = startCall();
        assertEquals("正在等待对方接受邀请...", ((TextView) window().findViewById(R.id.tv_type)).getText().toString());

        // Polls until the app has sent the peer a type 8 invitation; its info carries the roomId
        // and, as userName, the selfName that login stored.
        JSONObject info = await(() -> lastSent(8)).getJSONObject("info");
        assertEquals("李医生", info.getString("userName"));
        assertTrue(service.isEnterRoom);
        assertEquals(ShadowMediaPlayer.State.STARTED, ringtone());
        // Recorded so tearDown removes the peer from this room.
        room = info.getInt("roomId");
        // The peer joining is what hides the caller's info, ends the ringtone and widens the
        // window to the screen width.
        ILiveRoomManager.getInstance().simulateMember(room, peer, true);
        idle();
        assertEquals(View.GONE, window().findViewById(R.id.liner_userInfo).getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, ringtone());
        assertEquals(DisplayUtils.getScreenWidth(service), window().getLayoutParams().width);
    }

    @Test
    public void doctorHomeRingsOnAnInvitationAfterTwoSecondsAndTheCallRunsInTheWindow() throws Exception {
        login("do2001", "sid-2001", "pa1001");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        room = 4242;
        // This invitation arrives before two seconds have passed since the home screen was set up,
        // and the next line checks that it starts no service.
        receive("{\"type\":8,\"info\":{\"roomId\":4242,\"userName\":\"张三\"}}");
        assertNull(shadowOf(app).getNextStartedService());
        // Advances the main looper clock by two seconds, after which the same invitation does
        // start the float window service.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        receive("{\"type\":8,\"info\":{\"roomId\":4242,\"userName\":\"张三\"}}");
        FloatWindowService service = startCall();
        View window = window();
        assertEquals("邀请你视频通话", ((TextView) window.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("张三", ((TextView) window.findViewById(R.id.tv_userName)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, ringtone());

        // Answering is only tried once the service has a nonempty private map key.
        await(() -> service.privateMapKey.isEmpty() ? null : service.privateMapKey);
        // The peer is already in the room when the answer is clicked.
        ILiveRoomManager.getInstance().simulateMember(room, peer, true);
        window.findViewById(R.id.iv_answer).performClick();
        idle();
        assertTrue(service.isEnterRoom);
        assertEquals(ShadowMediaPlayer.State.END, ringtone());
        assertEquals(View.VISIBLE, window.findViewById(R.id.iv_screenBtn).getVisibility());
        int screenWidth = DisplayUtils.getScreenWidth(service);
        assertEquals(screenWidth, params().width);

        // The screen button shrinks the window to 92 dp and moves it to the right edge: on a 320
        // px wide screen at density 1, small is 92 px and x is 320 − 92 = 228.
        window.findViewById(R.id.iv_screenBtn).performClick();
        int small = DisplayUtils.dp2px(service, 92);
        assertEquals(small, params().width);
        assertEquals(screenWidth - small, params().x);
        // Clicking anywhere on the small window restores full width.
        window.findViewById(R.id.rel_allClick).performClick();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params().width);

        window.findViewById(R.id.iv_hangup).performClick();
        idle();
        // The type 9 hang-up carries the bare room id as its info.
        assertEquals(room, lastSent(9).getInt("info"));
        assertClosed();
    }

    @Test
    public void patientHomeClosesTheRingingWindowOnAHangUpMessage() throws Exception {
        login("pa1001", "sid-1001", "do2001");
        screen = Robolectric.buildActivity(PatientHomeActivity.class).setup();
        // Lets the two seconds pass first, so that the invitation is not ignored.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        receive("{\"type\":8,\"info\":{\"roomId\":4343}}");
        startCall();
        assertEquals(ShadowMediaPlayer.State.STARTED, ringtone());
        // Handles on the first ringtone player and wake lock, so they can be checked after the
        // service is started a second time.
        MediaPlayer ringing = players.get(players.size() - 1);
        PowerManager.WakeLock held = ShadowPowerManager.getLatestWakeLock();
        // the invitation again: the first ringtone and wake lock go; no restart with a null intent
        assertEquals(Service.START_NOT_STICKY, call.get().onStartCommand(call.getIntent(), 0, 2));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringing).getState());
        assertFalse(held.isHeld());
        // A type 9 message whose info is the invited room closes the ringing window.
        receive("{\"type\":9,\"info\":4343}");
        assertClosed();
        assertEquals(ShadowMediaPlayer.State.END, ringtone());
    }

    @Test
    public void keyRefusedByTheServerClosesTheWindowWithAToast() throws Exception {
        // The server does not know this session id, so the service's key request is refused.
        login("do2001", "sid-unknown", "pa1001");
        // Type 0 and room 0 are the arguments that make VideoChatActivity send an invitation in
        // videoChatScreenInvitesAndHangsUp.
        FloatWindowService.openFloatView(app, peer, 0, 0, "张三", "");
        startCall();
        assertClosed();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoChatScreenInvitesAndHangsUp() throws Exception {
        login("do2001", "sid-2001", "pa1002");
        VideoChatActivity chat = openVideoChat(0, 0);
        // The room comes from the invitation the screen sent.
        room = await(() -> lastSent(8)).getJSONObject("info").getInt("roomId");
        ILiveRoomManager.getInstance().simulateMember(room, peer, true);
        idle();
        // The camera switch shows only after the peer has joined.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_cameraSwitch).getVisibility());
        chat.findViewById(R.id.iv_hangup).performClick();
        idle();
        assertEquals(room, lastSent(9).getInt("info"));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void videoChatScreenAnswersAndEndsWhenThePeerLeaves() throws Exception {
        login("do2001", "sid-2001", "pa1002");
        room = 4444;
        // The peer is in the room before the answering screen opens.
        ILiveRoomManager.getInstance().simulateMember(room, peer, true);
        // Type 1 with a room id opens the screen as the side being invited, with an answer button.
        VideoChatActivity chat = openVideoChat(1, room);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_answer).getVisibility());
        await(() -> chat.privateMapKey.isEmpty() ? null : chat.privateMapKey);
        chat.findViewById(R.id.iv_answer).performClick();
        idle();
        assertTrue(chat.isEnterRoom);
        assertEquals(View.GONE, chat.findViewById(R.id.liner_userInfo).getVisibility());
        // The peer leaving the room ends the call screen.
        ILiveRoomManager.getInstance().simulateMember(room, peer, false);
        idle();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aReplyWithoutKeyAndAHangUpThatCannotBeSentAreToasted() throws Exception {
        login("do2001", "sid-2001", "pa1002");
        // A server on a free loopback port that answers every request with 200 and the 18-byte
        // body {"resultCode":"0"}; the length given matches the body exactly.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 18);
            exchange.getResponseBody().write("{\"resultCode\":\"0\"}".getBytes());
            exchange.close();
        });
        bare.start();
        // Redirects the app's API calls through the clinic.api.base system property.
        System.setProperty("clinic.api.base", "http://127.0.0.1:" + bare.getAddress().getPort());
        VideoChatActivity chat = openVideoChat(1, 4646);
        // The reply has no key, which gives this toast.
        PageDriver.await(() -> "服务器返回数据错误".equals(PageDriver.toastInfoText()));
        bare.stop(0);
        // Logging out of IM makes the hang-up message fail to send, and the failure toast carries
        // the error code.
        LoginBusiness.logout(IGNORE_IM);
        chat.findViewById(R.id.iv_hangup).performClick();
        idle();
        assertEquals("消息发送失败：2", PageDriver.toastInfoText());

        // Points API calls back at the main server so the float window gets its key, then checks
        // that its hang-up also fails to send yet still closes the window.
        System.setProperty("clinic.api.base", "http://127.0.0.1:" + server.port());
        FloatWindowService.openFloatView(app, peer, 1, 4646, "张三", "");
        startCall();
        window().findViewById(R.id.iv_hangup).performClick();
        idle();
        assertEquals("消息发送失败：2", ShadowToast.getTextOfLatestToast());
        assertClosed();
    }

    /**
     * Drops both outcomes; used where a login or logout result is not checked.
     */
    private static final TIMCallBack IGNORE_IM = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
        }

        @Override
        public void onSuccess() {
        }
    };

    private void login(String user, String sid, String peer) {
        this.peer = peer;
        // The session id goes into the page's local-storage preferences under the key prefix;
        // userId and selfName go into the IM preferences file, and selfName is what invitations
        // carry as userName.
        SharedPreferenceUtils.setStringSP(app, DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + "SESSION_ID", sid);
        SharedPreferenceUtils.setStringSP(app, IMChatHandler.fileName, "userId", user);
        SharedPreferenceUtils.setStringSP(app, IMChatHandler.fileName, "selfName", "李医生");
        InitBusiness.start(app, TIMLogLevel.DEBUG.ordinal());
        LoginBusiness.loginIm(user, "sig", IGNORE_IM);
        ILiveLoginManager.getInstance().iLiveLogin(user, "sig", new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
        // Lets the login callbacks finish before the conversation is read.
        idle();
        // Recorded as the baseline for lastSent.
        seen = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).getLastMsg();
    }

    private VideoChatActivity openVideoChat(int type, int roomId) {
        // navToVideoChat starts the screen for a result, so a plain activity is set up to launch
        // it from; its recorded intent and request code then build the real screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoChatActivity.navToVideoChat(from, peer, type, roomId, "李四", "");
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(VideoChatActivity.requestCode, started.requestCode);
        screen = Robolectric.buildActivity(VideoChatActivity.class, started.intent).setup();
        idle();
        return (VideoChatActivity) screen.get();
    }

    private FloatWindowService startCall() {
        // Takes the next service start recorded on the application and fails if it is not
        // FloatWindowService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), intent.getComponent().getClassName());
        // Creates the service and starts it with flags 0 and start id 1, then idles so its window
        // is added.
        call = Robolectric.buildService(FloatWindowService.class, intent).create().startCommand(0, 1);
        idle();
        return call.get();
    }

    private void assertClosed() throws Exception {
        // Waits until a stop of FloatWindowService is recorded on the application. The service is
        // then destroyed here, and the test checks that its overlay window has gone.
        Intent stop = await(() -> shadowOf(app).getNextStoppedService());
        assertEquals(FloatWindowService.class.getName(), stop.getComponent().getClassName());
        call.destroy();
        call = null;
        idle();
        assertNull(window());
    }

    /** The float window's view (the overlay window), null when there is none. */
    private View window() {
        // Scans every view the shadow window manager holds and returns the first with an overlay
        // window type, so activity windows are skipped.
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return view;
            }
        }
        return null;
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) window().getLayoutParams();
    }

    private ShadowMediaPlayer.State ringtone() {
        // The state of the newest player; this throws if no player has been created yet.
        return shadowOf(players.get(players.size() - 1)).getState();
    }

    private void receive(String json) {
        // Wraps the JSON as a single text element and delivers it on the peer's C2C conversation
        // as if it came from the peer, then idles so the app's handlers run.
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(json);
        msg.addElement(elem);
        TIMManager.getInstance().receiveMessage(peer, TIMConversationType.C2C, msg);
        idle();
    }

    /** The last message sent to the peer in this test if it has this type, else null. */
    private JSONObject lastSent(int type) throws Exception {
        TIMMessage msg = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).getLastMsg();
        // Gives null when there is no message, when it is still the baseline from login, or when
        // the peer sent it; otherwise it parses the first element's text. A type 9 hang-up asked
        // for as type 8 also gives null, so await keeps polling.
        JSONObject json = msg == null || msg == seen || !msg.isSelf() ? null : new JSONObject(((TIMTextElem) msg.getElement(0)).getText());
        return json != null && json.getInt("type") == type ? json : null;
    }

    private static View button(View view, String text) {
        // contentEquals compares the text against the button's CharSequence without converting it
        // first.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T await(Callable<T> outcome) throws Exception {
        // Polls every 20 ms for up to 10 s of wall-clock time, idling the looper before each try,
        // and returns the first non-null result; fail throws, so the final return is never
        // reached.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            T value = outcome.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }

    private static void idle() {
        // Runs only the main-looper tasks that are due now and does not advance the clock, which
        // is why delayed work needs idleMainLooper with a duration.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
