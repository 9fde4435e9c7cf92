package com.sencha.command;

import java.util.Arrays;

/**
 * Starts the command line: the root "sencha" commands, extended by each CommandProvider.
 */
public class Main
{
    public static void main (String [] args)
    {
        try
        {
            BaseSenchaCommands root = new BaseSenchaCommands ();
            root.init ("sencha", null);
            root.dispatch (Arrays.asList (args));
        }
        catch (RuntimeException ex)
        {
            System.err.println ("Error: " + (ex.getMessage () == null ? ex : ex.getMessage ()));
            System.exit (1);
        }
        System.exit (0);
    }
}
