package ecm2.android.Objects;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-dismiss for the rows of a RecyclerView. A horizontal drag past a third of the row's
 * width, or a fast horizontal fling, on a row whose canSwipe is true reports that row's adapter
 * position to the left or right callback. The callback runs before the row is reset and before
 * anything else changes, so it can still read the adapter's cursor at that position. The row
 * follows the finger while dragging and is put back afterwards; removing it is up to the callback.
 */
public class SwipeableRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    public interface SwipeListener {
        boolean canSwipe(int position);

        void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions);

        void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    private final RecyclerView recyclerView;
    private final SwipeListener swipeListener;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    // State of the gesture in progress; downView is null when no row is being tracked.
    private View downView;
    private int downPosition = RecyclerView.NO_POSITION;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeableRecyclerViewTouchListener(RecyclerView recyclerView, SwipeListener swipeListener) {
        this.recyclerView = recyclerView;
        this.swipeListener = swipeListener;
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // As in the platform's swipe-to-dismiss samples, a fling must be well above the minimum.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * Watches every gesture from its down event and takes it over once it turns into a
     * horizontal drag of a swipeable row.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(e);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                velocityTracker.addMovement(e);
                float deltaX = e.getX() - downX;
                float deltaY = e.getY() - downY;
                if (Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
                    swiping = true;
                    if (rv.getParent() != null) {
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                if (Math.abs(deltaY) > touchSlop) {
                    // A vertical scroll; this gesture is left to the RecyclerView.
                    stopTracking();
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                return false;
            default:
                return false;
        }
    }

    /**
     * Receives the rest of a gesture taken over in onInterceptTouchEvent.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (downView == null || !swiping) {
            return;
        }
        velocityTracker.addMovement(e);
        float deltaX = e.getX() - downX;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                downView.setTranslationX(deltaX);
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityX = velocityTracker.getXVelocity();
                float velocityY = velocityTracker.getYVelocity();
                int width = downView.getWidth() > 0 ? downView.getWidth() : rv.getWidth();
                boolean dismiss = Math.abs(deltaX) > width / 3f
                        || (Math.abs(velocityX) >= minFlingVelocity && Math.abs(velocityX) > Math.abs(velocityY)
                        && (velocityX < 0) == (deltaX < 0));
                View view = downView;
                int position = downPosition;
                stopTracking();
                if (dismiss) {
                    if (deltaX < 0) {
                        swipeListener.onDismissedBySwipeLeft(recyclerView, new int[]{position});
                    } else {
                        swipeListener.onDismissedBySwipeRight(recyclerView, new int[]{position});
                    }
                }
                view.setTranslationX(0);
                break;
            case MotionEvent.ACTION_CANCEL:
                downView.setTranslationX(0);
                stopTracking();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void startTracking(MotionEvent e) {
        stopTracking();
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION || !swipeListener.canSwipe(position)) {
            return;
        }
        downView = child;
        downPosition = position;
        downX = e.getX();
        downY = e.getY();
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(e);
    }

    private void stopTracking() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        swiping = false;
    }
}
