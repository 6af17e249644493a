/*
 * Carries one module row as plain fields. Its guid ties it to the shipped MetadataModule with the
 * same Guid (see FeedCache.getFeedQueryItems and ModuleHelper.findByGuid). SyncManager.syncFeeds
 * treats a feed as subscribed only when the feed's moduleId is among the moduleIds of the stored
 * modules.
 */
package com.appyet.data;

/**
 * A module of the app: a screen or a source shown on the home grid (Feed, Media, FeedGroup,
 * FeedQuery, Forum, Downloads, Home, Placeholder, ...). One row of the Module table.
 */
public class Module {
    /**
     * Feeds point here through Feed.moduleId; syncFeeds also uses it to limit a sync to one
     * module.
     */
    private Long moduleId;
    /**
     * Compared with equals against MetadataModule.Guid, so the text must match exactly, case
     * included.
     */
    private String guid;
    /**
     * Plain text, not an enum; ModuleHelper.findByType matches it exactly against
     * MetadataModule.Type.
     */
    private String type;
    private String name;
    private String groupName;
    private String statusLabel;
    private String icon;
    private String jsonData;
    private String layout;
    /**
     * The three flags default to false for a module built with the empty constructor.
     */
    private boolean isCreatedByUser;
    private boolean isStickyOnTop;
    private boolean isHomeLauncherVisible;

    public Module() {
    }

    public Long getModuleId() { return moduleId; }
    public void setModuleId(Long moduleId) { this.moduleId = moduleId; }
    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getStatusLabel() { return statusLabel; }
    public void setStatusLabel(String statusLabel) { this.statusLabel = statusLabel; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getJsonData() { return jsonData; }
    public void setJsonData(String jsonData) { this.jsonData = jsonData; }
    public String getLayout() { return layout; }
    public void setLayout(String layout) { this.layout = layout; }
    public boolean getIsCreatedByUser() { return isCreatedByUser; }
    public void setIsCreatedByUser(boolean value) { this.isCreatedByUser = value; }
    public boolean getIsStickyOnTop() { return isStickyOnTop; }
    public void setIsStickyOnTop(boolean value) { this.isStickyOnTop = value; }
    public boolean getIsHomeLauncherVisible() { return isHomeLauncherVisible; }
    public void setIsHomeLauncherVisible(boolean value) { this.isHomeLauncherVisible = value; }
}
