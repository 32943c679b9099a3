/*
 * Reads the theme object of the data file once. The dark flag and two color strings are kept as
 * given, while three colors are parsed to ints up front so callers get ready values.
 */
package com.appyet.manager;

import android.graphics.Color;

import com.appyet.data.DataManager;

/**
 * The app's theme from the data file.
 */
public class ThemeManager {
    public static class Theme {
        public String ActionBarBgColor;
        public String FloatActionButtonBgColor;
    }

    private final Theme theme = new Theme();
    private final boolean dark;
    private final int primaryColor;
    private final int badgeBackgroundColor;
    private final int badgeTextColor;

    public ThemeManager(DataManager data) {
        dark = data.theme.optBoolean("Dark");
        theme.ActionBarBgColor = data.theme.optString("ActionBarBgColor");
        theme.FloatActionButtonBgColor = data.theme.optString("FloatActionButtonBgColor");
        // Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on anything it can't parse, which would stop the application
        // during start.
        primaryColor = Color.parseColor(data.theme.optString("PrimaryColor"));
        badgeBackgroundColor = Color.parseColor(data.theme.optString("BadgeBackgroundColor"));
        badgeTextColor = Color.parseColor(data.theme.optString("BadgeTextColor"));
    }

    public boolean isDarkTheme() {
        return dark;
    }

    public Theme getTheme() {
        return theme;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getBadgeBackgroundColor() {
        return badgeBackgroundColor;
    }

    public int getBadgeTextColor() {
        return badgeTextColor;
    }
}
