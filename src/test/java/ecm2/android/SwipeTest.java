/*
 * Checks that the swipe touch listener reports a horizontal drag across a row as a dismissal to
 * the side the finger moved, and reports nothing for a row its SwipeListener refuses. setUp puts a
 * RecyclerView of three fixed-height rows in a Robolectric activity, attaches the listener and
 * idles the main looper so the rows are laid out. drag sends a down, four moves and an up through
 * the middle of one row, and the test compares the recorded callbacks in order.
 */
package ecm2.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ecm2.android.Objects.SwipeableRecyclerViewTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Swipe-to-dismiss on the rows of a laid-out RecyclerView, driven by touch events. */
@RunWith(RobolectricTestRunner.class)
public class SwipeTest {
    /**
     * Fixed so drag can find a row's vertical centre from its position alone: row 2 spans y 200 to
     * 300 and is hit at 250.
     */
    private static final int ROW_HEIGHT = 100;

    private RecyclerView list;
    /**
     * Each dismissal appends a string such as "left [0]", so one assertion checks both the side
     * and the order.
     */
    private final List<String> swipes = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Row " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        list.addOnItemTouchListener(new SwipeableRecyclerViewTouchListener(list,
                new SwipeableRecyclerViewTouchListener.SwipeListener() {
                    @Override
                    public boolean canSwipe(int position) {
                        // Row 1 refuses swiping, so the third drag in the test must add nothing.
                        return position != 1;
                    }

                    @Override
                    public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        swipes.add("left " + Arrays.toString(reverseSortedPositions));
                    }

                    @Override
                    public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        swipes.add("right " + Arrays.toString(reverseSortedPositions));
                    }
                }));
        activity.setContentView(list);
        // Runs the work posted to the main looper so the rows are laid out before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // With 100-pixel rows, all three must be on screen for drag's computed y to land on the
        // intended row.
        assertEquals(3, list.getChildCount());
    }

    /** A finger drag across row position from one fraction of the width to another. */
    private void drag(int position, float from, float to) {
        // Position 1 gives 100 + 50 = 150.
        float y = position * ROW_HEIGHT + ROW_HEIGHT / 2f;
        float fromX = list.getWidth() * from;
        float toX = list.getWidth() * to;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Four evenly spaced moves 20 ms apart; for a drag from 0.8 to 0.1 they reach 0.625, 0.45,
        // 0.275 and 0.1 of the width.
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void horizontalDragReportsItsRowToTheSideSwipedUnlessRowCannotSwipe() {
        // Right to left over row 0 should count as a left dismissal, and left to right over row 2
        // as a right one.
        drag(0, 0.8f, 0.1f);
        drag(2, 0.1f, 0.8f);
        drag(1, 0.8f, 0.1f);

        assertEquals(List.of("left [0]", "right [2]"), swipes);
        // The first child ends with no horizontal offset, compared exactly.
        assertEquals(0f, list.getChildAt(0).getTranslationX(), 0f);
    }
}
