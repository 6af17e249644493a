/*
 * Typed wrapper over one SharedPreferences object: each getter reads a single key with a default,
 * and each setter writes it with apply(). apply() updates the in-memory values at once and writes
 * to disk in the background. Forum keys are kept per module by appending the service's moduleId to
 * a fixed prefix.
 */
package com.appyet.context;

import android.content.SharedPreferences;

import app.data.forum.ForumService;

/** The user's choices for the home grid, the current module and the forum sessions. */
public class Preferences {
    private final SharedPreferences prefs;

    public Preferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public int getHomeLayout() { return prefs.getInt("HomeLayout", 0); }
    public void setHomeLayout(int layout) { prefs.edit().putInt("HomeLayout", layout).apply(); }
    public int getHomeSortBy() { return prefs.getInt("HomeSortBy", 0); }
    public void setHomeSortBy(int sortBy) { prefs.edit().putInt("HomeSortBy", sortBy).apply(); }
    public int getThumbnailStyle() { return prefs.getInt("ThumbnailStyle", 0); }

    public void setCurrentModuleId(Long moduleId) {
        // A null id removes the key instead of storing anything, so the current module becomes
        // unset.
        if (moduleId == null) {
            prefs.edit().remove("CurrentModuleId").apply();
        } else {
            prefs.edit().putLong("CurrentModuleId", moduleId).apply();
        }
    }

    /**
     * Example key: a service with moduleId 5 uses "ForumAccessToken5". The getter returns null
     * until a sign-in has stored a token for that module.
     */
    public String getAccessToken(ForumService service) { return prefs.getString("ForumAccessToken" + service.moduleId, null); }
    public void setAccessToken(ForumService service, String token) { prefs.edit().putString("ForumAccessToken" + service.moduleId, token).apply(); }
    public String getUserAgent(ForumService service) { return prefs.getString("ForumUserAgent" + service.moduleId, null); }
    public void setUserAgent(ForumService service, String userAgent) { prefs.edit().putString("ForumUserAgent" + service.moduleId, userAgent).apply(); }
}
