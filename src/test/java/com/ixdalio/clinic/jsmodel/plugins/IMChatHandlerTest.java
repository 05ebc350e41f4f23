/*
 * Exercises IM login and logout as a page requests them through the IMChatHandler bridge handler.
 * It checks both the IM SDK's login user and the user info written to the handler's preferences
 * file, then checks that an incoming message reaches the doctor home's unread dot. The IM SDK is
 * started before each test and logged out after it.
 */
package com.ixdalio.clinic.jsmodel.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.view.View;

import com.ixdalio.clinic.Constant;
import com.ixdalio.clinic.MainActivity;
import com.ixdalio.clinic.PageDriver;
import com.ixdalio.clinic.R;
import com.ixdalio.clinic.jsmodel.BridgeWebView;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.qcloud.presentation.business.InitBusiness;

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
import org.robolectric.shadows.ShadowLooper;

/** IM login / logout through the bridge and messages from another user reaching the app. */
@RunWith(RobolectricTestRunner.class)
public class IMChatHandlerTest {
    /**
     * Set only by the unread-dot test. JUnit makes a fresh instance for each test, so elsewhere it
     * is null and the destroy is skipped.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void startIm() {
        InitBusiness.start(RuntimeEnvironment.getApplication(), 0);
    }

    @After
    public void reset() {
        if (home != null) home.destroy();
        // Logout results are ignored; idling afterwards lets the queued logout work run before the
        // next test.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
            }
        });
        PageDriver.idle();
    }

    private static BridgeWebView page() {
        // A page on Constant.LOADING_PAGE, its data model written as strict JSON with a quoted
        // key.
        return PageDriver.webView(PageDriver.open("{\"url\":\"" + Constant.LOADING_PAGE + "\"}"));
    }

    private static JSONObject login(BridgeWebView webView, String json) throws Exception {
        return PageDriver.call(webView, "IMChatHandler", "login", new JSONObject(json));
    }

    /**
     * The preferences file named by IMChatHandler.fileName, where a successful login writes
     * selfName, selfIcon and userId.
     */
    private static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(IMChatHandler.fileName, 0);
    }

    @Test
    public void loginStoresTheUserAndAnswersSuccessThenLogoutAnswersSuccess() throws Exception {
        BridgeWebView webView = page();
        JSONObject answer = login(webView, "{identifier:'doc1',userSig:'sig',userName:'Dr Li',userIcon:'http://icon/1.png'}");

        assertEquals(0, answer.getInt("error"));
        assertEquals("doc1", TIMManager.getInstance().getLoginUser());
        assertEquals("Dr Li", userInfo().getString("selfName", null));
        assertEquals("http://icon/1.png", userInfo().getString("selfIcon", null));
        assertEquals("doc1", userInfo().getString("userId", null));

        // logout takes no data, and success leaves the SDK's login user as an empty string.
        answer = PageDriver.call(webView, "IMChatHandler", "logout", null);
        assertEquals(0, answer.getInt("error"));
        assertEquals("", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void loginWithoutIdentifierOrSigAnswersParamErrorAndTheImRefusalAnswersItsError() throws Exception {
        BridgeWebView webView = page();
        // A missing identifier or userSig is refused with -1 and the shown message, and no userId
        // is stored.
        for (String data : new String[] {"{userSig:'sig'}", "{identifier:'doc1'}"}) {
            JSONObject answer = login(webView, data);
            assertEquals(-1, answer.getInt("error"));
            assertEquals("参数错误", answer.getString("errMsg"));
            assertFalse(userInfo().contains("userId"));
        }

        // An empty userSig passes that check but still fails: the answer carries error 3 and the
        // message shown, and no user is logged in.
        JSONObject answer = login(webView, "{identifier:'doc1',userSig:''}");
        assertEquals(3, answer.getInt("error"));
        assertEquals("identifier or userSig is empty", answer.getString("errMsg"));
        assertEquals("", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void aMessageFromAnotherUserShowsTheDoctorHomeUnreadDotAfterItsFirstTwoSeconds() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        PageDriver.idle();
        login(PageDriver.webView(home.get()), "{identifier:'doc1',userSig:'sig'}");
        View dot = home.get().findViewById(R.id.tv_point);

        // The first message from patient7 leaves the dot hidden.
        PageDriver.receive("patient7", "hello");
        assertEquals(View.GONE, dot.getVisibility());

        // After two seconds of main-looper time, a second message does show it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        PageDriver.receive("patient7", "hello again");
        assertEquals(View.VISIBLE, dot.getVisibility());
    }
}
