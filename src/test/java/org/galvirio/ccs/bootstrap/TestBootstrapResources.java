/*
 * Tests how the bootstrap layer resolves resources across ordered user and distribution
 * directories. setUp points the resource and distribution path system properties at fixture
 * folders under the class's test directory and checks the resulting tree order. Several tests then
 * clear the shared ResourcesTree and rebuild it by hand before fetching files through
 * BootstrapResourceUtils. The fetched files' text names the folder they live in, so each line
 * check shows which directory won the lookup. Other tests cover properties-path lookup, unknown
 * names, extension filtering and paths that climb out with "..".
 */
package org.galvirio.ccs.bootstrap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestBootstrapResources
{

    /**
     * Fixture root for this class, set in every setUp; the tests append relative folder names
     * straight onto it, so it is expected to end with a path separator.
     */
    private String test_root;

    public TestBootstrapResources()
    {
    }

    @BeforeClass
    public static void setUpClass()
    {
    }

    @AfterClass
    public static void tearDownClass()
    {
    }

    @Before
    public void setUp()
    {
        // Bootstrap state is reset first so the properties set below are the ones the resources
        // tree is built from.
        BootstrapTestUtils.initializeBootstrap();
        test_root = BootstrapTestUtils.getDirectoryForClass(TestBootstrapResources.class);
        // Three user directories joined with "|"; the order of this list is the lookup order
        // checked by the assertions below.
        String additionalResourceDirectories = test_root + "anotherResource/prod" + "| " + test_root + "someResource/dir/" + "|" + test_root + "etc";
        System.setProperty("org.galvirio.ccs.resource.path", additionalResourceDirectories);
        // Two distribution directories; they must be set before getBootstrapResourcesTree so the
        // tree includes them.
        System.setProperty("org.galvirio.ccs.distribution.path", test_root + "other_distribution|" + test_root);
        ResourcesTree resourcesTree = BootstrapUtils.getBootstrapResourcesTree();
        List<ResourceDirectory> dirs = resourcesTree.getResourceDirectoryList();
        // The three user directories come first in the tree and a distribution directory follows,
        // so user entries sort ahead of distribution ones.
        Assert.assertTrue(!dirs.get(0).isDistributionDir());
        Assert.assertTrue(!dirs.get(1).isDistributionDir());
        Assert.assertTrue(!dirs.get(2).isDistributionDir());
        Assert.assertTrue(dirs.get(3).isDistributionDir());
    }

    @After
    public void tearDown()
    {
    }

    @Test
    public void testResourceLoading() throws IOException, URISyntaxException
    {
        ResourcesTree tree = BootstrapUtils.getBootstrapResourcesTree();
        String additionalResourceDirectories = test_root + "anotherResource/prod" + "|" + test_root + "someResource/dir/";
        // Builds the ordered directory list from the two user paths; the loop below sorts each
        // entry into the user or the distribution branch.
        List<String> resources = BootstrapUtils.getOrderedListOfResourceDirectories(additionalResourceDirectories, null, true);
        // The tree is emptied so the lookups that follow see only the directories added in this
        // loop.
        tree.clear();
        for (String resource : resources) {
            // Entries with no scheme are made into file URIs so new URI gets an absolute file
            // location.
            if (!resource.contains(":")) {
                resource = "file://" + resource;
            }
            // Entries whose text appears in the user path string become user directories; all
            // others are added as distribution directories.
            if (additionalResourceDirectories.contains(resource)) {
                tree.addUserResourceDirectory(new URI(resource), new HashSet<>());
            } else {
                tree.addDistributionResourceDirectory(new URI(resource), new HashSet<>());
            }
        }
       
        // Check loading of a static resource from the first user resource directory
        InputStream in = BootstrapResourceUtils.getBootstrapResource("resource.xml");
        Assert.assertNotNull(in);

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line of the fixture names its own folder, so this proves which directory
                // supplied the file.
                Assert.assertTrue(line.contains("anotherResouce/prod"));
            }
        }

        // Check loading of a static resource from the second user resource directory
        in = BootstrapResourceUtils.getBootstrapResource("anotherResource.xml");
        Assert.assertNotNull(in);
        //read and verify the file contents
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Assert.assertTrue(line.contains("someResource/dir"));
            }
        }

        // Check loading of a resource given the path to resource, from a resource directory
        in = BootstrapResourceUtils.getBootstrapResource("/jarResource.xml");
        Assert.assertNotNull(in);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The content marker identifies the jar-held copy of this file.
                Assert.assertTrue(line.contains("/inJar"));
            }
        }

        // Check loading of a static resource used by some dependency
        in = BootstrapResourceUtils.getBootstrapResource("/org/galvirio/ccs/jarResource.xml");
        Assert.assertNotNull(in);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Assert.assertTrue(line.contains("/org/galvirio/ccs"));
            }
        }

        // Check matching of a number of resources
        Set<String> appFiles = BootstrapResourceUtils.findMatchingResources(".*app");
        // Exactly two names match: TestApplication2.app lives in anotherResource/prod and
        // TestApplication3.app in someResource/dir, and bare file names are returned rather than
        // paths.
        Assert.assertTrue(appFiles.size() == 2);
        Assert.assertTrue(appFiles.contains("TestApplication2.app"));
        Assert.assertTrue(appFiles.contains("TestApplication3.app"));
    }

    @Test
    public void testPropertiesPath() throws IOException
    {
        // An unknown name yields null rather than an exception.
        String nonExistentProperty = BootstrapResourceUtils.getPathOfPropertiesFileInUserResourceDirectories("nonExistentPropertiesFile");
        Assert.assertTrue(nonExistentProperty == null);

        // The name may be given with its extension as well as without it.
        String pippoProperties = BootstrapResourceUtils.getPathOfPropertiesFileInUserResourceDirectories("Pippo.properties");
        Assert.assertTrue(pippoProperties != null);
        
        // Try to find the file with the same name in different directories
        String randomProperties = BootstrapResourceUtils.getPathOfPropertiesFileInUserResourceDirectories("random");  
        // The name is given without its extension and the .properties file is found; when several
        // user directories hold it, the first listed one, anotherResource/prod, wins.
        Assert.assertTrue(randomProperties.equals(test_root + "anotherResource/prod/random.properties"));

        // Unlike the properties variant, this lookup takes the full file name and returns an
        // absolute path under the fixture root.
        String testApp2Properties = BootstrapResourceUtils.getPathOfResourceInUserResourceDirectories("TestApplication2.app");
        Assert.assertTrue(testApp2Properties.equals(test_root + "anotherResource/prod/TestApplication2.app"));
        
        String testApp3Properties = BootstrapResourceUtils.getPathOfResourceInUserResourceDirectories("TestApplication3.app");
        Assert.assertTrue(testApp3Properties.equals(test_root + "someResource/dir/TestApplication3.app"));
       
    }
    
    @Test
    public void testNullResource() throws IOException
    {
        // One entry here is a relative "../../../../" path; an unknown name must still give null
        // and not throw.
        String additionalResourceDirectories = test_root + "anotherResource/prod" + "| " + test_root + "someResource/dir/" + "|" + "../../../../";
        System.setProperty("org.galvirio.ccs.resource.path", additionalResourceDirectories);    
        Assert.assertNull(BootstrapResourceUtils.getBootstrapResource("asdfasfa.asdf"));
    }

    @Test
    public void testResourceLoadingWithExtensionFiltering() throws IOException, URISyntaxException
    {
        ResourcesTree tree = BootstrapUtils.getBootstrapResourcesTree();
        // A bracket suffix lists allowed extensions: "[spec]" gives one, and "[.xml,properties]"
        // gives two with the leading dot dropped, as the assertions below check.
        String additionalResourceDirectories = test_root + "anotherResource/prod[spec]" + "|" + test_root + "someResource/dir/[.xml,properties]";
        List<String> resources = BootstrapUtils.getOrderedListOfResourceDirectories(additionalResourceDirectories, null, true);
        tree.clear();
        for (String resource : resources) {
            BootstrapUtils.ExternalResourceDirectory extDir = BootstrapUtils.getExternalResourceDir(resource);
            // Parsed entries end with "/" even where the input had none, which is why
            // "anotherResource/prod/" matches here.
            if (resource.endsWith("anotherResource/prod/")) {
                Assert.assertTrue(resource, extDir.getExtensionsSet().size() == 1);
                Assert.assertTrue(resource, extDir.getExtensionsSet().contains("spec"));
            } else if (resource.endsWith("someResource/dir/")) {
                Assert.assertTrue(resource, extDir.getExtensionsSet().size() == 2);
                Assert.assertTrue(resource, extDir.getExtensionsSet().contains("xml"));
                Assert.assertTrue(resource, extDir.getExtensionsSet().contains("properties"));            
            }
            if (!resource.contains(":")) {
                resource = "file://" + resource;
            }
            if (additionalResourceDirectories.contains(resource)) {
                // The extension set goes into the tree, so each directory only serves files with
                // those extensions.
                tree.addUserResourceDirectory(new URI(resource), extDir.getExtensionsSet());
            } else {
                tree.addDistributionResourceDirectory(new URI(resource), extDir.getExtensionsSet());
            }
        }

        // Check loading of a static resource whose extension isn't filtered
        InputStream in = BootstrapResourceUtils.getBootstrapResource("resource.xml");
        // anotherResource/prod now serves only .spec files, so resource.xml has to come from
        // someResource/dir.
        Assert.assertNotNull(in);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Assert.assertTrue(line.contains("someResouce/dir"));
            }
        }

       // Check loading of a static resource from the second user resource directory
       in = BootstrapResourceUtils.getBootstrapResource("anotherResource.xml");
       Assert.assertNotNull(in);
       //read and verify the file contents
       try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
           String line;
           while ((line = reader.readLine()) != null) {
               Assert.assertTrue(line.contains("someResource/dir"));
           }
       }

        // Check loading of a resource given the path to resource, from a resource directory
       // This is from the distribution JAR file, while the external one is filtered
        in = BootstrapResourceUtils.getBootstrapResource("/jarResource.xml");
        Assert.assertNotNull(in);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Assert.assertTrue(line.contains("/inJar"));
            }
        }

        // Check loading of a static resource used by some dependency
        in = BootstrapResourceUtils.getBootstrapResource("/org/galvirio/ccs/jarResource.xml");
        Assert.assertNotNull(in);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Assert.assertTrue(line.contains("/org/galvirio/ccs"));
            }
        }

        // Check matching of a number of resources with filtered out extension
        Set<String> appFiles = BootstrapResourceUtils.findMatchingResources(".*app");
        // No directory allows .app: prod allows spec and dir allows xml and properties, so nothing
        // matches.
        Assert.assertTrue(appFiles.isEmpty());

        
    }

    @Test
    public void testLoadingRelativePaths() {
        // A path climbing out of the resource directories with ".." is refused by both the path
        // lookup and the stream lookup, each giving null.
        Assert.assertNull(BootstrapResourceUtils.getPathOfResourceInUserResourceDirectories("../notResource/someXmlResource.xml"));
        InputStream is = BootstrapResourceUtils.getBootstrapResource("../notResource/someXmlResource.xml");
        Assert.assertNull(is);
    }    
    
}
