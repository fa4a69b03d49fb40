/*
 * A Fresco drawee view that draws its image through a Matrix. The matrix is either identity or a
 * 2x scale about a tapped point, and scale records which one. The GestureDetector built in the
 * constructor forwards single taps, double taps and long presses to the listener set by
 * setTapListener. It turns drags into pans only while zoomed, and each pan is clamped so the image
 * keeps covering the view. toggleZoom switches the matrix, and onDraw applies it around the normal
 * drawing.
 */
package com.norlerel.view.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyInflater;
import com.facebook.drawee.view.DraweeView;

/**
 * A Fresco image view that can be zoomed in and out (see ZoomTapListener) and panned while zoomed.
 * Taps go to the tap listener.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    private static final float ZOOMED_SCALE = 2f;

    private final Matrix transform = new Matrix();
    private float scale = 1f;
    /**
     * When this is false and the view is zoomed, every touch event asks the parent not to
     * intercept, so a pan isn't taken over by the parent.
     */
    private boolean allowTouchInterceptionWhileZoomed = true;
    private GestureDetector.SimpleOnGestureListener tapListener;
    private final GestureDetector gestureDetector;

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hierarchy is built from the XML attributes. The one-argument constructor passes null
        // attrs.
        setHierarchy(GenericDraweeHierarchyInflater.inflateHierarchy(context, attrs));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming every down event makes the detector's onTouchEvent return true for it.
                // The view then keeps receiving the gesture's later events even if
                // super.onTouchEvent would not claim them.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tapListener != null && tapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return tapListener != null && tapListener.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (tapListener != null) tapListener.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Unzoomed drags are left unhandled, so onTouchEvent falls through to
                // super.onTouchEvent.
                if (!isZoomed()) {
                    return false;
                }
                // distanceX is the previous x minus the current x, so negating it moves the image
                // with the finger.
                transform.postTranslate(-distanceX, -distanceY);
                limitTranslation();
                invalidate();
                return true;
            }
        });
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setIsLongpressEnabled(boolean enabled) {
        gestureDetector.setIsLongpressEnabled(enabled);
    }

    public void setAllowTouchInterceptionWhileZoomed(boolean allow) {
        allowTouchInterceptionWhileZoomed = allow;
    }

    public boolean isZoomed() {
        return scale > 1f;
    }

    /**
     * Zooms in on (x, y), or back out to the whole image when already zoomed.
     */
    public void toggleZoom(float x, float y) {
        if (isZoomed()) {
            transform.reset();
            scale = 1f;
        } else {
            // setScale replaces the whole matrix, so zooming in always starts from identity. At x
            // = 100 that point stays fixed and the x translation becomes 100 - 2*100 = -100.
            transform.setScale(ZOOMED_SCALE, ZOOMED_SCALE, x, y);
            scale = ZOOMED_SCALE;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requested on every event while zoomed, so the request holds for the whole gesture.
        if (isZoomed() && !allowTouchInterceptionWhileZoomed && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The detector goes first. Anything it doesn't handle falls to DraweeView's own handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and then restoring to this count keeps the zoom transform from affecting anything
        // drawn on the canvas after this view.
        int saveCount = canvas.save();
        canvas.concat(transform);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void limitTranslation() {
        float[] values = new float[9];
        transform.getValues(values);
        // The translation is clamped to [size*(1-scale), 0] so the scaled image always covers the
        // view. With width 400 at scale 2 the range is [-400, 0]. A translation of 30 gets dx =
        // -30, and one of -450 gets dx = 50.
        float minX = getWidth() * (1 - scale);
        float minY = getHeight() * (1 - scale);
        float dx = Math.min(0, Math.max(minX, values[Matrix.MTRANS_X])) - values[Matrix.MTRANS_X];
        float dy = Math.min(0, Math.max(minY, values[Matrix.MTRANS_Y])) - values[Matrix.MTRANS_Y];
        transform.postTranslate(dx, dy);
    }
}
