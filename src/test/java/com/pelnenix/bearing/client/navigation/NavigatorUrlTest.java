/*
 * Checks NavigatorUrl.parseQueryParameters on a URL with encoded, repeated, valueless and
 * empty-key parameters and a fragment, plus null input and input with no query.
 */
package com.pelnenix.bearing.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class NavigatorUrlTest {
    @Test
    public void parsesDecodedFirstValuesOfTheQuery() {
        Map<String, String> p = NavigatorUrl.parseQueryParameters(
                "nx://x?gridName=Coffee%20Corner&oid=1&oid=2&flag&linkTargetUrl=https%3A%2F%2Fh.org%2F%3Fa%3D1&=v#frag=1");
        assertEquals("Coffee Corner", p.get(NavigatorUrl.GRIDNAME));
        // Of the repeated oid values, the first wins.
        assertEquals("1", p.get("oid"));
        assertEquals("", p.get("flag"));
        assertEquals("https://h.org/?a=1", p.get(NavigatorUrl.LINKTARGETURL));
        // Four entries in all, because the empty-key pair and the fragment add none.
        assertEquals(4, p.size());
        assertTrue(NavigatorUrl.parseQueryParameters(null).isEmpty());
        assertTrue(NavigatorUrl.parseQueryParameters("nx://x/y").isEmpty());
    }
}
