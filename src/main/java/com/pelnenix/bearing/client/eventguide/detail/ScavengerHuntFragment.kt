/*
 * Shows a link target URL. The URL constructor stores it through withArgs, while recreation uses
 * the empty constructor with the saved arguments.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.os.Bundle
import com.pelnenix.bearing.client.navigation.NavigatorUrl

class ScavengerHuntFragment() : DetailFragment() {
    constructor(url: CCAPIURL) : this() {
        withArgs(TABLE_AGENDA_LANDING_ITEMS, mapOf(NavigatorUrl.LINKTARGETURL to url.url))
    }

    override fun title(args: Bundle): String? = args.getString(NavigatorUrl.LINKTARGETURL)
}
