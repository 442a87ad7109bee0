/*
 * Gives native code a repository whose calls go through CMRepositoryQueued; its one operation
 * forwards a repository string and a target directory so a sandbox is retrieved from the
 * repository.
 */
package com.mathworks.cmlink.management.jni;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.queue.CMRepositoryQueued;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

public class CMRepositoryJNIFacade {
    private final InternalCMRepository fCMRepository;

    public CMRepositoryJNIFacade(final InternalCMRepository cmRepository) {
        fCMRepository = new CMRepositoryQueued(cmRepository);
    }

    void retrieveSandboxFromRepository(final String repositoryString, final File sandboxDirToCreate) throws ConfigurationManagementException {
        fCMRepository.retrieveSandboxFromRepository(repositoryString, sandboxDirToCreate);
    }
    
}
