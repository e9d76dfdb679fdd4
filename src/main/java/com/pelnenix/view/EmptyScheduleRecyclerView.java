/*
 * Keeps a sibling empty-state view in step with this list. One data observer is moved from adapter
 * to adapter. The empty view is recomputed on setAdapter, on a mode change, on attach and on each
 * onChanged. It is looked up through the parent each time, so it is only found when the parent or
 * one of its descendants has that id.
 */
package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;

/**
 * RecyclerView that shows its sibling {@code R.id.empty_view} with the text of the empty view mode
 * (0 no sessions, 1 no sessions match the filter) while its adapter has no items.
 */
public class EmptyScheduleRecyclerView extends RecyclerView {
    private int emptyViewMode;
    /**
     * One observer instance is kept so setAdapter can unregister exactly this object from the old
     * adapter.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() { updateEmptyView(); }
    };

    public EmptyScheduleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter previous = getAdapter();
        // Unregistering first stops a replaced adapter from still toggling this list's empty view.
        if (previous != null) previous.unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        updateEmptyView();
    }

    public void setEmptyViewMode(int mode) {
        emptyViewMode = mode;
        updateEmptyView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Before attach the parent is null, so nothing happens until onAttachedToWindow runs this
        // again.
        if (!(getParent() instanceof View)) return;
        View emptyView = ((View) getParent()).findViewById(R.id.empty_view);
        if (emptyView == null) return;
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyViewMode == 1
                    ? R.string.schedule_empty_no_matching_sessions : R.string.schedule_empty_no_sessions);
        }
        Adapter adapter = getAdapter();
        // With no adapter the empty view stays hidden; it shows only while a set adapter reports
        // zero items.
        emptyView.setVisibility(adapter != null && adapter.getItemCount() == 0 ? VISIBLE : GONE);
    }
}
