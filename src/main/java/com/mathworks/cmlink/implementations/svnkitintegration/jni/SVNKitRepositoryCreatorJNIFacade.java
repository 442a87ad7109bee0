/*
 * Creates an SVN repository in a given directory by building an SVNKit adapter factory with a new
 * canceller, treating its repository as an SVNCoreRepository and passing it the directory. The
 * returned string is whatever that call gives back.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.jni;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.SVNCoreRepository;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitAdapterFactory;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitCanceller;

import java.io.File;

public class SVNKitRepositoryCreatorJNIFacade
{
    public String createRepository(final File directory) throws ConfigurationManagementException
    {
        return provideSVNCoreRepository().createRepository(directory);
    }
    
    private static SVNCoreRepository provideSVNCoreRepository()
    {
        // A new factory and canceller are built on each call, so nothing is shared between calls.
        // The cast throws ClassCastException if getRepository returns some other type.
        return (SVNCoreRepository) new SVNKitAdapterFactory(new SVNKitCanceller()).getRepository();
    }
}
