package com.galritra.view.photoView.browsephotoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * A full-screen photo, fitted into the view. Once enabled it zooms by pinch or double tap (up to
 * MAX_SCALE) and pans while zoomed; a single tap is a click. animaFrom grows it out of the
 * rectangle where it was shown before (an Info), animaTo shrinks it back into one and then runs
 * the given action. As the image may still be loading when animaFrom is called, the grow waits
 * for the image and the view's layout, at most setMaxAnimFromWaiteTime milliseconds.
 */
public class NewPhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private static final long ANIM_DURATION = 300;
    private static final long WAIT_STEP = 16;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private Interpolator interpolator = new DecelerateInterpolator();
    private int maxAnimFromWaitTime = 0;
    private boolean enabled;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public NewPhotoView(Context context) {
        this(context, null);
    }

    public NewPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setMaxAnimFromWaiteTime(int millis) {
        this.maxAnimFromWaitTime = millis;
    }

    /** Turns on zoom and pan by touch. */
    public void enable() {
        enabled = true;
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return performClick();
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (getScale() > 1f) {
                        suppMatrix.reset();
                        applyMatrix();
                    } else {
                        zoomBy(2f, e.getX(), e.getY());
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (getScale() <= 1f) {
                        return false;
                    }
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }
            });
        }
    }

    /** The zoom over the fitted size; 1 when not zoomed. */
    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // While zoomed the photo keeps the drag; otherwise a pager around it may take it.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (suppMatrix == null) {
            return; // called by ImageView's constructor for android:src, before this one has run
        }
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            updateBaseMatrix();
        }
        return changed;
    }

    /** Fits the drawable in the view, centred. */
    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps a zoomed photo over the view (no gaps at an edge it overhangs) and shows it. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF shown = getDisplayRect(drawMatrix);
        if (shown != null) {
            float dx = 0, dy = 0;
            int vw = getWidth(), vh = getHeight();
            if (shown.width() <= vw) {
                dx = (vw - shown.width()) / 2 - shown.left;
            } else if (shown.left > 0) {
                dx = -shown.left;
            } else if (shown.right < vw) {
                dx = vw - shown.right;
            }
            if (shown.height() <= vh) {
                dy = (vh - shown.height()) / 2 - shown.top;
            } else if (shown.top > 0) {
                dy = -shown.top;
            } else if (shown.bottom < vh) {
                dy = vh - shown.bottom;
            }
            if (getScale() > 1f) {
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            } else {
                suppMatrix.reset();
                drawMatrix.set(baseMatrix);
            }
        }
        setImageMatrix(drawMatrix);
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return new RectF(rect);
    }

    /** Grows the photo out of info's rectangle into its fitted place. */
    public void animaFrom(final Info info) {
        final long deadline = System.currentTimeMillis() + maxAnimFromWaitTime;
        // Hidden until the grow starts, so it doesn't flash at full size first.
        setAlpha(0f);
        post(new Runnable() {
            @Override
            public void run() {
                boolean ready = getWidth() > 0 && getDrawable() != null;
                if (!ready && System.currentTimeMillis() < deadline) {
                    postDelayed(this, WAIT_STEP);
                    return;
                }
                if (getWidth() > 0 && !info.isEmpty()) {
                    setAlpha(1f);
                    placeOver(info);
                    animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
                            .setInterpolator(interpolator).setDuration(ANIM_DURATION).start();
                } else {
                    animate().alpha(1f).setDuration(ANIM_DURATION).start();
                }
            }
        });
    }

    /** Shrinks the photo into info's rectangle, then runs completion (if any). */
    public void animaTo(Info info, final Runnable completion) {
        suppMatrix.reset();
        applyMatrix();
        if (getWidth() <= 0) {
            if (completion != null) {
                completion.run();
            }
            return;
        }
        ViewPropertyAnimator animator = animate();
        if (info.isEmpty()) {
            animator.alpha(0f);
        } else {
            float[] target = transformOver(info);
            animator.scaleX(target[0]).scaleY(target[0]).translationX(target[1]).translationY(target[2])
                    .setInterpolator(interpolator);
        }
        animator.setDuration(ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }
            }
        }).start();
    }

    private void placeOver(Info info) {
        float[] t = transformOver(info);
        setScaleX(t[0]);
        setScaleY(t[0]);
        setTranslationX(t[1]);
        setTranslationY(t[2]);
    }

    /**
     * The scale and translation (about the photo's centre) that put the shown photo over info's
     * rectangle: {scale, translationX, translationY}.
     */
    private float[] transformOver(Info info) {
        RectF shown = getDisplayRect(drawMatrix);
        if (shown == null) {
            shown = new RectF(0, 0, getWidth(), getHeight());
        }
        setPivotX(shown.centerX());
        setPivotY(shown.centerY());
        int[] location = new int[2];
        getLocationOnScreen(location);
        float infoCenterX = info.left + info.width / 2f - location[0];
        float infoCenterY = info.top + info.height / 2f - location[1];
        float scale = 1f;
        if (shown.width() > 0 && shown.height() > 0 && info.width > 0 && info.height > 0) {
            scale = Math.max(info.width / shown.width(), info.height / shown.height());
        }
        return new float[] { scale, infoCenterX - shown.centerX(), infoCenterY - shown.centerY() };
    }
}
