/*
 * QQ and WeChat sign-in for JS through the social SDK. Both entry points store the caller's
 * callback and share one listener, so the two platforms run the same chain and differ only in the
 * SHARE_MEDIA value. The listener's profile step is the only way to a success reply, and errors or
 * cancels at any step fail the stored callback.
 */
package com.ixdalio.clinic.jsmodel.plugins;

import android.widget.Toast;

import com.ixdalio.clinic.jsmodel.CallBackFunction;
import com.ixdalio.clinic.jsmodel.DefaultHandler;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 第三方登录 QQ,微信
 */

public class LoginHandler extends DefaultHandler {
  /**
   * Only one login is tracked. A second call before the first finishes replaces this, and every
   * later listener event answers the newer caller.
   */
  private CallBackFunction currentCallback;
  /**
   * Set by each login entry before deleteOauth, so the listener can use it when it fetches
   * platform info.
   */
  private UMShareAPI mShareAPI;
  UMAuthListener authListener = new UMAuthListener() {
    @Override
    public void onStart(SHARE_MEDIA platform) {
      //授权开始的回调
    }
    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
      // Deleting the old auth completes, then the same listener fetches the platform info, whose
      // user data map goes to JS as JSON.
      if(action == UMAuthListener.ACTION_DELETE){
        // Action codes other than delete and get-profile reach neither branch and send nothing to
        // JS.
        mShareAPI.getPlatformInfo(fragment.getActivity(), platform, authListener);
      }else if(action == UMAuthListener.ACTION_GET_PROFILE){
        JSONObject jsonObject = new JSONObject(data);
        callbackSuccess(currentCallback, jsonObject);
      }
    }
    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
      // Errors and cancel show a Toast and answer the JS callback with a plugin error.
      Toast.makeText( fragment.getActivity(), "失败：" + t.getMessage(),Toast.LENGTH_LONG).show();
      callbackFail(currentCallback, MNWEB_ERROR_PLUGIN, MNWEB_ERROR_OK, "失败：" + t.getMessage());
    }
    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
      Toast.makeText( fragment.getActivity(), "取消了",Toast.LENGTH_LONG).show();
      callbackFail(currentCallback, MNWEB_ERROR_PLUGIN, MNWEB_ERROR_OK, "取消了");
    }
  };
  /**
   * The old QQ authorization is removed first, so each login asks the user to authorize again.
   */
  public void qqLogin(JSONObject data, CallBackFunction function){
    this.currentCallback = function;
    mShareAPI = UMShareAPI.get(fragment.getActivity());
    mShareAPI.deleteOauth(fragment.getActivity(), SHARE_MEDIA.QQ,authListener);
  }

  public void weChatLogin(JSONObject data, CallBackFunction function){
    this.currentCallback = function;
    mShareAPI = UMShareAPI.get(fragment.getActivity());
    mShareAPI.deleteOauth(fragment.getActivity(), SHARE_MEDIA.WEIXIN, authListener);
  }
}
