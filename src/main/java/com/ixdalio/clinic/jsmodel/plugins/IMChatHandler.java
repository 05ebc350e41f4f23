/*
 * Bridge calls that let JS log the user into the IM service and the live-video SDK, log out of
 * both, and open the chat and message-history screens. login first saves the user's name, icon and
 * id in the "userinfo" preferences file. It then starts the IM login and the live-SDK login side
 * by side, and only the IM result is sent to the JS callback. Once the IM login succeeds, it sets
 * up push and message listening, answers JS, and two seconds later sends the nickname and avatar
 * to the friendship profile.
 */
package com.ixdalio.clinic.jsmodel.plugins;

import android.os.Handler;
import android.util.Log;

import com.ixdalio.clinic.jsmodel.CallBackFunction;
import com.ixdalio.clinic.jsmodel.DefaultHandler;
import com.ixdalio.clinic.timchat.utils.PushUtil;
import com.ixdalio.clinic.utils.SharedPreferenceUtils;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 通道协议
 */

public class IMChatHandler  extends DefaultHandler {
  /**
   * Preference file that holds selfName, selfIcon and userId; anything that reads those keys must
   * open this same file name.
   */
  public static String fileName = "userinfo";

  /**
   * 登录IM和直播SDK
   * @param data
   * @param function
   */
  public void login(JSONObject data, final CallBackFunction function){
    Log.i("---AA-->", "identifier:" + data.optString("identifier"));
    try {
      // identifier and userSig are required: getString throws when either is missing, which skips
      // saving and both logins and fails with code -1 and "参数错误". userName and userIcon fall back
      // to empty strings through optString.
      final String identifier = data.getString("identifier");
      final String userSig = data.getString("userSig");
      final String userName = data.optString("userName");
      final String userIcon = data.optString("userIcon");
      //保存
      SharedPreferenceUtils.setStringSP(fragment.getActivity(), fileName, "selfName", userName);
      SharedPreferenceUtils.setStringSP(fragment.getActivity(), fileName, "selfIcon", userIcon);
      SharedPreferenceUtils.setStringSP(fragment.getActivity(), fileName, "userId", identifier);

      LoginBusiness.loginIm(identifier, userSig, new TIMCallBack() {
        @Override
        public void onError(int i, String s) {
          // The SDK error code is passed as both codes of the failure callback.
          callbackFail(function, i, i, s);
        }

        @Override
        public void onSuccess() {//登录IM成功
          //推送注册
          PushUtil.getInstance();
          //初始化消息监听
          MessageEvent.getInstance();

          // new Handler() binds to the looper of the thread that runs this callback. The profile
          // updates run 2000 ms later, after JS has already been answered, so their results are
          // only logged and never reach JS.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              TIMFriendshipManager.getInstance().setNickName(userName, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                  Log.i("--DD-->", "setNickName onError:"+s);
                }

                @Override
                public void onSuccess() {
                  Log.i("--DD-->", "setNickName succ:"+userName);
                }
              });
              TIMFriendshipManager.getInstance().setFaceUrl(userIcon, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                  Log.i("--DD-->", "setFaceUrl onError:"+s);
                }

                @Override
                public void onSuccess() {
                  Log.i("--DD-->", "setFaceUrl succ");
                }
              });
            }
          }, 2000);


          callbackSuccess(function, new JSONObject());
        }
      });

      //初始化登录 sdk
      ILiveLoginManager.getInstance().iLiveLogin(identifier, userSig, new ILiveCallBack(){
        // The live-SDK login does not wait for the IM login; its success is only logged and its
        // errors are ignored.
        @Override
        public void onSuccess(Object data) {
          Log.i("--ddd-->", "identifier:"+identifier);
        }

        @Override
        public void onError(String module, int errCode, String errMsg) {

        }
      });

    } catch (JSONException e) {
      e.printStackTrace();
      callbackFail(function, -1, -1, "参数错误");
    }
  }

  //登出
  public void logout(JSONObject data, final CallBackFunction function){
    // JS is answered from the IM logout alone; the live-SDK logout below is sent with no callback.
    LoginBusiness.logout(new TIMCallBack() {
      @Override
      public void onError(int i, String s) {
        callbackFail(function, i, i, s);
      }

      @Override
      public void onSuccess() {
        callbackSuccess(function, new JSONObject());
      }
    });
    //初始化登出 sdk
    ILiveLoginManager.getInstance().iLiveLogout(null);
  }




  /**
   * 打开聊天页面, data 原样交给 ChatActivity (identify, contentStr)
   */
  public void navToChat(JSONObject data, CallBackFunction function){
    // The whole JSON payload is passed on as one string, and the JS callback is not answered.
    com.ixdalio.clinic.timchat.ui.ChatActivity.navToChat(activity, data.toString());
  }

  /**
   * 打开消息记录页面
   */
  public void navToHistoryMsg(JSONObject data, CallBackFunction function){
    com.ixdalio.clinic.timchat.ui.HistoryMsgActivity.navToHistoryMsg(activity);
  }
}
