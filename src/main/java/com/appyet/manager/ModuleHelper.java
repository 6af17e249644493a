package com.appyet.manager;

import com.appyet.metadata.Metadata;
import com.appyet.metadata.MetadataModule;

/** Looks up the shipped modules. */
public class ModuleHelper {
    private final Metadata metadata;

    public ModuleHelper(Metadata metadata) {
        this.metadata = metadata;
    }

    public MetadataModule findByGuid(String guid) {
        for (MetadataModule module : metadata.MetadataModules) {
            if (module.Guid.equals(guid)) {
                return module;
            }
        }
        return null;
    }

    public MetadataModule findByType(String type) {
        for (MetadataModule module : metadata.MetadataModules) {
            if (type.equals(module.Type)) {
                return module;
            }
        }
        return null;
    }

    /** Explore (adding feeds from the home grid) is on when the metadata allows it. */
    public boolean isExploreEnabled() {
        return metadata.MetadataSetting.IsAllowExploreFeed;
    }

    /** 0: no search, 1: search in the action bar. */
    public int getSearchMode() {
        return metadata.MetadataSetting.SearchMode;
    }
}
