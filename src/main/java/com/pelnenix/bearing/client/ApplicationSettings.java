package com.pelnenix.bearing.client;

import com.pelnenix.bearing.R;

import java.util.Arrays;

public class ApplicationSettings {

    /** True when the string-array resource enabled_features lists the feature. */
    public static boolean isFeatureEnabled(String feature) {
        String[] features = ApplicationDelegate.getContext().getResources().getStringArray(R.array.enabled_features);
        return Arrays.asList(features).contains(feature);
    }
}
