/*
 * Exposes the device's default locale and the date-format symbols, such as month and weekday
 * names, for that locale.
 */
package com.pelnenix.bearing.client.model;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class Language {

    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    public static DateFormatSymbols getDefaultDateFormatSymbols() {
        return DateFormatSymbols.getInstance(getDefaultLocale());
    }
}
