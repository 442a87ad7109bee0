/*
 * Recognises messages carrying the E155011 code and appends, after a newline, the text found under
 * the error.E155011 resource key. Null messages are never handled.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.fail;

import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;

public class SVNOutOfDateErrorCase implements SVNErrorCase
{
    @Override
    public boolean canHandle(String message)
    {
        return message != null && message.contains("svn: E155011:");
    }

    @Override
    public String augment(final String message)
    {
        return message + "\n" +
               SVNResources.getString("error.E155011", new String[0]);
    }
}
