package org.galvirio.ccs.bootstrap;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Starts an application: {@code Bootstrap -app NAME [-D key=value]... [-verbose] [-quiet] [arguments]}
 * loads the main class named by org.galvirio.ccs.application.mainClass in the
 * application's definition, NAME.app, and calls its main with the arguments
 * left over by {@link BootstrapResourceUtils#separateArgumentsForOptions}.
 * The -D properties are put on top of the properties chain.
 */
public class Bootstrap {

    private static Class loaderClass = Bootstrap.class;
    private static String bootstrapApplication;
    private static Properties cmdLineProperties = new Properties();
    private static String distributionMainJar;
    private static boolean verbose;
    private static boolean quiet;

    public static void main(String[] args) throws Exception {
        List<String> arguments = parseCommandLine(args);
        String application = getBootstrapApplication();
        if (application == null) {
            throw new IllegalArgumentException("No application given: use -app NAME");
        }
        String mainClassName = BootstrapUtils.getApplicationDefinitionProperties(application).getProperty("org.galvirio.ccs.application.mainClass");
        if (mainClassName == null) {
            throw new IllegalArgumentException("Application " + application + " not found: no " + application
                    + ".app naming org.galvirio.ccs.application.mainClass in the resource directories");
        }
        Class mainClass = Class.forName(mainClassName.trim());
        CodeSource codeSource = mainClass.getProtectionDomain().getCodeSource();
        URL location = codeSource == null ? null : codeSource.getLocation();
        distributionMainJar = location != null && location.getPath().endsWith(".jar") ? new File(location.toURI()).getPath() : null;
        if (verbose() && !isQuiet()) System.out.println("*** Starting " + mainClassName + " with arguments " + arguments);
        mainClass.getMethod("main", String[].class).invoke(null, (Object) arguments.toArray(new String[0]));
    }

    /**
     * Read the command line: sets the application, the command-line properties
     * (from "-D key=value" and the joined "-Dkey=value") and the switches.
     *
     * @return the arguments left over for the application
     */
    static List<String> parseCommandLine(String[] args) {
        Options options = new Options();
        options.addOption("app", true, "name of the application to start");
        options.addOption(Option.builder("D").numberOfArgs(2).valueSeparator('=').desc("property key=value").build());
        options.addOption("verbose", false, "print what the bootstrap does");
        options.addOption("quiet", false, "print nothing, even with -verbose");
        List<String>[] arguments = BootstrapResourceUtils.separateArgumentsForOptions(args, options);
        CommandLine line;
        try {
            line = new DefaultParser().parse(options, arguments[0].toArray(new String[0]));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        verbose = line.hasOption("verbose");
        quiet = line.hasOption("quiet");
        bootstrapApplication = line.getOptionValue("app");
        cmdLineProperties = line.getOptionProperties("D");
        for (String argument : arguments[1]) {
            SystemPropertyMatcher m = new SystemPropertyMatcher(argument);
            if (m.matches()) {
                cmdLineProperties.setProperty(m.getProperty(), m.getValue());
            }
        }
        return arguments[1];
    }

    /** Reset the static state, as at a fresh start, with classpath lookups through the given class. */
    static void initialize(Class loaderClass) {
        Bootstrap.loaderClass = loaderClass;
        bootstrapApplication = null;
        cmdLineProperties = new Properties();
        BootstrapUtils.bootstrapResourcesTree = null;
    }

    public static boolean verbose() {
        return verbose;
    }

    public static boolean isQuiet() {
        return quiet;
    }

    /** @return the class through which classpath resources are looked up */
    public static Class getLoaderClass() {
        return loaderClass;
    }

    public static String getBootstrapApplication() {
        return bootstrapApplication;
    }

    public static void setBootstrapApplication(String application) {
        bootstrapApplication = application;
    }

    public static Properties getCmdLineProperties() {
        return cmdLineProperties;
    }

    /** @return the jar the started application's main class came from, null when none */
    public static String getDistributionMainJar() {
        return distributionMainJar;
    }
}
