/*
 * Sets a view's content description, the text that screen readers announce.
 */
package com.pelnenix.bearing.client.util;

import android.view.View;

public class AccessibilityUtility {

    public static void setContentDescription(View view, String description) {
        view.setContentDescription(description);
    }
}
