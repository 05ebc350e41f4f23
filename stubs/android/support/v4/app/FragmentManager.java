// Stand-in for the support library's FragmentManager: keeps the fragments added to an activity
// (or, as a child manager, to a fragment), moves them with its host's lifecycle state and
// applies transactions as they are committed.
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final FragmentActivity mHost;
    final Fragment mParent;
    final List<Fragment> mAdded = new ArrayList<>();
    int mState = Fragment.INITIALIZING;

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment f : mAdded) {
            if (tag != null && tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    FragmentActivity getHost() {
        return mParent != null ? mParent.mActivity : mHost;
    }

    /** The container with this id: in the activity's content, or in the parent fragment's view. */
    ViewGroup findContainer(int id) {
        if (mParent != null) {
            return mParent.mView == null ? null : (ViewGroup) mParent.mView.findViewById(id);
        }
        return (ViewGroup) mHost.findViewById(id);
    }

    void dispatch(int state) {
        mState = state;
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.moveToState(state);
        }
    }

    void add(Fragment f, int containerId, String tag) {
        // A fragment already added is skipped here, where the support library throws
        // IllegalStateException.
        if (mAdded.contains(f)) {
            return;
        }
        f.mFragmentManager = this;
        f.mContainerId = containerId;
        f.mTag = tag;
        mAdded.add(f);
        f.moveToState(mState);
    }

    void setHidden(Fragment f, boolean hidden) {
        if (f.mHidden == hidden) {
            return;
        }
        f.mHidden = hidden;
        if (f.mView != null) {
            f.mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        f.onHiddenChanged(hidden);
    }
}
