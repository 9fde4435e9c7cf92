package com.sencha.util;

import com.sencha.exceptions.ExInterrupted;
import com.sencha.util.functional.Action;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A started process whose merged output is read line by line: kept for getOutput, printed when
 * streaming, and handed to each onOutputLine listener.
 */
public class ExternalProcess
{
    private final Process _process;
    private final StringBuffer _output = new StringBuffer ();
    private final List<Action<String>> _listeners = new CopyOnWriteArrayList<> ();
    private final Thread _reader;

    public ExternalProcess (Process process, final boolean keepOutput, final boolean streamOutput)
    {
        _process = process;
        _reader = new Thread (() -> readLines (keepOutput, streamOutput));
        _reader.setDaemon (true);
        _reader.start ();
    }

    private void readLines (boolean keepOutput, boolean streamOutput)
    {
        try (BufferedReader reader = new BufferedReader (new InputStreamReader (_process.getInputStream ())))
        {
            String line;
            while ((line = reader.readLine ()) != null)
            {
                if (keepOutput)
                {
                    _output.append (line).append (StringUtil.NewLine);
                }
                if (streamOutput)
                {
                    System.out.println (line);
                }
                for (Action<String> listener : _listeners)
                {
                    listener.process (line);
                }
            }
        }
        catch (IOException ex)
        {
            // the stream closes under the reader when the process is destroyed
            ObjectUtil.ignore (ex);
        }
    }

    public void onOutputLine (Action<String> listener)
    {
        _listeners.add (listener);
    }

    /**
     * Waits for the process to end and its output to be read.
     */
    public void waitFor ()
    {
        try
        {
            _process.waitFor ();
            _reader.join ();
        }
        catch (InterruptedException ex)
        {
            throw new ExInterrupted (ex);
        }
    }

    public int getExitCode ()
    {
        return _process.exitValue ();
    }

    public String getOutput ()
    {
        return _output.toString ();
    }

    /**
     * Ends the process and its children.
     */
    public void destroy ()
    {
        _process.descendants ().forEach (ProcessHandle::destroy);
        _process.destroy ();
    }
}
