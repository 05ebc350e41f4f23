package com.ixdalio.clinic.jsmodel.plugins;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdalio.clinic.jsmodel.CallBackFunction;
import com.ixdalio.clinic.jsmodel.DefaultHandler;
import com.ixdalio.clinic.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 微信支付协议
 */

public class PayHandler  extends DefaultHandler {
  String TAG = "MNWebPluginHandler";
  /**
   * Created on the first native payment and reused by later ones on this handler.
   */
  private IWXAPI api;
  private static final int SDK_PAY_FLAG = 1;
  public static final int PAY_FAIL_ERROR = 1;
  /**
   * 支付被用户取消错误码
   */
  public static final int PAY_CANCEL_ERROR = 2;
  public static final int PAY_INVALID_ERROR = 3;

  private CallBackFunction mCallback;
  /**
   * The H5 payment's own WebView, destroyed with the page.
   */
  private WebView h5WebView;

  /**
   * 微信支付
   * @param data
   * @param function
   */
  public void createWXPayment(JSONObject data, final CallBackFunction function) {
    // The outcome arrives through WXPayEntryActivity, not from sendReq. The callback is set before
    // parsing, so it is in place before the request is sent.
    WXPayEntryActivity.setPayCallBack(new WXPayEntryActivity.OnPayCallBack() {
      @Override
      public void onSuccess() {
          callbackSuccess(function, new JSONObject());
      }
      @Override
      public void onFail() {
        callbackFail(function, PAY_FAIL_ERROR, MNWEB_ERROR_OK, "支付失败");
      }
    });

    try {
      // orderInfo is itself a JSON string. All seven of its fields are required, and a missing one
      // ends in the "参数错误" failure before anything is sent.
      String orderInfo = data.getString("orderInfo");
      JSONObject orderJsonObj = new JSONObject(orderInfo);
      PayReq payReq = new PayReq();
      payReq.appId = orderJsonObj.getString("appid");
      payReq.partnerId =orderJsonObj.getString("partnerid");
      payReq.prepayId = orderJsonObj.getString("prepayid");
      payReq.nonceStr = orderJsonObj.getString("noncestr");
      payReq.timeStamp = orderJsonObj.getString("timestamp");
      payReq.packageValue = orderJsonObj.getString("package");
      payReq.sign = orderJsonObj.getString("sign");
      payReq.extData = "app data"; // optional
      if (api == null) {

        api = WXAPIFactory.createWXAPI(fragment.getActivity(), "");
      }
      // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
      api.sendReq(payReq);
    } catch (JSONException e) {
      e.printStackTrace();
      callbackFail(function, PAY_FAIL_ERROR, MNWEB_ERROR_OK, "参数错误");
    }
  }

  /**
   * 微信H5支付
   * @param data
   * @param function
   */
  public void createH5WXPayment(JSONObject data, final CallBackFunction function) {
    try {
      String orderInfo = data.getString("orderInfo");
      // This WebView is never attached to a layout. WeChat reports an H5 payment's result to the
      // paying web page, not to the app, so only a missing orderInfo is answered here.
      WebView mWebView = new WebView(fragment.getActivity());
      // Kept only so onDestroy can release it.
      h5WebView = mWebView;
      //支持javascript
      mWebView.getSettings().setJavaScriptEnabled(true);
      Map<String,String> extraHeaders =new HashMap<String, String>();
      // The payment page is requested with this Referer header.
      extraHeaders.put("Referer", "https://pay.example");

      mWebView.loadUrl(orderInfo, extraHeaders);
      mWebView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          if(url.startsWith("weixin://wap/pay?"))
          {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            fragment.getActivity().startActivity(intent);
            return true;
          }
          else
          {
            return true;
          }
        }
      });
    } catch (JSONException e) {
      e.printStackTrace();
      callbackFail(function, PAY_FAIL_ERROR, MNWEB_ERROR_OK, "参数错误");
    }
  }


  @Override
  public void onDestroy() {
    // Null when no H5 payment ran on this page.
    if (h5WebView != null) {
      h5WebView.destroy();
    }
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

}
