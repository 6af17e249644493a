package com.appyet.metadata;

/** A module as shipped; the store is seeded from these. */
public class MetadataModule {
    public long Id;
    public String Guid;
    public String Type;
    public String Name;
    public String GroupName;
    public String Icon;
    public String JsonData;
    public String Layout;
    public boolean IsExplorable;
    public boolean IsStickyOnTop;
    public boolean IsHomeLauncherVisible;
}
