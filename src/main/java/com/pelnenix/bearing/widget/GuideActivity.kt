/*
 * Hosts a fragment in a toolbar layout, choosing the fragment from the launching intent, and
 * records game player actions. The fragment is added only on a first creation, because after a
 * restore the fragment manager brings back the earlier one.
 */
package com.pelnenix.bearing.widget

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.guide.view.GuideFragment
import com.pelnenix.bearing.game.content.GameContentProvider
import com.pelnenix.bearing.game.model.PlayerAction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Launched with action MAIN it shows the guide; with the extra "fragment" (a class name) it shows
 * that fragment with the intent extras as arguments; otherwise the subclass fills the container.
 */
open class GuideActivity : BaseToolbarActivity() {

    override fun specifyContentViewId(): Int = R.layout.view_simple_toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragmentName = intent.getStringExtra("fragment")
        // The up button is shown before the restore check, so it also appears after a
        // configuration change.
        if (fragmentName != null) showUpButton()
        if (savedInstanceState != null) return
        val fragment: Fragment = when {
            intent.action == Intent.ACTION_MAIN -> GuideFragment()
            // The class is loaded by name through the activity's class loader and receives all
            // intent extras as arguments, including the fragment name itself.
            fragmentName != null -> supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentName)
                .apply { arguments = intent.extras }
            else -> return
        }
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    fun registerPlayerAction(triggerName: PlayerAction.TriggerName) {
        contentResolver.insert(GameContentProvider.getUri("player_actions"), ContentValues().apply {
            put("trigger_name", triggerName.name)
            // The time is stored as device-local yyyy-MM-dd HH:mm:ss text, and Locale.US keeps its
            // digits ASCII.
            put("time", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
        })
    }
}
