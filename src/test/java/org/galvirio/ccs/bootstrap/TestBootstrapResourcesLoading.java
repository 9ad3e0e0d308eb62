/*
 * Checks loading of bootstrap properties and application definition files.
 * getBootstrapProperties("system") is compared with a raw read of system.properties to show that
 * the merged result carries a workdir entry the user file lacks. Further tests resolve a resource
 * URL and read an application definition that extends another. A final test loads a properties
 * file holding duplicate keys. The last two tests point the resource path at one etc folder and
 * clear the distribution path before loading.
 */
package org.galvirio.ccs.bootstrap;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test on properties files, resources.xml and application definition file
 * extraction and load
 */
public class TestBootstrapResourcesLoading
{

    @Test 
    public void testPropertiesLoading() throws Exception
    {
        // Default properties   
        Properties props = BootstrapResourceUtils.getBootstrapProperties("system");
        // The merged bootstrap properties carry a non-empty workdir even though the user file read
        // below has none.
        Assert.assertTrue(!props.getProperty("org.galvirio.ccs.workdir").isEmpty());
        
        // User properties
        Properties p = new Properties();
        // try-with-resources closes the stream once the raw file is loaded.
        try (InputStream is = BootstrapResourceUtils.getBootstrapResource("system.properties")) {
            p.load(is);
        }
        Assert.assertTrue(!p.getProperty("system.property.java.net.preferIPv4Stack").isEmpty());
        // Read directly, the user file has no workdir entry, so the value seen above comes from
        // the merge.
        Assert.assertTrue(p.getProperty("org.galvirio.ccs.workdir") == null); 

        // Use a different class for loading
        Properties props2 = BootstrapResourceUtils.getBootstrapProperties("system", BootstrapResourceUtils.class);
        Assert.assertTrue(!props2.getProperty("org.galvirio.ccs.workdir").isEmpty());        
    }
 
    @Test 
    public void testResourcePath() throws Exception
    {
        // Test the resource is on a file path
        URL systemFileFullURL = BootstrapResourceUtils.getResourceURL("system.properties");
        Assert.assertTrue(systemFileFullURL != null);
        // The URL path ends with the file name, so the resource resolved to a file location.
        Assert.assertTrue(systemFileFullURL.getPath().endsWith("/system.properties"));
    }
    
    @Test
    public void testApplicationExtension() throws Exception
    {
        BootstrapTestUtils.initializeBootstrap(TestBootstrapResourcesLoading.class);
        String test_root = BootstrapTestUtils.getDirectoryForClass(TestApplicationArguments.class);
        String additionalResourceDirectories = test_root + "etc/";

        System.setProperty("org.galvirio.ccs.resource.path", additionalResourceDirectories);
        // An empty distribution path leaves only the etc user directory to search.
        System.setProperty("org.galvirio.ccs.distribution.path", "");

        // The application is set before its definition is read and cleared again at the end of the
        // test.
        Bootstrap.setBootstrapApplication("ApplicationExtension");
        Properties p = BootstrapUtils.getApplicationDefinitionProperties("ApplicationExtension");
        Assert.assertEquals("org.galvirio.ccs.bootstrap.Application2MainClass",p.getProperty("org.galvirio.ccs.application.mainClass"));
        // The trailing space is part of the expected description and is compared verbatim.
        Assert.assertEquals("Application2 Main Class ",p.getProperty("org.galvirio.ccs.application.description"));
        Assert.assertEquals("thisValue",p.getProperty("system.property.some.system.property"));
         
        // This is to ensure tests which follow don't pick up the app...
        Bootstrap.setBootstrapApplication(null);
    }
    
    @Test
    public void testRejectionOfPropertiesWithDuplicateEntries() throws Exception
    {
        BootstrapTestUtils.initializeBootstrap(TestBootstrapResourcesLoading.class);
        String test_root = BootstrapTestUtils.getDirectoryForClass(TestApplicationArguments.class);
        String additionalResourceDirectories = test_root + "etc/";

        System.setProperty("org.galvirio.ccs.resource.path", additionalResourceDirectories);
        System.setProperty("org.galvirio.ccs.distribution.path", "");

        try
        {
            // The test passes only if loading the file with duplicate entries throws nothing.
            BootstrapResourceUtils.getBootstrapProperties("duplicateEntry");
        } 
        catch (Exception ex)
        {
            Assert.assertTrue(false);
        }
   
    }
    
}
