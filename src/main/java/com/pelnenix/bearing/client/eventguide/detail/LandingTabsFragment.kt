package com.pelnenix.bearing.client.eventguide.detail

/** Parameter names and fragment types of the user_visits links. */
class LandingTabsFragment {
    companion object {
        const val FRAG_ARG_FRAGMENT = "fragment"
        const val FRAG_ARG_AGENDA_OID = "agendaOid"
        const val POLLS_ANSWERED_ACTION = "answered"
        const val POLLS_TAUGHT_ACTION = "taught"
        const val POLLS_CREATED_ACTION = "created"
    }
}
