/*
 * Shows lists of user_visits entries, titled by fragment type and oid joined with a space and
 * skipping missing ones, such as answered 12.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.os.Bundle

class PollsDetailFragment : DetailFragment() {
    override fun title(args: Bundle) = listOfNotNull(args.getString(TYPE), args.getString("oid")).joinToString(" ")

    companion object {
        private const val TYPE = LandingTabsFragment.FRAG_ARG_FRAGMENT

        fun newInstance(fragmentType: String?, oid: String?, agendaOid: String?, params: Map<String, String>) =
            PollsDetailFragment().withArgs(TABLE_USER_VISITS, params +
                mapOf(TYPE to fragmentType, "oid" to oid, LandingTabsFragment.FRAG_ARG_AGENDA_OID to agendaOid))

        // Works like the first overload without agendaOid; params defaults to empty.
        fun newInstance(fragmentType: String?, oid: String?, params: Map<String, String> = emptyMap()) =
            PollsDetailFragment().withArgs(TABLE_USER_VISITS, params + mapOf(TYPE to fragmentType, "oid" to oid))
    }
}
