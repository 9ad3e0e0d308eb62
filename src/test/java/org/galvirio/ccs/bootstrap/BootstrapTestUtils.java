package org.galvirio.ccs.bootstrap;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Helpers for the tests: reset the bootstrap and find the test data.
 */
public class BootstrapTestUtils {

    public static void initializeBootstrap() {
        initializeBootstrap(Bootstrap.class);
    }

    /** Reset the bootstrap's static state, with classpath lookups through the given class. */
    public static void initializeBootstrap(Class loaderClass) {
        Bootstrap.initialize(loaderClass);
    }

    /** @return the absolute directory, ending in "/", under which the test data lies */
    public static String getDirectoryForClass(Class clazz) {
        try {
            return new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath() + "/";
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public static void setDefaultProperty(String property, String value) {
        ResourcesUtils.setDefaultProperty(property, value);
    }
}
