/*
 * Robolectric tests of how LoadingActivity hands off to the loading page. The first test answers
 * each step the way a user would and follows the started MNWebViewActivity through its URL, hidden
 * nav bar and an IM login made over the bridge. The second test allows the overlay from the start,
 * delivers the permission result while the activity is paused, and checks that the page opens
 * exactly once.
 */
package com.ixdalio.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.ixdalio.clinic.jsmodel.MNWebViewActivity;
import com.tencent.TIMManager;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * The app starts from its launcher as on a device: the user grants the permissions and the
 * overlay permission, the IM SDK starts and the loading page opens. The README's start command
 * runs this test; it prints what opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherAsksPermissionsThenOverlayThenOpensTheLoadingPage() throws Exception {
        // setup brings the activity to the resumed state, so a permission request made during
        // start-up is already recorded.
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity loading = controller.get();

        ShadowActivity.PermissionsRequest request = shadowOf(loading).getLastRequestedPermission();
        System.out.println("LoadingActivity asks for " + Arrays.toString(request.requestedPermissions));
        shadowOf(loading.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric shows no dialog, so the result is delivered by hand with every requested
        // permission granted.
        loading.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent settings = shadowOf(loading).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        System.out.println("then opens the overlay settings: " + settings.getAction());

        // Pausing and resuming stands in for returning from the settings screen with the overlay
        // now allowed.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        // Runs main-looper tasks due within the next two seconds, so a delayed start of the page
        // has happened before the checks.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MNWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());
        // The page gets its settings as a JSON string in the data extra; url is relative, and the
        // address actually loaded is HTML_BASIC followed by it.
        JSONObject data = new JSONObject(next.getStringExtra("data"));
        assertEquals(Constant.LOADING_PAGE, data.getString("url"));

        MNWebViewActivity page = PageDriver.open(next);
        String url = shadowOf(PageDriver.webView(page)).getLastLoadedUrl();
        assertEquals(Constant.HTML_BASIC + Constant.LOADING_PAGE, url);
        boolean navBarHidden = page.findViewById(R.id.mn_title_container).getVisibility() == View.GONE;
        assertTrue(navBarHidden);
        System.out.println("opened " + page.getClass().getSimpleName() + " on " + url
                + (navBarHidden ? " with the nav bar hidden" : ""));

        // the IM SDK was started: the page can log in to it
        JSONObject login = new JSONObject().put("identifier", "pa1001").put("userSig", "sig");
        // The login goes through the bridge exactly as the page would call it; error 0 means the
        // IM SDK accepted it.
        JSONObject answer = PageDriver.call(PageDriver.webView(page), "IMChatHandler", "login", login);
        assertEquals(0, answer.getInt("error"));
        System.out.println("the IM SDK is started: the page logged in as " + TIMManager.getInstance().getLoginUser());
        // Logs the test user out through the same bridge.
        PageDriver.call(PageDriver.webView(page), "IMChatHandler", "logout", null);
    }

    @Test
    public void permissionsGrantedInTheDialogOpenTheLoadingPageOnce() {
        // The overlay is allowed before start, so only the permission step stands between launch
        // and the page.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity loading = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(loading).getLastRequestedPermission();
        shadowOf(loading.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The permission result arrives while paused and resume follows; either path could open
        // the page, and the count below must be one.
        controller.pause();
        loading.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        controller.resume();
        // Three seconds of looper time lets any delayed start run before counting.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        int pagesOpened = 0;
        // Drains every started intent; getComponent is null for implicit ones such as a settings
        // screen, and those are not counted.
        for (Intent next; (next = shadowOf(loading).getNextStartedActivity()) != null; ) {
            pagesOpened += next.getComponent() != null && next.getComponent().getClassName().equals(MNWebViewActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, pagesOpened);
    }
}
