package org.galvirio.ccs.bootstrap;

import java.util.Properties;

/**
 * Builds the options of the JVM that runs an application.
 */
public class BootstrapEnvironmentUtils {

    private static final String SYSTEM_PROPERTY = "system.property.";
    private static final String SYSTEM_OPTION = "system.option.";

    /**
     * @see #getJavaOpts(String[], String)
     */
    public static String getJavaOpts(String[] argv) {
        return getJavaOpts(argv, "system");
    }

    /**
     * Get the JVM options for a command line, read as Bootstrap reads it: the
     * application comes from -app, else from the system property
     * org.galvirio.ccs.application.name. In the properties merged for the given
     * file, each system.property.X=V gives -DX=V (tokens resolved) and each
     * system.option.X=V gives -X:V (-X when V is empty). Each option is followed
     * by one space.
     */
    public static String getJavaOpts(String[] argv, String propertiesFileName) {
        Bootstrap.parseCommandLine(argv);
        String application = Bootstrap.getBootstrapApplication();
        if (application == null) {
            application = System.getProperty("org.galvirio.ccs.application.name");
            Bootstrap.setBootstrapApplication(application);
        }
        SubstitutionTokenUtils.addSubstitutionToken("app", application == null ? "" : application);
        Properties props = BootstrapResourceUtils.getBootstrapProperties(propertiesFileName);
        StringBuilder javaOpts = new StringBuilder();
        for (Object key : BootstrapResourceUtils.getAllKeysInProperties(props)) {
            String name = key.toString();
            String value = props.getProperty(name);
            if (name.startsWith(SYSTEM_PROPERTY)) {
                javaOpts.append("-D").append(name.substring(SYSTEM_PROPERTY.length())).append('=')
                        .append(SubstitutionTokenUtils.resolveSubstitutionTokens(value)).append(' ');
            } else if (name.startsWith(SYSTEM_OPTION)) {
                javaOpts.append('-').append(name.substring(SYSTEM_OPTION.length()))
                        .append(value.isEmpty() ? "" : ":" + value).append(' ');
            }
        }
        if (getJavaMajorVersion() >= 17) {
            for (String pkg : new String[]{"java.util", "java.time", "java.lang", "java.io", "java.util.regex"}) {
                javaOpts.append("--add-opens=java.base/").append(pkg).append("=ALL-UNNAMED ");
            }
        }
        return javaOpts.toString();
    }

    public static int getJavaMajorVersion() {
        return Runtime.version().feature();
    }
}
