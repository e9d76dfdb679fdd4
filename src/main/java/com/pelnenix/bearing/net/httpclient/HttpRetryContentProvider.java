/*
 * Binds the event-based provider base to the http_retry table, keyed by its oid column, and builds
 * per-event URIs under this provider's own authority with the httpRetry segment.
 */
package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

public final class HttpRetryContentProvider extends EventBasedContentProvider {

    @Override
    public String getOidColumn() {
        return "oid";
    }

    @Override
    public String getTableName() {
        return "http_retry";
    }

    public static Uri.Builder getUri(@NonNull final String eventOid) {
        return EventBasedContentProvider.getUri("com.pelnenix.appH9zvmSVC8C.httpretry.provider",
                eventOid,
                "httpRetry");
    }

}
