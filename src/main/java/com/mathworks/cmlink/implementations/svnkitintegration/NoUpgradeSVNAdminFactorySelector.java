/*
 * Narrows the admin-area factories SVNKit may use. When a directory is opened for writing, only
 * factories for the working-copy format of its parent directory are offered. In every other case
 * the given collection is returned unchanged.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.wc.SVNFileType;
import org.tmatesoft.svn.core.internal.wc.admin.ISVNAdminAreaFactorySelector;
import org.tmatesoft.svn.core.internal.wc.admin.SVNAdminAreaFactory;

public class NoUpgradeSVNAdminFactorySelector implements ISVNAdminAreaFactorySelector
{
    public Collection getEnabledFactories(File path, Collection factories, boolean writeAccess) throws SVNException
    {
        if (writeAccess && isDir(path))
        {
            // A positive result is the parent's working-copy format; for example, if it is 9 and
            // factories support 8, 9 and 10, only the factory for 9 is kept.
            int checkWC = SVNAdminAreaFactory.checkWC(path.getParentFile(), false);
            if (checkWC > 0)
            {
                final Collection result = new ArrayList();

                for (Object factory : factories)
                {
                    SVNAdminAreaFactory factory1 = (SVNAdminAreaFactory) factory;
                    if (factory1.getSupportedVersion() == checkWC)
                    {
                        result.add(factory1);
                    }
                }

                // If no factory matches that format, the full collection is returned instead of an
                // empty one.
                if (!result.isEmpty())
                {
                    return result;
                }
            }
        }

        return factories;
    }

    private static boolean isDir(File path)
    {
        return SVNFileType.getType(path) == SVNFileType.DIRECTORY;
    }
}
