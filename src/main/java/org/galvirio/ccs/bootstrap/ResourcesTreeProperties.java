package org.galvirio.ccs.bootstrap;

import java.util.Properties;

/**
 * One layer of a properties chain: the properties read from one file (or
 * another source), with the layer below it as parent. A value missing from a
 * layer is looked up in its parent.
 */
class ResourcesTreeProperties extends Properties {

    private final String propertyFileName;
    private final String resourceDirectory;

    /**
     * @param fileName name of the file (or source) the properties come from
     * @param resourceDirectory directory the file was found in, null when none
     * @param parent the layer below this one, null for the bottom of the chain
     */
    ResourcesTreeProperties(String fileName, String resourceDirectory, Properties parent) {
        super(parent);
        this.propertyFileName = fileName;
        this.resourceDirectory = resourceDirectory;
    }

    String getPropertyFileName() {
        return propertyFileName;
    }

    String getResourceDirectory() {
        return resourceDirectory;
    }

    boolean hasParent() {
        return defaults != null;
    }

    Properties getParent() {
        return defaults;
    }

    /**
     * Copy the value of every key of the chain, as this layer sees it, into
     * the given properties.
     */
    void copyProperties(Properties props) {
        for (String key : stringPropertyNames()) {
            props.setProperty(key, getProperty(key));
        }
    }
}
