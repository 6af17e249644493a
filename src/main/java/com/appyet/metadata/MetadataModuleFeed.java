package com.appyet.metadata;

/** A feed of a shipped module (ModuleId is the MetadataModule's Id). */
public class MetadataModuleFeed {
    public long ModuleId;
    public String Guid;
    public String Link;
    public String Title;
    public boolean IsAllowDelete;
}
