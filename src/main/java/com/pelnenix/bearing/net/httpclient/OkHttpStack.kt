package com.pelnenix.bearing.net.httpclient

import com.android.volley.Request
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.HttpResponse
import com.babylon.certificatetransparency.certificateTransparencyInterceptor
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.util.CCLogger
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Volley network stack backed by OkHttp, with certificate transparency checks for the hosts
 * of the configured environment.
 *
 * Each request runs on a client whose call, connect, read and write timeouts are set to the
 * request's own timeout.
 */
class OkHttpStack : BaseHttpStack() {
    private val client: OkHttpClient

    init {
        val hosts = CertificateTransparencyUtil.getHosts(ApplicationDelegate.getContext().getString(R.string.cc_environment))
        // Certificate transparency is verified for the environment's hosts
        val ctInterceptor = certificateTransparencyInterceptor {
            hosts.forEach { +it }
        }

        // A network interceptor sees the live connection, so it can check the certificate chain.
        client = OkHttpClient.Builder()
            .addNetworkInterceptor(ctInterceptor)
            .build()
    }

    override fun executeRequest(request: Request<*>, additionalHeaders: Map<String, String>?): HttpResponse {
        val requestTimeout = request.timeoutMs

        try {
            // newBuilder shares the base client's connection pool, dispatcher and interceptors, so
            // a per-request copy keeps certificate transparency and connection reuse.
            return client.newBuilder()
                .apply {
                    // The call timeout caps the whole call, while the others limit each phase. A
                    // timeout of 0 means no limit in OkHttp.
                    callTimeout(requestTimeout.toLong(), TimeUnit.MILLISECONDS)
                    connectTimeout(requestTimeout.toLong(), TimeUnit.MILLISECONDS)
                    readTimeout(requestTimeout.toLong(), TimeUnit.MILLISECONDS)
                    writeTimeout(requestTimeout.toLong(), TimeUnit.MILLISECONDS)
                }
                .build()
                .newCall(request.toRequest(additionalHeaders))
                .execute().toResponse()
        } catch (e: Exception) {
            CCLogger.error("OkHttpStack", "executeRequest", "Error converting request $request to OkHttpClient", e)
            // Rethrown after logging so the failure still reaches the caller.
            throw e
        }
    }
}
