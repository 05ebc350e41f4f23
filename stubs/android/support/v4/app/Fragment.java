// Stand-in for the support library's Fragment: a plain class (not a View) with arguments, host
// activity, view and hidden state, the lifecycle calls its FragmentManager steps it through, and
// activity/permission requests whose results come back to it. Children live in
// getChildFragmentManager() and follow this fragment's state.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mActivity;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Bundle mArguments;
    View mView;
    ViewGroup mContainer;
    int mContainerId;
    String mTag;
    boolean mHidden;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Unlike the support library, which throws IllegalStateException when the fragment is not
     * attached, this stub has no check and fails with a NullPointerException once mActivity is
     * null.
     */
    public final Resources getResources() {
        return mActivity.getResources();
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public View getView() {
        return mView;
    }

    public final Fragment getParentFragment() {
        return mFragmentManager == null ? null : mFragmentManager.mParent;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(null, this);
            mChildFragmentManager.mState = mState;
        }
        return mChildFragmentManager;
    }

    /**
     * The same applies here and in requestPermissions: the library throws IllegalStateException
     * when the fragment is detached, while this stub dereferences a null mActivity.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityFromFragment(this, intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        mActivity.requestPermissionsFromFragment(this, permissions, requestCode);
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onLowMemory() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    /** Steps this fragment up or down to the given state; children follow each step. */
    void moveToState(int target) {
        while (mState < target) {
            switch (mState) {
                case INITIALIZING:
                    mActivity = mFragmentManager.getHost();
                    onAttach(mActivity);
                    // Every lifecycle callback in this stub receives null as savedInstanceState,
                    // whereas the library passes the saved state when a fragment is restored.
                    onCreate(null);
                    break;
                case CREATED:
                    mContainer = mContainerId != 0 ? mFragmentManager.findContainer(mContainerId) : null;
                    mView = onCreateView(mActivity.getLayoutInflater(), mContainer, null);
                    if (mView != null) {
                        if (mContainer != null) {
                            mContainer.addView(mView);
                        }
                        if (mHidden) {
                            mView.setVisibility(View.GONE);
                        }
                        onViewCreated(mView, null);
                    }
                    onActivityCreated(null);
                    break;
                case ACTIVITY_CREATED:
                    onStart();
                    break;
                default:
                    onResume();
                    break;
            }
            mState++;
            if (mChildFragmentManager != null) {
                mChildFragmentManager.dispatch(mState);
            }
        }
        while (mState > target) {
            if (mChildFragmentManager != null) {
                mChildFragmentManager.dispatch(mState - 1);
            }
            switch (mState) {
                case RESUMED:
                    onPause();
                    break;
                case STARTED:
                    onStop();
                    break;
                case ACTIVITY_CREATED:
                    onDestroyView();
                    if (mContainer != null && mView != null) {
                        mContainer.removeView(mView);
                    }
                    mView = null;
                    mContainer = null;
                    break;
                default:
                    onDestroy();
                    onDetach();
                    mActivity = null;
                    break;
            }
            mState--;
        }
    }
}
