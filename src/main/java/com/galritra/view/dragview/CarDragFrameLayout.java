/*
 * Lets the user drag a child of this frame layout only to the right with a ViewDragHelper, then
 * settles it either back at its starting x or out at the layout's right edge.
 * onInterceptTouchEvent watches mostly horizontal moves, picks a child to the left of the touch
 * and starts the helper on it, and onTouchEvent feeds every event to the helper. The callbacks
 * share ox, the dragged child's starting x, which is recorded on the first clamp of a drag and
 * cleared to 0 on release.
 */
package com.galritra.view.dragview;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CarDragFrameLayout extends FrameLayout {
    /**
     * Starting x of the dragged child; 0 means it has not been recorded yet.
     */
    float ox;
    private float touchX;
    private float touchY;
    private ViewDragHelper mDragger = ViewDragHelper.create(this,1f,new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (ox == 0) {
                ox = child.getX();
            }
            // With ox 100, a left of 60 clamps to 100, so the child never moves left of where it
            // started.
            if (left > ox) {
                return left;
            }
            return (int)ox;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return super.clampViewPositionVertical(child, top, dy);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float rx = getRight();
            int pos = (int)ox;
            // With ox 100 and right 1080 the cutoff is 1180: a left of 600 gives 1200 and slides
            // out to 1080, while a left of 500 slides back to 100.
            if(ox+rx<=releasedChild.getLeft()*2){
                pos = (int)rx;
            }
            mDragger.settleCapturedViewAt(pos,0);
            invalidate();
            ox = 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child.getX()<ox?(int)ox : child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return 0;
        }
    });
    public CarDragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = true;
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            touchX = ev.getX();
            touchY =ev.getY();
            intercept = mDragger.shouldInterceptTouchEvent(ev);
        }else if(ev.getAction() == MotionEvent.ACTION_MOVE){
            float deltax = ev.getX() - touchX;
            float deltay = ev.getY() - touchY;
            // Moves with more vertical than horizontal travel are not intercepted, which leaves
            // them to the children.
            if(Math.abs(deltay) < Math.abs(deltax)){
                if(mDragger.getViewDragState() == ViewDragHelper.STATE_IDLE){
                    // The move is rewritten as a DOWN so the helper starts a new gesture at this
                    // point. intercept stays true, so the event is intercepted.
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    touchX = ev.getX();
                    touchY =ev.getY();
                    View child = null;
                    try {
                        // Child 2 is tried before child 1; with fewer children, getChildAt returns
                        // null and the caught exception leaves child null.
                        if (getChildAt(2).getX() < touchX){
                            child = getChildAt(2);
                        }else if (getChildAt(1).getX() < touchX){
                            child = getChildAt(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (child != null)
                    mDragger.smoothSlideViewTo(child, (int) touchX, 0);
                    mDragger.shouldInterceptTouchEvent(ev);
                }else{
                    intercept = mDragger.shouldInterceptTouchEvent(ev);
                }
            }else{
                intercept = false;
            }
        }else{
            // Any other action stops a running settle before the helper sees the event.
            mDragger.abort();
            intercept = mDragger.shouldInterceptTouchEvent(ev);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragger.processTouchEvent(event);
        return true;
    }
}
