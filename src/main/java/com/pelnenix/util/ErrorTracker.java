/*
 * Reads the manifest's application meta-data entry "build_version" through the package manager as
 * text. It returns an empty string when the entry, the meta-data bundle or the package lookup is
 * missing.
 */
package com.pelnenix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ErrorTracker {

    /** The application meta-data "build_version" from the manifest, "" when absent. */
    public static String loadBuildVersionFromBundle(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get("build_version");
            // A non-string value goes through toString, so an integer 7 comes back as "7".
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
