package com.sencha.util;

import com.sencha.exceptions.BasicException;
import com.sencha.exceptions.ExInterrupted;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ProcessUtil
{
    /**
     * Runs the command in this directory and waits for it to end, keeping its output.
     */
    public static ExternalProcess exec (String[] command)
    {
        ExternalProcess proc = spawn (command, new File ("."), null, true, false);
        try
        {
            proc.waitFor ();
        }
        catch (ExInterrupted ex)
        {
            proc.destroy ();
            throw ex;
        }
        return proc;
    }

    /**
     * Starts the command and returns it running. The env entries are added to this process's
     * environment.
     */
    public static ExternalProcess spawn (String[] command, File workDir, Map<String, Object> env,
                                         boolean keepOutput, boolean streamOutput)
    {
        ProcessBuilder builder = new ProcessBuilder (command).directory (workDir).redirectErrorStream (true);
        if (env != null)
        {
            for (Map.Entry<String, Object> entry : env.entrySet ())
            {
                builder.environment ().put (entry.getKey (), String.valueOf (entry.getValue ()));
            }
        }
        try
        {
            Process process = builder.start ();
            process.getOutputStream ().close ();
            return new ExternalProcess (process, keepOutput, streamOutput);
        }
        catch (IOException ex)
        {
            throw BasicException.raise (ex);
        }
    }
}
