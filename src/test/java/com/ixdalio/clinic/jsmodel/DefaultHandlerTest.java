/*
 * Drives web pages in MNWebViewActivity and the screens it opens through the JavaScript bridge,
 * then checks the outcome on Robolectric shadows: loaded URLs, started intents, view trees,
 * evaluated JavaScript and finishing state. Each test opens a page with PageDriver.open and issues
 * bridge calls. With ask the answer comes back at once. With callLater only a callback id comes
 * back, and the reply is read later with PageDriver.answer. An empty handler name goes to the
 * default handler, and IMChatHandler is named explicitly. Static page tracking and the pending
 * callback are cleared after every test.
 */
package com.ixdalio.clinic.jsmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixdalio.clinic.Constant;
import com.ixdalio.clinic.MainActivity;
import com.ixdalio.clinic.PageDriver;
import com.ixdalio.clinic.PatientHomeActivity;
import com.ixdalio.clinic.R;
import com.ixdalio.clinic.jsmodel.widgets.MenuScrollView;
import com.ixdalio.clinic.timchat.ui.ChatActivity;
import com.ixdalio.clinic.timchat.ui.HistoryMsgActivity;
import com.ixdalio.clinic.utils.SharedPreferenceUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The page container and DefaultHandler's bridge methods, called as mn_bridge.js calls them. */
@RunWith(RobolectricTestRunner.class)
public class DefaultHandlerTest {
    /**
     * Smallest data model a page opens with: only a relative url, so no nav bar items, bottom bar
     * or tabs are given.
     */
    private static final String PAGE = "{url:'a.html'}";

    /**
     * MNActivityCollector.activityList and DefaultHandler.currentCallback are static, so they are
     * cleared here to keep one test's opened pages and pending callback out of the next test.
     */
    @After
    public void reset() {
        MNActivityCollector.activityList.clear();
        DefaultHandler.currentCallback = null;
    }

    private static BridgeWebView web(Activity activity) {
        return PageDriver.webView(activity);
    }

    /**
     * Synchronous bridge call on the page's web view; returns the JSON answer (error code and
     * data) the page would receive.
     */
    private static JSONObject ask(Activity page, String handler, String method, String data) throws Exception {
        return PageDriver.call(web(page), handler, method, new JSONObject(data));
    }

    /**
     * Starts a call on the default handler without waiting for its answer and returns the callback
     * id. The reply, for example one sent later by a page this call opened, is read with
     * PageDriver.answer.
     */
    private static String callLater(Activity page, String method, String data) throws Exception {
        return PageDriver.callLater(web(page), "", method, new JSONObject(data));
    }

    private static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * The native object the page's script sees as MNBridgeNative; tests call its getParams and
     * call directly, outside PageDriver.
     */
    private static BridgeWebView.JsInterface bridge(Activity page) {
        return (BridgeWebView.JsInterface) shadowOf(web(page)).getJavascriptInterface("MNBridgeNative");
    }

    /**
     * Class name of the next activity started from this one. The lookup consumes that intent, and
     * with none started getComponent is reached on null and throws.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Descends by child index at each step. For example, child(menu, 0, 1, 0) takes menu's first
     * child, then that child's second child, then its first. Every step but the last must be a
     * ViewGroup.
     */
    private static View child(View view, int... path) {
        for (int i : path) view = ((ViewGroup) view).getChildAt(i);
        return view;
    }

    @Test
    public void openedPageGetsItsUrlAndParamsAndItsTransferDataReachesTheOpener() throws Exception {
        MNWebViewActivity opener = PageDriver.open(PAGE);
        // callLater leaves the opener's callback pending so the child's transferData can answer it
        // afterwards.
        String cb = callLater(opener, "openWebViewController", "{url:'pages/b.html',pageId:'b',params:{k:1}}");
        MNWebViewActivity child = PageDriver.next(opener);
        // A relative url is resolved against Constant.HTML_BASIC.
        assertEquals(Constant.HTML_BASIC + "pages/b.html", loaded(web(child)));
        assertEquals("b", child.pageId);
        // params reach the child page as a JSON string through the bridge's getParams.
        assertEquals("{\"k\":1}", bridge(child).getParams());
        // Finishing the load is what puts the window.MNBridge script into the page.
        shadowOf(web(child)).getWebViewClient().onPageFinished(web(child), loaded(web(child)));
        assertTrue(shadowOf(web(child)).getLastEvaluatedJavascript().contains("window.MNBridge = {"));

        // transferData from the child answers the opener's pending openWebViewController callback,
        // with the params under data.params.
        ask(child, "", "transferData", "{params:{picked:7}}");
        assertEquals(7, PageDriver.answer(web(opener), cb).getJSONObject("data").getJSONObject("params").getInt("picked"));
    }

    @Test
    public void tabPageShowsItsTabsAndPagesInStep() throws Exception {
        MNWebViewActivity opener = PageDriver.open(PAGE);
        // titleType 1 makes the opened page a tab page. Each centerParam entry becomes one title
        // in the menu and one page in the pager, here 'Mine' at index 0 and 'All' at index 1.
        ask(opener, "", "openTabWebViewController",
                "{titleType:1,centerParam:[{param:'Mine',url:'a.html'},{param:'All',url:'http://127.0.0.1/b.html'}]}");
        MNWebViewActivity tabs = PageDriver.next(opener);
        MenuScrollView menu = tabs.findViewById(R.id.mn_tab_title_middle_container);
        ViewPager pager = tabs.findViewById(R.id.mn_tab_view_pager);
        // child(menu, 0, i, 0) is the text view of tab i; the first tab starts out in the selected
        // colour.
        assertEquals("All", text(child(menu, 0, 1, 0)));
        assertEquals(menu.selectedColor, ((TextView) child(menu, 0, 0, 0)).getCurrentTextColor());

        // Tapping the second title moves the pager to it and shows its page, whose absolute url is
        // loaded unchanged.
        child(menu, 0, 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, pager.getChildAt(1).getVisibility());
        assertEquals("http://127.0.0.1/b.html", loaded(pager.getChildAt(1).findViewById(R.id.mn_web_view)));
        // Moving the pager in code also recolours the titles, so selection follows the pager in
        // both directions.
        pager.setCurrentItem(0);
        assertEquals(menu.unselectedColor, ((TextView) child(menu, 0, 1, 0)).getCurrentTextColor());

        // a tab page whose data is missing opens with no tabs
        MNWebViewActivity bare = PageDriver.open(new Intent(opener, MNWebViewActivity.class).putExtra("titleType", 1));
        assertEquals(0, ((ViewPager) bare.findViewById(R.id.mn_tab_view_pager)).getChildCount());
    }

    @Test
    public void closeCallsFinishTheRightPagesAndReloadReloads() throws Exception {
        MNWebViewActivity root = PageDriver.open(PAGE);
        MNWebViewActivity[] pages = new MNWebViewActivity[3];
        for (int i = 0; i < 3; i++) {
            // Three pages opened from root, with ids p0 to p2; PageDriver.next takes each newly
            // started page.
            ask(root, "", "openWebViewController", "{url:'p.html',pageId:'p" + i + "'}");
            pages[i] = PageDriver.next(root);
        }
        // Called from p2 with all three ids, closeMoreViewController finishes p0 and p1 but leaves
        // the calling page itself open.
        ask(pages[2], "", "closeMoreViewController", "{ids:['p0','p1','p2']}");
        assertTrue(pages[0].isFinishing() && pages[1].isFinishing());
        assertFalse(pages[2].isFinishing());

        // closeMorePageViewController called from another page does finish p2.
        ask(root, "", "closeMorePageViewController", "{ids:['p2']}");
        assertTrue(pages[2].isFinishing());

        // reloadWebView reloads the calling page exactly once and does not close it.
        ask(root, "", "reloadWebView", "{}");
        assertEquals(1, shadowOf(web(root)).getReloadInvocations());
        assertFalse(root.isFinishing());
        ask(root, "", "closeSelfViewController", "{}");
        assertTrue(root.isFinishing());
    }

    @Test
    public void navBarAndBottomBarFollowTheDataModelAndTapsReachThePage() throws Exception {
        // 'Back' (leftType 1) is reported to the page on tap, while 'Close' (leftType 0) finishes
        // the page. bottomRightParam alone shows the bottom bar, and the unparsable color 'zz'
        // does not stop the right item from being built.
        MNWebViewActivity page = PageDriver.open("{url:'a.html',leftParam:[{type:0,param:'Back',leftType:1},{type:0,param:'Close',leftType:0}],"
                + "centerParam:[{type:0,param:'Title'}],rightParam:[{type:0,param:'Share',color:'zz'}],bottomRightParam:[{type:0,param:'Send'}]}");
        assertEquals(View.VISIBLE, page.findViewById(R.id.mn_bottom_bar).getVisibility());
        View left = page.findViewById(R.id.mn_title_left_container);
        ViewGroup right = page.findViewById(R.id.mn_title_right_container);
        child(left, 0).performClick();
        // A tap on a nav button reaches the page as a method call with the button's index in data.
        assertEquals("{\"method\":\"tapNavLeftBtn\",\"data\":{\"index\":0}}", PageDriver.lastSent(web(page)).toString());
        child(right, 0).performClick();
        assertEquals("{\"method\":\"tapNavRightBtn\",\"data\":{\"index\":0}}", PageDriver.lastSent(web(page)).toString());
        child(left, 1).performClick();
        assertTrue(page.isFinishing());

        // updateNavBar position 1 addresses the centre items and position 2 the right ones. index
        // picks the item, and the item's text view is its third child.
        ask(page, "", "updateNavBar", "{position:1,index:0,isHide:0,param:'New title'}");
        assertEquals("New title", text(child(page.findViewById(R.id.mn_title_middle_container), 0, 2)));
        // updateDataModel rebuilds the right side from the new rightParam: two entries give two
        // children, replacing the single 'Share'.
        ask(page, "", "updateDataModel", "{dataModel:{rightParam:[{type:0,param:'A'},{type:0,param:'B'}]}}");
        assertEquals(2, right.getChildCount());
        ask(page, "", "updateNavBar", "{position:2,index:1,isHide:0,param:'B2'}");
        assertEquals("B2", text(child(right, 1, 2)));

        // setBottomBarText and getBottomBarText round-trip the bottom bar's text.
        ask(page, "", "setBottomBarText", "{text:'hello'}");
        assertEquals("hello", ask(page, "", "getBottomBarText", "{}").getJSONObject("data").getString("text"));
        // Here showProgressDialog shows a toast whose custom view carries the content text.
        ask(page, "", "showProgressDialog", "{content:'Saving'}");
        assertEquals("Saving", text(ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)));
    }

    /**
     * Drags the swipe container. DOWN is at y=200, then y grows by dy/4 and twice by 3dy/4, so for
     * dy=300 the events land at 200, 275, 500 and 725 (UP adds nothing). Returns the last message
     * sent to the page, or null when the last evaluated script is still the same String object as
     * before the drag, meaning nothing new was evaluated.
     */
    private static JSONObject pull(Activity page, float dy) throws Exception {
        BridgeWebView webView = web(page);
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        long t = SystemClock.uptimeMillis();
        float y = 200;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            page.findViewById(R.id.mn_swipe_container).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
            y += action == MotionEvent.ACTION_DOWN ? dy / 4 : action == MotionEvent.ACTION_MOVE ? dy * 3 / 4 : 0;
        }
        return shadowOf(webView).getLastEvaluatedJavascript() == before ? null : PageDriver.lastSent(webView);
    }

    @Test
    public void pullToRefreshFollowsRefreshTypeAndDragAndFinishes() throws Exception {
        MNWebViewActivity page = PageDriver.open(PAGE);
        View hint = ((ViewGroup) page.findViewById(R.id.mn_swipe_container)).getChildAt(0);
        // Before any refresh call, a downward drag reaches nothing.
        assertNull(pull(page, 300));

        // refreshType 1 enables pulling down, and the drag is reported to the page with that type.
        ask(page, "", "refresh", "{refreshType:1}");
        assertEquals(1, pull(page, 300).getJSONObject("data").getInt("refreshType"));
        // refreshFinish with result 0 shows the success hint; with no result it shows the failure
        // hint, as at the end of this test.
        ask(page, "", "refreshFinish", "{result:0}");
        assertEquals("刷新成功", text(hint));
        // After 500 ms of main-looper time the web view has slid back to translation 0.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0f, web(page).getTranslationY(), 0f);

        // disableDrag blocks even an enabled pull-down until enableDrag.
        ask(page, "", "disableDrag", "{}");
        assertNull(pull(page, 300));
        ask(page, "", "enableDrag", "{}");
        // With refreshType 0 a downward drag is ignored. Only the upward one (dy -300, events at
        // 200, 125, -100, -325) is reported, with refreshType 0.
        ask(page, "", "refresh", "{refreshType:0}");
        assertNull(pull(page, 300));
        assertEquals(0, pull(page, -300).getJSONObject("data").getInt("refreshType"));
        ask(page, "", "refreshFinish", "{}");
        assertEquals("刷新失败", text(hint));
    }

    @Test
    public void modalAnswersItsOpenerOnCloseAndOpenUrlInAppShowsTheUrl() throws Exception {
        MNWebViewActivity opener = PageDriver.open(PAGE);
        // popupModal opens a WebDialogActivity whose url is resolved the same way as a page's.
        String cb = callLater(opener, "popupModal", "{url:'modal.html'}");
        WebDialogActivity modal = PageDriver.next(opener);
        assertEquals(Constant.HTML_BASIC + "modal.html", loaded(web(modal)));
        // closeModal finishes the modal, and its data answers the opener's pending popupModal
        // callback.
        ask(modal, "", "closeModal", "{choice:'yes'}");
        assertTrue(modal.isFinishing());
        assertEquals("yes", PageDriver.answer(web(opener), cb).getJSONObject("data").getString("choice"));

        // openUrlInApp shows the url in an EmptyActivity under the given title.
        ask(opener, "", "openUrlInApp", "{title:'Terms',url:'http://127.0.0.1/terms.html'}");
        EmptyActivity empty = PageDriver.next(opener);
        assertEquals("Terms", text(empty.findViewById(R.id.mn_empty_title)));
        assertEquals("http://127.0.0.1/terms.html", loaded(empty.findViewById(R.id.mn_empty_web_view)));
    }

    @Test
    public void sessionIdStoredByThePageIsWhatChatReads() throws Exception {
        MNWebViewActivity page = PageDriver.open(PAGE);
        // Error 0 means stored. The value lands in the PREFS_NAME preferences under
        // LOCAL_STORAGE_KEY_PREFIX plus the key, read back here with SharedPreferenceUtils.
        assertEquals(0, ask(page, "", "setLocalStorageWithKey", "{key:'SESSION_ID',data:'sid-1001'}").getInt("error"));
        assertEquals("sid-1001", SharedPreferenceUtils.getStringSP(RuntimeEnvironment.getApplication(),
                DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + "SESSION_ID", ""));
        // getLocalStorageWithKey answers the stored value under data.data.
        assertEquals("sid-1001", ask(page, "", "getLocalStorageWithKey", "{key:'SESSION_ID'}").getJSONObject("data").getString("data"));
    }

    @Test
    public void dispatchAnswersErrorsForUnknownMethodMissingParamAndUnknownHandler() throws Exception {
        MNWebViewActivity page = PageDriver.open(PAGE);
        // The error codes answered are 2 for an unknown method and 1 for a missing required param
        // (openWebViewController without url). An unknown handler name gives 10. None of these
        // starts an activity.
        assertEquals(2, ask(page, "", "noSuchMethod", "{}").getInt("error"));
        assertEquals(1, ask(page, "", "openWebViewController", "{pageId:'x'}").getInt("error"));
        assertEquals(10, ask(page, "NoSuchHandler", "openWebViewController", "{url:'b.html'}").getInt("error"));
        assertNull(shadowOf(page).getNextStartedActivity());
        // Requests go straight to the native object: one without data, one without method, and one
        // that is not JSON. Each is answered with error 1 under its own callback id.
        String[] badRequests = {"{method:'reloadWebView'}", "{data:{}}", "not json"};
        for (int i = 0; i < badRequests.length; i++) {
            bridge(page).call("", badRequests[i], "bad" + i);
            // The answer is read only after PageDriver.idle lets queued work run.
            PageDriver.idle();
            assertEquals(badRequests[i], 1, PageDriver.answer(web(page), "bad" + i).getInt("error"));
        }
        // The request that named reloadWebView without data never reloaded the page.
        assertEquals(0, shadowOf(web(page)).getReloadInvocations());
    }

    @Test
    public void pagesOpenTheHomeByRoleTheChatAndTheHistory() throws Exception {
        MNWebViewActivity page = PageDriver.open(PAGE);
        // userType stored through local storage picks the home screen: doctor opens MainActivity
        // and patient opens PatientHomeActivity.
        for (String[] role : new String[][] {{Constant.doctor, MainActivity.class.getName()}, {Constant.patient, PatientHomeActivity.class.getName()}}) {
            ask(page, "", "setLocalStorageWithKey", "{key:'userType',data:'" + role[0] + "'}");
            ask(page, "", "openHomeViewController", "{}");
            assertEquals(role[1], started(page));
        }
        // navToChat on IMChatHandler passes the request data to ChatActivity as the JSON string
        // extra paramsData.
        ask(page, "IMChatHandler", "navToChat", "{identify:'patient7',contentStr:'hi'}");
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("patient7", new JSONObject(chat.getStringExtra("paramsData")).getString("identify"));
        ask(page, "IMChatHandler", "navToHistoryMsg", "{}");
        assertEquals(HistoryMsgActivity.class.getName(), started(page));
    }
}
