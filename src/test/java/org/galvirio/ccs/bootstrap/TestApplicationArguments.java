package org.galvirio.ccs.bootstrap;

import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test that the arguments and the -D properties given to Bootstrap reach the
 * application. TestApplication1.app names this class as the main class.
 */
public class TestApplicationArguments
{

    private static String[] receivedArguments;
    private static Properties receivedProperties;

    public static void main(String[] args)
    {
        receivedArguments = args;
        receivedProperties = BootstrapResourceUtils.getBootstrapProperties("TestApplicationArguments");
    }

    @Test
    public void testArgumentsReachApplication() throws Exception
    {
        BootstrapTestUtils.initializeBootstrap(TestApplicationArguments.class);
        String test_root = BootstrapTestUtils.getDirectoryForClass(TestApplicationArguments.class);
        System.setProperty("org.galvirio.ccs.resource.path", test_root + "etc/");
        System.setProperty("org.galvirio.ccs.distribution.path", "");

        Bootstrap.main(new String[]{"-app", "TestApplication1", "-D", "argument.source=commandLine", "-Dargument.joined=yes", "first", "second"});

        // The application gets what separateArgumentsForOptions leaves over.
        Assert.assertArrayEquals(new String[]{"-app", "TestApplication1", "argument.source=commandLine", "-Dargument.joined=yes", "first", "second"},
                receivedArguments);
        // The -D values sit on top of the file's, as in TestApplicationArguments.properties.
        Assert.assertEquals("commandLine", receivedProperties.getProperty("argument.source"));
        Assert.assertEquals("yes", receivedProperties.getProperty("argument.joined"));
    }
}
