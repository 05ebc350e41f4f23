/*
 * Runs ChatActivity and the image preview and viewer screens under Robolectric, logged in to the
 * IM SDK through LoginBusiness, with a local ClinicApiServer answering the clinic's inquisition
 * calls. The chat helper logs a user in, stores the session id and user type in local storage the
 * way pages do, and starts ChatActivity through navToChat; doctorChat and end build on it. Several
 * steps share state that lives outside the activity: ChatActivity.status, the IM conversations and
 * local storage. Server-driven changes are therefore waited for with PageDriver.await. The view
 * helpers build rows from the list adapter and find buttons by the text they show.
 */
package com.ixdalio.clinic.timchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.clinic.Constant;
import com.ixdalio.clinic.PageDriver;
import com.ixdalio.clinic.R;
import com.ixdalio.clinic.apiserver.ClinicApiServer;
import com.ixdalio.clinic.jsmodel.LocalStorageUtils;
import com.ixdalio.clinic.jsmodel.plugins.MediaHandlerTest.MediaStoreProvider;
import com.ixdalio.clinic.timchat.ui.ChatActivity;
import com.ixdalio.clinic.timchat.ui.ImagePreviewActivity;
import com.ixdalio.clinic.timchat.ui.ImageViewActivity;
import com.ixdalio.clinic.timchat.utils.FileUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessageStatus;
import com.tencent.qcloud.presentation.business.InitBusiness;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.ui.ChatInput;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Chat and image screens, logged in to the IM stand-in, against the clinic API replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Ignores both outcomes; login and logout results are checked through the UI instead.
     */
    private static final TIMCallBack NONE = new TIMCallBack() {
        public void onError(int code, String desc) { }
        public void onSuccess() { }
    };
    private ClinicApiServer server;
    /**
     * Each chat opened by chat is kept here, and stop destroys it so no activity outlives its
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * IM users whose history has been wiped in this test; logging the same user in again keeps
     * earlier messages, which the resend test relies on.
     */
    private final Set<String> emptied = new HashSet<>();

    @Before
    public void start() {
        server = PageDriver.startApiServer();
        // The IM SDK is started for the application before any login in chat.
        InitBusiness.start(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void stop() {
        for (ActivityController<?> c : opened) c.destroy();
        LoginBusiness.logout(NONE);
        // Runs the work still queued before the server is stopped.
        PageDriver.idle();
        PageDriver.stopApiServer(server);
    }

    @Test
    public void aQueuedPatientSeesThePlaceThatPollingUpdatesTakesTheNoticesAndCancels() throws Exception {
        // Patient 1001 (user type 1) with doctor 2001; the server puts this patient second in the
        // queue, so tv_waitNum reads 2 once polling has answered.
        ChatActivity chat = chat("pa1001", "sid-1001", "1", "do2001");
        PageDriver.await(() -> "2".equals(text(chat, R.id.tv_waitNum)));
        assertTrue(shown(chat, R.id.liner_wait) && shown(chat, R.id.liner_waitCut) && !shown(chat, R.id.input_panel));
        assertEquals(View.GONE, find(chat.findViewById(R.id.input_panel), "视频").getVisibility()); // not a video consultation
        PageDriver.receive("do2001", "{type:1002}"); // well before the next poll, which would set the status back
        assertTrue(shown(chat, R.id.liner_cancel));
        // Type 7 adds a received card in the second row; tapping it opens the evaluation page with
        // the inquisition and doctor ids.
        PageDriver.receive("do2001", "{type:7}");
        assertEquals(Constant.PATIENT_EVALUTE + "{\"inquisitionId\":\"2\",\"doctorId\":\"2001\"}", tap(chat, 1));
        // tv_continue hides the cancel panel that notice 1002 showed.
        chat.findViewById(R.id.tv_continue).performClick();
        assertFalse(shown(chat, R.id.liner_cancel));

        serverCall("sid-1002", "cancelInquisition", "1"); // the patient ahead leaves
        PageDriver.await(() -> "1".equals(text(chat, R.id.tv_waitNum)));
        // The wait reads minutes:seconds, and with one patient ahead the minutes are between 10
        // and 19.
        assertTrue(text(chat, R.id.tv_waitTime).matches("1\\d:\\d\\d"));
        PageDriver.receive("do2001", "{type:1001}"); // reloads the session: still waiting
        // status is static on ChatActivity, so it can be read without the view; 2 is the waiting
        // status that the reload keeps.
        PageDriver.await(() -> "2".equals(ChatActivity.status));

        // Cancelling moves status to 5 and hides the wait panel; tv_end then only gives the ended
        // info toast.
        chat.findViewById(R.id.tv_cancel).performClick();
        PageDriver.await(() -> "5".equals(ChatActivity.status) && !shown(chat, R.id.liner_wait));
        chat.findViewById(R.id.tv_end).performClick();
        PageDriver.await(() -> "问诊已结束".equals(PageDriver.toastInfoText()));
    }

    @Test
    public void inTheConsultationTheDoctorSeesTheCountdownAndSendsTextFileAndVoice() throws Exception {
        ChatActivity chat = doctorChat();
        assertTrue(shown(chat, R.id.liner_underTitle) && shown(chat, R.id.tv_prescription));
        // The prefix match accepts 29:50 to 29:59, allowing for the few seconds of setup since the
        // countdown started.
        PageDriver.await(() -> text(chat, R.id.tv_countDown).startsWith("咨询中 29:5"));
        ChatInput input = chat.findViewById(R.id.input_panel);
        // An empty message is refused with a toast and adds no row.
        send(input, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        send(input, "您好");
        // Sending clears the input.
        assertEquals("", input.getText().toString());

        // The file button opens an ACTION_GET_CONTENT picker; answer checks that and replies with
        // the written file.
        click(input, "文件");
        File report = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        Files.write(report.toPath(), new byte[] {1, 2, 3});
        answer(chat, Uri.fromFile(report));

        View talk = find(input, "按住说话");
        // DOWN, a 3-second hold, then UP records a 3-second voice message; the second press is
        // released at once and only shows the too-short toast.
        touch(talk, MotionEvent.ACTION_DOWN, 3, 0);
        touch(talk, MotionEvent.ACTION_UP, 0, 0);
        touch(talk, MotionEvent.ACTION_DOWN, 0, 0);
        touch(talk, MotionEvent.ACTION_UP, 0, 0);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // A 2-second hold, long enough to keep, so a missing fourth row shows that sliding off is
        // what cancelled it.
        touch(talk, MotionEvent.ACTION_DOWN, 2, 0);
        touch(talk, MotionEvent.ACTION_MOVE, 0, -50); // slid off: releasing cancels
        touch(talk, MotionEvent.ACTION_UP, 0, -50);

        // Three rows: the text, the file name and the 3-second voice; the empty text and both
        // discarded recordings added none.
        assertEquals("您好|report.pdf|3’|", said(chat));
    }

    @Test
    public void anImageGoesThroughThePreviewAndItsTapShowsTheCachedCopy() throws Exception {
        ChatActivity chat = doctorChat();
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scan.png");
        // A real 800x600 PNG, so the preview has something to decode.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
        // The provider serves the files in images, and the picked URI with id 1 below is read
        // through it.
        MediaStoreProvider.images.clear();
        MediaStoreProvider.images.add(png);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        click(chat.findViewById(R.id.input_panel), "图片");
        answer(chat, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)); // a gallery's pick
        // The pick is not sent at once: the chat starts ImagePreviewActivity for a result.
        ShadowActivity.IntentForResult toPreview = shadowOf(chat).getNextStartedActivityForResult();
        ImagePreviewActivity preview = PageDriver.open(toPreview.intent);
        CheckBox original = preview.findViewById(R.id.isOri);
        assertTrue(original.getText().toString().startsWith("原图("));
        assertNotNull(((ImageView) preview.findViewById(R.id.image)).getDrawable());
        click(preview.findViewById(R.id.imagePreviewTitle), "发送");
        assertTrue(preview.isFinishing());
        // Robolectric does not pass results between activities, so the preview's result code and
        // intent are handed to the chat here.
        shadowOf(chat).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        PageDriver.idle();
        TIMImageElem sent = (TIMImageElem) conversation().getLastMsg().getElement(0);
        assertEquals(FileUtil.getCacheFilePath("1"), sent.getPath()); // read through the provider

        ((ViewGroup) row(chat, 0).findViewById(R.id.rightMessage)).getChildAt(0).performClick();
        ImageViewActivity viewer = PageDriver.next(chat);
        // The viewer reads the same cache path that the sent element used.
        assertTrue(new File(FileUtil.getCacheFilePath("1")).exists());
        assertNotNull(((ImageView) viewer.findViewById(R.id.image)).getDrawable());
        // Tapping the root closes the viewer.
        viewer.findViewById(R.id.root).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does
    public void thePreviewClosesOnAnEmptyFileAndSaysSoOnOneThatIsNoImage() throws Exception {
        File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.png");
        Files.write(empty.toPath(), new byte[0]);
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.png");
        Files.write(notes.toPath(), "notes".getBytes());
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class);
        // The same intent is reused, and the second putExtra replaces path; the empty file closes
        // the preview at once, while the file that is not an image keeps it open and shows the
        // load-failure toast.
        assertTrue(PageDriver.open(preview.putExtra("path", empty.getPath())).isFinishing());
        assertFalse(PageDriver.open(preview.putExtra("path", notes.getPath())).isFinishing());
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedMessagesDrawAsCardsWhoseTapsOpenTheirPagesUntilTheDoctorEnds() throws Exception {
        ChatActivity chat = doctorChat();
        // Received forms: plain text, HTML-escaped JSON, and objects with unquoted keys and
        // single-quoted values of types 5, 10 and 11, which are drawn as cards.
        PageDriver.receive("pa1003", "你好");
        PageDriver.receive("pa1003", "{&quot;type&quot;:1,&quot;info&quot;:&quot;发烧了&quot;}");
        PageDriver.receive("pa1003", "{type:5,info:{id:'p9',name:'王五',doctorName:'李医生'}}");
        PageDriver.receive("pa1003", "{type:10,info:{inquisitionId:'3'}}");
        PageDriver.receive("pa1003", "{type:11,info:{name:'王五',gender:'1',birthday:'2000-01-01'}}");
        // Type 1 shows its info text, type 5 the doctor's name, and type 11 the name, gender 1
        // drawn as 男, and an age worked out from birthday, so its digits are not fixed.
        assertTrue(said(chat).matches("你好\\|发烧了\\|.*医生：李医生.*\\|.*\\|.*王五  男  \\d+岁.*\\|"));
        // Received rows keep the right panel hidden.
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.rightPanel).getVisibility());
        // Card taps open pages: type 5 the prescription page with its id, type 10 the prescribing
        // page with the inquisition id, and type 11 the patient info page with the patient's
        // fields.
        assertEquals(Constant.PRESCRIPTION_INFO + "{\"type\":\"info\",\"info\":{\"prescriptionId\":\"p9\"}}", tap(chat, 2));
        assertEquals(Constant.MAKE_PRESCRIPTION + "3", tap(chat, 3));
        assertTrue(tap(chat, 4).startsWith(Constant.PATIENT_INFO + "{\"name\":\"王五\""));

        end(chat);
        // Status 4 is what the end notice leaves.
        assertEquals("4", ChatActivity.status);
        assertNull(tap(chat, 3)); // no prescribing once ended
        assertTrue(said(chat).endsWith("岁||")); // the server's end notice, drawn as nothing
    }

    @Test
    public void thePatientsEndClosesTheChatToo() throws Exception {
        // The patient side of the same consultation; end checks that an end started by the patient
        // closes input and countdown in the same way.
        ChatActivity chat = chat("pa1003", "sid-1003", "1", "do2001");
        PageDriver.await(() -> shown(chat, R.id.input_panel));
        end(chat);
    }

    @Test
    public void theContextMenuDeletesAMessageAndResendsAFailedOne() throws Exception {
        ChatActivity chat = doctorChat();
        send(chat.findViewById(R.id.input_panel), "第一条");
        menu(chat, "删除");
        // Deleting removes both the row and the message in the IM conversation.
        assertEquals(0, list(chat).getCount());
        assertNull(conversation().getLastMsg());

        // Sending while logged out leaves a failed message; do2001 is already in emptied, so
        // logging in again in doctorChat keeps it.
        LoginBusiness.logout(NONE);
        send(chat.findViewById(R.id.input_panel), "第二条");
        ChatActivity again = doctorChat();
        // The reopened chat loads that message with its error marker.
        assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.sendError).getVisibility());
        menu(again, "重新发送");
        assertEquals("第二条|", said(again));
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.sendError).getVisibility());
        // Resending replaces the failed row, so there is still one row and it is now sent.
        assertEquals(TIMMessageStatus.SendSucc, conversation().getLastMsg().status());
    }

    @Test
    public void aServerFailureIsToastedAndAShortIdClosesTheChat() throws Exception {
        // An unknown session id gets the server's expired-login answer, shown as an info toast.
        chat("do2001", "sid-unknown", "2", "pa1003");
        PageDriver.await(() -> "登录已失效，请重新登录".equals(PageDriver.toastInfoText()));
        // A peer id as short as pa is refused without waiting on the server: the toast is there
        // right after setup, and the activity is finishing.
        ChatActivity closed = chat("do2001", "sid-2001", "2", "pa");
        assertEquals("用户id不存在", PageDriver.toastInfoText());
        assertTrue(closed.isFinishing());
    }

    /** Logs imUser in (its history emptied at its first login in a test), stores the session as the pages do, opens the chat through navToChat. */
    private ChatActivity chat(String imUser, String sid, String userType, String peer) {
        LoginBusiness.loginIm(imUser, "sig", NONE);
        // add returns true only on this user's first login in the test, so only then are all
        // conversations emptied and their drafts cleared.
        if (emptied.add(imUser)) {
            for (TIMConversation c : TIMManager.getInstance().getConversionList()) {
                while (c.getLastMsg() != null) c.getLastMsg().remove();
                c.setDraft(null);
            }
        }
        LocalStorageUtils.setLocalStorageWithKey("SESSION_ID", sid);
        LocalStorageUtils.setLocalStorageWithKey("userType", userType);
        // navToChat needs an activity to start from; the intent it starts is taken from that
        // activity's shadow and used to build the chat.
        Activity from = Robolectric.setupActivity(Activity.class);
        ChatActivity.navToChat(from, "{\"identify\":\"" + peer + "\"}");
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        opened.add(c);
        // Lets the chat's queued startup work run before the test reads its views.
        PageDriver.idle();
        return c.get();
    }

    /** Doctor 2001 in the consultation (status 3) with patient 1003. */
    private ChatActivity doctorChat() throws InterruptedException {
        // User type 2 is the doctor; the server has doctor 2001's consultation with 1003 in
        // progress, so the input panel appears.
        ChatActivity chat = chat("do2001", "sid-2001", "2", "pa1003");
        PageDriver.await(() -> shown(chat, R.id.input_panel));
        PageDriver.idle();
        return chat;
    }

    /** Taps end: the server's end notice closes the input and the countdown, and a second end is refused. */
    private static void end(ChatActivity chat) throws Exception {
        chat.findViewById(R.id.tv_endInquisition).performClick();
        PageDriver.await(() -> !shown(chat, R.id.input_panel) && !shown(chat, R.id.liner_underTitle));
        // Reads the countdown, then waits 1.5 real seconds and idles; a running countdown would
        // have changed the text by then.
        String left = text(chat, R.id.tv_countDown);
        Thread.sleep(1500);
        PageDriver.idle();
        assertEquals("the countdown stopped", left, text(chat, R.id.tv_countDown));
        // A second tap on end is refused with the already-ended toast.
        chat.findViewById(R.id.tv_endInquisition).performClick();
        PageDriver.await(() -> "问诊已结束".equals(PageDriver.toastInfoText()));
    }

    /** Another client's request on inquisition id. */
    private void serverCall(String sid, String action, String id) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/service/inquisition/" + action + ".action");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        // The body has unquoted keys and single quotes, e.g. {Sid:'sid-1002',Data:{id:'1'}} for
        // the cancel above.
        c.getOutputStream().write(("Data=" + URLEncoder.encode("{Sid:'" + sid + "',Data:{id:'" + id + "'}}", "UTF-8")).getBytes());
        // The reply must carry resultCode 0, or the other client's request counts as failed.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"resultCode\":\"0\""));
    }

    private static TIMConversation conversation() {
        // The C2C conversation with pa1003, the patient in doctorChat, which the message checks
        // read directly.
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, "pa1003");
    }

    private static void send(ChatInput input, String text) {
        input.setText(text);
        click(input, "发送");
    }

    /** Answers the picker the chat opened last with the picked file. */
    private static void answer(Activity chat, Uri picked) {
        // Takes the next for-result intent, so each picker is answered once and in order.
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
        PageDriver.idle();
    }

    /** A touch event, then holding for the given seconds. */
    private static void touch(View v, int action, int seconds, float y) {
        // Down and event times are both 0, and x is 0; only y changes, and -50 puts the finger
        // above the button.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
        // Moves the main looper's clock on by seconds and runs whatever falls due, which is how a
        // recording's length is set.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static ListView list(ChatActivity chat) {
        return chat.findViewById(R.id.list);
    }

    private static View row(ChatActivity chat, int pos) {
        // Builds the row from the adapter with no recycled view, so the check does not rely on the
        // list laying out its children.
        return list(chat).getAdapter().getView(pos, null, list(chat));
    }

    /** The texts each row shows in its panels, each followed by "|". */
    private static String said(ChatActivity chat) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list(chat).getCount(); i++) {
            View row = row(chat, i);
            // Left (received) and right (sent) panel texts are joined, so a row whose panels show
            // nothing still adds a lone |.
            s.append(texts(row.findViewById(R.id.leftPanel))).append(texts(row.findViewById(R.id.rightPanel))).append('|');
        }
        return s.toString();
    }

    private static String texts(View v) {
        // Hidden views add nothing, including their children; a TextView gives its own text and is
        // not searched further.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        // A view that is neither text nor a group adds nothing, since the loop never runs.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private static View find(View v, String text) {
        // Depth-first, this returns the first view whose text matches exactly, or null; so click
        // with a missing text throws NullPointerException.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(View in, String text) {
        find(in, text).performClick();
        PageDriver.idle();
    }

    /** Taps the card of a received row; returns the opened page's pageId + params, or null. */
    private static String tap(ChatActivity chat, int pos) {
        ((ViewGroup) row(chat, pos).findViewById(R.id.leftMessage)).getChildAt(0).performClick();
        Intent page = shadowOf(chat).getNextStartedActivity();
        // The page intent carries pageId and params extras, joined so that one string compares
        // both.
        return page == null ? null : page.getStringExtra("pageId") + page.getStringExtra("params");
    }

    /** Long-presses the first row and picks the context menu item. */
    private static void menu(ChatActivity chat, String item) {
        assertTrue(list(chat).showContextMenuForChild(list(chat).getChildAt(0)));
        // The context menu shows as an AlertDialog, and its list items are matched by their text.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Every item with a matching text is clicked, and its position is passed as the id as
            // well.
            if (item.equals(items.getItemAtPosition(i).toString())) items.performItemClick(null, i, i);
        }
        PageDriver.idle();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        // Searches from the decor view so the id is looked up across the whole window.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
