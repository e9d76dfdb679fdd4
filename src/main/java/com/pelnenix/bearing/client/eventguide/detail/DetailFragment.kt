/*
 * Serves as the base of the detail screens: each subclass derives its title from the arguments,
 * and withArgs builds those arguments together with an nxUrl. refresh merges a new intent's query
 * parameters into the arguments and redraws the title.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.navigation.NavigatorUrl

/** Shows a record named by the "nxUrl" argument; the title comes from the stored arguments. */
abstract class DetailFragment : Fragment(), IUpdatable {

    protected abstract fun title(args: Bundle): String?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = redraw()

    override fun refresh(intent: Intent, extras: Bundle?) {
        // Creates arguments when there are none, so refresh works on a fragment not built through
        // withArgs; same-named keys are overwritten.
        val args = arguments ?: Bundle().also { arguments = it }
        NavigatorUrl.parseQueryParameters(intent.dataString).forEach { (key, value) -> args.putString(key, value) }
        redraw()
    }

    private fun redraw() {
        val args = arguments ?: return
        view?.findViewById<TextView>(R.id.detail_title)?.text = title(args) ?: args.getString(NX_URL)
    }
}

const val NX_URL = "nxUrl"

/** Stores the non-null values as arguments, with an nxUrl `nx://<table>?<values>` built from them. */
fun <F : DetailFragment> F.withArgs(table: String, values: Map<String, String?>, more: Bundle.() -> Unit = {}): F = apply {
    val url = Uri.Builder().scheme("nx").authority(table)
    arguments = Bundle().apply {
        values.toSortedMap().forEach { (key, value) ->
            if (value != null) { putString(key, value); url.appendQueryParameter(key, value) }
        }
        putString(NX_URL, url.build().toString())
        // Runs last, so the extras block can add or replace keys, the nxUrl included.
        more()
    }
}
