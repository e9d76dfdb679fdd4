/*
 * Robolectric tests of the guide screen started with ACTION_MAIN. start stores an event, sets up
 * GuideActivity and keeps the fragment's root view and app bar. drag feeds nested-scroll calls
 * straight to the app bar's behaviour. state renders each quick link's icon size, top margin and
 * title size, plus whether the toolbar copy of the links shows. The tests cover shrinking on
 * scroll, pinning for an empty list and where taps lead.
 */
package com.pelnenix.bearing.client.eventguide.guide.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestData;
import com.pelnenix.bearing.client.eventguide.schedule.BaseScheduleListFragment;
import com.pelnenix.bearing.client.eventguide.schedule.MyScheduleListFragment;
import com.pelnenix.bearing.widget.GuideActivity;
import kotlin.jvm.internal.Ref;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class GuideFragmentTest {
    private GuideActivity activity;
    private View root;
    private AppBarLayout bar;

    @Before
    public void start() {
        TestData.selectEvent("e1", "UTC", "2024-05-01 09:00:00", "2024-05-02 18:00:00", "1", "0", "0");
        activity = Robolectric.buildActivity(GuideActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        root = activity.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        bar = root.findViewById(R.id.guide_app_bar);
    }

    // A drag: dy > 0 collapses the app bar, < 0 expands it.
    private void drag(int dy) {
        // The behaviour comes from the coordinator layout params; calling it directly needs no
        // touch events.
        AppBarLayout.Behavior b = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior();
        View list = root.findViewById(R.id.guide_recycler_view);
        // Collapsing goes through onNestedPreScroll so the bar takes dy before the list; expanding
        // passes dy to onNestedScroll as unconsumed distance.
        if (dy > 0) b.onNestedPreScroll((CoordinatorLayout) root, bar, list, 0, dy, new int[2], 0);
        else b.onNestedScroll((CoordinatorLayout) root, bar, list, 0, 0, 0, dy, 0, new int[2]);
        idle();
    }

    // Per quick link "icon width x height + top margin, title px", then whether the toolbar copy shows.
    private String state() {
        String s = "";
        ViewGroup links = root.findViewById(R.id.guide_quick_links);
        for (int i = 0; i < links.getChildCount(); i++) {
            View l = links.getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) l.findViewById(R.id.quick_link_icon).getLayoutParams();
            TextView t = l.findViewById(R.id.quick_link_title);
            // The cast truncates the text size, so 12.5 px would read as 12.
            s += p.width + "x" + p.height + "+" + p.topMargin + "," + (int) t.getTextSize() + " ";
        }
        return s + (root.findViewById(R.id.guide_quick_links_toolbar).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scrollingShrinksQuickLinksThenShowsToolbarCopy() {
        // Content: quick links 120 px over the toolbar copy's 56. Expanded up to 56 px scrolled, then icon 48 px
        // shrinks by up to 24 and title 14 by up to 4 over 64 px, then the toolbar copy shows.
        drag(32);
        // 32 px is still inside the first 56, so nothing has shrunk yet.
        assertEquals("48x48+0,14 48x48+0,14 false", state());
        drag(56);
        // 88 px scrolled is 32 px into the 64 px band, half of it: icon 48-12=36, title 14-2=12,
        // and the top margin reads 32.
        assertEquals("36x36+32,12 36x36+32,12 false", state());
        drag(-10); // a reversal under 15 px changes nothing
        assertEquals("36x36+32,12 36x36+32,12 false", state());
        drag(100);
        // The total scroll passes the 120 px range, the links scroll away and the toolbar copy
        // shows.
        assertEquals("36x36+32,12 36x36+32,12 true", state());
        drag(-100);
        // A large reversal restores full size and hides the copy.
        assertEquals("48x48+0,14 48x48+0,14 false", state());
    }

    @Test
    public void emptyListPinsTheAppBar() {
        RecyclerView list = root.findViewById(R.id.guide_recycler_view);
        RecyclerView.Adapter<?> items = list.getAdapter();
        View ct = root.findViewById(R.id.guide_collapsing_toolbar);
        // The observer's constructor takes Kotlin Ref holders rather than views, so they are
        // filled by hand.
        Ref.ObjectRef listRef = new Ref.ObjectRef(), toolbar = new Ref.ObjectRef();
        listRef.element = list;
        toolbar.element = ct;
        ConcatAdapter empty = new ConcatAdapter();
        // The test registers its own observer on the empty adapter, since the fragment's observer
        // stays on the original adapter.
        empty.registerAdapterDataObserver(new CollapsingToolbarScrollFlagsObserver(listRef, toolbar));
        list.setAdapter(empty);
        empty.notifyDataSetChanged();
        idle();
        // Zero flags pin the toolbar, so the bar has no scroll range left.
        assertEquals(0, ((AppBarLayout.LayoutParams) ct.getLayoutParams()).getScrollFlags());
        assertEquals(0, bar.getTotalScrollRange());
        list.setAdapter(items);
        items.notifyDataSetChanged(); // the fragment's own observer
        idle();
        assertEquals(3, ((AppBarLayout.LayoutParams) ct.getLayoutParams()).getScrollFlags()); // scroll|exitUntilCollapsed
        // Restoring the adapter brings back the 120 px scroll range of the expanded quick links.
        assertEquals(120, bar.getTotalScrollRange());
    }

    @Test
    public void tapOpensTheItemsScreenUnderItsName() {
        ((ViewGroup) root.findViewById(R.id.guide_recycler_view)).getChildAt(0).performClick();
        // The first row starts an activity naming the schedule fragment and the row's display
        // name.
        Intent row = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseScheduleListFragment.class.getName(), row.getStringExtra("fragment"));
        assertEquals("Schedule", row.getStringExtra("launch_item_display_name"));
        ((ViewGroup) root.findViewById(R.id.guide_quick_links)).getChildAt(1).performClick();
        // The second quick link's intent is really launched, to check which fragment and title it
        // produces.
        GuideActivity opened = Robolectric.buildActivity(GuideActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(MyScheduleListFragment.class, opened.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals("My Schedule", opened.getTitle().toString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
