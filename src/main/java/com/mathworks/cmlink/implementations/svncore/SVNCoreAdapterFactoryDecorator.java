/*
 * Wraps another CMAdapterFactory and passes each factory call straight to it, returning its result
 * unchanged. It also offers a static check for Subversion working-copy metadata folders. The
 * wrapped factory is set once at construction and read by every instance method.
 */
package com.mathworks.cmlink.implementations.svncore;

import com.mathworks.cmlink.api.CMAdapter;
import com.mathworks.cmlink.api.CMAdapterFactory;
import com.mathworks.cmlink.api.CMRepository;
import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;

public class SVNCoreAdapterFactoryDecorator implements CMAdapterFactory
{
    private CMAdapterFactory factory;

    public SVNCoreAdapterFactoryDecorator(CMAdapterFactory factory)
    {
        this.factory = factory;
    }

    public boolean isDirSandboxForThisAdapter(File file)
    {
        return factory.isDirSandboxForThisAdapter(file);
    }

    public CMAdapter getAdapterForThisSandboxDir(File file) throws ConfigurationManagementException
    {
        return factory.getAdapterForThisSandboxDir(file);
    }

    public CMRepository getRepository()
    {
        return factory.getRepository();
    }

    public double getAPIVersion()
    {
        return factory.getAPIVersion();
    }

    public String getName()
    {
        return factory.getName();
    }

    /**
     * Returns true when the given directory has a direct child named .svn or, failing that, _svn.
     * Only that one level is checked, not parent folders. A plain file yields false, because no
     * child path under it exists.
     */
    public static boolean isInSVNFoderHierarchy(File file)
    {
        return SVNCoreAdapterFactoryDecorator.isSVNDir(file, ".svn") || SVNCoreAdapterFactoryDecorator.isSVNDir(file, "_svn");
    }

    private static boolean isSVNDir(File file, String svnFolderName)
    {
        return SVNCoreAdapterFactoryDecorator.getSVNDir(file, svnFolderName).exists();
    }

    /**
     * Builds the path only; nothing on disk is touched until isSVNDir calls exists().
     */
    private static File getSVNDir(File file, String svnFolderName)
    {
        return new File(file, svnFolderName);
    }
}
