/*
 * Decorates an adapter factory so that sandbox detection and adapter creation run on the single
 * shared CM thread of CMExecutorService, after any work already waiting there. These calls go
 * straight to the executor rather than through a CMQueue, so they send no busy or free events and
 * have no disposed check.
 */
package com.mathworks.cmlink.util.queue;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.CMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;
import java.util.concurrent.Callable;

public class CMAdapterFactoryQueued extends CMAdapterFactoryDecorator
{
    public CMAdapterFactoryQueued( InternalCMAdapterFactory delegate )
    {
        super( delegate );
    }

    @Override
    public boolean isDirSandboxForThisAdapter(final File directory)
    {
        try
        {
            return CMExecutorService.executeInThreadPool( new Callable<Boolean>()
            {
                public Boolean call() throws Exception
                {
                    return CMAdapterFactoryQueued.super.isDirSandboxForThisAdapter( directory );
                }
            } );
        }
        catch ( ConfigurationManagementException e )
        {
            return false;
        }
    }

    @Override
    public InternalCMAdapter getAdapterForThisSandboxDir(final File directory, final ApplicationInteractor interactor) throws ConfigurationManagementException
    {
        return CMExecutorService.executeInThreadPool( new Callable<InternalCMAdapter>()
        {
            public InternalCMAdapter call() throws Exception
            {
                return CMAdapterFactoryQueued.super.getAdapterForThisSandboxDir( directory, interactor );
            }
        } );
    }
}
