/*
 * Parses a URL's query string into decoded parameters and defines three parameter-key constants.
 */
package com.pelnenix.bearing.client.navigation;

import java.net.URLDecoder;
import java.util.Hashtable;

public class NavigatorUrl {
    public static final String GRIDNAME = "gridName";
    public static final String PRODUCTID = "productId";
    public static final String LINKTARGETURL = "linkTargetUrl";

    /** The decoded query parameters of the URL (the first value of a repeated one); empty for null. */
    public static Hashtable<String, String> parseQueryParameters(String url) {
        Hashtable<String, String> params = new Hashtable<>();
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return params;
        }
        int end = url.indexOf('#', start);
        // Only the text between '?' and the next '#' is split, so a?x=1&y#f yields the pairs x=1
        // and y.
        for (String pair : url.substring(start + 1, end < 0 ? url.length() : end).split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            // Empty keys are dropped and a repeated key keeps its first value; y, having no '=',
            // maps to an empty string.
            if (!key.isEmpty() && !params.containsKey(key)) {
                params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
