package com.sencha.cli;

/**
 * Adds commands to the command line. Providers are found through
 * META-INF/services/com.sencha.cli.CommandProvider.
 */
public interface CommandProvider
{
    /**
     * Called for every Commands object made, the root "sencha" and each one below it.
     */
    void extendCommands (Commands parent);

    /**
     * Classpath location of the provider's Ant task definitions.
     */
    String getAntlibResource ();
}
