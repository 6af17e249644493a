package com.appyet.metadata;

/** The SQL that selects a FeedQuery module's items (ModuleId is the MetadataModule's Id). */
public class MetadataModuleFeedSql {
    public long ModuleId;
    public String Query;
}
