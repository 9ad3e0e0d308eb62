/*
 * Checks regex search over resource names with findMatchingResources. setUp registers four user
 * directories, one of them inside other_distribution, and sets other_distribution as the
 * distribution path. The test then counts the names matching ".properties" and ".app" patterns and
 * spot-checks two looser patterns. The exact counts depend on the fixture files in these folders.
 */
package org.galvirio.ccs.bootstrap;

import java.util.Set;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestResourceMatching
{


    public TestResourceMatching()
    {
    }


    @Before
    public void setUp()
    {
        BootstrapTestUtils.initializeBootstrap(TestResourceMatching.class);
        String test_root = BootstrapTestUtils.getDirectoryForClass(TestResourceMatching.class);
        // Four user directories; other_distribution/etc is listed as a user directory even though
        // its parent is the distribution path.
        String additionalResourceDirectories = test_root + "anotherResource/prod" + "|" + test_root + "someResource/dir/" + "|" + test_root + "etc/" + "|" + test_root + "other_distribution/etc";
        System.setProperty("org.galvirio.ccs.resource.path", additionalResourceDirectories);
        System.setProperty("org.galvirio.ccs.distribution.path", test_root + "other_distribution");
    }


    @Test
    public void testSystemProperties() throws Exception
    {
        // Test matching of a number of resources for .properties
        Set<String> found = BootstrapResourceUtils.findMatchingResources(".*.properties");
        Assert.assertTrue(found.contains("ccsGlobal.properties"));
        Assert.assertTrue(found.contains("logging.properties"));
        Assert.assertTrue(found.contains("random.properties"));
        Assert.assertTrue(found.contains("Pippo.properties"));
        Assert.assertTrue(found.contains("system.properties"));
        Assert.assertTrue(found.contains("system_empty.properties"));
        Assert.assertTrue(found.contains("duplicateEntry.properties"));
        Assert.assertTrue(found.contains("TestApplicationArguments.properties"));
        // The result is a Set, so a name present in several directories counts once; eight
        // distinct names are expected.
        Assert.assertEquals(8,found.size());

        // Test matching of a number of resources for .app
        found = BootstrapResourceUtils.findMatchingResources(".*.app");
        Assert.assertTrue(found.contains("TestApplication3.app"));
        Assert.assertTrue(found.contains("TestApplication1.app"));
        Assert.assertTrue(found.contains("TestApplication2.app"));
        Assert.assertTrue(found.contains("OtherResourceApplication.app"));
        Assert.assertTrue(found.contains("ApplicationExtension.app"));

        // Five distinct .app names across all searched directories.
        Assert.assertEquals(5,found.size());

        // Test matching of a number of resources with names containing "Resour"
        found = BootstrapResourceUtils.findMatchingResources(".*Resour.*");
        Assert.assertTrue(found.contains("OtherResourceApplication.app"));
        Assert.assertTrue(found.contains("anotherResource.xml"));
        
        // Only membership is checked for this pattern and the one above, not the size of the
        // result.
        found = BootstrapResourceUtils.findMatchingResources("T.*3.*");
        Assert.assertTrue(found.contains("TestApplication3.app"));

        
    }  
    
    
}
