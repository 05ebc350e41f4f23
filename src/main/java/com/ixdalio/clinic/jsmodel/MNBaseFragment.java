/*
 * Builds native title-bar and bottom-bar buttons from JSON arrays sent by the web page and tells
 * the page about taps. createMenu and createBottomBar turn each array item (type 0 text, type 1
 * mipmap image) into a clickable cell and record its content view in the list for its position.
 * refreshTitleContent and refreshBottomContent later find a view by position and index in those
 * lists and change its text, image or visibility. Taps are sent through webView as JSON naming a
 * method and the item index. createMenu needs the activity field, which onCreate sets.
 */
package com.ixdalio.clinic.jsmodel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixdalio.clinic.R;
import com.ixdalio.clinic.jsmodel.util.KeyBoardUtils;
import com.ixdalio.clinic.jsmodel.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNBaseFragment extends Fragment {
	/**
	 * Fragment所在的Activity
	 */
	protected Activity activity;
	/**
	 * 对webView的包装
	 */
	public BridgeWebView webView;
	
	/**
	 * js返回时会根据handlerId返回
	 */
	public String fromHandlerId;
	/**
	 * 菜单的属性设置
	 */
	public int titleTextColor = 0xff393939;   // 文字颜色
	/**
	 * Lists only grow, so repeated createMenu calls for the same position append; a list index
	 * matches the JSON index only while every earlier item parsed and had type 0 or 1.
	 */
	public List<View> titleLeftView = new ArrayList<>();   // 存储左侧的view,以便设置content, 根据传过来的参数
	public List<View> titleRightView = new ArrayList<>();   // 右侧的view
	public List<View> bottomLeftView = new ArrayList<>();   // 存储左侧的view,以便设置content, 根据传过来的参数
	public List<View> bottomRightView = new ArrayList<>();   // 右侧的view
	public List<View> titleCenterView = new ArrayList<>();   // 中间的view
	/**
	 * refreshTitleContent takes these first three values as its position field;
	 * refreshBottomContent uses 0 and 1 rather than the bottom marks.
	 */
	public static final int MARK_LEFT_MENU = 0;           // 左侧菜单
	public static final int MARK_CENTER_MENU = 1;         // 中间菜单
	public static final int MARK_RIGHT_MENU = 2;          // 右侧菜单
	public static final int MARK_BOTTOM_LEFT_MENU = 3;         // 底部栏左侧
	public static final int MARK_BOTTOM_RIGHT_MENU = 4;        // 底部栏右侧

	/**
	 * While null, getBottomInputContent returns "" and the other input methods do nothing.
	 */
	protected EditText bottomInputView;  // 底部工具栏的输入框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
	}

	/**
	 * 创建菜单
	 */
	protected void createMenu(LinearLayout container, JSONArray params, final int menuMark)
	{
		// Side items default to 50dp wide; the centre uses WRAP_CONTENT so a title can size
		// itself.
		final int width = ScreenUtils.dipToPx(activity, 50);   // 只限制宽度但是高度是未知的, 其中-2是wrap
		int tempW = width;
		if(menuMark == MARK_CENTER_MENU){   // 中间是自适应所以大小获取-2
			tempW = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		int height = ScreenUtils.dipToPx(activity, 45);   // 高度是固定值
		for(int i=0; i < params.length(); i++){
			try
			{
				final int index = i;
				final JSONObject item = params.getJSONObject(i);

				// A missing type or param makes getInt or getString throw, so the catch at the end
				// skips the item and adds no cell.
				int whichType = item.getInt("type");  // 获取是文字还是图片
				String whichStr = item.getString("param");  // 0 文字 1 图片

				RelativeLayout rel = new RelativeLayout(activity);   // 一整套item
				// optString gives "" when color is absent, which keeps titleTextColor below.
				String color = item.optString("color");   // 获取颜色值
				// Text longer than 2 characters widens the item by 10dp per extra character, e.g.
				// a 4-character label gives 50 + 10*2 = 70dp; each item starts from tempW.
				int itemW = tempW;
				if(whichStr.length() > 2  && menuMark != MARK_CENTER_MENU && (whichType == 0)){   // 只设置左右两侧的最长
					itemW = tempW + ScreenUtils.dipToPx(activity, 10) * (whichStr.length() - 2);
				}

				rel.setLayoutParams(new LinearLayout.LayoutParams(itemW,height));   // 所以全部设置为开始的default宽度就可以了    text是依据于text.length()

				/******************************************** 将放入一个text, 到时候如何要求的会根据要求显示给我们 *********************************************/

				int w = ScreenUtils.dipToPx(activity, 14);
				int h = ScreenUtils.dipToPx(activity, 14);
				LayoutParams lp = new LayoutParams(w, h);   // 设置大小
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);       // 支持低版本
				lp.setMargins(0, ScreenUtils.dipToPx(activity, 5), ScreenUtils.dipToPx(activity, 5), 0);   // 设置margin

				TextView view = new TextView(activity);
				view.setSingleLine(true);  // 设置不折行
				view.setVisibility(View.GONE);
				view.setText("99+");
				view.setGravity(Gravity.CENTER);
				view.setTextColor(0x00ffffff);
				view.setBackgroundResource(R.drawable.bg_red);
				view.setTextSize(ScreenUtils.spToPx(activity, 10));
				view.setLayoutParams(lp);
				rel.addView(view);

				ImageView iconView = new ImageView(activity);
				iconView.setVisibility(View.GONE);
				iconView.setImageResource(R.drawable.bg_red);
				iconView.setLayoutParams(lp);
				rel.addView(iconView);

				/**************************************************** end ****************************************************/

				if(whichType == 0){
					TextView textView = new TextView(activity);
					LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);   // 由于接近屏幕尺寸了高度就不用wrap_content了
					ll.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
					if(menuMark == MARK_CENTER_MENU){
						// Centre titles use 18 and side items 14, both in the TextView's default
						// unit.
						textView.setTextSize(18);
					}else {
						textView.setTextSize(14);
					}
					textView.setTextColor(titleTextColor);
					if(!TextUtils.isEmpty(color)){
						// A colour that is not hex keeps the title colour.
						try {
							textView.setTextColor(Color.parseColor("#" + color));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
					textView.setGravity(Gravity.CENTER);

					textView.setText(whichStr);
					textView.setSingleLine(true);  // 设置不折行
					textView.setLayoutParams(ll);  // 只能水平居中
					rel.addView(textView);

					switch (menuMark)
					{
						case MARK_LEFT_MENU:
							titleLeftView.add(textView);
							break;
						case MARK_CENTER_MENU:
							titleCenterView.add(textView);
							break;
						case MARK_RIGHT_MENU:
							titleRightView.add(textView);
							break;
						case MARK_BOTTOM_LEFT_MENU:
							bottomLeftView.add(textView);
							break;
						case MARK_BOTTOM_RIGHT_MENU:
							bottomRightView.add(textView);
							break;
						default:
							break;
					}
				}else if(whichType == 1){
					ImageView imageView = new ImageView(activity);
					LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);   // 高度只能wrap否则都不显示
					ll.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

					// The param names a mipmap resource looked up by name in the app's package;
					// getIdentifier gives 0 when the name is not found.
					imageView.setImageResource(getResources().getIdentifier(whichStr, "mipmap", getAppInfo()));
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);   // 设置居中显示, 视图始终保持原始大小，并尽可能小于或等于视图的边界框
					imageView.setLayoutParams(ll);
					rel.addView(imageView);

					switch (menuMark)
					{
						case MARK_LEFT_MENU:
							titleLeftView.add(imageView);
							break;
						case MARK_CENTER_MENU:
							titleCenterView.add(imageView);
							break;
						case MARK_RIGHT_MENU:
							titleRightView.add(imageView);
							break;
						case MARK_BOTTOM_LEFT_MENU:
							bottomLeftView.add(imageView);
							break;
						case MARK_BOTTOM_RIGHT_MENU:
							bottomRightView.add(imageView);
							break;
						default:
							break;
					}
				}

				// A type other than 0 or 1 still gets a cell and this handler, but no content view
				// and no list entry.
				rel.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						KeyBoardUtils.hideSoftInput(activity);   // 点击时候隐藏底部输入框

						if(menuMark == MARK_LEFT_MENU){
							// 检测是否有leftType字段
							try
							{
								// has() is checked first so that a missing leftType falls through
								// to notifying the page rather than throwing.
								if(item.has("leftType") && item.getInt("leftType") == 0){  // 0 为关闭按钮
									activity.finish();
								}else{
									// index is the item's position in the JSON array, so the page
									// gets back the order it sent.
									onTapNavLeftBtn(index);
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}else if(menuMark == MARK_RIGHT_MENU){   // 2
							onTapNavRightBtn(index);
						}else if(menuMark == MARK_BOTTOM_LEFT_MENU){  // 3
							onBottomTapNavLeftBtn(index);
						}else if(menuMark == MARK_BOTTOM_RIGHT_MENU){  // 4
							// Centre items only hide the keyboard; they send nothing to the page.
							onBottomTapNavRightBtn(index);
						}
					}
				});

				container.addView(rel);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建底部栏
	 */
	protected void createBottomBar(LinearLayout container, JSONArray params, final int menuMark)
	{
		// Unlike createMenu, bottom cells wrap their width, have no badges and ignore any color
		// field; only the two bottom marks are recorded.
		int height = ScreenUtils.dipToPx(activity, 45);
		Log.i("---params->", "params:" + params.toString());
		for(int i=0; i < params.length(); i++){
			try
			{
				final int index = i;
				final JSONObject item = params.getJSONObject(i);

				int whichType = item.getInt("type");  // 获取是文字还是图片
				String whichStr = item.getString("param");  // 0 文字 1 图片

				RelativeLayout rel = new RelativeLayout(activity);   // 一整套item

				rel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,height));   // 宽度自适应, 高度固定


				if(whichType == 0){
					TextView textView = new TextView(activity);
					LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);   // 由于接近屏幕尺寸了高度就不用wrap_content了
					ll.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

					textView.setTextSize(14);
					textView.setTextColor(0xff000000);
					textView.setGravity(Gravity.CENTER);

					textView.setText(whichStr);
					textView.setSingleLine(true);  // 设置不折行
					textView.setLayoutParams(ll);  // 只能水平居中
					rel.addView(textView);

					switch (menuMark)
					{
						case MARK_BOTTOM_LEFT_MENU:
							bottomLeftView.add(textView);
							break;
						case MARK_BOTTOM_RIGHT_MENU:
							bottomRightView.add(textView);
							break;
						default:
							break;
					}
				}else if(whichType == 1){
					ImageView imageView = new ImageView(activity);
					LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);   // 由于接近屏幕尺寸了高度就不用wrap_content了
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// Images get at least 20dp of width and a 10dp right margin so adjacent icons
					// do not touch.
					imageView.setMinimumWidth(ScreenUtils.dipToPx(activity, 20));
					ll.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

					imageView.setImageResource(getResources().getIdentifier(whichStr, "mipmap", getAppInfo()));
					ll.setMargins(0,0,ScreenUtils.dipToPx(activity, 10),0);
					imageView.setLayoutParams(ll);
					rel.addView(imageView);

					switch (menuMark)
					{
						case MARK_BOTTOM_LEFT_MENU:
							bottomLeftView.add(imageView);
							break;
						case MARK_BOTTOM_RIGHT_MENU:
							bottomRightView.add(imageView);
							break;
						default:
							break;
					}
				}

				rel.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						KeyBoardUtils.hideSoftInput(activity); // 点击时底部工具栏的输入框失去焦点

						if(menuMark == MARK_BOTTOM_LEFT_MENU){
							onBottomTapNavLeftBtn(index);
						}else if(menuMark == MARK_BOTTOM_RIGHT_MENU){  // 4
							onBottomTapNavRightBtn(index);
						}
					}
				});

				container.addView(rel);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 刷新底部内容
	 */
	public void refreshBottomContent(JSONObject data){
		if(data != null){
			try
			{
				List<View> tempList = new ArrayList<>();

				// Only 0 and 1 pick a list; any other position leaves tempList empty and the call
				// changes nothing.
				int position = data.getInt("position");
				if(position == 0){  // 左侧
					tempList.addAll(bottomLeftView);
				}else if(position == 1){  // 右侧
					tempList.addAll(bottomRightView);
				}

				int index = data.getInt("index");
				// An index at or past the list size is ignored; e.g. 2 items accept only indexes 0
				// and 1.
				if(tempList.size() > index){
					View view = tempList.get(index);
					// optInt treats a missing isHide as 0, so the view is shown; param is then
					// required.
					int isHide = data.optInt("isHide");  // 判断是否隐藏
					if(isHide != 1){   // 如果view值得是TextView或者ImageView
						view.setVisibility(View.VISIBLE);
						String param = data.getString("param");
						if(view instanceof TextView){
							((TextView) view).setText(param);
						}else if(view instanceof ImageView){
							int mipmap = this.getResources().getIdentifier(param, "mipmap", getAppInfo());
							((ImageView) view).setImageResource(mipmap);
						}
					}else{
						view.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param data 用于刷新标题
	 */
	public void refreshTitleContent(JSONObject data){
		if(data != null) {
			try
			{
				List<View> tempList = new ArrayList<>();

				int position = data.getInt("position");
				// Positions use the MARK constants: 0 left, 1 centre, 2 right.
				if(position == MARK_LEFT_MENU){  // 左侧
					tempList.addAll(titleLeftView);
				}else if(position == MARK_CENTER_MENU){
					tempList.addAll(titleCenterView);
				}else if(position == MARK_RIGHT_MENU){  // 右侧
					tempList.addAll(titleRightView);
				}

				int index = data.getInt("index");
				if(tempList.size() > index){
					View view = tempList.get(index);
					// Here isHide is required; values other than 0 or 1 leave the view unchanged.
					int isHide = data.getInt("isHide");  // 判断是否隐藏
					if(isHide == 0){   // 如果view值得是TextView或者ImageView
						view.setVisibility(View.VISIBLE);
						String param = data.getString("param");
						if(view instanceof TextView){
							((TextView) view).setText(param);
						}else if(view instanceof ImageView){
							int mipmap = this.getResources().getIdentifier(param, "mipmap", getAppInfo());
							((ImageView) view).setImageResource(mipmap);
						}
					}else if(isHide == 1){
						view.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通知js 点击了左边按钮
	 * @param mPos 点击的是哪个（第一个左按钮还是第二个左按钮等等）
	 */
	public void onTapNavLeftBtn(int mPos) {   // 点击的是哪个（第一个左按钮还是第二个左按钮等等）
		try {
			// For mPos 1 this sends {"method":"tapNavLeftBtn","data":{"index":1}}; if webView is
			// null the exception is caught and only printed.
			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("index", mPos);
			param.put("method", "tapNavLeftBtn");
			param.put("data", data);
			webView.send(param.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知js 点击了右边按钮
	 * @param mPos 参照 onTapNavLeftBtn 方法
	 */
	public void onTapNavRightBtn(int mPos) {
		try {
			// Same message shape as onTapNavLeftBtn, with method tapNavRightBtn.
			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("index", mPos);
			param.put("method", "tapNavRightBtn");
			param.put("data", data);
			webView.send(param.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知js 点击了底部左边按钮
	 * @param mPos 点击的是哪个（第一个左按钮还是第二个左按钮等等）
	 */
	public void onBottomTapNavLeftBtn(int mPos) {   // 点击的是哪个（第一个左按钮还是第二个左按钮等等）
		try {
			// Bottom taps use the same shape, with method tapBottomLeftBtn or tapBottomRightBtn.
			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("index", mPos);
			param.put("method", "tapBottomLeftBtn");
			param.put("data", data);
			webView.send(param.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知js 点击了底部右边按钮
	 * @param mPos 参照 onTapNavLeftBtn 方法
	 */
	public void onBottomTapNavRightBtn(int mPos) {
		try {
			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("index", mPos);
			param.put("method", "tapBottomRightBtn");
			param.put("data", data);
			webView.send(param.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 获取包名
	 */
	private String getAppInfo()
	{
		try
		{
			// Supplies the package for getIdentifier lookups; if activity is not yet set, the
			// exception is caught and null is returned.
			return activity.getPackageName();
		} catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * 空实现
	 */
	public void setInputContent(String inputContent)
	{
	}

	/**
	 * 获取底部输入框内容
	 */
	public String getBottomInputContent()
	{
		// getText().toString() gives the current field contents; with no field, "" is returned.
		if(bottomInputView != null){
			return bottomInputView.getText().toString();
		}
		return "";

	}

	/**
	 * 手动让底部输入框失焦并隐藏软键盘
	 */
	public void onBottomInputViewLostFocus()
	{
		if(bottomInputView != null){
			KeyBoardUtils.hideSoftInput(activity, bottomInputView);
		}
	}

	public void setBottomInputContent(String content)
	{
		if(bottomInputView != null){
			bottomInputView.setText(content);
		}
	}
}
