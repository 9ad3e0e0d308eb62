package org.galvirio.ccs.bootstrap;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Finds the resource directories and keeps the resources tree built from them.
 */
class BootstrapUtils {

    static final String FILE_SEPARATOR = File.separator;

    /** The tree the lookups use, built on first use; null until then. */
    static ResourcesTree bootstrapResourcesTree;

    /** The directories met by getOrderedListOfResourceDirectories, by the name it returns. */
    private static final Map<String, ExternalResourceDirectory> externalResourceDirs = new HashMap<>();

    /**
     * A resource directory as configured: the extensions it serves (empty for
     * all) and whether it is a distribution directory.
     */
    static class ExternalResourceDirectory {

        private final Set<String> extensions;
        private final boolean distribution;

        ExternalResourceDirectory(Set<String> extensions, boolean distribution) {
            this.extensions = extensions;
            this.distribution = distribution;
        }

        Set<String> getExtensionsSet() {
            return extensions;
        }
    }

    /**
     * @return the resources tree built from the directories of
     * {@link #getOrderedListOfResourceDirectories()}
     */
    static ResourcesTree getBootstrapResourcesTree() {
        if (bootstrapResourcesTree == null) {
            ResourcesTree tree = new ResourcesTree();
            for (String dir : getOrderedListOfResourceDirectories()) {
                ExternalResourceDirectory extDir = getExternalResourceDir(dir);
                URI uri = dir.contains(":") ? URI.create(dir) : new File(dir).toURI();
                if (extDir.distribution) {
                    tree.addDistributionResourceDirectory(uri, extDir.getExtensionsSet());
                } else {
                    tree.addUserResourceDirectory(uri, extDir.getExtensionsSet());
                }
            }
            bootstrapResourcesTree = tree;
        }
        return bootstrapResourcesTree;
    }

    /**
     * The resource directories given by the system properties
     * org.galvirio.ccs.resource.path and org.galvirio.ccs.distribution.path.
     */
    static List<String> getOrderedListOfResourceDirectories() {
        return getOrderedListOfResourceDirectories(System.getProperty("org.galvirio.ccs.resource.path"),
                System.getProperty("org.galvirio.ccs.distribution.path"), true);
    }

    /**
     * List the resource directories in order: the user directories, then the
     * distribution directories. Entries are separated by "|"; an entry may end
     * with a list of the extensions its directory serves, as in "dir[xml,properties]".
     * Each directory is listed once, ending with "/" and without its extensions,
     * which {@link #getExternalResourceDir(String)} gives.
     *
     * @param userDirectories user directories, may be null
     * @param distributionDirectories distribution directories, may be null
     * @param distributionEtc if true, a distribution directory D serves D/etc/, else D itself
     * @return the ordered list of directories
     */
    static List<String> getOrderedListOfResourceDirectories(String userDirectories, String distributionDirectories, boolean distributionEtc) {
        Map<String, ExternalResourceDirectory> dirs = new LinkedHashMap<>();
        addResourceDirectories(dirs, userDirectories, false, "");
        addResourceDirectories(dirs, distributionDirectories, true, distributionEtc ? "etc/" : "");
        externalResourceDirs.putAll(dirs);
        return new ArrayList<>(dirs.keySet());
    }

    private static void addResourceDirectories(Map<String, ExternalResourceDirectory> dirs, String path, boolean distribution, String subDirectory) {
        if (path == null) {
            return;
        }
        for (String entry : path.split("\\|")) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            Set<String> extensions = new HashSet<>();
            if (entry.endsWith("]") && entry.contains("[")) {
                for (String extension : entry.substring(entry.lastIndexOf('[') + 1, entry.length() - 1).split(",")) {
                    extensions.add(extension.trim().replaceFirst("^\\.", ""));
                }
                entry = entry.substring(0, entry.lastIndexOf('['));
            }
            String dir = (entry.endsWith("/") ? entry : entry + "/") + subDirectory;
            dirs.putIfAbsent(dir, new ExternalResourceDirectory(extensions, distribution));
        }
    }

    /**
     * @param dir a directory as returned by getOrderedListOfResourceDirectories
     * @return how the directory was configured, null for one never listed
     */
    static ExternalResourceDirectory getExternalResourceDir(String dir) {
        return externalResourceDirs.get(dir);
    }

    /**
     * @return the path of the first distribution directory of the tree, null when there is none
     */
    static String getDistributionResourcesDirectory() {
        for (ResourceDirectory dir : getBootstrapResourcesTree().getResourceDirectoryList()) {
            if (dir.isDistributionDir()) {
                return dir.getResouceDirectoryPath();
            }
        }
        return null;
    }

    /**
     * The definition of an application: its NAME.app file merged over the
     * definitions that its org.galvirio.ccs.application.extends lists, the
     * first listed on top.
     */
    static Properties getApplicationDefinitionProperties(String application) {
        ResourcesTree tree = getBootstrapResourcesTree();
        Properties definition = ResourcesUtils.getApplicationDefinitionFile(tree, application);
        List<String> names = new ArrayList<>();
        for (String extension : definition.getProperty("org.galvirio.ccs.application.extends", "").split(",")) {
            names.add(extension.trim());
        }
        Collections.reverse(names);
        names.add(application);
        String[] extensions = new String[names.size()];
        Arrays.fill(extensions, "app");
        return ResourcesUtils.getMergedProperties(tree, names.toArray(new String[0]), false, null, extensions);
    }
}
