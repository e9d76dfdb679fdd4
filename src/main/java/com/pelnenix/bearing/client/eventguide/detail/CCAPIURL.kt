/*
 * Wraps only strings with an http or https scheme, in any letter case, and a non-empty host;
 * anything else, or null, yields null.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.net.Uri

/** An absolute http(s) URL. */
class CCAPIURL(val url: String) {
    companion object {
        fun toCCAPI(url: String?): CCAPIURL? = url?.takeIf {
            val uri = Uri.parse(it)
            (uri.scheme.equals("http", true) || uri.scheme.equals("https", true)) && !uri.host.isNullOrEmpty()
        }?.let(::CCAPIURL)
    }
}
