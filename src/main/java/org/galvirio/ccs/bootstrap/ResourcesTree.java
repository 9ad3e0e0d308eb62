package org.galvirio.ccs.bootstrap;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The ordered list of resource directories in which resources and properties
 * files are looked up, the top-level one first.
 */
class ResourcesTree {

    private final List<ResourceDirectory> resourceDirectoryList = new ArrayList<>();

    List<ResourceDirectory> getResourceDirectoryList() {
        return resourceDirectoryList;
    }

    void clear() {
        resourceDirectoryList.clear();
    }

    void addUserResourceDirectory(URI uri, Set<String> extensions) {
        resourceDirectoryList.add(new ResourceDirectory(uri, extensions, false));
    }

    void addDistributionResourceDirectory(URI uri, Set<String> extensions) {
        resourceDirectoryList.add(new ResourceDirectory(uri, extensions, true));
    }
}
