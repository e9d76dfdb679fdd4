/*
 * Runs HttpRetryContentProvider through the content resolver, with retry rows addressed by an
 * event path segment and an optional oid segment. The first test takes one row through insert,
 * query, update and delete. The second shows that one event's rows are invisible to queries and
 * updates made through another event's URI. It also shows that deleting through an event URI
 * removes only that event's rows.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import com.pelnenix.bearing.client.ApplicationDelegate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryContentProviderTest {
    private final ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();

    /**
     * Builds the event URI, appending the first oid as an extra path segment when one is given.
     */
    private static Uri uri(String event, String... oid) {
        Uri.Builder b = HttpRetryContentProvider.getUri(event);
        return (oid.length > 0 ? b.appendPath(oid[0]) : b).build();
    }

    private static ContentValues cv(String method, String oid) {
        ContentValues v = new ContentValues();
        v.put("method", method);
        v.put("oid", oid);
        return v;
    }

    private String rows(Uri uri) {
        try (Cursor c = resolver.query(uri, new String[]{"oid", "method"}, null, null, "oid")) {
            return DatabaseUtils.dumpCursorToString(c).replaceAll("(?s)^[^\n]*\n|\n?<+\n$", "").replaceAll("\\s+", " ");
        }
    }

    @Test
    public void storesReadsUpdatesAndDeletesARetry() {
        Uri r1 = resolver.insert(uri("e1"), cv("POST", "r1"));
        // The returned URI is the event URI plus the inserted row's oid.
        assertEquals(uri("e1", "r1"), r1);
        assertEquals("0 { oid=r1 method=POST }", rows(uri("e1")));
        assertEquals(1, resolver.update(r1, cv("PUT", "r1"), null, null));
        assertEquals("0 { oid=r1 method=PUT }", rows(r1));
        assertEquals(1, resolver.delete(r1, null, null));
        assertEquals("", rows(uri("e1")));
    }

    @Test
    public void retryRowsStayWithTheirEvent() {
        resolver.insert(uri("e1"), cv("POST", "r1"));
        resolver.insert(uri("e2"), cv("POST", "r2"));
        assertEquals("0 { oid=r2 method=POST }", rows(uri("e2")));
        // r1 belongs to e1, so the e2 item URI finds nothing and updates no row.
        assertEquals("", rows(uri("e2", "r1")));
        assertEquals(0, resolver.update(uri("e2", "r1"), cv("PUT", "r1"), null, null));
        // Deleting through the e2 URI removes only r2, and r1 remains under e1.
        assertEquals(1, resolver.delete(uri("e2"), null, null));
        assertEquals("0 { oid=r1 method=POST }", rows(uri("e1")));
    }
}
