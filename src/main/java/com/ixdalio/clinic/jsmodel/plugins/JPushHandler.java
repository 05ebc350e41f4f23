/*
 * Bridge calls for the push service: bind an alias to the device, ask whether push is stopped, and
 * stop or resume it. Each call uses the hosting fragment's activity as context. Only isPushStopped
 * answers the JS callback.
 */
package com.ixdalio.clinic.jsmodel.plugins;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixdalio.clinic.jsmodel.CallBackFunction;
import com.ixdalio.clinic.jsmodel.DefaultHandler;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 设置绑定别名
 */

public class JPushHandler extends DefaultHandler {

  /**
   * 设置别名
   * @param data
   * @param function
   */
  public void setAlias(JSONObject data, final CallBackFunction function){
    Log.i("---DD->", "data:" + data.toString());
    try {
      // A missing alias throws and is only logged. The result callback logs the status code and
      // string it gets and does not answer JS.
      String alias = data.getString("alias");
      JPushInterface.setAlias(fragment.getActivity(), alias, new TagAliasCallback() {
        @Override
        public void gotResult(int i, String s, Set<String> set) {
          Log.i("---DD->", "i:" + i + "-s-:" + s);
        }
      });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 判断推送是否被停止，返回true即推送服务停止状态，false为活动状态
   * @param data
   * @param function
   */
  public void isPushStopped(JSONObject data, final CallBackFunction function){
    boolean isPushStopped = JPushInterface.isPushStopped(fragment.getActivity());
    JSONObject jsonObject = new JSONObject();
    try {
      // put cannot fail here for a boolean under a fixed key, so JS always receives the
      // isPushStopped object.
      jsonObject.put("isPushStopped", isPushStopped);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    callbackSuccess(function, jsonObject);
  }

  /**
   * 停止推送服务
   * @param data
   * @param function
   */
  public void stopPush(JSONObject data, final CallBackFunction function){
    JPushInterface.stopPush(fragment.getActivity());
  }

  /**
   * 恢复推送服务
   * @param data
   * @param function
   */
  public void resumePush(JSONObject data, final CallBackFunction function){
    JPushInterface.resumePush(fragment.getActivity());
  }


}
