/*
 * Exercises SubstitutionTokenUtils by registering values with addSubstitutionToken and checking
 * what resolveSubstitutionTokens returns for plain, defaulted, unregistered and multiple
 * placeholders. Tokens are registered through static calls, so each test that needs a value
 * registers it first rather than relying on another test's registration. Tests of unregistered
 * behaviour use a name that no test registers. The last test loads the classpath system.properties
 * and resolves its cache property.
 */
package org.galvirio.ccs.bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests for {@link SubstitutionTokenUtils}: tokens are registered at runtime
 * via the public {@code addSubstitutionToken} API and resolved with
 * {@code resolveSubstitutionTokens}.
 */
public class TestSubstitutionTokens {

    @Test
    public void registeredTokenIsReplaced() {
        SubstitutionTokenUtils.addSubstitutionToken("app", "focal-plane");
        Assert.assertEquals("~/ccs/cache/focal-plane",
                SubstitutionTokenUtils.resolveSubstitutionTokens("~/ccs/cache/<app>"));
    }

    @Test
    public void registeredTokenWinsOverDefault() {
        SubstitutionTokenUtils.addSubstitutionToken("app", "mcm");
        // With app registered as mcm, the registered value replaces the whole <app|default>
        // placeholder, pipe and fallback included, giving ~/ccs/cache/mcm.
        Assert.assertEquals("~/ccs/cache/mcm",
                SubstitutionTokenUtils.resolveSubstitutionTokens("~/ccs/cache/<app|default>"));
    }

    @Test
    public void emptyTokenFallsBackToDefault() {
        // An empty registered value counts as absent for the defaulted form, so <app|default>
        // yields default.
        SubstitutionTokenUtils.addSubstitutionToken("app", "");
        Assert.assertEquals("~/ccs/cache/default",
                SubstitutionTokenUtils.resolveSubstitutionTokens("~/ccs/cache/<app|default>"));
    }

    @Test
    public void undefinedTokenWithoutDefaultIsLeftUntouched() {
        // A name with no registration and no fallback stays in the string verbatim, angle brackets
        // included, rather than becoming empty.
        Assert.assertEquals("~/ccs/cache/<neverRegisteredToken>",
                SubstitutionTokenUtils.resolveSubstitutionTokens("~/ccs/cache/<neverRegisteredToken>"));
    }

    @Test
    public void undefinedTokenWithDefaultUsesDefault() {
        Assert.assertEquals("~/ccs/cache/fallback",
                SubstitutionTokenUtils.resolveSubstitutionTokens("~/ccs/cache/<neverRegisteredToken|fallback>"));
    }

    @Test
    public void multipleTokensInOneString() {
        SubstitutionTokenUtils.addSubstitutionToken("app", "sequencer");
        SubstitutionTokenUtils.addSubstitutionToken("host", "comcam");
        // Each placeholder resolves on its own: <host> becomes comcam and <app|default> becomes
        // sequencer, and the literal slash between them is kept.
        Assert.assertEquals("comcam/sequencer",
                SubstitutionTokenUtils.resolveSubstitutionTokens("<host>/<app|default>"));
    }

    @Test
    public void stringWithoutTokensIsUnchanged() {
        Assert.assertEquals("MEMORY_AND_DISK",
                SubstitutionTokenUtils.resolveSubstitutionTokens("MEMORY_AND_DISK"));
    }

    @Test
    public void nullInputReturnsNull() {
        // A null input passes through as null instead of throwing.
        Assert.assertNull(SubstitutionTokenUtils.resolveSubstitutionTokens(null));
    }

    /**
     * Guards the shipped {@code system.properties} resource: its file-client
     * cache property must be present and, once resolved, contain the substituted
     * application name, the expected cache settings and no spaces.
     */
    @Test
    public void shippedCachePropertyResolvesWithoutSpaces() throws IOException {
        Properties p = new Properties();
        // getResourceAsStream returns null for a missing resource, so the next assert reports that
        // before load would fail on a null stream.
        try (InputStream in = getClass().getResourceAsStream("/system.properties")) {
            Assert.assertNotNull("system.properties resource must be present", in);
            p.load(in);
        }
        String raw = p.getProperty("system.property.org.lsst.ccs.rest.file.client.defaultEnvironment");
        Assert.assertNotNull("cache property must be present in system.properties", raw);
        // Register an app token so <app> substitutes.
        SubstitutionTokenUtils.addSubstitutionToken("app", "focal-plane");
        // Resolution runs on the value exactly as Properties.load read it; the checks below match
        // substrings only, so other keys in the value may appear in any order.
        String resolved = SubstitutionTokenUtils.resolveSubstitutionTokens(raw);

        Assert.assertTrue(resolved, resolved.contains("~/ccs/cache/focal-plane"));
        Assert.assertTrue(resolved, resolved.contains("\"CacheOptions\":\"MEMORY_AND_DISK\""));
        Assert.assertTrue(resolved, resolved.contains("\"CacheFallbackLocation\":true"));
        // The whole resolved value must contain no spaces.
        Assert.assertFalse("resolved cache property must contain no spaces", resolved.contains(" "));
    }
}
