package org.galvirio.ccs.bootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Methods for managing a resources tree.
 *
 */
class ResourcesUtils {
    /**
     * Shared by every call in the process. Entries from setDefaultProperty and from -D
     * bootstrap.default.* options accumulate here and are never removed, so they reach every later
     * merge.
     */
    private static final Properties defaultProperties = new Properties();

    static void setDefaultProperty(String property, String value) {
        defaultProperties.setProperty(property, value);
    }

    /**
     * Load a file from the resources directories and the classloader.
     * @see #getMergedPropertyFile(ResourcesTree, java.lang.String, boolean) 
     */
    static Properties getMergedPropertyFile(ResourcesTree tree, String fileName) {
        return getMergedPropertyFile(tree, fileName, false);
    }

    /**
     * Load a file from the resources directories and the classloader.
     * If useSystem is true, the system properties are added to the chain.
     *
     * The properties chain is built from:
     *
     * System properties - if required.
     * Properties from ccsDefaults.properties from the classpath.
     * Defaults, including -D bootstrap.default.* properties.
     * Properties from fileName from resourcesDirectories.
     *
     * @param fileName the file to be found. If fileName does not end with ".properties", ".properties" is added.
     * @param useSystem if true, the system properties are added to the property tree.
     * @throws RuntimeException on any error.
     */
    static Properties getMergedPropertyFile(ResourcesTree tree, String fileName, boolean useSystem) {
        return getMergedProperties(tree, new String[]{fileName}, useSystem, null, null);
    }

    /**
     * Append a list of property names to a parent set of properties
     * @param tree the resource containing the property files
     * @param properties a list of the property names to be added
     * @param useSystem if true, put the system properties in between properties passed in and other properties specified
     * @param parentProps The parent property set, this can be null if useSystem is false or if this properties are the tail of the chain
     * @param extensions the extension of each name, such as "app" or "properties"; null gives "properties" to all
     * @return the last item in the property chain, this serves as the parent property set for any additional properties
     */
    static Properties getMergedProperties(ResourcesTree tree, String[] properties, boolean useSystem, ResourcesTreeProperties parentProps, String[] extensions) {
        ResourcesTreeProperties props = parentProps;
        if (useSystem) {
            if (Bootstrap.verbose() && !Bootstrap.isQuiet()) {
                System.out.println("*** Adding System Properties to the properties chain");
            }
            // Placed first, directly above parentProps, so every layer added after it sits nearer
            // the head of the chain.
            props = new ResourcesTreeProperties("SystemProperties", null, props);
            props.putAll(System.getProperties());
        }
        try (InputStream defaultsIn = Bootstrap.getLoaderClass().getResourceAsStream("/ccsDefaults.properties")) {
            if (defaultsIn != null) {
                if (Bootstrap.verbose() && !Bootstrap.isQuiet()) {
                    System.out.println("*** Adding Properties " + BootstrapUtils.getDistributionResourcesDirectory() + "ccsDefaults.properties to properties chain");
                }
                props = new ResourcesTreeProperties("ccsDefaults", BootstrapUtils.getDistributionResourcesDirectory(), props);
                props.load(defaultsIn);
                // record the application name in the properties
                String applicationName = Bootstrap.getBootstrapApplication();
                // Stored as an empty string when no application name is set, so the key is present
                // whenever ccsDefaults.properties was found.
                props.put("org.galvirio.ccs.application.name", (applicationName == null ? "" : applicationName));
            }
        } catch (IOException ioe) {
            // Failures reading the classpath defaults are rethrown unchecked, as the method
            // documentation says.
            throw new RuntimeException(ioe);
        }
        // check -D bootstrap.default.* for any defaults
        Properties dProperties = System.getProperties();
        for (String key : dProperties.stringPropertyNames()) {
            if (key.startsWith("bootstrap.default.")) {
                // Strips the prefix, so "bootstrap.default.foo=1" is stored as "foo=1". Later
                // scans overwrite earlier values for the same key.
                defaultProperties.put(key.replace("bootstrap.default.", ""), dProperties.getProperty(key));
            }
        }
        // The defaults layer is only created when there is something to put in it.
        if (!defaultProperties.isEmpty()) {
            props = new ResourcesTreeProperties("defaults", null, props);
            props.putAll(defaultProperties);
        }

        List<ResourceDirectory> resourceList = tree.getResourceDirectoryList();
        // Directories are walked from last to first and each found file becomes the new head of
        // the chain, so the layer from the first directory in the list ends up nearest the
        // returned head.
        ListIterator<ResourceDirectory> reverseIterator = resourceList.listIterator(resourceList.size());

        while (reverseIterator.hasPrevious()) {
            ResourceDirectory dir = reverseIterator.previous();
            // Within one directory the names are applied in array order, so a later name sits
            // above an earlier one from that same directory.
            for (int i = 0; i < properties.length; i++) {
                String propertyFileName = properties[i];
                // Null entries in the array are skipped.
                if (propertyFileName != null) {
                    // Each name takes its own extension: "app" with "properties" is looked up as
                    // "app.properties", with "app" as "app.app".
                    String extension = "." + (extensions == null ? "properties" : extensions[i]);
                    if (!propertyFileName.endsWith(extension)) {
                        propertyFileName+=extension;
                    }
                    File propertyFile = new File(dir.getResouceDirectoryPath(), propertyFileName);
                    // Fallback to the bare file name in the same directory, e.g.
                    // "sub/app.properties" becomes "app.properties". The shortened name is also
                    // what names the new layer.
                    if (!propertyFile.exists() && propertyFileName.contains(BootstrapUtils.FILE_SEPARATOR)) {
                        propertyFileName = propertyFileName.substring(propertyFileName.lastIndexOf(BootstrapUtils.FILE_SEPARATOR) + 1);
                        propertyFile = new File(dir.getResouceDirectoryPath(), propertyFileName);
                    }
                    if (propertyFile.exists()) {
                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(propertyFile);
                            props = new ResourcesTreeProperties(propertyFileName, dir.getResouceDirectoryPath(), props);
                            props.load(in);
                            if (Bootstrap.verbose() && !Bootstrap.isQuiet()) {
                                System.out.println("*** Adding Properties " + dir.getResouceDirectoryPath() + propertyFileName + " to properties chain");
                            }
                        } catch (IOException ioe) {
                            throw new RuntimeException(ioe);
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    throw new RuntimeException(e); // we should not get here
                                }
                            }
                        }
                    }
                }
            }
        }
        // Null when parentProps is null, useSystem is false, ccsDefaults.properties is absent,
        // there are no defaults and no file is found.
        return props;
    }

    /**
     * Print the passed properties to stdout.
     * Include inherited parent properties if any.
     */
    static void printProperties(Properties props) {
        printProperties(props, null, null);
    }

    /**
     * Print the passed properties to the logger or stdout if logger is null
     * @param props the properties to be printed.
     * @param sb a string builder to be used as a buffer
     * @param logger a logger to accept the output
     */
    static void printProperties(Properties props,
            StringBuilder sb, Logger logger) {
        // One buffer is shared by the recursive calls, so each parent's section is appended after
        // its child's.
        if (sb == null) {
            sb = new StringBuilder();
        }
        sb.append("*****************\n");
        if (props instanceof ResourcesTreeProperties) {
            ResourcesTreeProperties p = (ResourcesTreeProperties) props;
            String output = "Properties from " + p.getPropertyFileName();
            if (p.getResourceDirectory() != null) {
                output += " in resource directory " + p.getResourceDirectory();
            }
            sb.append(output).append("\n");
        } else {
            sb.append("External System properties");
        }
        for (Object key : props.keySet()) {
            sb.append("\t").append(key).append(" = ").append(props.getProperty((String) key)).append("\n");
        }
        if (props instanceof ResourcesTreeProperties) {
            ResourcesTreeProperties p = (ResourcesTreeProperties) props;
            if (p.hasParent()) {
                // The tail of the chain prints the shared buffer, once.
                printProperties(p.getParent(), sb, logger);
                return;
            }
        }
        if (logger == null) {
            System.out.println(sb);
        } else {
            logger.fine(sb.toString());
        }
    }

    /**
     * Collects the union of keys from props and all its ancestors into set. Keys already in set
     * are kept once.
     */
    static void loadKeySetForProperties(Properties props, Set<Object> set) {
        for (Object obj : props.keySet()) {
            if (!set.contains(obj)) {
                set.add(obj);
            }
        }
        if (props instanceof ResourcesTreeProperties && ((ResourcesTreeProperties) props).getParent() != null) {
            loadKeySetForProperties(((ResourcesTreeProperties) props).getParent(), set);
        }
    }

    /**
     * Load a resouce from the resources directories.
     * The directories are searched in the order of the tree's resource directory list.
     * <p>
     * @param resourceName the name of the resource to be found, this should begin with '/'
     * @return an input stream containing the resource contents or null if no such resource was found.
     * @throws FileNotFoundException if the resource file cannot be opened
     */
    static InputStream getResourceFromResourceTree(ResourcesTree tree, String resourceName, Logger logger) throws FileNotFoundException {
        // Unlike the property merge, the first directory in list order that holds the resource
        // wins and the search stops there.
        List<ResourceDirectory> resourceList = tree.getResourceDirectoryList();
        for (ResourceDirectory dir : resourceList) {
            if (!dir.supportsExtension(BootstrapResourceUtils.getResourceExtension(resourceName))) {
                continue;
            }
            // The name is appended directly to the directory path, which is why resourceName
            // should begin with '/'.
            File resourceFile = new File(dir.getResouceDirectoryPath() + resourceName);
            if (resourceFile.exists()) {
                if (Bootstrap.verbose() && !Bootstrap.isQuiet()) {
                    System.out.println("*** Found resource " + dir.getResouceDirectoryPath() + resourceName);
                }
                if (logger != null) {
                    logger.fine("Found resource " + dir.getResouceDirectoryPath() + resourceName);
                }
                // The caller owns the returned stream and must close it.
                return new FileInputStream(resourceFile);
            }
        }
        return null;
    }

    /**
     * Read the top-level definition of an application, its NAME.app file.
     * @return the definition, empty when there is none
     */
    static Properties getApplicationDefinitionFile(ResourcesTree tree, String application) {
        Properties definition = new Properties();
        try (InputStream in = getResourceFromResourceTree(tree, application + ".app", null)) {
            if (in != null) {
                definition.load(in);
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        return definition;
    }

    /**
     * Normalize the path of a resource in a directory.
     * @return the normalized path, or null when it falls outside all the resource directories
     */
    static Path getNormalizedPathIfExistsInResourceDirectories(String directory, String resourceName, List<ResourceDirectory> resourceDirectories) {
        Path path = Paths.get(directory, resourceName).normalize();
        for (ResourceDirectory dir : resourceDirectories) {
            if (path.startsWith(Paths.get(dir.getResouceDirectoryPath()).normalize())) {
                return path;
            }
        }
        return null;
    }
}
