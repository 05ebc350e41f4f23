// Stand-in for the support library's ViewPager: a ViewGroup (pages stacked in a FrameLayout)
// that instantiates the current page and its neighbours once each, shows only the current page,
// changes page on setCurrentItem or a horizontal fling, and tells its page change listener the
// newly selected page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private PagerAdapter mAdapter;
    private final SparseArray<Object> mItems = new SparseArray<>();
    private int mCurItem;
    private OnPageChangeListener mOnPageChangeListener;
    private final GestureDetector mFlingDetector;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFlingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // Any mostly horizontal fling turns a page; ViewPager also requires a minimum
                // fling speed and distance, and reports onPageScrolled and
                // onPageScrollStateChanged, which this stub never calls.
                setCurrentItem(mCurItem + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        mItems.clear();
        mCurItem = 0;
        populate();
    }

    public void setCurrentItem(int item) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        if (changed && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Pages are never destroyed and off-screen ones are set GONE; ViewPager lays pages side by
     * side and calls destroyItem beyond its offscreen limit.
     */
    private void populate() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count == 0) {
            return;
        }
        int last = Math.min(count - 1, mCurItem + 1);
        for (int i = Math.max(0, mCurItem - 1); i <= last; i++) {
            if (mItems.get(i) == null) {
                mItems.put(i, mAdapter.instantiateItem(this, i));
            }
        }
        Object current = mItems.get(mCurItem);
        mAdapter.setPrimaryItem(this, mCurItem, current);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(mAdapter.isViewFromObject(child, current) ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mFlingDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mFlingDetector.onTouchEvent(ev);
        return true;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
