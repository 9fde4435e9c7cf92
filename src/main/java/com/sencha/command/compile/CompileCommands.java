package com.sencha.command.compile;

import com.sencha.command.BaseSenchaCommands;
import com.sencha.tools.compiler.CompilerContext;

/**
 * Compile commands, holding the compiler context they run in.
 */
public class CompileCommands extends BaseSenchaCommands
{
    private CompilerContext _context;

    public CompilerContext getContext ()
    {
        return _context;
    }

    public void setContext (CompilerContext context)
    {
        _context = context;
    }
}
