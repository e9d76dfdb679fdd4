/*
 * Shows a speaker's detail, titled by the raw oid argument, with a speakers nxUrl holding the
 * table name and oid.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.os.Bundle

class SpeakersDetailFragment : DetailFragment() {
    override fun title(args: Bundle): String? = args.getString("oid")

    companion object {
        fun newInstance(tableName: String?, oid: String?) = SpeakersDetailFragment()
            .withArgs(TABLE_SPEAKERS, mapOf("tableName" to tableName, "oid" to oid))
    }
}
