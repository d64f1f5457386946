package com.fenmelio.jobs.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's keys (user_id, token, user_detail) in the application's SharedPreferences.
 */
public class Preference {

    private static final String PREF_NAME = "JobsPreference";
    private SharedPreferences preferences;

    private Preference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // A new wrapper each call: the system caches the SharedPreferences per application,
    // so no instance outlives the application it was made for.
    public static Preference getInstance(Context context) {
        return new Preference(context);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
