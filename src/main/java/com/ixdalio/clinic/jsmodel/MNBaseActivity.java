/*
 * Base activity for the app's screens: each instance is locked to portrait, has its status bar
 * coloured, and is added to MNActivityCollector.activityList from onCreate until onDestroy. It
 * holds one shared loading dialog per instance and shows custom toasts. Static payment and
 * permission callbacks are shared by all instances, and permission results are forwarded to the
 * permission callback.
 */
package com.ixdalio.clinic.jsmodel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdalio.clinic.R;
import com.ixdalio.clinic.utils.SystemUtils;
import com.ixdalio.clinic.widgets.LoadingDialog;

import java.lang.reflect.Method;

public class MNBaseActivity extends FragmentActivity
{
	/**
	 * Static, so one registration serves every activity and a later setPayBack replaces the
	 * earlier one.
	 */
	private static OnPayCallBack				payCallBack;	// 支付回调接口
	/**
	 * Also static: every activity's onRequestPermissionsResult reports to whichever callback was
	 * set last, or to none while it is null.
	 */
	private static OnPermissionsCallBack	permissionsCallBack;	// 6.0权限处理回调接口
	public ProgressDialog			pd;
	/**
	 * True from showProgressDialog until the user cancels the dialog; dismissProgressDialog only
	 * acts while it is true.
	 */
	protected boolean progressShow;
	
	/**
	 * 6.0权限处理回调接口
	 * @param callBack
	 */
	public static void setPermissionsCallBack(OnPermissionsCallBack callBack){
		permissionsCallBack = callBack;
	}
	
	/**
	 * 支付回调接口
	 * @param pay
	 */
	public static void setPayBack(OnPayCallBack pay)
	{
		payCallBack = pay;
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(-1,-1);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏是可用
		SystemUtils.setWindowStatusBarColor(this, R.color.color_status_bg);

		// Paired with the removal in onDestroy, so the list holds the activities between those two
		// calls.
		MNActivityCollector.activityList.add(this);
	}

	/**
	 * toast提示
	 * @param info
	 */
	public void toastInfo(final String info)
	{
		// toastMessage inflates and shows views, so callers off the UI thread use this wrapper to
		// post it to the UI thread.
		runOnUiThread(new Runnable()
		{
			
			public void run()
			{
				toastMessage(info);
			}
		});
	}
	
	/**
	 * 显示dialog
	 * @param s
	 */
	public void showProgressDialog(final String s)
	{
		progressShow = true;
		// The dialog is built once and reused until a dismiss sets pd back to null.
		if (pd == null)
		{
			pd = new LoadingDialog(this , 3);
			
		}
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			
			public void onCancel(DialogInterface dialog)
			{
				progressShow = false;
			}
		});
		pd.setMessage(s);
		pd.show();
	}
	
	public void dismissProgressDialog(){
		// After the user cancels, progressShow is false, so this call leaves pd as it is and the
		// next showProgressDialog reuses it.
		if (pd != null && pd.isShowing() && progressShow)
		{
			pd.dismiss();
			pd = null;
		}
	}
	
	/**
	 * 设置状态栏背景色
	 */
	public void setStatusBarBackgroundColor()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{

			Window window = getWindow();
			// 清除透明状态栏
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 允许绘制系统栏背景
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// setStatusBarColor is looked up and invoked by reflection; if the lookup or call
			// throws, the exception is ignored and the colour is left unchanged.
			try
			{
				Method setStatusBarColor = window.getClass().getDeclaredMethod("setStatusBarColor", new Class[] { int.class });
				setStatusBarColor.invoke(window, Color.parseColor("#FFFFFFFF"));
			} catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every request code goes to the single static callback; with none registered, results are
		// handled only by the superclass.
		if(permissionsCallBack!=null){
			permissionsCallBack.callBack(requestCode, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MNActivityCollector.activityList.remove(this);
	}
	
	/**
	 * 自定义Toast样式
	 * @param s
	 */
	public void toastMessage(String s){
		View v = getLayoutInflater().inflate(R.layout.layout_toast_style,null);
		TextView tv = (TextView) v.findViewById(R.id.tv_content);
		tv.setText(s);
		// The toast is built on the application context, so it is not bound to this activity's
		// window.
		Toast toast =new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER,12,20);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(v);
		toast.show();
	}
	
	//充值回调接口
	public interface OnPayCallBack
	{
		/**
		 * 支付金额异常回调
		 */
		void onInvalid();
		
		/**
		 * 支付成功回调
		 */
		void onSuccess();
		
		/**
		 * 支付失败回调
		 * @param resultCode
		 * @param resultInfo
		 */
		void onFail(String resultCode, String resultInfo);
		
		/**
		 * 支付取消回调
		 */
		void onCancel();
		
	}
	
	/**
	 * 6.0权限处理回调接口
	 */
	public interface OnPermissionsCallBack{
		/**
		 *
		 * @param requestCode
		 * @param grantResults
		 */
		void callBack(int requestCode, int[] grantResults);
	}
}
