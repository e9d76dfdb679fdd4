// Stand-in for com.babylon.certificatetransparency (not served): collects the `+"host"` entries and hands
// them on to the served com.appmattus.certificatetransparency interceptor builder.
package com.babylon.certificatetransparency

import okhttp3.Interceptor

class CTInterceptorBuilder {
    internal val hosts = mutableListOf<String>()

    operator fun String.unaryPlus() {
        hosts += this
    }
}

fun certificateTransparencyInterceptor(init: CTInterceptorBuilder.() -> Unit): Interceptor {
    val hosts = CTInterceptorBuilder().apply(init).hosts
    return com.appmattus.certificatetransparency.certificateTransparencyInterceptor { hosts.forEach { +it } }
}
