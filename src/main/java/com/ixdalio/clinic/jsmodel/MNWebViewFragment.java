/*
 * Parses the "data" argument in onCreate, so isHideNavBar, dataJob and defaultUrl are ready before
 * onCreateView uses them. onCreateView finds the views, builds the menus, wires each bridge
 * handler to this fragment and the web view, then loads the page. After that the fragment only
 * forwards its lifecycle, activity results and permission results to each handler in the order
 * they were registered.
 */
package com.ixdalio.clinic.jsmodel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdalio.clinic.Constant;
import com.ixdalio.clinic.R;
import com.ixdalio.clinic.jsmodel.plugins.IMChatHandler;
import com.ixdalio.clinic.jsmodel.plugins.JPushHandler;
import com.ixdalio.clinic.jsmodel.plugins.LoginHandler;
import com.ixdalio.clinic.jsmodel.plugins.MediaHandler;
import com.ixdalio.clinic.jsmodel.plugins.PayHandler;
import com.ixdalio.clinic.jsmodel.widgets.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One web page: nav bar and bottom bar from dataJob, the BridgeWebView in a pull-to-refresh
 * container, and the bridge handlers (DefaultHandler as the default, the plugins under their class
 * names). Its url, nav bar and isHideNavBar come from the arguments' "data" JSON when given, else
 * from the fields set by its creator; params and fromHandlerId come from the activity's intent.
 */
public class MNWebViewFragment extends MNBaseFragment {
	public String defaultUrl;
	public int isHideNavBar;   // 1 隐藏标题栏
	public JSONObject dataJob;
	public RelativeLayout titleContainer;
	public LinearLayout leftContainer;
	public LinearLayout middleContainer;
	public LinearLayout rightContainer;
	public PullToRefreshLayout swipeContainer;
	private LinearLayout bottomBar;
	private LinearLayout bottomLeftContainer;
	private LinearLayout bottomRightContainer;
	/**
	 * These are the handler instances registered on the web view, kept so the callbacks below
	 * reach each one.
	 */
	private List<BridgeHandler> handlers = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromHandlerId = activity.getIntent().getStringExtra("fromHandlerId");
		Bundle bundle = getArguments();
		// If "url" is missing, getString throws after dataJob is already set, so the menus are
		// still built while isHideNavBar keeps its earlier value.
		if (bundle != null && !TextUtils.isEmpty(bundle.getString("data"))) {
			try {
				dataJob = new JSONObject(bundle.getString("data"));
				defaultUrl = dataJob.getString("url");
				isHideNavBar = dataJob.optInt("isHideNavBar");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mn_fragment_web_view, container, false);
		titleContainer = view.findViewById(R.id.mn_title_container);
		leftContainer = view.findViewById(R.id.mn_title_left_container);
		middleContainer = view.findViewById(R.id.mn_title_middle_container);
		rightContainer = view.findViewById(R.id.mn_title_right_container);
		swipeContainer = view.findViewById(R.id.mn_swipe_container);
		webView = view.findViewById(R.id.mn_web_view);
		bottomBar = view.findViewById(R.id.mn_bottom_bar);
		bottomLeftContainer = view.findViewById(R.id.mn_bottom_left_container);
		bottomRightContainer = view.findViewById(R.id.mn_bottom_right_container);
		bottomInputView = view.findViewById(R.id.mn_bottom_input);

		// Only 1 hides the bar; any other value, including 0 when the key is absent, shows it.
		titleContainer.setVisibility(isHideNavBar == 1 ? View.GONE : View.VISIBLE);
		// This must run after the containers above are found, because it fills them.
		startCreateMenu();

		// all[0] is registered under "", the name dispatch falls back to when the page gives none.
		// The others are reached by their simple class name, for example "PayHandler".
		BridgeHandler[] all = {new DefaultHandler(), new IMChatHandler(), new JPushHandler(),
				new LoginHandler(), new MediaHandler(), new PayHandler()};
		for (BridgeHandler handler : all) {
			// webView and fragment are set before onCreate so each handler can use them as soon as
			// it starts.
			handler.webView = webView;
			handler.fragment = this;
			handler.onCreate();
			webView.register(handler == all[0] ? "" : handler.getClass().getSimpleName(), handler);
			handlers.add(handler);
		}

		String params = activity.getIntent().getStringExtra("params");
		// A null extra becomes "", so the page's getParams never gets null.
		webView.params = params == null ? "" : params;
		// 相对路径拼在 HTML_BASIC 之后, 带 scheme 的地址原样加载
		webView.loadUrl(Uri.parse(defaultUrl).getScheme() != null ? defaultUrl : Constant.HTML_BASIC + defaultUrl);
		return view;
	}

	/**
	 * 根据 dataJob 创建标题栏 (leftParam/centerParam/rightParam) 和底部栏 (bottomLeftParam/bottomRightParam)
	 */
	public void startCreateMenu() {
		// With no data nothing is built, and the bottom bar's visibility is left as the layout has
		// it.
		if (dataJob == null) {
			return;
		}
		try {
			if (dataJob.has("leftParam")) {
				createMenu(leftContainer, dataJob.getJSONArray("leftParam"), MARK_LEFT_MENU);
			}
			if (dataJob.has("centerParam")) {
				createMenu(middleContainer, dataJob.getJSONArray("centerParam"), MARK_CENTER_MENU);
			}
			if (dataJob.has("rightParam")) {
				createMenu(rightContainer, dataJob.getJSONArray("rightParam"), MARK_RIGHT_MENU);
			}
			// The bottom containers are emptied first, so calling this again replaces the bottom
			// items rather than appending to them.
			bottomLeftContainer.removeAllViews();
			bottomRightContainer.removeAllViews();
			// Either key is enough to show the bar; for example, only bottomRightParam leaves the
			// left side empty but visible.
			boolean hasBottomBar = dataJob.has("bottomLeftParam") || dataJob.has("bottomRightParam");
			bottomBar.setVisibility(hasBottomBar ? View.VISIBLE : View.GONE);
			if (dataJob.has("bottomLeftParam")) {
				createBottomBar(bottomLeftContainer, dataJob.getJSONArray("bottomLeftParam"), MARK_BOTTOM_LEFT_MENU);
			}
			if (dataJob.has("bottomRightParam")) {
				createBottomBar(bottomRightContainer, dataJob.getJSONArray("bottomRightParam"), MARK_BOTTOM_RIGHT_MENU);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void enableDrag() {
		// When dragging is disabled, pullTypeFor returns -1, so no pull starts and the page
		// scrolls normally.
		swipeContainer.setDragEnabled(true);
	}

	public void disableDrag() {
		swipeContainer.setDragEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		for (BridgeHandler handler : handlers) {
			handler.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		for (BridgeHandler handler : handlers) {
			handler.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (BridgeHandler handler : handlers) {
			handler.onDestroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (BridgeHandler handler : handlers) {
			// Every handler receives every result, so each one has to filter by its own request
			// code.
			handler.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (BridgeHandler handler : handlers) {
			handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
