/*
 * Builds ConfigurationManagementException messages from keys in the Subversion resource bundle,
 * filling them with strings, file paths or file lists. The finished text and any cause are then
 * handed to the superclass. Arguments become strings first, so a missing key or a null file fails
 * while the exception is still being built.
 */
package com.mathworks.cmlink.implementations.svncore;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.util.system.SystemCommandException;

import java.io.File;
import java.util.Collection;

public class SVNException extends ConfigurationManagementException
{
    public SVNException(String message, String... args)
    {
        super(SVNResources.getString(message, args));
    }

    /**
     * The absolute path is used so the message names the full location even when the File was
     * relative.
     */
    public SVNException(String message, File file)
    {
        super(SVNResources.getString(message, file.getAbsolutePath()));
    }

    public SVNException(String message, File file, Exception cause)
    {
        super(SVNResources.getString(message, file.getAbsolutePath()), cause);
    }

    public SVNException(String key, Collection<File> files)
    {
        super(SVNResources.getString(key, convert(files)));
    }

    /**
     * Wraps the command failure under the fixed command.exception key, with the cause's own
     * message as the only argument.
     */
    public SVNException(SystemCommandException cause)
    {
        super(SVNResources.getString("command.exception", cause.getMessage()), cause); //$NON-NLS-1$
    }

    public SVNException(Exception cause, String message, String... args)
    {
        super(SVNResources.getString(message, args), cause);
    }

    /**
     * The format string is passed on after the path as a second message argument, through the
     * varargs constructor.
     */
    public SVNException(Exception cause, String message, File file, String format)
    {
        this(cause, message, file.getAbsolutePath(), format);
    }

    public SVNException(Exception cause, String key, Collection<File> files, String message)
    {
        super(SVNResources.getString(key, convert(files), message), cause);
    }

    /**
     * Uses the collection's toString; for the usual collections this gives bracketed,
     * comma-separated paths such as [a.m, b.m].
     */
    private static String convert(Collection<File> files)
    {
        return files.toString();
    }
}
