/*
 * Adjusts a collapsing toolbar's scroll behaviour to match whether a list adapter has any items.
 * The views are read through references at notification time, so they may be assigned after the
 * observer is created.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotlin.jvm.internal.Ref

class CollapsingToolbarScrollFlagsObserver(private val recyclerView: Ref.ObjectRef<RecyclerView>,
                                  private val collapsingToolbar: Ref.ObjectRef<CollapsingToolbarLayout>)
    : RecyclerView.AdapterDataObserver() {

    /**
     * Only full-change notifications are handled, because range notifications use other callbacks
     * that are not overridden here.
     */
    override fun onChanged() {
        super.onChanged()

        val recycler = recyclerView.element
        val toolbar = collapsingToolbar.element
        if (recycler != null && toolbar != null) {
            val count = recycler.adapter?.itemCount ?: 0
            val layoutParams = toolbar.layoutParams as AppBarLayout.LayoutParams
            // With no items the flags are cleared, so the toolbar stays still. Otherwise it
            // scrolls away until it is collapsed.
            layoutParams.scrollFlags = if (count == 0) {
                0
            } else {
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
            }
            // The modified params object is assigned back so the toolbar picks up the new flags.
            toolbar.layoutParams = layoutParams
        }
    }
}
