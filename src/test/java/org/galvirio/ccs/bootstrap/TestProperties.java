/*
 * Sets the bootstrap application to "test", loads gui.properties through BootstrapResourceUtils,
 * and asserts the application name read back is "test" before clearing the application again.
 */
package org.galvirio.ccs.bootstrap;

import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

public class TestProperties {

    @Test
    public void testProperties() {
        // Replace ':' path separators in the resource path with '|'.
        String resourcePath = System.getProperty("org.galvirio.ccs.resource.path");
        // An unset or empty resource path is left untouched, so only a configured path gets the
        // separator rewrite.
        if (resourcePath != null && !resourcePath.isEmpty()) {
            System.setProperty("org.galvirio.ccs.resource.path", resourcePath.replace(":", "|"));
        }
        Bootstrap.setBootstrapApplication("test");
        Properties properties = BootstrapResourceUtils.getBootstrapProperties("gui.properties");
        String value = properties.getProperty("org.galvirio.ccs.application.name");
        Assert.assertTrue(value.equals("test"));
        Bootstrap.setBootstrapApplication(null);
    }
    
}
