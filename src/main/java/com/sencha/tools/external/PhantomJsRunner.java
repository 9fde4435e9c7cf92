/*
 * Runs phantomjs; a new list each call lets spawn append its arguments.
 */
package com.sencha.tools.external;

import com.sencha.util.CollectionUtil;

import java.util.List;

public class PhantomJsRunner extends BaseExternalCommandRunner
{
    @Override
    protected List<String> getCommand ()
    {
        return CollectionUtil.wrap ("phantomjs");
    }
}
