/*
 * Robolectric tests of how DetailActivity routes nx URLs to a detail fragment in R.id.container.
 * Helpers build an intent from a URL, start and idle the activity, and read the shown fragment's
 * title text, or null when no fragment is shown. The tests cover delivering a new intent,
 * recreation, hosts mapped to their records, URLs that open nothing, results from launched
 * activities, and CCAPIURL's check of absolute http URLs.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestData;
import com.pelnenix.bearing.client.ApplicationDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    static Intent intent(String url) {
        // A null URL leaves the intent without data; nothingOpens expects that case to log a null
        // host.
        return new Intent(ApplicationDelegate.getContext(), DetailActivity.class).setData(url == null ? null : Uri.parse(url));
    }

    static ActivityController<DetailActivity> start(String url) {
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent(url)).setup();
        idle();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment fragment(ActivityController<DetailActivity> c) {
        return c.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String shown(ActivityController<DetailActivity> c) {
        Fragment f = fragment(c);
        // Null means the container holds no fragment; requireView throws if the fragment has no
        // view yet.
        return f == null ? null : ((TextView) f.requireView().findViewById(R.id.detail_title)).getText().toString();
    }

    static void attendee(String oid, String first, String last) {
        TestData.insert("attendees", "oid", oid, "first_name", first, "last_name", last);
    }

    @Test
    public void attendeeThenPushedSpeakerThenBack() {
        attendee("a1", "Ada", "Lovelace");
        ActivityController<DetailActivity> c = start("nx://attendees?tableName=attendees&oid=a1");
        assertEquals("Ada Lovelace", shown(c));
        // The same speaker intent is delivered twice, yet the back stack holds one entry
        // afterwards, so the repeat is not pushed again.
        for (int i = 0; i < 2; i++) {
            c.newIntent(intent("nx://speakers?tableName=speakers&oid=s1"));
            idle();
        }
        assertEquals("s1", shown(c));
        assertEquals(1, c.get().getSupportFragmentManager().getBackStackEntryCount());
        c.recreate(); // restored, not loaded again from the first intent
        idle();
        assertEquals("s1", shown(c));
        assertEquals(1, c.get().getSupportFragmentManager().getBackStackEntryCount());
        // Back pops the speaker entry and the first attendee is shown again.
        c.get().onBackPressed();
        idle();
        assertEquals("Ada Lovelace", shown(c));
    }

    @Test
    public void hostsOpenTheirRecord() {
        attendee("a2", "Alan", "Turing");
        TestData.insert("products", "oid", "p1", "name", "Widget");
        TestData.insert("organizations", "oid", "o1", "organization_name", "Acme");
        // Pairs of host-and-query and expected title. foodbeverage shows its gridName and poll
        // shows its oid. exhibitor_products shows the product found by productId. user_visits
        // shows the fragment and then the oid, and without a fragment it falls back to created.
        String[] urlsAndTitles = {"agenda_attendees?oid=a2", "Alan Turing", "foodbeverage?oid=b&gridName=Cafe", "Cafe",
                "poll?oid=q1", "q1", "exhibitor_products?oid=x&productId=p1", "Widget", "exhibitors?oid=o1", "Acme",
                "agenda_landing_items?linkTargetUrl=https%3A%2F%2Fh.org%2F1", "https://h.org/1",
                "user_visits?oid=u&fragment=answered&agendaOid=g", "answered u",
                "user_visits?oid=u&fragment=taught", "taught u", "user_visits?oid=u&fragment=created", "created u",
                "user_visits?oid=u", "created u"};
        for (int i = 0; i < urlsAndTitles.length; i += 2) {
            // The URL is the assertion message, so a failure names the pair that broke.
            assertEquals(urlsAndTitles[i], urlsAndTitles[i + 1], shown(start("nx://" + urlsAndTitles[i])));
        }
    }

    @Test
    public void nothingOpens() {
        // Each URL lacks something its host needs: a known host or record, a gridName or
        // productId, an agendaOid with answered, a listed fragment, an absolute link target, or
        // any host at all.
        String[] urls = {null, "nx://nohost?oid=a", "nx://attendees?oid=zz", "nx://foodbeverage?oid=b",
                "nx://exhibitor_products?oid=x&productId=p9", "nx://exhibitor_products?oid=x", "nx://exhibitors?oid=o9",
                "nx://user_visits?oid=u&fragment=answered", "nx://user_visits?oid=u&fragment=other",
                "nx://agenda_landing_items?linkTargetUrl=%2Fh%2F1", "nx:?oid=a"};
        for (String url : urls) {
            assertNull(url, fragment(start(url)));
        }
        // The greedy pattern strips everything up to the last ": ", so only the message of the
        // first DetailActivity log line is compared.
        assertEquals("Intent host was null - returning from DetailActivity.",
                ShadowLog.getLogsForTag("DetailActivity").get(0).msg.replaceAll(".*: ", ""));
    }

    @Test
    public void recreationRetriesUnfinishedLoadAndResultClosesEmptyScreen() {
        attendee("a1", "Ada", "Lovelace");
        // Pausing the main looper keeps work posted during create from running, so nothing is
        // shown yet.
        shadowOf(Looper.getMainLooper()).pause();
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent("nx://attendees?oid=a1")).create();
        assertNull(shown(c));
        // Recreating before that load ran still loads the attendee from the intent once the looper
        // idles.
        c.recreate();
        idle();
        assertEquals("Ada Lovelace", shown(c));
        // An OK result keeps a screen that shows a record open, but finishes the empty screen
        // opened without a host.
        for (String url : new String[]{"nx://attendees?oid=a1", "nx://nohost"}) {
            Activity a = start(url).get();
            Intent request = new Intent(Intent.ACTION_VIEW);
            a.startActivityForResult(request, 2937);
            shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
            assertEquals(url, url.equals("nx://nohost"), a.isFinishing());
        }
    }

    @Test
    public void ccapiUrlTakesOnlyAbsoluteHttpUrls() {
        // The scheme's letter case is kept and accepted, and a host with no path also passes.
        assertEquals("HTTPS://h.org/x", CCAPIURL.Companion.toCCAPI("HTTPS://h.org/x").getUrl());
        assertEquals("http://h.org", CCAPIURL.Companion.toCCAPI("http://h.org").getUrl());
        // Null, empty, relative, non-http schemes and the single-slash http form all give null.
        for (String url : new String[]{null, "", "/h/1", "ftp://h.org", "http:/x", "nx://h"}) {
            assertNull(url, CCAPIURL.Companion.toCCAPI(url));
        }
    }
}
