package com.appyet.metadata;

import java.util.ArrayList;
import java.util.List;

/** The app's shipped metadata (assets/metadata.json): settings, modules, their feeds and queries. */
public class Metadata {
    public MetadataSetting MetadataSetting = new MetadataSetting();
    public List<MetadataModule> MetadataModules = new ArrayList<>();
    public List<MetadataModuleFeed> MetadataModuleFeeds = new ArrayList<>();
    public List<MetadataModuleFeedSql> MetadataModuleFeedSqls = new ArrayList<>();
}
