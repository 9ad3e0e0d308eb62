package org.galvirio.ccs.bootstrap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a system property definition in the joined form "-Dname=value",
 * "-Dname=" or "-Dname".
 */
class SystemPropertyMatcher {

    private static final Pattern SYSTEM_PROPERTY = Pattern.compile("-D([^=]+)(=?)(.*)");

    private final Matcher matcher;
    private final boolean matches;

    SystemPropertyMatcher(String argument) {
        matcher = SYSTEM_PROPERTY.matcher(argument);
        matches = matcher.matches();
    }

    boolean matches() {
        return matches;
    }

    String getProperty() {
        return matcher.group(1);
    }

    /** @return "=", or "" when the argument has no value */
    String getSeparator() {
        return matcher.group(2);
    }

    String getValue() {
        return matcher.group(3);
    }
}
