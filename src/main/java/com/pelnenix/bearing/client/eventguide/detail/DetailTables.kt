/*
 * Holds string constants for link hosts; "attendees" is also the table name queried by AttendeeDao
 * and the attendee picker.
 */
package com.pelnenix.bearing.client.eventguide.detail

// Hosts of the nx:// URLs that DetailActivity routes.
const val TABLE_ATTENDEES = "attendees"
const val TABLE_AGENDA_ATTENDEES = "agenda_attendees"
const val TABLE_FOODBEVERAGE = "foodbeverage"
const val TABLE_POLL = "poll"
const val TABLE_EXHIBITOR_PRODUCTS = "exhibitor_products"
const val TABLE_EXHIBITORS = "exhibitors"
const val TABLE_SPEAKERS = "speakers"
/**
 * Links with this host carry the parameters named in LandingTabsFragment.
 */
const val TABLE_USER_VISITS = "user_visits"
const val TABLE_AGENDA_LANDING_ITEMS = "agenda_landing_items"
