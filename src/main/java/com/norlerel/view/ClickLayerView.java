/*
 * A GestureDetector fed from dispatchTouchEvent classifies every gesture. Confirmed single taps go
 * through onTap, which checks the centre zone first, then the special-page flag, then the mode's
 * split into halves. Scrolls are reported to the listener once per gesture, and each down resets
 * that report.
 */
package com.norlerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the reader's pages and turns single taps into previous, next and centre clicks, by the
 * same zones that ReaderGuideView draws for each mode (1 vertical, 2 left to right, 3 right to
 * left, 4 landscape). Double taps are left to the pages (they zoom), and every touch still
 * reaches the pages. On a page marked special only centre taps count, until the page changes.
 */
public class ClickLayerView extends FrameLayout {

    public interface OnLayerClickListener {
        void onPreviousClick();

        void onNextClick();

        void onCenterClick();

        void onGestureScroll();
    }

    private OnLayerClickListener onLayerClickListener;
    /**
     * Defaults to 1, so until setMode is called taps split by height: the upper half is previous
     * and the lower half is next.
     */
    private int mode = 1;
    private boolean specialPage;
    /**
     * Set by the first scroll of a gesture and cleared by onDown, so onGestureScroll fires at most
     * once between two downs.
     */
    private boolean scrollReported;
    private final GestureDetector gestureDetector;

    public ClickLayerView(Context context) {
        this(context, null);
    }

    public ClickLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrollReported = false;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scrollReported && onLayerClickListener != null) {
                    scrollReported = true;
                    onLayerClickListener.onGestureScroll();
                }
                // Returns false to leave the scroll unconsumed; dispatchTouchEvent ignores the
                // detector's result anyway.
                return false;
            }
        });
    }

    public void setOnLayerClickListener(OnLayerClickListener listener) {
        onLayerClickListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void notifyPageChanged() {
        specialPage = false;
    }

    public void markSpecialPage() {
        specialPage = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees each event before the children do, so taps are detected even when a
        // page consumes the touch.
        gestureDetector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        // Reports every event as handled, whatever the children returned, so the rest of the
        // gesture keeps arriving here.
        return true;
    }

    private void onTap(float x, float y) {
        if (onLayerClickListener == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Integer division on the sizes: with w = 1080 the centre column is 360 <= x < 720.
        boolean centreColumn = x >= w / 3 && x < w * 2 / 3;
        // In landscape the centre is the lower half of the middle column; the other modes use its
        // middle half, so with h = 1920 that is 480 <= y < 1440.
        boolean centre = mode == 4 ? centreColumn && y >= h / 2 : centreColumn && y >= h / 4 && y < h * 3 / 4;
        if (centre) {
            onLayerClickListener.onCenterClick();
            return;
        }
        // Centre taps were handled above, so a special page still gets centre clicks while edge
        // taps do nothing.
        if (specialPage) {
            return;
        }
        boolean previous;
        switch (mode) {
            case 2:
                previous = x < w / 2;
                break;
            case 3:
                previous = x >= w / 2;
                break;
            // Modes 1 and 4 and any unknown mode split by height. In mode 4 every upper-half tap
            // is previous, because the centre zone only covers the lower half.
            default:
                previous = y < h / 2;
                break;
        }
        if (previous) {
            onLayerClickListener.onPreviousClick();
        } else {
            onLayerClickListener.onNextClick();
        }
    }
}
