package org.galvirio.ccs.bootstrap;

import java.io.File;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A directory of the resources tree: a user directory or a distribution
 * directory, serving either all resources or only those with the given
 * extensions.
 */
class ResourceDirectory {

    private final String path;
    private final Set<String> extensions;
    private final boolean distributionDir;

    /**
     * @param uri the directory
     * @param extensions extensions served, without the dot; empty for all
     * @param distributionDir true for a distribution directory
     */
    ResourceDirectory(URI uri, Set<String> extensions, boolean distributionDir) {
        String dirPath = uri.getPath();
        this.path = dirPath.endsWith("/") ? dirPath : dirPath + "/";
        this.extensions = extensions;
        this.distributionDir = distributionDir;
    }

    boolean isDistributionDir() {
        return distributionDir;
    }

    boolean supportsExtension(String extension) {
        return extensions.isEmpty() || extensions.contains(extension);
    }

    /**
     * @return the path of the directory, ending with "/"
     */
    String getResouceDirectoryPath() {
        return path;
    }

    URI getResourceURI(String resourceName) {
        return Paths.get(path, resourceName).normalize().toUri();
    }

    boolean exists() {
        return new File(path).isDirectory();
    }

    /**
     * @return the names of the files in this directory that match the pattern
     * and whose extension this directory serves
     */
    List<String> findMatchingResources(Pattern pattern) {
        List<String> result = new ArrayList<>();
        for (File file : new File(path).listFiles(File::isFile)) {
            String name = file.getName();
            if (pattern.matcher(name).matches() && supportsExtension(BootstrapResourceUtils.getResourceExtension(name))) {
                result.add(name);
            }
        }
        return result;
    }
}
