package com.mathworks.cmlink.util.adapter.internal.api;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;

/**
 * Entry point for one CM system type: isDirSandboxForThisAdapter is the quick check,
 * getAdapterForThisSandboxDir builds the adapter, and getRepository serves repository-level work
 * such as retrieving or converting sandboxes.
 */
public interface InternalCMAdapterFactory
{
    /** Quickly tests whether the supplied directory is a sandbox
     * of this adapter's type.
     */
    public boolean isDirSandboxForThisAdapter(File sandboxDir);

    /** Gets an adapter for the supplied file.  Note that "supplied file"
     * may refer to a file or a directory; it is the caller's responsibility
     * to test validity before calling if required.
     */
    public InternalCMAdapter getAdapterForThisSandboxDir(File sandboxDir, ApplicationInteractor application)
            throws ConfigurationManagementException;
    
    /**
     * Gets the repository of this adapter's type.
     */
    public InternalCMRepository getRepository( ApplicationInteractor application );

    /**
      * The name of the CM system, e.g. "Perforce".
      */
    public String getName();
    
    /**
     * A description of this adapter's type.
     */
    public String getDescription();


}
