// Stand-in for Tencent's live SDK (iLiveSDK): the view group the room's video is rendered in.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one AVVideoView per room member, in the order they appear (the user's own first). The
 * sub-views are laid out anew whenever one is added or removed and whenever this view changes size:
 * index 0 fills the view, the others are quarter-size views stacked down the left edge; then the
 * sub-view-created listener is told.
 */
public class AVRootView extends FrameLayout {

    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }

    private final List<AVVideoView> videoViews = new ArrayList<>();
    private onSubViewCreatedListener subCreatedListener;

    public AVRootView(Context context) {
        super(context);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the video turns with the device; there is no device turning here, so not kept. */
    public void setAutoOrientation(boolean autoOrientation) {
    }

    public void setSubCreatedListener(onSubViewCreatedListener listener) {
        subCreatedListener = listener;
    }

    /** The video view at index, null if there is none. */
    public AVVideoView getViewByIndex(int index) {
        return index >= 0 && index < videoViews.size() ? videoViews.get(index) : null;
    }

    /** Swaps whose video the two views show; the views keep their places. */
    public boolean swapVideoView(int index1, int index2) {
        AVVideoView v1 = getViewByIndex(index1);
        AVVideoView v2 = getViewByIndex(index2);
        if (v1 == null || v2 == null) {
            return false;
        }
        String identifier = v1.getIdentifier();
        v1.setIdentifier(v2.getIdentifier());
        v2.setIdentifier(identifier);
        return true;
    }

    /** Adds a video view for a member entering the room. */
    public void addVideoView(String identifier) {
        AVVideoView view = new AVVideoView(getContext(), identifier);
        videoViews.add(view);
        addView(view);
        layoutVideoViews();
    }

    /** Removes the video view of a member leaving the room. */
    public void removeVideoView(String identifier) {
        for (AVVideoView view : new ArrayList<>(videoViews)) {
            if (identifier.equals(view.getIdentifier())) {
                videoViews.remove(view);
                removeView(view);
            }
        }
        layoutVideoViews();
    }

    /** Removes every video view, when the user leaves the room. */
    public void clearVideoViews() {
        videoViews.clear();
        removeAllViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutVideoViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (AVVideoView view : videoViews) {
            view.autoLayout();
        }
    }

    private void layoutVideoViews() {
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i < videoViews.size(); i++) {
            AVVideoView view = videoViews.get(i);
            if (i == 0) {
                view.setPos(0, 0, w, h);
            } else {
                view.setPos(0, (i - 1) * h / 4, w / 4, h / 4);
            }
            view.autoLayout();
        }
        if (subCreatedListener != null && !videoViews.isEmpty()) {
            subCreatedListener.onSubViewCreated();
        }
    }
}
