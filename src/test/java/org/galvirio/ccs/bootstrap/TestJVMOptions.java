package org.galvirio.ccs.bootstrap;

import java.io.IOException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests for the JVM options built by BootstrapEnvironmentUtils.
 */
public class TestJVMOptions {

    @BeforeClass
    public static void setUpClass() {

    }

    @AfterClass
    public static void tearDownClass() {
    }

    @Before
    public void setUp() {
        BootstrapTestUtils.initializeBootstrap();
        String test_root = BootstrapTestUtils.getDirectoryForClass(TestJVMOptions.class);
        // The three directories are concatenated into one property value. getJavaOpts reads it, so
        // it has to be set before each test calls getJavaOpts.
        String additionalResourceDirectories = test_root + "anotherResource/prod| " + test_root + "someResource/dir/| "+ test_root +"etc/";
        // System properties are global to the JVM and tearDown does not clear them, so these
        // values stay set for every later test in the same run.
        System.setProperty("org.galvirio.ccs.resource.path", additionalResourceDirectories);
        System.setProperty("org.galvirio.ccs.distribution.path", test_root +"other_distribution");
    }

    @After
    public void tearDown() {
    }

    /**
     * Test of getJavaOpts method, of class
     * BootstrapEnvironmentUtils.
     * @throws java.io.IOException
     */
    @Test
    public void testPassingOptionsToJVM() throws IOException {
        // This mixes "-D" followed by a separate argument with the joined "-Dkey=value" form. A
        // "system.property." prefix becomes "-D", and a "system.option." prefix becomes a bare "-"
        // option, as in "-verbose:gc".
        String[] argv = new String[]{
            "-app", "TestApplication1",
            "-D","system.property.some.system.property=thisOtherValue",
            "-D","system.option.verbose:gc",
            "-D", "system.option.Xdebug",
            "-Dsome.prop.withoutspace=test",
            "-Dsystem.property.some.prop.withoutspace=test", 
        };

        String jvmOptsOutput = BootstrapEnvironmentUtils.getJavaOpts(argv);
        Assert.assertTrue(jvmOptsOutput.contains("-Dsome.system.property=thisOtherValue"));
        Assert.assertTrue(jvmOptsOutput.contains("-verbose:gc"));
        Assert.assertTrue(jvmOptsOutput.contains("-Xdebug"));
        Assert.assertTrue(jvmOptsOutput.contains("-Dsome.prop.withoutspace=test"));
        // None of these three options appear in argv, so these checks cover options merged in from
        // somewhere other than the command line.
        Assert.assertTrue(jvmOptsOutput.contains("-Djava.net.preferIPv4Stack=true"));
        Assert.assertTrue(jvmOptsOutput.contains("-Xrunjdwp:server=y,transport=dt_socket,address=4000,suspend=n"));
        Assert.assertTrue(jvmOptsOutput.contains("-javaagent:/lsst/ccs/jolokia-jvm-1.6.0-agent.jar=port=777"));
    }

    /**
     * A VM option value may reference the {@code <app|default>} substitution token,
     * which resolves to the running application's name (or {@code default} when no
     * application is set). This test covers the {@code <app>} half:
     * {@code TestApplication1} comes from {@code -app} on the command line, so
     * {@code -Dtest.cache.location=~/ccs/cache/<app|default>} resolves to that name.
     *
     * @throws java.io.IOException
     */
    @Test
    public void testAppTokenResolvesToApplicationName() throws IOException {
        String[] argv = new String[]{
            "-app", "TestApplication1",
            "-D","system.property.test.cache.location=~/ccs/cache/<app|default>",
        };

        String jvmOptsOutput = BootstrapEnvironmentUtils.getJavaOpts(argv);
        Assert.assertTrue(jvmOptsOutput,
                jvmOptsOutput.contains("-Dtest.cache.location=~/ccs/cache/TestApplication1"));
    }

    /**
     * Without an application, the {@code <app|default>} form resolves to the
     * fallback name after the pipe, here {@code default}. Simulated by clearing
     * {@code org.galvirio.ccs.application.name} and passing no {@code -app}.
     *
     * @throws java.io.IOException
     */
    @Test
    public void testAppTokenFallsBackToDefaultWhenNoApplication() throws IOException {
        // An earlier test or setup may have left an application name set. Clearing it is what
        // makes the fallback after the pipe apply.
        System.clearProperty("org.galvirio.ccs.application.name");
        String[] argv = new String[]{
            "-D","system.property.test.cache.location=~/ccs/cache/<app|default>",
        };

        String jvmOptsOutput = BootstrapEnvironmentUtils.getJavaOpts(argv);
        // Extract just this one JAVA_OPTS term (up to the next space) so we can check
        // the exact value; -Dtest.cache.location=~/ccs/cache/default
        int idx = jvmOptsOutput.indexOf("-Dtest.cache.location=");
        Assert.assertTrue(jvmOptsOutput, idx >= 0);
        // Cut at the next space, or at the end if this is the last term. For example,
        // "-Dtest.cache.location=~/ccs/cache/default -Xdebug" gives
        // "-Dtest.cache.location=~/ccs/cache/default".
        String emitted = jvmOptsOutput.substring(idx,
                jvmOptsOutput.indexOf(' ', idx) < 0 ? jvmOptsOutput.length() : jvmOptsOutput.indexOf(' ', idx));
        Assert.assertEquals("-Dtest.cache.location=~/ccs/cache/default", emitted);
    }

    /**
     * Test of getJavaOpts method, of class BootstrapEnvironmentUtils.
     * @throws java.io.IOException
     */
    @Test
    public void testCorruptionInJVMOptions() throws IOException {
        String[] argv = new String[]{};

        // With an empty argv, the result depends only on the "system_empty" selection and the Java
        // version.
        String jvmOptsOutput = BootstrapEnvironmentUtils.getJavaOpts(argv, "system_empty");

        // On Java 17+ only the --add-opens block is expected;
        // on older versions the options are empty.
        if (BootstrapEnvironmentUtils.getJavaMajorVersion() >= 17) {
            // This is an exact comparison, so every option, including the last, must be followed
            // by one space, and the order must match.
            Assert.assertEquals(jvmOptsOutput, jvmOptsOutput,
                    "--add-opens=java.base/java.util=ALL-UNNAMED --add-opens=java.base/java.time=ALL-UNNAMED "
                    + "--add-opens=java.base/java.lang=ALL-UNNAMED --add-opens=java.base/java.io=ALL-UNNAMED "
                    + "--add-opens=java.base/java.util.regex=ALL-UNNAMED ");
        } else {
            Assert.assertEquals(jvmOptsOutput, jvmOptsOutput, "");
        }
    }

}
