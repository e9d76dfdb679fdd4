// Stand-in for com.babylon.certificatetransparency (not served): collects the `+"host"` entries and hands
// them on to the served com.appmattus.certificatetransparency interceptor builder, which checks only those
// hosts (every other host is excluded, so with none listed no host is checked).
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
    return com.appmattus.certificatetransparency.certificateTransparencyInterceptor {
        -"*.*"
        hosts.forEach { +it }
    }
}
