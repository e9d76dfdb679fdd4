package com.pelnenix.bearing.net.httpclient

import com.pelnenix.bearing.client.ApplicationDelegate

/** Looks up the hosts that certificate transparency is checked for in an environment. */
object CertificateTransparencyUtil {
    /** The hosts in the string-array resource `ct_hosts_<environment>`, empty when there is none. */
    fun getHosts(environment: String): List<String> {
        val context = ApplicationDelegate.getContext()
        val id = context.resources.getIdentifier("ct_hosts_$environment", "array", context.packageName)
        return if (id == 0) emptyList() else context.resources.getStringArray(id).toList()
    }
}
