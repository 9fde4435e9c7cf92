package com.sencha.util;

public class ThreadUtil
{
    /**
     * Runs r on a new thread, started before this returns.
     */
    public static Thread spawn (Runnable r)
    {
        Thread thread = new Thread (r);
        thread.start ();
        return thread;
    }
}
