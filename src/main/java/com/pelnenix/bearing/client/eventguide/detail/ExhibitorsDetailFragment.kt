/*
 * Shows an exhibitor's detail, titled from the organization_name of the ContentValues passed in.
 * That is stored as the data argument outside the nxUrl, so no database read is needed.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.content.ContentValues
import android.os.Bundle

class ExhibitorsDetailFragment : DetailFragment() {
    override fun title(args: Bundle): String? =
        args.getParcelable<ContentValues>("data")?.getAsString("organization_name")

    companion object {
        fun newInstance(tableName: String?, oid: String?, data: ContentValues) = ExhibitorsDetailFragment()
            .withArgs(TABLE_EXHIBITORS, mapOf("tableName" to tableName, "oid" to oid)) { putParcelable("data", data) }
    }
}
