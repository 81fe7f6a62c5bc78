/*
 * ViewGroup that stacks its children as pages, each as tall as the pager, and moves between them
 * by scrolling vertically. A touch is intercepted once the finger has moved vertically past the
 * touch slop and more than horizontally. onTouchEvent then follows the finger, held between the
 * first and last page. On release, snapToPage animates to the nearest page. Listeners hear every
 * scroll offset and each page a snap ends on, and setPagingEnabled(false) turns off all touch
 * handling.
 */
package zaldavan.llock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out as full-height pages one below the other, follows a vertical drag and
 * snaps to the nearest page on release.
 */
public class VerticalPager extends ViewGroup {

    public interface OnScrollListener {
        /** The vertical scroll offset in pixels, at every change. */
        void onScroll(int scrollX);

        /** The page the pager came to rest on. */
        void onViewScrollFinished(int currentPage);
    }

    /**
     * Length in milliseconds of the snap after a finger is lifted.
     */
    private static final int SNAP_DURATION = 300;

    private final List<OnScrollListener> mListeners = new ArrayList<>();
    /**
     * Distance in pixels a finger must travel before it counts as a drag, taken from the
     * platform's ViewConfiguration.
     */
    private final int mTouchSlop;
    private boolean mPagingEnabled = true;
    private boolean mDragging;
    /**
     * Down point for the slop test, and the last Y from which each move's scroll delta is
     * measured.
     */
    private float mDownX, mDownY, mLastY;
    /**
     * Page of the last finished snap; onLayout restores the scroll to it after a size change.
     */
    private int mCurrentPage;
    /**
     * The running or last snap, kept so a new snap or a layout can check or cancel it.
     */
    private ValueAnimator mSnap;

    public VerticalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mListeners.add(listener);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    public int getPageHeight() {
        return getHeight();
    }

    public void snapToPage(int page, int duration) {
        // Clamped to existing pages: with 3 children, page 5 becomes 2 and -1 becomes 0; with no
        // children min gives -1 and max lifts it to 0.
        final int target = Math.max(0, Math.min(page, getChildCount() - 1));
        // Cancelling a running snap also fires its onAnimationEnd, so its own target is reported
        // before this snap starts.
        if (mSnap != null)
            mSnap.cancel();
        // Animates from wherever scrollY is to the target's top: height 1000, scrollY 1620 and
        // target 2 animate 1620 to 2000.
        mSnap = ValueAnimator.ofInt(getScrollY(), target * getPageHeight());
        mSnap.setDuration(duration);
        mSnap.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // scrollTo triggers onScrollChanged, so listeners see every intermediate offset.
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mSnap.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The current page changes only when a snap ends, never during a drag.
                mCurrentPage = target;
                for (OnScrollListener listener : mListeners)
                    listener.onViewScrollFinished(target);
            }
        });
        mSnap.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is measured to exactly the pager's own width and height, so each page fills
        // it.
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        // After a size change the scroll jumps to the current page's top at the new height, unless
        // a snap is moving it.
        if (changed && (mSnap == null || !mSnap.isRunning()))
            scrollTo(0, mCurrentPage * height);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : mListeners)
            listener.onScroll(t);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off, every touch stays with the children and no drag can start.
        if (!mPagingEnabled)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                // The slop origin and the move baseline both start at the down point.
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - mDownY);
                // A drag starts only when vertical travel beats both the touch slop and the
                // horizontal travel, so horizontal swipes stay with the children.
                if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)) {
                    mDragging = true;
                    // Resetting the baseline here means the slop distance itself is never
                    // scrolled: a down at 100, an intercepting move to 70 and a move to -30 scroll
                    // by 100.
                    mLastY = ev.getY();
                }
                break;
        }
        // Once true, the rest of the gesture comes to onTouchEvent and the children receive a
        // cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPagingEnabled)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down, so the move baseline is set here.
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Largest scrollY allowed: the top of the last page, e.g. 2000 for three pages of
                // 1000.
                int bottom = (getChildCount() - 1) * getPageHeight();
                // A finger moving up lowers Y and raises scrollY: from Y 70 to Y -30 adds 100.
                int y = getScrollY() + (int) (mLastY - ev.getY());
                scrollTo(0, Math.max(0, Math.min(y, bottom)));
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Nearest page by rounding: height 1000 and scrollY 1510 give 1.51, page 2;
                // scrollY 1490 gives page 1.
                snapToPage(Math.round((float) getScrollY() / getPageHeight()), SNAP_DURATION);
                break;
        }
        // Every event is consumed so the rest of the gesture keeps arriving here.
        return true;
    }
}
