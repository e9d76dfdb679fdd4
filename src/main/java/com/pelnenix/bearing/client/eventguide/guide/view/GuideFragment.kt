/*
 * Builds the guide home from one list of launch items, shown three ways: small links in the
 * toolbar row, large links in the app bar, and rows in a RecyclerView. QuickLinksResizeListener
 * shrinks the large links as the app bar collapses. It keeps its progress in this fragment's
 * public fields and launches its work on this fragment's coroutine scope, which onDestroy cancels.
 * CollapsingToolbarScrollFlagsObserver picks the toolbar's scroll flags from the list's item
 * count.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.schedule.BaseScheduleListFragment
import com.pelnenix.bearing.client.eventguide.schedule.MyScheduleListFragment
import com.pelnenix.bearing.widget.GuideActivity
import com.pelnenix.util.coroutines.Dispatchers
import com.pelnenix.view.StyledTintableImageView
import com.pelnenix.view.util.ImageSource
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * The guide home: quick links in a collapsing app bar (with a toolbar copy shown once collapsed)
 * and a list of the same launch items. Each opens GuideActivity with its fragment.
 */
class GuideFragment : Fragment(), CoroutineScope by CoroutineScope(Dispatchers.main + SupervisorJob()) {

    /**
     * Holds icon and text sizes in pixels when expanded, and how far each shrinks over a full
     * collapse; the ranges keep the fractional value from getDimension.
     */
    class QuickLinksSpecs(val iconExpandedDimension: Int, val textExpandedDimension: Int,
                          val iconCollapseRange: Float, val textCollapseRange: Float)

    private class LaunchItem(val nameId: Int, val fragment: Class<*>, val iconName: String)

    private val launchItems = listOf(
        LaunchItem(R.string.guide_launch_schedule, BaseScheduleListFragment::class.java, "ic_quick_link_schedule"),
        LaunchItem(R.string.guide_launch_my_schedule, MyScheduleListFragment::class.java, "ic_quick_link_my_schedule"))

    /**
     * Written by QuickLinksResizeListener between offset events: the last handled scrolled
     * distance as a positive number, its direction, and whether expanded sizes are already
     * applied.
     */
    var appbarLastOffset: Int = 0
    var appBarLastScrolledDown = false
    var appBarExpanded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_guide, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The Refs let the observer be registered before the views are found; it reads them only
        // when notified.
        val recyclerRef = Ref.ObjectRef<RecyclerView>()
        val collapsingToolbarRef = Ref.ObjectRef<CollapsingToolbarLayout>()
        val adapter = LaunchAdapter()
        adapter.registerAdapterDataObserver(CollapsingToolbarScrollFlagsObserver(recyclerRef, collapsingToolbarRef))
        recyclerRef.element = view.findViewById<RecyclerView>(R.id.guide_recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        collapsingToolbarRef.element = view.findViewById(R.id.guide_collapsing_toolbar)
        setupAppBar(view)
        // Notified by hand once both refs hold views, so the scroll flags get set; with two launch
        // items they become scroll and exit-until-collapsed.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops resize jobs still queued for a destroyed view.
        cancel()
    }

    private fun setupAppBar(view: View) {
        val res = resources
        val specs = QuickLinksSpecs(res.getDimensionPixelSize(R.dimen.guide_quick_link_icon_size),
            res.getDimensionPixelSize(R.dimen.guide_quick_link_text_size),
            res.getDimension(R.dimen.guide_quick_link_icon_collapse_range),
            res.getDimension(R.dimen.guide_quick_link_text_collapse_range))
        val quickLinksLayout = view.findViewById<LinearLayout>(R.id.guide_quick_links)
        val toolbarRow = view.findViewById<LinearLayout>(R.id.guide_quick_links_toolbar_row)
        // Toolbar row links are laid out horizontally at the fixed collapsed icon size, each with
        // its own LayoutParams, and are not in the list the resize listener changes.
        val small = res.getDimensionPixelSize(R.dimen.guide_quick_link_icon_collapsed_size)
        launchItems.forEach { item ->
            addQuickLink(toolbarRow, item).apply {
                orientation = LinearLayout.HORIZONTAL
                findViewById<View>(R.id.quick_link_icon).layoutParams = LinearLayout.LayoutParams(small, small)
            }
        }
        // One LayoutParams shared by every icon, so they all resize together.
        val param = LinearLayout.LayoutParams(specs.iconExpandedDimension, specs.iconExpandedDimension)
        // The app bar links are inflated while the listener's arguments are built, so they are
        // added to quickLinksLayout here, after the toolbar row.
        view.findViewById<AppBarLayout>(R.id.guide_app_bar).addOnOffsetChangedListener(QuickLinksResizeListener(this,
            ref(view.findViewById<LinearLayout>(R.id.guide_app_bar_content)), ref(quickLinksLayout),
            ref(view.findViewById<Toolbar>(R.id.guide_quick_links_toolbar)), ref(specs),
            ref<ViewGroup.MarginLayoutParams>(param), ref(launchItems.map { addQuickLink(quickLinksLayout, it) })))
    }

    /**
     * Wraps a value in a nullable holder, the type the listener's parameters expect.
     */
    private fun <T> ref(value: T) = Ref.ObjectRef<T?>().apply { element = value }

    private fun addQuickLink(parent: LinearLayout, item: LaunchItem): LinearLayout {
        // The cast requires guide_quick_link_item's root to be a LinearLayout; the link is added
        // to parent and also returned so the caller can adjust it.
        val link = LayoutInflater.from(parent.context).inflate(R.layout.guide_quick_link_item, parent, false) as LinearLayout
        link.findViewById<TextView>(R.id.quick_link_title).setText(item.nameId)
        link.findViewById<StyledTintableImageView>(R.id.quick_link_icon).apply {
            setImageSource(ImageSource.Builder().iconName(item.iconName).build())
            loadImage()
        }
        link.setOnClickListener { open(item) }
        parent.addView(link)
        return link
    }

    private fun open(item: LaunchItem) {
        // Passes the fragment class's name, not the class, along with the resolved display string.
        startActivity(Intent(requireContext(), GuideActivity::class.java)
            .putExtra("fragment", item.fragment.name)
            .putExtra("launch_item_display_name", getString(item.nameId)))
    }

    private inner class LaunchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = launchItems.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.guide_launch_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = launchItems[position]
            (holder.itemView as TextView).setText(item.nameId)
            holder.itemView.setOnClickListener { open(item) }
        }
    }
}
