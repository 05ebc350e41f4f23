// Stand-in for Tencent's live SDK (iLiveSDK): one member's video inside an AVRootView.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the video of the member named by its identifier (drawn as the id on a dark frame) at its
 * position and size in the root view. A draggable view follows the finger.
 */
public class AVVideoView extends View {
    private String identifier;
    private boolean dragable;
    private int posLeft, posTop, posWidth, posHeight;
    private float lastX, lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    AVVideoView(Context context, String identifier) {
        super(context);
        this.identifier = identifier;
        setBackgroundColor(Color.DKGRAY);
        paint.setColor(Color.WHITE);
        paint.setTextSize(32);
    }

    public String getIdentifier() {
        return identifier;
    }

    void setIdentifier(String identifier) {
        this.identifier = identifier;
        invalidate();
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    /** Sets the left edge; autoLayout applies it. */
    public void setPosLeft(int left) {
        posLeft = left;
    }

    void setPos(int left, int top, int width, int height) {
        posLeft = left;
        posTop = top;
        posWidth = width;
        posHeight = height;
    }

    /** Places the view at its position and size. */
    public void autoLayout() {
        layout(posLeft, posTop, posLeft + posWidth, posTop + posHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(String.valueOf(identifier), 16, 48, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragable) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            posLeft += (int) (event.getRawX() - lastX);
            posTop += (int) (event.getRawY() - lastY);
            autoLayout();
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }
}
