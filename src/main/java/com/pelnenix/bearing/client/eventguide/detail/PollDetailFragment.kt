/*
 * Shows a poll's detail, titled by its oid. fromLink becomes the string true or false, stored with
 * the params and in the nxUrl.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.os.Bundle

class PollDetailFragment : DetailFragment() {
    override fun title(args: Bundle): String? = args.getString("oid")

    companion object {
        fun newInstance(params: Map<String, String>, fromLink: Boolean) = PollDetailFragment()
            .withArgs(TABLE_POLL, params + ("fromLink" to fromLink.toString()))
    }
}
