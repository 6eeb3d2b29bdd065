/*
 * Reads the user's settings from the default shared preferences, the same store DataService uses
 * for module choices.
 */
package com.appyet.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings, in the app's shared preferences.
 */
public class Preferences {

    public SharedPreferences sharedPreferences;

    public Preferences(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isModuleEditingEnabled() {
        // Defaults to true when the key was never written.
        return sharedPreferences.getBoolean("ModuleEditingEnabled", true);
    }
}
