package org.galvirio.ccs.bootstrap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.cli.Options;

/**
 * Utility methods to associate with a Main class or Class hierarchy. Using the
 * concept of a class loader, allows for resource lookup relative to a distribution 
 * location or a user-defined local directory.
 */
public abstract class BootstrapResourceUtils {
    
   private static final Logger logger = Logger.getLogger("org.galvirio.ccs.bootstrap");
        
    /**
     * Split the command-line arguments into those to be parsed with the given
     * options and those left over. System property definitions ("-D") without
     * a value are given an empty value.
     */
    public static List<String>[] separateArgumentsForOptions(String[] args, Options options) {
        List<String>[] result = new ArrayList[2];
        List<String> argumentsToParse = new ArrayList();
        List<String> argumentsLeftOver = new ArrayList();
        boolean skipNext = false;
        for (int i=0; i<args.length; i++) {
            if (skipNext) {
                skipNext = false;
            } else {
                String arg = args[i];
                if (arg.startsWith("-D")) {
                    int propertyStrIndex = arg.equals("-D") ? i+1 : i;
                    String propertyStr = args[propertyStrIndex].replace("-D", "");
                    if (!propertyStr.contains("=")) {
                        // This rewrites the caller's array in place, so "-Dfoo" becomes "-Dfoo="
                        // for every later reader of args.
                        args[propertyStrIndex] = args[propertyStrIndex].replace(propertyStr, propertyStr+"=");
                    }
                    // A bare "-D" goes to the parse list without skipping the next argument. That
                    // argument, already given its "=", is then taken by the final branch, so "-D
                    // foo" yields parse ["-D", "foo="] and left over ["foo="].
                    if (arg.equals("-D")) {
                         argumentsToParse.add(arg);
                    } else {
                        argumentsLeftOver.add(args[i]);
                    }
                } else if (arg.startsWith("-") && !options.hasOption(arg)) {
                    argumentsLeftOver.add(arg);
                    if (i < args.length-1) {
                        String tmpArg = args[i+1];
                        if (!tmpArg.startsWith("-")) {
                            argumentsLeftOver.add(tmpArg);
                            skipNext = true;
                        }
                    }
                    
                } else {
                    argumentsToParse.add(arg);
                    argumentsLeftOver.add(arg);
                }
            }
        }
        // Index 0 holds the arguments to parse and index 1 the left-over ones, each as a fresh
        // list.
        result[0] = new ArrayList(argumentsToParse);
        result[1] = new ArrayList(argumentsLeftOver);
        return result;
    }
   
    /**
     * Get the Properties defined for the VM.
     */
    public static Properties getBootstrapSystemProperties() {
        if (Bootstrap.verbose() && !Bootstrap.isQuiet()) System.out.println("*** Getting Bootstrap System Properties");
        return buildBootstrapProperties(null, null, true);
    }

    /**
     * Find the full path of the specified propertyFileName.
     * 
     * @param propertyFileName 
     * @return Full path for the properties file name passed in.
     */
    public static String getPathOfPropertiesFileInUserResourceDirectories(String propertyFileName) {
        if (!propertyFileName.endsWith(".properties")) {
            propertyFileName+=".properties";
        }
        return getPathOfResourceInUserResourceDirectories(propertyFileName);
    }

    /**
     * Find the full path of the specified resourceFileName.
     * @param fullFileName Name of the resource including the extension
     * @return Full path for the resource file name passed in.
     */
    public static String getPathOfResourceInUserResourceDirectories(String fullFileName) {
        ResourcesTree tree = BootstrapUtils.getBootstrapResourcesTree();
        ListIterator<ResourceDirectory> resourceDirs = tree.getResourceDirectoryList().listIterator();
        while (resourceDirs.hasNext()) {
            ResourceDirectory resourceDir = resourceDirs.next();
            // Distribution directories are skipped, so only user directories can match. The first
            // match in list order wins, and null means none had the file.
            if (resourceDir.isDistributionDir()) {
                continue;
            } else {
                if (resourceDir.supportsExtension(getResourceExtension(fullFileName))==false) {
                    continue;
                }
                Path filePath = ResourcesUtils.getNormalizedPathIfExistsInResourceDirectories(resourceDir.getResouceDirectoryPath(), 
                        fullFileName, tree.getResourceDirectoryList());
                if (filePath != null) {
                    if (Files.exists(filePath)) {
                        return filePath.toString();
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Gets the extension for the resource
     * @param resourceName
     * @return Extension in the resource name or null if not known.
     */
    static String getResourceExtension(String resourceName) {
         String extension = null;
        if (resourceName.contains(".")) {
             // Only the text after the last dot counts, e.g. "a.b.properties" gives "properties";
             // a name with no dot gives null.
             extension = resourceName.substring(resourceName.lastIndexOf(".")+1);
        }
        return extension;
    }
    
    /**
     * Get the URI for a resource. 
     * 
     * @param resourceName Name of the resource including the extension
     * @return URI of the resource
     * @throws MalformedURLException 
     */
    public static URI getResourceURI(String resourceName) throws MalformedURLException {
        ResourcesTree tree = BootstrapUtils.getBootstrapResourcesTree();
        ListIterator<ResourceDirectory> resourceDirs = tree.getResourceDirectoryList().listIterator();
        while (resourceDirs.hasNext()) {
            ResourceDirectory resourceDir = resourceDirs.next();
            // Unlike the user-directory lookup, distribution directories are searched here too.
            // The first directory in list order that holds the file supplies the URI.
            if (resourceDir.supportsExtension(getResourceExtension(resourceName))==false) {
                continue;
            }
            Path p = ResourcesUtils.getNormalizedPathIfExistsInResourceDirectories(resourceDir.getResouceDirectoryPath(), 
                        resourceName, tree.getResourceDirectoryList());
            if (p != null && Files.exists(p)) {
                return resourceDir.getResourceURI(resourceName);
            }
        }
        return null;
    }
    

        
    /**
     * Get the URL for a resource. 
     * 
     * @param resourceName Name of the resource including the extension
     * @return URL of the resource
     * @throws MalformedURLException
     */
    public static URL getResourceURL(String resourceName) throws MalformedURLException {
        URI uri = getResourceURI(resourceName);
        if (uri != null) {
            return uri.toURL();
        }
        /* Check to see if in the CCS classpath distribution of resources */
        if (!resourceName.startsWith("/")) {
            resourceName = "/" + resourceName;
        }
        URL url = BootstrapUtils.class.getResource(resourceName);
        if (url != null) {
            logger.fine("Found resource loacation " + url);
            return url;
        }
        return null;
    }

    /**
     * Get the top-level directory of the user directories.
     * 
     * @return Path of the top-level user directory.
     */
    public static String getTopUserResourceDirectory() {
        ResourcesTree tree = BootstrapUtils.getBootstrapResourcesTree();
        ListIterator<ResourceDirectory> resourceDirs = tree.getResourceDirectoryList().listIterator();
        while (resourceDirs.hasNext()) {
            ResourceDirectory resourceDir = resourceDirs.next();
            if (resourceDir.isDistributionDir()) {
                continue;
            } else {
                String fullPath = resourceDir.getResouceDirectoryPath().toString();
                // Callers get a trailing "/" so a file name can be appended directly. Null when
                // every directory is a distribution directory.
                if (!fullPath.endsWith("/")) {
                    fullPath+="/";
                }
                return fullPath;
            }
        }
        return null;
    }
    
    /**
     * Get the properties associated with the given properties file name 
     * and an associated class.
     * 
     * @param fileName Properties File name, for examnple ccs.properties
     * @param clazz Class to find the ClassLoader relative to
     * @return merged properties
     */ 
    public static Properties getBootstrapProperties(String fileName, Class clazz) {
        if (fileName.endsWith(".properties") == false) {
            fileName += ".properties";
        }
        // A null class falls back to the bootstrap loader class for the classpath lookup.
        if (clazz == null) {
            clazz = Bootstrap.getLoaderClass();
        } 
        if (Bootstrap.verbose() && !Bootstrap.isQuiet()) System.out.println("*** Looking for Properties " + fileName);
        InputStream in = getResourceFromClassPath(clazz, fileName);     
        return buildBootstrapProperties(in, fileName, false);
    
    }
    
    /**
     * Get the properties associated with the given properties file name.
     * 
     * @param fileName name of the Properties File, for examnple ccs.properties
     * @return merged properties
     */
    public static Properties getBootstrapProperties(String fileName) {
        return getBootstrapProperties(fileName, Bootstrap.getLoaderClass());
    }
 
    /** 
     * Build the properties file for the given application and topic file name.
     * 
     * @param includeSystem Should the Java System Properties be included in the properties
     * @return merged properties
     */
    private static Properties buildBootstrapProperties(InputStream in, String fileName, boolean includeSystem) {
        ResourcesTreeProperties props = null;
        if (in != null && fileName != null) {
            props = new ResourcesTreeProperties("ClassPath "+fileName, null, null);
            try {
                // The stream is always closed in finally; load and close failures both surface as
                // RuntimeException.
                props.load(in);
            } catch (IOException ioe) {
              throw new RuntimeException("Problem loading properties from classpath", ioe);
            } finally {
                try {
                  in.close();
                } catch (IOException ioe) {
                    throw new RuntimeException ("Could not close stream.", ioe);
                }
            }
        }
         
        String applicationLevel = Bootstrap.getBootstrapApplication();
        String topicLevel = fileName;
        Properties appProperties = new Properties();
        if (applicationLevel != null) {       
            /* Get the top application definition file for the given application. */
           appProperties = ResourcesUtils.getApplicationDefinitionFile(BootstrapUtils.getBootstrapResourcesTree(), 
                applicationLevel);
        }
        
        /* Check to see is there is an application definition */
        try {
            InputStream is = getBootstrapResource(applicationLevel+".app");
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* See if the application definition file has a list any extensions for 
         * the application and this application file overrides them. Note that the
         * extensions are saved in reverse order then the extensions occurr in 
         * the application definition file (thus the reverse).
         * Also note that we assume that the extensions will already be assigned
         * to the properties so they will be located by the ResourceUtils.
         */
        String[] extensions = appProperties.getProperty("org.galvirio.ccs.application.extends", "").split(",");
        // appsToLoad and extensionsToLoad are parallel: the name at index i is looked up with the
        // extension at index i, so every add must be paired.
        ArrayList<String> appsToLoad = new ArrayList();
        ArrayList<String> extensionsToLoad = new ArrayList(); 
        for (String extension : extensions) {
            appsToLoad.add(extension.trim());
            extensionsToLoad.add("app");
        }
        // Only the extension entries are reversed. This is done before the topic, ccsGlobal and
        // application entries are appended, and while every entry of extensionsToLoad is "app", so
        // both lists stay aligned index by index.
        Collections.reverse(appsToLoad);
        
        if (topicLevel != null) {
            appsToLoad.add(topicLevel); 
            extensionsToLoad.add("properties");
        }
        appsToLoad.add("ccsGlobal"); 
        extensionsToLoad.add("properties");
        if (applicationLevel != null) {
            appsToLoad.add(applicationLevel);
            extensionsToLoad.add("app");
        }

        // The classpath properties, when found, are passed in as the starting chain. Names are
        // handed over in the order: reversed extensions, topic file, ccsGlobal, then the
        // application.
        props = (ResourcesTreeProperties) ResourcesUtils.getMergedProperties(BootstrapUtils.getBootstrapResourcesTree(), 
                appsToLoad.toArray(new String[0]), includeSystem, props, 
                extensionsToLoad.toArray(new String[0]));  
         
        if (!Bootstrap.getCmdLineProperties().isEmpty()) {
            if (Bootstrap.verbose() && !Bootstrap.isQuiet()) System.out.println("*** Adding command line properties to properties chain.");
            // Command-line properties are added last and given the merged chain as their third
            // constructor argument, so they sit on top of everything loaded from files.
            ResourcesTreeProperties cmdLinePros = new ResourcesTreeProperties("Command Line Properties", null, props);
            cmdLinePros.putAll(Bootstrap.getCmdLineProperties());
            props = cmdLinePros;
        }
        if (Bootstrap.verbose() && !Bootstrap.isQuiet()) ResourcesUtils.printProperties(props);
         StringBuilder sb = new StringBuilder();
        sb.append("** Found properties " + fileName);
        ResourcesUtils.printProperties(props, sb, logger);
        return props;
    }
    
    /**
     * Gets the properties as a stream relative to a class
     * @param fileName Name of properties file
     * @param clazz class
     * @return input stream to the properties
     */
    public static InputStream getBootstrapPropertiesInputStream(String fileName, Class clazz) {
        Properties props = getBootstrapProperties(fileName, clazz);
        if(props == null) {
            return null;
        }
        
        /* If this is a Properties object but not a ResourcesTreeProperties, then the props are fine */
        Properties outProps = props;
        // The chained properties are flattened into a plain Properties first, so store writes only
        // keys held directly by outProps and not any defaults chain.
        if (outProps instanceof ResourcesTreeProperties) {
          /* copy the resources tree properties into normal properties. Do not include default (copy into a newly created Properties object) */
          outProps = new Properties();
            ((ResourcesTreeProperties)props).copyProperties(outProps);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // Properties.store also writes a timestamp comment line. Key order in the output is
            // not kept.
            outProps.store(output, null);
            return new ByteArrayInputStream(output.toByteArray());
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Get an input stream to a resource
     * @param resourceName name of the resource
     * @param clazz class to associate the resource with
     * @return InputStream
     */
    public static InputStream getBootstrapResource(String resourceName, Class clazz) {
        if (clazz == null) {
            clazz = Bootstrap.getLoaderClass();
        } 
        if (Bootstrap.verbose() && !Bootstrap.isQuiet()) System.out.println("*** Looking for resource " + resourceName + " for Class " + clazz);
        InputStream in = null;
        try {
            in = ResourcesUtils.getResourceFromResourceTree(BootstrapUtils.getBootstrapResourcesTree(), resourceName, logger);
        } catch (Exception fnfe) {
            throw new RuntimeException (fnfe);
        }
        
        if (in != null) {
            return in;
        }
         
       // Classpath fallback, only reached when no resource directory supplied the resource.
       return getResourceFromClassPath(clazz, resourceName);
     }
    
    
    
     /**
      * get a resource
      * @param resourceName name of the resource
      * @return InputStream
      */
     public static InputStream getBootstrapResource(String resourceName) {
        return getBootstrapResource(resourceName, Bootstrap.getLoaderClass());
     }

    /**
     * Get the key set for the given properties.
     * 
     * @param props properties to find the keySet for.
     * @return Set<Object> of the keys
     */
    public static Set<Object> getAllKeysInProperties(Properties props) {
        // LinkedHashSet keeps keys in the order the loader adds them; null properties give an
        // empty set.
        Set<Object> keySet = new LinkedHashSet<Object>();
        if (props != null) {
            ResourcesUtils.loadKeySetForProperties(props, keySet);
        }
        return keySet;
    }
    /**
     * List the resource directories in order with the top-level first.
     * @return Ordered list of the resource directories
     */
    public static List<String> getOrderedListOfResourceDirectories() {
        return BootstrapUtils.getOrderedListOfResourceDirectories();
    }
            
    /**
     * Look for the resourceName file from the classpath
     * 
     * @param clazz class to use to help find the resource.
     * @param resourceName name of the resource
     * @return input stream
     * 
     */
    private static InputStream getResourceFromClassPath(Class clazz, String resourceName)  {
        
        // The first lookup is relative to the class's package; the retry with a leading "/"
        // searches from the classpath root. For a class in org.galvirio.ccs.bootstrap,
        // "ccs.properties" is tried as org/galvirio/ccs/bootstrap/ccs.properties, then as
        // /ccs.properties.
        InputStream in = clazz.getResourceAsStream(resourceName);
        if (in == null && !resourceName.startsWith("/")) {
            resourceName = "/" + resourceName;
            in = clazz.getResourceAsStream(resourceName);            
        }
         if (Bootstrap.verbose() && in != null && !Bootstrap.isQuiet()) System.out.println("*** Found resource " + resourceName + " in classpath for Class " + clazz);
        
        if (in != null) logger.fine("Found resource " + resourceName + " from classpath");
        
        // Null when neither lookup finds the resource; the caller must close a non-null stream.
        return in; 
        
    }


    /** 
     * Find all resource matching a particular pattern within all of the resource directories.
     * 
     * @param pattern regex pattern for searching
     * @return set of matching resource names
     */
    public static Set<String> findMatchingResources(String pattern) {
        // A HashSet merges names found in several directories into one entry and does not keep
        // directory order.
        Set<String> result = new HashSet();  
        // An invalid regex throws PatternSyntaxException before any directory is searched.
        Pattern p = Pattern.compile(pattern);  
        ResourcesTree tree = BootstrapUtils.getBootstrapResourcesTree();
        for (ResourceDirectory dir : tree.getResourceDirectoryList()) {
            // Directories that do not exist on disk are skipped.
            if (dir.exists()) {
                for (String fileName : dir.findMatchingResources(p)) {
                    result.add(fileName);
                }
            }
        }
        return result;  
    }

    /*
     * Utility routines to determine the manifest versions.
     */
    public static Properties getManifestVersionsForClass(Class clazz) {
        try {
            // A class loaded from a directory rather than a jar, or with no code source, ends in
            // the catch and returns empty properties.
            URL classUrl = clazz.getProtectionDomain().getCodeSource().getLocation();
            File f = new File(classUrl.toURI());
            return scanManifestForVersions(f);
        } catch (Exception e) {
            return new Properties();
        }
    }

    public static Properties getManifestVersionsForDistribution() {
        try {
            String applicationMainJar = Bootstrap.getDistributionMainJar();
            // Without a distribution main jar, or on any failure, the result is empty properties,
            // never null.
            if (applicationMainJar != null) {
                File jar = new File(applicationMainJar);
                return scanManifestForVersions(jar);
            }
        } catch (Exception e){
        }
        return new Properties();
    }

    protected static Properties scanManifestForVersions(File f) {
        Properties props = new Properties();
        // A file that is not a jar, or a jar without a manifest, ends in the catch and yields
        // empty properties.
        try (JarFile jarFile = new JarFile(f)) {
            Manifest manifest = jarFile.getManifest();
            // Properties.setProperty rejects a null value. If an attribute is missing from the
            // manifest, scanning stops there; keys already set are kept and the rest are absent.
            props.setProperty("org.galvirio.ccs.project", manifest.getMainAttributes().getValue("CCS-Project"));
            props.setProperty("org.galvirio.ccs.project.version", manifest.getMainAttributes().getValue("Implementation-Version"));
            props.setProperty("org.galvirio.ccs.jenkins.build.number", manifest.getMainAttributes().getValue("CCS-Jenkins-Build-Number"));
            props.setProperty("org.galvirio.ccs.jenkins.build.id", manifest.getMainAttributes().getValue("CCS-Jenkins-Build-Id"));
            props.setProperty("org.galvirio.ccs.jenkins.build.url", manifest.getMainAttributes().getValue("CCS-Jenkins-Build-Url"));
            props.setProperty("org.galvirio.ccs.jenkins.build.jdk", manifest.getMainAttributes().getValue("Build-Jdk"));
            props.setProperty("org.galvirio.ccs.source.code.url", manifest.getMainAttributes().getValue("CCS-Source-Code-Url"));
            props.setProperty("org.galvirio.ccs.source.code.revision", manifest.getMainAttributes().getValue("CCS-Source-Code-Revision"));
        } catch (Exception e) {
        }
        return props;
    }

}
