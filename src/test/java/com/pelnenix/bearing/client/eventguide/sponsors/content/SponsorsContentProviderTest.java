/*
 * Queries SponsorsContentProvider through the content resolver and compares a flattened dump of
 * the cursor. Rows go into organizations, sponsorship levels, locations, assets and group
 * restrictions, and the projections refer to the provider's joins through the aliases o, a, s and
 * l. The tests fix which sponsor flag values count, how group restrictions filter rows, and how
 * the location name falls back from the joined location to the organization's own field.
 */
package com.pelnenix.bearing.client.eventguide.sponsors.content;

import static com.pelnenix.bearing.TestData.insert;
import static org.junit.Assert.*;
import android.database.Cursor;
import android.database.DatabaseUtils;
import com.pelnenix.bearing.client.ApplicationDelegate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SponsorsContentProviderTest {
    /**
     * Uses the joined location's name when one matched, else the organization's location_name,
     * else an empty string.
     */
    private static final String LOCATION = "COALESCE(l.name, IFNULL(o.location_name,''))";

    /**
     * Dumps the rows sorted by o.oid, drops the dump's first and last marker lines and collapses
     * whitespace into one line.
     */
    private static String sponsors(String... projection) {
        try (Cursor c = ApplicationDelegate.getContext().getContentResolver()
                .query(SponsorsContentProvider.getUri(), projection, null, null, "o.oid")) {
            return DatabaseUtils.dumpCursorToString(c).replaceAll("(?s)^[^\n]*\n|\n?<+\n$", "").replaceAll("\\s+", " ");
        }
    }

    private static void org(String oid, String flag, String locationOid, String locationName) {
        insert("organizations", "oid", oid, "organization_name", "Org " + oid, "is_sponsor", flag,
                "location_oid", locationOid, "location_name", locationName, "sponsorship_level_oid", "gold");
    }

    private static void restrict(String oid, String group) {
        insert("group_restrictions", "entity_table_name", "organizations", "entity_record_oid", oid, "group_oid", group);
    }

    @Test
    public void listsSponsorWithLevelLocationAndImage() {
        insert("sponsorship_levels", "oid", "gold", "name", "Gold");
        insert("locations", "oid", "l1", "name", "Hall A");
        insert("assets", "entity_table_name", "organizations", "entity_record_oid", "s1", "asset_type", "IMAGE_MAIN", "asset_url", "http://i/s1");
        org("s1", "y", "l1", null);
        // The provider labels o.pk as _id, the location expression as location_name and s.name as
        // sponsorship_level.
        assertEquals("0 { _id=1 oid=s1 asset_url=http://i/s1 organization_name=Org s1 location_name=Hall A sponsorship_level=Gold }",
                sponsors("o.pk", "o.oid", "a.asset_url", "o.organization_name", LOCATION, "s.name"));
    }

    @Test
    public void flagSpellingsRestrictionsAndLocationFallback() {
        insert("locations", "oid", "l1", "name", "Hall");
        // a has both a matching location and its own name, and the joined name Hall wins.
        org("a", "y", "l1", "own");
        // b points at a location that does not exist, so its own Booth 9 is used.
        org("b", "1", "gone", "Booth 9");
        org("c", "t", null, null);
        // d is flagged n and is missing from the result, while y, 1 and t all count as sponsors.
        org("d", "n", null, null);
        org("e", "y", null, null);
        org("f", "y", null, null);
        insert("user_groups", "oid", "g1");
        // e is restricted to g9 and to g1, which exists in user_groups, and stays listed; f is
        // restricted only to the absent g2 and is dropped.
        restrict("e", "g9");
        restrict("e", "g1");
        restrict("f", "g2");
        assertEquals("0 { oid=a location_name=Hall } 1 { oid=b location_name=Booth 9 } 2 { oid=c location_name= } 3 { oid=e location_name= }",
                sponsors("o.oid", LOCATION));
    }
}
