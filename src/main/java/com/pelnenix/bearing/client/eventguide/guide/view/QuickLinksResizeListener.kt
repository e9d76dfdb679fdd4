/*
 * Resizes a row of quick-link icons and titles as the app bar scrolls, and shows a compact
 * quick-links toolbar once the bar is nearly collapsed. Each offset change launches a coroutine in
 * the fragment's scope. The fragment's last offset, last scroll direction and expanded flag are
 * read and updated there, so successive events build on one another. View references are read when
 * the event fires and may still be unset.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.pelnenix.bearing.R
import com.pelnenix.view.StyledTintableImageView
import com.google.android.material.appbar.AppBarLayout
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

class QuickLinksResizeListener(private val fragment: GuideFragment,
                                private val appBarContentLayout: Ref.ObjectRef<LinearLayout?>,
                                private val quickLinksLayout: Ref.ObjectRef<LinearLayout?>,
                                private val quickLinksToolbar: Ref.ObjectRef<Toolbar?>,
                                private val quickLinksSpecs: Ref.ObjectRef<GuideFragment.QuickLinksSpecs?>,
                                private val param: Ref.ObjectRef<ViewGroup.MarginLayoutParams?>,
                                private val collapsingQuickLinks: Ref.ObjectRef<List<LinearLayout>?>)
    : AppBarLayout.OnOffsetChangedListener {

    /**
     * verticalOffset is 0 when the bar is fully expanded and becomes more negative as it
     * collapses, so -verticalOffset is the distance scrolled.
     */
    override fun onOffsetChanged(appBar: AppBarLayout, verticalOffset: Int) {

        fragment.launch(CoroutineName("QuickLinksResize")) {
            if (appBarContentLayout.element == null) {
                return@launch
            }

            // Only handle the event when the position of the VerticalOffset has changed.
            if (-verticalOffset == fragment.appbarLastOffset) {
                return@launch
            }

            // Scrolled down means the distance grew, for example going from 40 to 60.
            val scrolledDown = fragment.appbarLastOffset < -verticalOffset

            // Coalesces scroll events: if the scroll direction reversed within a threshold range of the last observed offset, ignore this event.
            if (fragment.appBarLastScrolledDown != scrolledDown) {
                // Small reversals are treated as jitter. For example, after scrolling down to 100,
                // a move back to 90 differs by 10, which is less than 15. Only the new direction
                // and offset are recorded, and no resizing happens.
                if (Math.abs(-verticalOffset - fragment.appbarLastOffset) < 15) {
                    fragment.appBarLastScrolledDown = scrolledDown
                    fragment.appbarLastOffset = -verticalOffset
                    return@launch
                }
            }

            // Worked example: content 300, quick links 200 and toolbar 56 give an expansion
            // threshold of 100, a collapse threshold of 244 and a scroll distance of 144.
            val originalContentHeight = appBarContentLayout.element!!.height
            val expansionThreshold = originalContentHeight - quickLinksLayout.element!!.height
            val postExpansionContentHeight = appBarContentLayout.element!!.height
            val collapseThreshold = postExpansionContentHeight - quickLinksToolbar.element!!.height
            val scrollDistance = quickLinksLayout.element!!.height - quickLinksToolbar.element!!.height

            // The offset and direction are saved before resizing, so the next event compares
            // against this one.
            fragment.appBarLastScrolledDown = scrolledDown
            fragment.appbarLastOffset = -verticalOffset

            // At or past the collapse threshold, only the compact toolbar is shown and the icon
            // sizes are left as they were.
            if (-verticalOffset >= collapseThreshold) {
                quickLinksToolbar.element!!.visibility = View.VISIBLE
            } else {
                quickLinksToolbar.element!!.visibility = View.INVISIBLE

                // "We have scrolled less than the Expanded Threshold - we are in expanded mode."
                // aka SET SETTINGS for EXPANDED MODE if we aren't there already.
                if (expansionThreshold > -verticalOffset || collapseThreshold < -verticalOffset) {
                    // Expanded sizes are applied once when entering expanded mode. The collapsing
                    // branch clears the flag so that a later return here applies them again.
                    if (!fragment.appBarExpanded) {
                        fragment.appBarExpanded = true

                        param.element?.let { param ->
                            param.width = quickLinksSpecs.element!!.iconExpandedDimension
                            param.height = quickLinksSpecs.element!!.iconExpandedDimension
                            param.topMargin = 0
                        }

                        // Every icon receives the same params object, so each of them takes on the
                        // dimensions set above.
                        collapsingQuickLinks.element?.forEach { ll ->
                            ll.findViewById<StyledTintableImageView>(R.id.quick_link_icon)?.layoutParams = param.element
                            ll.findViewById<TextView>(R.id.quick_link_title)?.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, quickLinksSpecs.element!!.textExpandedDimension.toFloat())
                        }
                    }
                } else {
                    fragment.appBarExpanded = false

                    // Reduce the width of the icon by a percentage of the current distance scrolled.
                    val ratioCrossed = -verticalOffset - expansionThreshold
                    val ratioCrossedIcon = quickLinksSpecs.element!!.iconCollapseRange * ratioCrossed
                    val ratioCrossedIconDimension = Math.round(ratioCrossedIcon / scrollDistance)
                    val ratioCrossedTextDimension = Math.round(quickLinksSpecs.element!!.textCollapseRange * ratioCrossed / scrollDistance)

                    param.element?.let { param ->
                        param.width = quickLinksSpecs.element!!.iconExpandedDimension - ratioCrossedIconDimension
                        param.height = quickLinksSpecs.element!!.iconExpandedDimension - ratioCrossedIconDimension
                        param.topMargin = -verticalOffset - expansionThreshold
                    }

                    // Titles shrink by the same fraction of their own collapse range, measured
                    // from the expanded text size in pixels.
                    collapsingQuickLinks.element?.forEach { ll ->
                        ll.findViewById<StyledTintableImageView>(R.id.quick_link_icon)?.layoutParams = param.element

                        ll.findViewById<TextView>(R.id.quick_link_title)?.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, (quickLinksSpecs.element!!.textExpandedDimension - ratioCrossedTextDimension).toFloat())
                    }
                }
            }
        }
    }
}
