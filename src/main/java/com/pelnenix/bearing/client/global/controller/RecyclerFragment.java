/*
 * Inflates the subclass's layout, gives its recycler view a vertical LinearLayoutManager, and
 * shows the progress view until the subclass calls setLoading(false).
 */
package com.pelnenix.bearing.client.global.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;

/**
 * A fragment around a vertical RecyclerView (R.id.recycler_view) with a progress view
 * (R.id.progress_view) shown until the subclass calls setLoading(false).
 */
public abstract class RecyclerFragment extends Fragment {

    private RecyclerView recyclerView;
    private View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getContentId(), container, false);
        // The layout must contain R.id.recycler_view, or setting the layout manager below throws a
        // NullPointerException.
        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Optional: without it setLoading does nothing.
        progressView = v.findViewById(R.id.progress_view);
        setLoading(true);
        return v;
    }

    @LayoutRes
    protected abstract int getContentId();

    public RecyclerView getRecyclerView() {
        // Null until onCreateView has run.
        return recyclerView;
    }

    public void setLoading(boolean loading) {
        if (progressView != null) {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
