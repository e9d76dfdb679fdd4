/*
 * Converts between Volley's request and response types and OkHttp's, so that Volley requests can
 * be sent through an OkHttp client. toRequest copies the URL, headers and body and maps Volley's
 * method constants to OkHttp builder calls. toResponse wraps the status, headers and body stream
 * back into a Volley HttpResponse.
 */
package com.pelnenix.bearing.net.httpclient

import com.android.volley.Header
import com.android.volley.Request
import com.android.volley.toolbox.HttpResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Builds the OkHttp request for a Volley request: method, URL, headers and body. */
fun Request<*>.toRequest(additionalHeaders: Map<String, String>?): okhttp3.Request {
    val builder = okhttp3.Request.Builder().url(url)
    headers.forEach { (name, value) -> builder.header(name, value) }
    // Added after the request's own headers, and header() replaces by name, so an additional
    // header overrides one with the same name.
    additionalHeaders?.forEach { (name, value) -> builder.header(name, value) }
    val mediaType = bodyContentType?.toMediaTypeOrNull()
    val requestBody: RequestBody? = body?.toRequestBody(mediaType)
    // OkHttp refuses a body on GET/HEAD and requires one on POST/PUT/PATCH.
    val emptyBody = { ByteArray(0).toRequestBody(mediaType) }
    when (method) {
        // The deprecated method becomes a POST when the request has a body and a GET otherwise.
        Request.Method.DEPRECATED_GET_OR_POST ->
            if (requestBody != null) builder.post(requestBody) else builder.get()
        Request.Method.GET -> builder.get()
        Request.Method.POST -> builder.post(requestBody ?: emptyBody())
        Request.Method.PUT -> builder.put(requestBody ?: emptyBody())
        Request.Method.DELETE -> builder.delete(requestBody)
        Request.Method.HEAD -> builder.head()
        Request.Method.OPTIONS -> builder.method("OPTIONS", requestBody)
        Request.Method.TRACE -> builder.method("TRACE", requestBody)
        Request.Method.PATCH -> builder.patch(requestBody ?: emptyBody())
        else -> throw IllegalStateException("Unknown request method $method")
    }
    return builder.build()
}

/** Turns an OkHttp response into Volley's HttpResponse: status, headers, length and body stream. */
fun okhttp3.Response.toResponse(): HttpResponse {
    val volleyHeaders = headers.map { (name, value) -> Header(name, value) }
    val responseBody = body ?: return HttpResponse(code, volleyHeaders)
    // contentLength is -1 when the length is unknown, and that -1 is passed on as Volley's length.
    return HttpResponse(code, volleyHeaders, responseBody.contentLength().toInt(), responseBody.byteStream())
}
