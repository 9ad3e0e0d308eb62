/*
 * Checks that a default property set through BootstrapTestUtils appears in the properties returned
 * by getBootstrapSystemProperties, next to the expected workdir default.
 */
package org.galvirio.ccs.bootstrap;

import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * Test that default properties set through BootstrapTestUtils show up
 * in the bootstrap system properties
 */
public class TestTestEnvironment
{
    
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
       // Bootstrap is initialized for this class before each test, setting the default state the
       // assertions rely on.
       BootstrapTestUtils.initializeBootstrap(TestTestEnvironment.class);      
    }
    
    @After
    public void tearDown() 
    {
    }   
    
    @Test
    public void testSystemProperties()
    {
        // property not existing
        BootstrapTestUtils.setDefaultProperty("random.property","someValue");
        // The system properties are read after the default is set, so the new value must already
        // be visible.
        Properties props = BootstrapResourceUtils.getBootstrapSystemProperties();
        Assert.assertTrue(props.getProperty("random.property").equals("someValue"));
        // With this test setup the workdir is expected to read "/tmp".
        Assert.assertEquals(props.getProperty("org.galvirio.ccs.workdir"),"/tmp");
    }

}
