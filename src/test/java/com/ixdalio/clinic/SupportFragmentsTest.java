/*
 * Robolectric tests of the fragment-based screens: the tab homes of MainActivity and
 * PatientHomeActivity, a pager tab page built from a data JSON, permission and activity results
 * delivered to a page, data transfer between opened pages, and Glide inside VideoChatActivity.
 * Pages are opened and bridge calls made through PageDriver. checkTabs, assertTabPage and
 * visiblePage find the one visible page and compare its loaded URL and the tab label colors. A
 * test that starts the fake API server keeps it in server so tearDown stops it.
 */
package com.ixdalio.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.ixdalio.clinic.apiserver.ClinicApiServer;
import com.ixdalio.clinic.jsmodel.BridgeWebView;
import com.ixdalio.clinic.jsmodel.MNWebViewActivity;
import com.ixdalio.clinic.timchat.ui.VideoChatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The support library stand-in as the app uses it: tab fragments, pager tabs, results, broadcasts, Glide. */
@RunWith(RobolectricTestRunner.class)
public class SupportFragmentsTest {
    /**
     * Set only by the video chat test; null otherwise, and tearDown skips it then.
     */
    private ClinicApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            PageDriver.stopApiServer(server);
        }
    }

    @Test
    public void doctorHomeTabsCreateEachPageOnceAndSwitchByShowHide() {
        // Tab ids, label ids and expected page URLs are parallel arrays in tab order.
        checkTabs(MainActivity.class, new int[]{R.id.rel_consult, R.id.rel_patient, R.id.rel_mine},
                new int[]{R.id.tv_consult, R.id.tv_patient, R.id.tv_mine},
                new String[]{Constant.CONSULT_PAGE, Constant.PATIENT_PAGE, Constant.MINE_PAGE});
    }

    @Test
    public void patientHomeTabsSwitchAndItsOwnScanResultComesBackToIt() throws Exception {
        PatientHomeActivity home = checkTabs(PatientHomeActivity.class, new int[]{R.id.rel_home, R.id.rel_patientMine},
                new int[]{R.id.tv_home, R.id.tv_patientMine}, new String[]{Constant.PATIENT_HOME, Constant.PATIENT_MY});
        // With the camera already granted, tapping scan starts the scanner at once instead of
        // asking first.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.iv_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        // 1201 is the home screen's scan request code; receiveResult hands the fake scanner result
        // back to the activity.
        assertEquals(1201, scan.requestCode);
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "QR-7"));
        PageDriver.idle();
        // The result must reach the home tab's page as a getScanResult message with the scanned
        // text under resultStr.
        BridgeWebView homePage = (BridgeWebView) visiblePage(home.findViewById(R.id.page_content)).findViewById(R.id.mn_web_view);
        JSONObject sent = PageDriver.lastSent(homePage);
        assertEquals("getScanResult", sent.getString("method"));
        assertEquals("QR-7", sent.getJSONObject("data").getString("resultStr"));
    }

    @Test
    public void tabPageTabsAndPagesStayInStepBothWays() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MNWebViewActivity.class);
        intent.putExtra("titleType", 1);
        // centerParam gives three tabs with their page URLs, and leftParam and rightParam one nav
        // button each; titleType 1 appears both as an extra and in the JSON.
        intent.putExtra("data", "{\"titleType\":1,\"centerParam\":[{\"type\":0,\"param\":\"待接诊\",\"url\":\"wait.html\"},"
                + "{\"type\":0,\"param\":\"已完成\",\"url\":\"done.html\"},{\"type\":0,\"param\":\"全部\",\"url\":\"all.html\"}],"
                + "\"leftParam\":[{\"type\":0,\"param\":\"筛选\",\"leftType\":1}],\"rightParam\":[{\"type\":0,\"param\":\"新建\"}]}");
        MNWebViewActivity page = PageDriver.open(intent);
        ViewPager pager = page.findViewById(R.id.mn_tab_view_pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.mn_tab_title_middle_container)).getChildAt(0);
        // The label color of the selected tab; every other label must differ from it.
        int selected = page.getColor(R.color.color_menu_selected);
        assertTabPage(pager, tabs, selected, 0, "wait.html");
        assertNavTapReachesShownPage(page, pager, R.id.mn_tab_title_right_container, "tapNavRightBtn");

        // Tapping the third tab must move the pager to index 2 and show all.html; nav taps then go
        // to that page.
        tabs.getChildAt(2).performClick();
        assertTabPage(pager, tabs, selected, 2, "all.html");
        assertNavTapReachesShownPage(page, pager, R.id.mn_tab_title_left_container, "tapNavLeftBtn");
        assertNavTapReachesShownPage(page, pager, R.id.mn_tab_title_right_container, "tapNavRightBtn");
        // Kept to check that returning to this tab later reuses the same view.
        View allPage = visiblePage(pager);

        // Dragging right from x 50 to 300 pages back by one, to index 1.
        swipe(pager, 50, 300);
        assertTabPage(pager, tabs, selected, 1, "done.html");
        tabs.getChildAt(2).performClick();
        assertSame("page made once", allPage, visiblePage(pager));
        // All three pages stay attached to the pager once each has been visited.
        assertEquals(3, pager.getChildCount());
    }

    @Test
    public void fragmentPermissionAndActivityResultsReachTheAskingPage() throws Exception {
        MNWebViewActivity page = PageDriver.open("{\"url\":\"scan.html\"}");
        shadowOf(page.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // With the camera denied, scanQrCode asks for it and gives no answer yet, so call returns
        // null.
        assertNull(PageDriver.call(PageDriver.webView(page), "MediaHandler", "scanQrCode", null));
        ShadowActivity.PermissionsRequest ask = shadowOf(page).getLastRequestedPermission();
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting and delivering the result must resume the scan: the scanner starts for a
        // result, and its text comes back in the page's callback.
        page.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.ixdalio.clinic.qr.activity.ScannerActivity", scan.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "QR-9"));
        PageDriver.idle();
        String js = shadowOf(PageDriver.webView(page)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("MNBridge._callback(") && js.contains("QR-9"));
    }

    @Test
    public void transferredDataReachesOnlyTheOpenersCallback() throws Exception {
        MNWebViewActivity a = PageDriver.open("{\"url\":\"a.html\"}");
        // Two openers, a and x, each open a page that may send data back; callLater keeps each
        // opener's callback id for the checks below.
        String openB = PageDriver.callLater(PageDriver.webView(a), "", "openWebViewControllerWithDataTransfer", new JSONObject().put("url", "b.html"));
        MNWebViewActivity b = PageDriver.next(a);
        MNWebViewActivity x = PageDriver.open("{\"url\":\"x.html\"}");
        String openC = PageDriver.callLater(PageDriver.webView(x), "", "openWebViewControllerWithDataTransfer", new JSONObject().put("url", "c.html"));
        MNWebViewActivity c = PageDriver.next(x);
        assertNotNull(c);
        // a page that nobody opened (no fromHandlerId) transfers to no page
        PageDriver.call(PageDriver.webView(x), "", "transferData", new JSONObject().put("params", "stray"));
        // Neither opener's callback may be the last script evaluated on its page.
        assertNull(PageDriver.answer(PageDriver.webView(a), openB));
        assertNull(PageDriver.answer(PageDriver.webView(x), openC));

        // b was opened by a, so its data must come back through a's openB callback and not through
        // x's.
        PageDriver.call(PageDriver.webView(b), "", "transferData", new JSONObject().put("params", new JSONObject().put("doctorId", "d7")));
        JSONObject got = PageDriver.answer(PageDriver.webView(a), openB);
        assertEquals("d7", got.getJSONObject("data").getJSONObject("params").getString("doctorId"));
        assertNull(PageDriver.answer(PageDriver.webView(x), openC));
    }

    @Test
    public void videoChatLoadsTheCallerIconThroughGlide() throws Exception {
        server = PageDriver.startApiServer();
        MNWebViewActivity page = PageDriver.open("{\"url\":\"chat.html\"}");
        VideoChatActivity.navToVideoChat(page, "doctor7", 1, 4321, "王医生", "");
        VideoChatActivity video = PageDriver.next(page);
        // Glide attaches its SupportRequestManagerFragment under this tag when it loads into a
        // support activity, so finding it shows the load went through the support fragment
        // manager.
        assertTrue(video.getSupportFragmentManager().findFragmentByTag("com.bumptech.glide.manager") instanceof SupportRequestManagerFragment);
        assertNotNull("Glide's placeholder shown", ((ImageView) video.findViewById(R.id.iv_userIcon)).getDrawable());
        // Idles the main looper every 50 ms until video.pd is null or ten seconds pass; running
        // out of time fails nothing.
        long deadline = System.currentTimeMillis() + 10000;
        while (video.pd != null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            PageDriver.idle();
        }
    }

    /**
     * Opens the home activity and visits tabs 0 to n-1 and then 0 again: order has one slot more
     * than there are tabs and both ends stay 0, so for three tabs it is 0, 1, 2, 0. Step 0 clicks
     * nothing because the home starts on the first tab. At each step the shown page must have
     * loaded that tab's URL, a revisited tab must show the very same view, and only the chosen
     * tab's label may have the select color.
     */
    private static <T extends Activity> T checkTabs(Class<T> type, int[] tabIds, int[] labelIds, String[] urls) {
        T home = PageDriver.open(new Intent(RuntimeEnvironment.getApplication(), type));
        ViewGroup content = home.findViewById(R.id.page_content);
        int selected = home.getColor(R.color.table_text_color_select);
        Map<Integer, View> made = new HashMap<>();
        int[] order = new int[tabIds.length + 1];
        for (int i = 1; i < tabIds.length; i++) {
            order[i] = i;
        }
        for (int step = 0; step < order.length; step++) {
            int tab = order[step];
            if (step > 0) {
                home.findViewById(tabIds[tab]).performClick();
                PageDriver.idle();
            }
            View shown = visiblePage(content);
            assertEquals(Constant.HTML_BASIC + urls[tab], shadowOf((BridgeWebView) shown.findViewById(R.id.mn_web_view)).getLastLoadedUrl());
            if (made.containsKey(tab)) {
                assertSame("page made once", made.get(tab), shown);
            }
            made.put(tab, shown);
            // Pages are added on first visit and kept, so for three tabs the child count runs 1,
            // 2, 3 and then stays 3.
            assertEquals(made.size(), content.getChildCount());
            for (int i = 0; i < labelIds.length; i++) {
                int color = ((TextView) home.findViewById(labelIds[i])).getCurrentTextColor();
                if (i == tab) {
                    assertEquals(selected, color);
                } else {
                    assertNotEquals(selected, color);
                }
            }
        }
        return home;
    }

    private static void assertTabPage(ViewPager pager, ViewGroup tabs, int selected, int index, String url) {
        assertEquals(index, pager.getCurrentItem());
        BridgeWebView web = visiblePage(pager).findViewById(R.id.mn_web_view);
        assertEquals(Constant.HTML_BASIC + url, shadowOf(web).getLastLoadedUrl());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab is a group whose first child is its label; exactly the label at index must
            // have the selected color.
            int color = ((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getCurrentTextColor();
            assertEquals(i == index, color == selected);
        }
    }

    /**
     * Taps the first button in the given nav container and expects the shown page to receive that
     * method with index 0.
     */
    private static void assertNavTapReachesShownPage(Activity page, ViewPager pager, int containerId, String method) throws Exception {
        ((ViewGroup) page.findViewById(containerId)).getChildAt(0).performClick();
        JSONObject sent = PageDriver.lastSent((BridgeWebView) visiblePage(pager).findViewById(R.id.mn_web_view));
        // Compared as text, so key order and spacing must match this string exactly.
        assertEquals("{\"method\":\"" + method + "\",\"data\":{\"index\":0}}", String.valueOf(sent));
    }

    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // One DOWN at fromX, then three MOVEs and an UP 10 ms apart at y 200, each a further
        // quarter of the way: from 50 to 300 it passes 112.5, 175 and 237.5 and ends at 300.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 4; i++) {
            int action = i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, fromX + (toX - fromX) * i / 4, 200, 0));
        }
        PageDriver.idle();
    }

    /**
     * Returns the single VISIBLE child, failing if there is none or if a second one is found;
     * INVISIBLE and GONE children are skipped.
     */
    private static View visiblePage(ViewGroup pages) {
        View shown = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertNull("only one page shown", shown);
                shown = pages.getChildAt(i);
            }
        }
        assertNotNull("a page shown", shown);
        return shown;
    }
}
