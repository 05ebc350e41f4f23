/*
 * Drives the bridge calls a page makes for push, QQ and WeChat sign-in, and WeChat app and H5
 * payment from an opened MNWebViewActivity, and checks the JSON answers the bridge sends back to
 * the page. openPage opens a fresh page for each test. reset undoes the static state the tests
 * change: the DefaultHandler push list, stopped push, the sign-in account, the paid flag and the
 * pay callback. Payment calls go through callLater, because the answer only comes once the started
 * WXPayEntryActivity has run; it is then read back by the call id.
 */
package com.ixdalio.clinic.jsmodel.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.ixdalio.clinic.PageDriver;
import com.ixdalio.clinic.jsmodel.BridgeWebView;
import com.ixdalio.clinic.jsmodel.DefaultHandler;
import com.ixdalio.clinic.jsmodel.MNWebViewActivity;
import com.ixdalio.clinic.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Push, QQ/WeChat sign-in and WeChat pay through the bridge, as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * A complete app-pay order with all seven fields; wechatPaymentBranches drops sign from a copy
     * of it to reach the parameter-error branch.
     */
    private static final String ORDER = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\","
            + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}";

    /**
     * Reopened before each test; web is the bridge view that calls go through and that answers
     * come back on.
     */
    private MNWebViewActivity page;
    private BridgeWebView web;

    @Before
    public void openPage() {
        page = PageDriver.open("{\"url\":\"index.html\"}");
        web = PageDriver.webView(page);
    }

    @After
    public void reset() {
        // The list is static, so a page registered in one test would otherwise still be there in
        // the next.
        DefaultHandler.list.clear();
        // Undoes the stopPush in pushSwitchesAnswerAsCoded so later tests start with push running.
        JPushInterface.resumePush(page);
        UMShareAPI.setTestAccount(null);
        WXAPIFactory.setTestPaid(false);
        WXPayEntryActivity.setPayCallBack(null);
    }

    @Test
    public void pushReachesARegisteredPageButNotOneUnregisteredAgain() throws Exception {
        // The handler name is empty here, unlike the JPushHandler calls below; registering adds
        // this page to DefaultHandler.list.
        PageDriver.call(web, "", "registerPushEvent", null);
        JPushInterface.pushMessage(page, "new visit");
        // The push is delivered through the main looper, so the page only sees it after idling.
        PageDriver.idle();
        assertEquals("{\"method\":\"receivePush\",\"data\":{\"message\":\"new visit\"}}",
                PageDriver.lastSent(web).toString());

        PageDriver.call(web, "", "unRegisterPushEvent", null);
        JPushInterface.pushMessage(page, "after leaving");
        PageDriver.idle();
        // lastSent still holds the first push, which shows nothing was sent after unregistering.
        assertEquals("new visit", PageDriver.lastSent(web).getJSONObject("data").getString("message"));

        // a page closed while registered leaves the list
        ActivityController<MNWebViewActivity> closed = Robolectric.buildActivity(MNWebViewActivity.class,
                new Intent(page, MNWebViewActivity.class).putExtra("data", "{\"url\":\"b.html\"}")).setup();
        // The first page was unregistered above, so an empty list after destroy means the destroy
        // itself removed this page.
        PageDriver.call(PageDriver.webView(closed.get()), "", "registerPushEvent", null);
        closed.destroy();
        assertTrue(DefaultHandler.list.isEmpty());
    }

    @Test
    public void pushSwitchesAnswerAsCoded() throws Exception {
        // setAlias, stopPush and resumePush answer with no data, which call returns as null;
        // isPushStopped reports the last stop or resume under data.isPushStopped.
        assertNull(PageDriver.call(web, "JPushHandler", "setAlias", new JSONObject().put("alias", "u1001")));
        assertNull(PageDriver.call(web, "JPushHandler", "stopPush", null));
        assertTrue(PageDriver.call(web, "JPushHandler", "isPushStopped", null).getJSONObject("data").getBoolean("isPushStopped"));
        assertNull(PageDriver.call(web, "JPushHandler", "resumePush", null));
        assertEquals(false, PageDriver.call(web, "JPushHandler", "isPushStopped", null).getJSONObject("data").getBoolean("isPushStopped"));
    }

    @Test
    public void signInWithAnAccountAnswersThePageWithItsFields() throws Exception {
        // A one-field account; both sign-in methods pass its fields to the page under data.
        UMShareAPI.setTestAccount(Collections.singletonMap("name", "Li Lei"));
        for (String method : new String[] {"qqLogin", "weChatLogin"}) {
            JSONObject answer = PageDriver.call(web, "LoginHandler", method, null);
            assertEquals(method, "Li Lei", answer.getJSONObject("data").getString("name"));
        }
    }

    @Test
    public void signInWithoutAnAccountEndsInTheCancelToast() throws Exception {
        // Reset for each method so the toast check cannot pass on the previous loop's toast.
        for (String method : new String[] {"qqLogin", "weChatLogin"}) {
            ShadowToast.reset();
            assertEquals(method, "取消了", PageDriver.call(web, "LoginHandler", method, null).getString("errMsg"));
            assertEquals(method, "取消了", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void wechatPaymentIsAnsweredUnpaidThroughTheEntryActivity() throws Exception {
        // Without setTestPaid the WeChat answer is unpaid, and the page gets error 1 with the
        // failure message.
        JSONObject answer = pay(ORDER);
        assertEquals(1, answer.getInt("error"));
        assertEquals("支付失败", answer.getString("errMsg"));

        // the entry activity is exported: a made-up start with the stand-in's extras still answers unpaid
        String id = PageDriver.callLater(web, "PayHandler", "createWXPayment", new JSONObject().put("orderInfo", ORDER));
        // Drops the entry activity that the call started, so only the hand-built intent below is
        // opened.
        shadowOf(page).getNextStartedActivity();
        Intent madeUp = new Intent(page, WXPayEntryActivity.class).putExtra("pay_command", 1).putExtra("pay_err_code", 0);
        PageDriver.open(madeUp);
        // pay_err_code 0 is in the extras, yet the page is still answered with error 1.
        assertEquals(1, PageDriver.answer(web, id).getInt("error"));
    }

    @Test
    public void wechatPaymentBranches() throws Exception {
        JSONObject missing = new JSONObject(ORDER);
        missing.remove("sign");
        assertEquals("参数错误", PageDriver.call(web, "PayHandler", "createWXPayment",
                new JSONObject().put("orderInfo", missing.toString())).getString("errMsg"));
        // With sign missing, no activity is started, so the check happens before WeChat is
        // reached.
        assertNull(shadowOf(page).getNextStartedActivity());

        // With the paid flag set, the same order is answered with error 0.
        WXAPIFactory.setTestPaid(true);
        JSONObject paid = pay(ORDER);
        assertEquals(0, paid.getInt("error"));
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void h5PaymentLoadsTheOrderUrlAndHandsTheWeixinRedirectToAnIntent() throws Exception {
        String order = "https://pay.example/h5pay?prepay_id=pp1";
        // The order URL is loaded in a separate WebView, which the test reaches through
        // RecordingWebView.last rather than through web.
        PageDriver.call(web, "PayHandler", "createH5WXPayment", new JSONObject().put("orderInfo", order));
        RecordingWebView h5 = RecordingWebView.last;
        assertEquals(order, h5.getLastLoadedUrl());

        String redirect = "weixin://wap/pay?prepayid=pp1";
        // Returning true means the weixin: URL is not loaded in the WebView; it is handed to an
        // ACTION_VIEW intent started from the page.
        assertTrue(h5.getWebViewClient().shouldOverrideUrlLoading(h5.real, redirect));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(redirect, intent.getDataString());

        // A null params object has no orderInfo, which gives the parameter-error answer.
        assertEquals("参数错误", PageDriver.call(web, "PayHandler", "createH5WXPayment", null).getString("errMsg"));
    }

    /** createWXPayment with this order; WeChat's answer opens WXPayEntryActivity, which answers the page. */
    private JSONObject pay(String order) throws Exception {
        String id = PageDriver.callLater(web, "PayHandler", "createWXPayment", new JSONObject().put("orderInfo", order));
        // next returns the WXPayEntryActivity that createWXPayment started; it has already
        // finished, so the answer for id is waiting.
        WXPayEntryActivity entry = PageDriver.next(page);
        assertTrue(entry.isFinishing());
        return PageDriver.answer(web, id);
    }

    /** Keeps the last WebView that loaded a URL with headers (the H5 payment's own, unattached one). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static so the test can reach the instance created inside the payment code; each load
         * with headers overwrites it.
         */
        static RecordingWebView last;
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // Keeps the normal recording so getLastLoadedUrl still reports the URL.
            super.loadUrl(url, headers);
            last = this;
        }
    }
}
