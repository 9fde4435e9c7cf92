package com.sencha.util;

import com.sencha.exceptions.BasicException;

import java.io.File;
import java.net.URISyntaxException;

public class Locator
{
    /**
     * The folder of Locator's code source, the program's home, ending with a separator.
     */
    public static String getBaseDir ()
    {
        return getBaseDir (Locator.class);
    }

    /**
     * The folder of the class's code source (the classes folder, or a jar's folder), ending with
     * a separator.
     */
    public static String getBaseDir (Class<?> cls)
    {
        try
        {
            File file = new File (cls.getProtectionDomain ().getCodeSource ().getLocation ().toURI ());
            if (file.isFile ())
            {
                file = file.getParentFile ();
            }
            return file.getPath () + File.separator;
        }
        catch (URISyntaxException ex)
        {
            throw BasicException.raise (ex);
        }
    }
}
