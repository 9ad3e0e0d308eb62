/*
 * Tests the bootstrap's resource lookup against test data beside the compiled test classes. The
 * tests that read directories first reset the static bootstrap state and then set the two path
 * system properties, because the directory list and the resources tree are built from those
 * properties and cached. The last test builds a two-layer chain by hand and captures standard
 * output to count the layers printed.
 */
package org.galvirio.ccs.bootstrap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests the listing of the resource directories, the properties stream
 * read through them and the printing of a properties chain.
 */
public class TestResourceDirectoryList
{

    @Test
    public void testOrderedListOfResourceDirectories()
    {
        // Resetting clears the cached resources tree; without it a tree built by an earlier test
        // would be reused.
        BootstrapTestUtils.initializeBootstrap();
        String test_root = BootstrapTestUtils.getDirectoryForClass(TestResourceDirectoryList.class);
        // The spaces around entries check trimming, and "[xml]" checks that the extension list is
        // cut from the directory name.
        System.setProperty("org.galvirio.ccs.resource.path", " " + test_root + "etc | " + test_root + "someResource/dir/[xml]|" + test_root + "other_distribution/etc/");
        // Since test_root ends with "/", the distribution entry test_root becomes test_root +
        // "etc/". putIfAbsent keeps the first user entry for it, so that directory stays a user
        // directory.
        System.setProperty("org.galvirio.ccs.distribution.path", test_root + "other_distribution|" + test_root + "anotherResource|" + test_root);
        // User directories first, trimmed and without their extensions, then each distribution
        // D as D/etc/; other_distribution/etc/ and etc/ are met twice and listed once.
        Assert.assertEquals(Arrays.asList(test_root + "etc/", test_root + "someResource/dir/",
                test_root + "other_distribution/etc/", test_root + "anotherResource/etc/"),
                BootstrapResourceUtils.getOrderedListOfResourceDirectories());
    }

    @Test
    public void testPropertiesInputStreamHoldsTheWholeChain() throws IOException
    {
        BootstrapTestUtils.initializeBootstrap();
        String test_root = BootstrapTestUtils.getDirectoryForClass(TestResourceDirectoryList.class);
        System.setProperty("org.galvirio.ccs.resource.path", test_root + "etc/");
        // An empty path splits into one empty entry, which is skipped, so only the user directory
        // is listed.
        System.setProperty("org.galvirio.ccs.distribution.path", "");
        Properties p = new Properties();
        try (InputStream in = BootstrapResourceUtils.getBootstrapPropertiesInputStream("TestApplicationArguments", null)) {
            p.load(in);
        }
        // One value from the file, one from ccsDefaults.properties below it.
        Assert.assertEquals("TestApplicationArguments.properties", p.getProperty("argument.source"));
        Assert.assertEquals("/tmp", p.getProperty("org.galvirio.ccs.workdir"));
    }

    @Test
    public void testPrintedChainShowsEachLayerOnce()
    {
        ResourcesTreeProperties parent = new ResourcesTreeProperties("parent.properties", null, null);
        ResourcesTreeProperties child = new ResourcesTreeProperties("child.properties", null, parent);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is redirected to capture what printProperties writes, and the finally block
        // restores it even if printing fails.
        System.setOut(new PrintStream(printed));
        try {
            ResourcesUtils.printProperties(child);
        } finally {
            System.setOut(out);
        }
        // The -1 limit keeps trailing empty pieces, so the piece count minus one equals the number
        // of headers. Two means one header per layer.
        Assert.assertEquals(2, printed.toString().split("Properties from ", -1).length - 1);
    }
}
