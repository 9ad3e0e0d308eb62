/*
 * Starts applications through Bootstrap.main with the "-app" option. Before each test, setUp
 * registers three user directories and an empty distribution path. One test launches an
 * application defined in those directories; the other expects a launch of an unknown name to
 * throw.
 */
package org.galvirio.ccs.bootstrap;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Test of launching application from the bootstrap class
 */
public class TestLaunchApplication
{

    public TestLaunchApplication()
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
        BootstrapTestUtils.initializeBootstrap(TestLaunchApplication.class);
        String test_root = BootstrapTestUtils.getDirectoryForClass(TestLaunchApplication.class);
        String additionalResourceDirectories = test_root + "anotherResource/prod" + "| " + test_root + "someResource/dir/" + "| " + test_root + "etc/";
        System.setProperty("org.galvirio.ccs.resource.path", additionalResourceDirectories);
        // An empty distribution path means only the three user directories are searched for the
        // application.
        System.setProperty("org.galvirio.ccs.distribution.path", "");
    }

    @After
    public void tearDown()
    {
    }

    @Test
    public void testSystemProperties() throws Exception
    {

        // Launch an existing application
        String[] args = { "-app", "TestApplication1" };
        // The test passes if main returns without throwing.
        Bootstrap.main(args);
    }

    @Test 
    public void testFakeApplication() throws Exception
    {
        // Test an application it is not able to find
        try {
            String[] args = {"-app", "FakeApp"};
            Bootstrap.main(args);
            // If main returns, this raises AssertionError, which is not an Exception, so it
            // escapes the catch below and fails the test.
            Assert.assertTrue(false);
        } catch (Exception e){
            
        }        
    }
}
