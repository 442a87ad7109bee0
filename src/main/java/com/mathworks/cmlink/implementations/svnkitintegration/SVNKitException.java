/*
 * Builds SVN error exceptions whose text comes from the SVN resource bundle: most constructors
 * look up a message key and fill its placeholders with the given arguments. Files appear as
 * absolute paths and collections in their toString form, such as [a.txt, b.txt]. The constructors
 * taking an Exception keep it as the cause.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.fail.SVNMessageAugmentingException;

import java.io.File;
import java.util.Collection;

public class SVNKitException extends SVNMessageAugmentingException
{
    public SVNKitException(String message, File file)
    {
        super(SVNResources.getString(message, new String[]{file.getAbsolutePath()}));
    }

    public SVNKitException(String message, String... input)
    {
        super(SVNResources.getString(message, input));
    }

    public SVNKitException(String message, File file, Exception e)
    {
        super(SVNResources.getString(message, new String[]{file.getAbsolutePath()}), e);
    }

    public SVNKitException(String message, Collection<File> files)
    {
        super(SVNResources.getString(message, new String[]{convert(files)}));
    }

    public SVNKitException(Exception e)
    {
        super(e);
    }

    public SVNKitException(Exception e, String message, String... input)
    {
        super(SVNResources.getString(message, input), e);
    }

    public SVNKitException(Exception e, String message, File file, String additional)
    {
        // Converts the file to its absolute path and reuses the varargs form, so the path fills
        // the first placeholder and additional fills the second.
        this(e, message, file.getAbsolutePath(), additional);
    }

    public SVNKitException(Exception e, String message, Collection<File> files, String additional)
    {
        super(SVNResources.getString(message, new String[]{convert(files), additional}), e);
    }

    private static String convert(Collection<File> files)
    {
        return files.toString();
    }
}
