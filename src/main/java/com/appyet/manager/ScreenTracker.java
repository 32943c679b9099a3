/*
 * Records the latest screen name in a public field and logs it under the "Screen" tag. Enum screen
 * types are recorded by their constant name.
 */
package com.appyet.manager;

import android.util.Log;

import app.forum.constants.types.ScreenType;

/**
 * Keeps the name of the screen the user is on.
 */
public class ScreenTracker {
    public String currentScreen;

    public void trackScreen(String name) {
        currentScreen = name;
        Log.i("Screen", name);
    }

    public void setCurrentScreen(ScreenType type) {
        trackScreen(type.name());
    }
}
