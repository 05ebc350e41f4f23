/*
 * Splits each gesture between the web view and a pull. onInterceptTouchEvent records downY and
 * claims the gesture once pullTypeFor sees a valid pull. onTouchEvent then moves the web view and,
 * on release past holdHeight, sends the refresh message and holds the offset. downY, pullType and
 * refreshing are shared by both touch methods, and refreshFinish clears refreshing so a new pull
 * can start.
 */
package com.ixdalio.clinic.jsmodel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdalio.clinic.jsmodel.BridgeWebView;
import com.ixdalio.clinic.utils.DisplayUtils;

/**
 * Pull-to-refresh container around the page's BridgeWebView (its only child in the layout). A
 * pull down at the top of the page, or up at its bottom, where the web view's pull flags allow it,
 * sends the page {"method":"refresh","data":{"refreshType":1}} (0 for a pull up, as in
 * DefaultHandler.refresh) and holds the page until refreshFinish.
 */
public class PullToRefreshLayout extends FrameLayout {
    private BridgeWebView webView;
    private TextView hintView;
    private boolean dragEnabled = true;
    /**
     * Set when the refresh message is sent and cleared only by refreshFinish; while it is true no
     * pull starts and release does not snap back.
     */
    private boolean refreshing;
    private float downY;
    private int pullType = -1;   // 1 下拉, 0 上拉, -1 none

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The web view must be child 0 of the layout; it is read before the hint is inserted at
        // that index.
        webView = (BridgeWebView) getChildAt(0);
        hintView = new TextView(getContext());
        hintView.setGravity(Gravity.CENTER);
        // At index 0 the hint is drawn beneath the web view and shows only as the web view slides
        // away.
        addView(hintView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, holdHeight()));
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * @param result 0 success, 1 failure
     */
    public void refreshFinish(int result) {
        refreshing = false;
        hintView.setText(result == 0 ? "刷新成功" : "刷新失败");
        // The delay leaves the result text visible briefly before the page slides back.
        postDelayed(() -> webView.setTranslationY(0), 500);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullType = -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullType < 0) {
            pullType = pullTypeFor(ev.getY() - downY);
        }
        // Returning true takes the rest of the gesture from the web view, so page scrolling stops
        // once a pull is recognised.
        return pullType >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullType = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullType < 0) {
                    pullType = pullTypeFor(dy);
                }
                if (pullType >= 0) {
                    // The page moves half the finger distance and never past its start; for
                    // example, 240px down gives 120px, and dragging back above downY gives 0.
                    float shift = (pullType == 1 ? Math.max(dy, 0) : Math.min(dy, 0)) / 2;
                    webView.setTranslationY(shift);
                    ((LayoutParams) hintView.getLayoutParams()).gravity = pullType == 1 ? Gravity.TOP : Gravity.BOTTOM;
                    hintView.requestLayout();
                    // At density 3 the threshold is 150px of shift, which needs 300px of finger
                    // travel.
                    hintView.setText(Math.abs(shift) >= holdHeight() ? "松开刷新" : (pullType == 1 ? "下拉刷新" : "上拉加载"));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This checks the real offset, not dy; a gesture that never became a pull leaves a
                // held refresh offset alone.
                if (pullType >= 0 && Math.abs(webView.getTranslationY()) >= holdHeight()) {
                    refreshing = true;
                    webView.setTranslationY(pullType == 1 ? holdHeight() : -holdHeight());
                    hintView.setText("正在刷新...");
                    webView.send("{\"method\":\"refresh\",\"data\":{\"refreshType\":" + pullType + "}}");
                } else if (!refreshing) {
                    webView.setTranslationY(0);
                }
                pullType = -1;
                break;
        }
        // Always consuming keeps the move and up events coming after the DOWN.
        return true;
    }

    private int pullTypeFor(float dy) {
        // The touch slop filters out taps and small jitter before any direction is chosen.
        if (!dragEnabled || refreshing || Math.abs(dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            return -1;
        }
        // A pull down needs the page at its top; a pull up needs a page that cannot scroll further
        // down.
        if (dy > 0 && webView.isCanPullDown() && webView.getScrollY() == 0) {
            return 1;
        }
        if (dy < 0 && webView.isCanPullUp() && !webView.canScrollVertically(1)) {
            return 0;
        }
        return -1;
    }

    private int holdHeight() {
        return DisplayUtils.dp2px(getContext(), 50);
    }
}
