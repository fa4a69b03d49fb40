/*
 * Wraps a scrolling view, made by the subclass in createRefreshableView, between a header and a
 * footer that start at zero height, and lets the user pull past either end to ask for a refresh.
 * Touch handling decides when a pull starts, sizes the header or footer with the drag, and moves
 * the state through PULL_TO_REFRESH and RELEASE_TO_REFRESH. Releasing in RELEASE_TO_REFRESH enters
 * REFRESHING and calls whichever refresh listener is set. setState updates the indicator's views
 * and heights for each state and reports the state to the pull event listener. Touches are ignored
 * while refreshing, until onRefreshComplete returns the state to RESET.
 */
package com.norlerel.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlerel.R;

/**
 * A vertical layout that holds a scrolling view between a header and a footer. Pulling down at
 * the top (or up at the bottom) shows the header (or footer); releasing it far enough starts a
 * refresh and calls the listener, until onRefreshComplete is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Sets which ends may be pulled: BOTH allows either end, and DISABLED turns touch handling
     * off.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * RESET is idle with the header and footer collapsed; the two pull states differ only in
     * whether the pull has reached refreshDistance.
     */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * An alternative to OnRefreshListener that is told which end was pulled; only one of the two
     * listener kinds is kept at a time.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /**
     * The indicator grows by half the finger's travel; for example, a 100 px drag shows 50 px.
     */
    private static final float FRICTION = 2.0f;

    private T refreshableView;
    private View headerLayout;
    private View footerLayout;
    private Mode mode = Mode.PULL_FROM_START;
    /**
     * The end of the current or last pull, used to pick the header or footer and the listener
     * method; mode only limits which ends are allowed.
     */
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnPullEventListener<T> onPullEventListener;
    /**
     * How far the finger must move before a pull starts, so that taps and small moves still reach
     * the inner view.
     */
    private final int touchSlop;
    /**
     * The pulled height, after friction, at which releasing starts a refresh: 64 dp.
     */
    private final int refreshDistance;
    private float initialY;
    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        headerLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        // The header and footer are inflated from the same layout, so each has its own copy of the
        // text, image and progress views that setState looks up.
        footerLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        refreshableView = createRefreshableView(context, attrs);
        // the inner view must not share this layout's id
        refreshableView.setId(NO_ID);
        addView(headerLayout);
        // Height 0 with weight 1 lets the inner view take all the space that the header and footer
        // leave.
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout);
        // Both indicators start collapsed until a pull or a refresh gives them height.
        setLoadingHeight(headerLayout, 0);
        setLoadingHeight(footerLayout, 0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final State getState() {
        return state;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Setting one kind of listener clears the other, so callRefreshListener calls at most one.
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    /**
     * Starts a refresh from the top as if the user had pulled, and calls the refresh listener.
     */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * @param showHeader whether the header shows while refreshing
     */
    public final void setRefreshing(boolean showHeader) {
        // A second call during a refresh does nothing, so the listener is not called twice.
        if (isRefreshing()) {
            return;
        }
        // A refresh started from code always counts as coming from the top, so the header and
        // onPullDownToRefresh are used.
        currentMode = Mode.PULL_FROM_START;
        setState(State.REFRESHING);
        if (!showHeader) {
            // setState has already expanded the header, so it is collapsed again to refresh
            // without showing it.
            setLoadingHeight(headerLayout, 0);
        }
        callRefreshListener();
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // No pull is possible while refreshing, so touches pass to the inner view unchanged.
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event.getY());
                break;
            default:
                break;
        }
        // Once a pull has started, returning true takes the rest of the gesture from the inner
        // view and sends it to onTouchEvent.
        return beingDragged;
    }

    /**
     * Takes the touches itself when the refreshable view leaves them (e.g. it has no items).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                // Claims the gesture so that later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Before a drag starts, a move that does not pass the slop towards an allowed end
                // is consumed with no effect.
                if (!beingDragged && !startDragIfPulled(event.getY())) {
                    return true;
                }
                // For example, a finger 160 px below its start gives pulled 80; at density 1 that
                // passes refreshDistance (64 px) and shows RELEASE_TO_REFRESH.
                float pulled = Math.abs(event.getY() - initialY) / FRICTION;
                setLoadingHeight(currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout, (int) pulled);
                setState(pulled >= refreshDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                // Only a real lift past the threshold starts a refresh; a cancel, or a release
                // short of the threshold, collapses the indicator back.
                if (state == State.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(State.REFRESHING);
                    callRefreshListener();
                } else {
                    setState(State.RESET);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Starts a pull when the finger moved far enough towards an end the mode allows and the
     * refreshable view is at that end.
     */
    private boolean startDragIfPulled(float y) {
        // A positive dy is downward. canScrollVertically(-1) being false means the view is at its
        // top, so pulling down shows the header; canScrollVertically(1) being false means it is at
        // its bottom.
        float dy = y - initialY;
        if (dy > touchSlop && mode.permitsPullFromStart() && !refreshableView.canScrollVertically(-1)) {
            currentMode = Mode.PULL_FROM_START;
            beingDragged = true;
        } else if (dy < -touchSlop && mode.permitsPullFromEnd() && !refreshableView.canScrollVertically(1)) {
            currentMode = Mode.PULL_FROM_END;
            beingDragged = true;
        }
        // The flag stays true if an earlier call set it, because nothing here clears it.
        return beingDragged;
    }

    private void setState(State state) {
        // Repeating a state does nothing, so moves within one state do not reset the text or
        // notify the listener again.
        if (this.state == state) {
            return;
        }
        this.state = state;
        // Only the indicator at the current pull end is updated.
        View loading = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
        TextView text = (TextView) loading.findViewById(R.id.pull_to_refresh_text);
        boolean refreshing = state == State.REFRESHING;
        loading.findViewById(R.id.pull_to_refresh_progress).setVisibility(refreshing ? VISIBLE : GONE);
        loading.findViewById(R.id.pull_to_refresh_image).setVisibility(refreshing ? GONE : VISIBLE);
        switch (state) {
            case RESET:
                setLoadingHeight(headerLayout, 0);
                setLoadingHeight(footerLayout, 0);
                text.setText(R.string.pull_to_refresh_pull_label);
                break;
            case PULL_TO_REFRESH:
                text.setText(R.string.pull_to_refresh_pull_label);
                break;
            case RELEASE_TO_REFRESH:
                text.setText(R.string.pull_to_refresh_release_label);
                break;
            case REFRESHING:
                // WRAP_CONTENT shows the whole indicator while refreshing, however far it was
                // pulled.
                setLoadingHeight(loading, ViewGroup.LayoutParams.WRAP_CONTENT);
                text.setText(R.string.pull_to_refresh_refreshing_label);
                break;
        }
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, state, currentMode);
        }
    }

    private void callRefreshListener() {
        // OnRefreshListener is used if it is set; otherwise OnRefreshListener2 gets the method for
        // the end that was pulled.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private static void setLoadingHeight(View loading, int height) {
        // The existing params are changed in place and set again, so the view requests a new
        // layout.
        ViewGroup.LayoutParams params = loading.getLayoutParams();
        params.height = height;
        loading.setLayoutParams(params);
    }
}
