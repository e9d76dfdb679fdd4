package com.pelnenix.bearing.client.navigation.access;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;

/**
 * Builds the intents that open in-app (nx://) URLs.
 */
public class IntentBuilder {

    /** An intent for the detail screen with the URL as its data. */
    public Intent buildBaseActivityIntentFromNxUrl(Context context, String nxUrl) {
        return new Intent(context, DetailActivity.class).setData(Uri.parse(nxUrl));
    }
}
