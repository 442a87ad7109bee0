/*
 * Decorates a repository so that retrieving a sandbox runs through a CMQueue on the shared thread
 * pool, with a busy message and the queue's stopped check. The one-argument constructor builds a
 * private queue whose monitor ignores events and which has no terminator.
 */
package com.mathworks.cmlink.management.queue;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.events.CMRepositoryDecorator;
import com.mathworks.cmlink.util.interactor.CMMonitor;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;
import java.util.concurrent.Callable;

public class CMRepositoryQueued extends CMRepositoryDecorator {

    private final CMQueue fCMQueue;

    public CMRepositoryQueued(final InternalCMRepository aCMRepository, final CMQueue aCMQueue) {
        super(aCMRepository);
        fCMQueue = aCMQueue;
    }

    public CMRepositoryQueued(final InternalCMRepository aCMRepository) {
        this(aCMRepository, new CMQueue(new CMMonitor() {
            @Override
            public void sendCMBusyEvent(String aMessage) {
                // No op
            }

            @Override
            public void sendCMFreeEvent() {
                // No op
            }
        }));
    }

    @Override
    public void retrieveSandboxFromRepository(final String aRepositorySpecifier, final File sandboxRoot) throws ConfigurationManagementException {
        // Flagged non-cancellable, so CMQueue.interrupt never terminates a retrieval; the
        // qualified super call forwards to the wrapped repository without re-entering this
        // override.
        fCMQueue.executeInThreadPool("cmTask.retrieve", false,
                new Callable<Void>() {
                    public Void call() throws Exception {
                        CMRepositoryQueued.super.retrieveSandboxFromRepository(aRepositorySpecifier, sandboxRoot);
                        return null;
                    }
                }
        );
    }
}
