package com.appyet.manager;

import android.graphics.Color;

import com.appyet.metadata.MetadataSetting;
import com.google.android.material.snackbar.Snackbar;

/** The app's theme: dark or light, and its action bar, primary and badge colours. */
public class ThemeManager {
    /** The colours of the theme as text, as the metadata gives them. */
    public static class ThemeConfig {
        public String ActionBarBgColor;
    }

    private final MetadataSetting setting;
    private final ThemeConfig config = new ThemeConfig();

    public ThemeManager(MetadataSetting setting) {
        this.setting = setting;
        config.ActionBarBgColor = setting.ActionBarBgColor == null ? "#1565C0" : setting.ActionBarBgColor;
    }

    public boolean isDarkTheme() { return setting.IsDarkTheme; }
    public ThemeConfig getThemeConfig() { return config; }
    public int getPrimaryColor() { return Color.parseColor(config.ActionBarBgColor); }
    public int getBadgeBackgroundColor() { return Color.parseColor("#D32F2F"); }
    public int getBadgeTextColor() { return Color.WHITE; }

    public void styleSnackbar(Snackbar snackbar) {
        snackbar.getView().setBackgroundColor(isDarkTheme() ? Color.parseColor("#424242") : Color.parseColor("#323232"));
        snackbar.setActionTextColor(getPrimaryColor() == Color.WHITE ? Color.YELLOW : Color.WHITE);
    }
}
