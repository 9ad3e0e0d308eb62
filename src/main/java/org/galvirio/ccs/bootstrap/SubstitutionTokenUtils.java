package org.galvirio.ccs.bootstrap;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Substitution tokens in property values: {@code <name>} is replaced by the
 * value registered for name, {@code <name|default>} by that value or, when it
 * is unset or empty, by default.
 */
public class SubstitutionTokenUtils {

    private static final Pattern TOKEN = Pattern.compile("<([^<>|]+)(?:\\|([^<>]*))?>");

    private static final Map<String, String> tokens = new HashMap<>();

    public static void addSubstitutionToken(String name, String value) {
        tokens.put(name, value);
    }

    /**
     * @return the string with its tokens resolved; a token with neither value
     * nor default is left as it is. Null gives null.
     */
    public static String resolveSubstitutionTokens(String string) {
        if (string == null) {
            return null;
        }
        Matcher m = TOKEN.matcher(string);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String value = tokens.get(m.group(1));
            if (value == null || value.isEmpty()) {
                value = m.group(2) != null ? m.group(2) : m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
