/*
 * Startup screen that gets the runtime permissions, then the float-window permission, then starts
 * the chat SDK and opens the web-view loading page. If any of six permissions is missing, onCreate
 * asks for them, and the answer arrives in onRequestPermissionsResult. When all are held, or below
 * Android 6.0, control goes straight to checkFloatPermission. A missing float permission is
 * requested through FloatWindowPermissionUtils and checked again from onResume. Once it is held,
 * init starts the SDK a single time and jumpLoading swaps this screen for the loading page after
 * one second.
 */
package com.ixdalio.clinic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ixdalio.clinic.floatwindowpermission.FloatWindowPermissionUtils;
import com.ixdalio.clinic.jsmodel.MNBaseActivity;
import com.ixdalio.clinic.jsmodel.MNWebViewActivity;
import com.ixdalio.clinic.jsmodel.util.PermissionUtils;
import com.tencent.TIMLogLevel;
import com.tencent.qcloud.presentation.business.InitBusiness;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends MNBaseActivity {

    private final int REQUEST_PHONE_PERMISSIONS = 0;//申请权限的请求码

    /**
     * Set when init has run, so a later resume's recheck neither starts the SDK nor opens the
     * loading page again.
     */
    private boolean isCheckPermission = false;

    /**
     * Stays false until the first onResume, so the resume right after onCreate schedules no
     * recheck. Later resumes, such as coming back after applyPermission, do schedule one.
     */
    private boolean isCheckFloatPermission = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        requestPermissions();

    }

    /**
     * Lists only permissions not yet granted, so an empty list skips the system dialog. Example:
     * if only CAMERA is missing, a one-element array goes to the platform's two-argument
     * requestPermissions with code 0.
     */
    public void requestPermissions() {
        //Android 6.0动态权限申请
        List<String> permissions = new ArrayList<>();
        // checkSelfPermission exists from API 23. Older versions grant permissions at install, so
        // only the float check is left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            if (permissions.size() == 0) {
                //有权限，无需动态申请，检查浮窗权限
                checkFloatPermission();
            } else {
                //申请权限
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_PHONE_PERMISSIONS);
            }
        } else {
            //判断浮动窗口权限
            checkFloatPermission();
        }

    }


    private void init() {
        if (isCheckPermission) {
            return;
        }
        // Set before the SDK starts, so the repeated checks that onResume schedules cannot start
        // it or open the loading page twice.
        isCheckPermission = true;
        //读取保存的log级别
        SharedPreferences pref = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Falls back to DEBUG's ordinal when nothing is stored under "loglvl" in the "data"
        // preferences. The level travels as an int ordinal.
        int loglevel = pref.getInt("loglvl",TIMLogLevel.DEBUG.ordinal());
        InitBusiness.start(getApplicationContext(),loglevel);
        //初始化后转到加载页面
        jumpLoading();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Each later resume posts a check one second ahead. While the permission is still missing,
        // applyPermission is called again, so the user is asked on every return until it is
        // granted.
        if(isCheckFloatPermission){
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    checkFloatPermission();
                }
            };
            handler.postDelayed(runnable, 1000);
        }
        isCheckFloatPermission = true;
    }

    /**
     * Reached from three places: requestPermissions, the permission result, and the delayed
     * onResume check. Every path that ends in init passes through here.
     */
    public void checkFloatPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查浮窗权限
            if(!FloatWindowPermissionUtils.checkPermission(this)){
                FloatWindowPermissionUtils.applyPermission(this);
            }else{
                init();
            }

        } else {
            init();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHONE_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty; every permission must be granted.
                if (PermissionUtils.allGranted(grantResults)) {
                    Log.i("----DD->","4444444444444");
                    checkFloatPermission();

                } else {
                    //用户不同意，提示后退出
                    toastInfo(getString(R.string.need_permission));
                    // A single denied permission, or an empty result from a cancelled dialog,
                    // closes the screen without starting the SDK.
                    finish();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }

    }

    /**
     * Sends MNWebViewActivity a "data" string extra holding {"url": LOADING_PAGE, "isHideNavBar":
     * "1"}. Here the flag is the string "1", while MainActivity sets an int on its fragments.
     */
    public void jumpLoading(){
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LoadingActivity.this,MNWebViewActivity.class);
                JSONObject dataJson = new JSONObject();
                try {
                    dataJson.put("url", Constant.LOADING_PAGE);
                    dataJson.put("isHideNavBar", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("data", dataJson.toString());
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the loading page
                // does not return here.
                finish();
            }
        };
        //延迟1000毫秒跳转界面
        handler.postDelayed(runnable, 1000);
    }

}
