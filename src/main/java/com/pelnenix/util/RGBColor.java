package com.pelnenix.util;

import android.graphics.Color;

public class RGBColor {

    /**
     * Reads "#RRGGBB", "RRGGBB" or "#AARRGGBB"; text that is no colour gives 0 (transparent).
     */
    public static int colorFromString(String text) {
        String hex = text.trim();
        try {
            return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
        } catch (IllegalArgumentException e) {
            CCLogger.warn(RGBColor.class, "colorFromString", "Not a colour: " + text);
            return 0;
        }
    }
}
