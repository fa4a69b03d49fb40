package com.norlerel.view.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The tap listener of a ZoomableDraweeView: a double tap zooms in on the tapped point or back
 * out, a single tap clicks the view.
 */
public class ZoomTapListener extends GestureDetector.SimpleOnGestureListener {

    private final ZoomableDraweeView view;

    public ZoomTapListener(ZoomableDraweeView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        view.toggleZoom(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return view.performClick();
    }
}
