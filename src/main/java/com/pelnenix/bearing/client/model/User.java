/*
 * Reads the signed-in user's ident, email and app-admin flag from the private "bearing" shared
 * preferences into an immutable snapshot built by getInstance. Each call reads the preferences
 * again, so a held instance does not see later logins or logouts.
 */
package com.pelnenix.bearing.client.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

/** The signed-in user as stored in the app's shared preferences. */
public class User {

    private final String ident;
    private final String displayEmail;
    private final boolean adminAtAppLevel;

    private User(String ident, String displayEmail, boolean adminAtAppLevel) {
        this.ident = ident;
        this.displayEmail = displayEmail;
        this.adminAtAppLevel = adminAtAppLevel;
    }

    public static User getInstance() {
        SharedPreferences preferences = ApplicationDelegate.getContext().getSharedPreferences("bearing", Context.MODE_PRIVATE);
        // Missing keys give an empty ident, a null email and false for the admin flag.
        return new User(preferences.getString("user_ident", ""), preferences.getString("user_email", null),
                preferences.getBoolean("user_is_app_admin", false));
    }

    /** "" when logged out, never null. */
    public String getIdent() {
        return ident;
    }

    public String getDisplayEmail() {
        return displayEmail;
    }

    public boolean isAdminAtAppLevel() {
        return adminAtAppLevel;
    }
}
