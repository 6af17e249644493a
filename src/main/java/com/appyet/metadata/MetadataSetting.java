/*
 * Holds the app-wide switches and settings read from the shipped metadata. NavigationMode starts
 * as an empty string, while the other string fields start as null.
 */
package com.appyet.metadata;

/** App-wide switches of the shipped metadata. */
public class MetadataSetting {
    public boolean IsAllowExploreFeed;
    public boolean IsAllowSwitchLayout;
    public String ExploreFeedModuleGuid;
    public String ExploreForumModuleGuid;
    public String NavigationMode = "";
    public boolean IsAllowHideRead;
    public boolean IsAllowDelete;
    public boolean IsAllowPodcastDownload;
    public int SearchMode;
    public String ActionBarBgColor;
    public boolean IsDarkTheme;
}
