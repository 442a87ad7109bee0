/*
 * Decorates a repository so that retrieving a sandbox runs as a queued task on the shared CM
 * thread. The busy description comes from the retrieve resource key.
 */
package com.mathworks.cmlink.util.queue;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.events.CMRepositoryDecorator;

import java.io.File;
import java.util.concurrent.Callable;

public class CMRepositoryQueued extends CMRepositoryDecorator
{
    private final CMQueue fCMQueue;

    public CMRepositoryQueued( InternalCMRepository delegate, CMQueue CMQueue )
    {
        super( delegate );
        fCMQueue = CMQueue;
    }

    @Override
    public void retrieveSandboxFromRepository( final String repositorySpecifier, final File sandboxRoot ) throws ConfigurationManagementException
    {
        // Not auto-cancellable: disposing the queue lets a running retrieval finish, while a
        // retrieval that has not yet started aborts instead.
        fCMQueue.executeInThreadPool( "cmTask.retrieve", false, new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                CMRepositoryQueued.super.retrieveSandboxFromRepository( repositorySpecifier, sandboxRoot );

                return null;
            }
        }
        );
    }
}
