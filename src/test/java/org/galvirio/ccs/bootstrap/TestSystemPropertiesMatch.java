/*
 * Checks how SystemPropertyMatcher splits a "-D" argument into property name, separator and value
 * in three forms: with a value, with "=" and no value, and with neither.
 */
package org.galvirio.ccs.bootstrap;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestSystemPropertiesMatch
{


    public TestSystemPropertiesMatch()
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
       // Bootstrap state is reset before each test.
       BootstrapTestUtils.initializeBootstrap();
    }

    @After
    public void tearDown()
    {
    }

     @Test
     public void testSystemPropertiesMatch()
     {
         String sysProp = "-Dsome.prop.test=abc";
         SystemPropertyMatcher m = new SystemPropertyMatcher(sysProp);
         Assert.assertTrue(m.matches());
         Assert.assertTrue(m.getProperty().equals("some.prop.test"));
         Assert.assertTrue(m.getSeparator().equals("="));
         Assert.assertTrue(m.getValue().equals("abc"));
         // A trailing "=" with nothing after it still matches, giving an empty value.
         sysProp = "-Dsome.prop.test=";
         m = new SystemPropertyMatcher(sysProp);
         Assert.assertTrue(m.matches());
         Assert.assertTrue(m.getProperty().equals("some.prop.test"));
         Assert.assertTrue(m.getSeparator().equals("="));
         Assert.assertTrue(m.getValue().equals(""));
         // With no "=", separator and value come back as empty strings, not null.
         sysProp = "-Dsome.prop.test";
         m = new SystemPropertyMatcher(sysProp);
         Assert.assertTrue(m.matches());
         Assert.assertTrue(m.getProperty().equals("some.prop.test"));
         Assert.assertTrue(m.getSeparator().equals(""));
         Assert.assertTrue(m.getValue().equals(""));
     }
     
}
