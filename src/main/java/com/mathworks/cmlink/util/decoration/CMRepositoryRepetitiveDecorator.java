/*
 * Repository decorator that sends retrieveSandboxFromRepository through processCallable, which
 * this class does not define, so a subclass controls how a sandbox retrieval is run.
 */
package com.mathworks.cmlink.util.decoration;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.events.CMRepositoryDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;
import java.util.concurrent.Callable;

public abstract class CMRepositoryRepetitiveDecorator extends CMRepositoryDecorator implements CallableProcessor {
    public CMRepositoryRepetitiveDecorator(InternalCMRepository repository) {
        super(repository);
    }

    @Override
    public void retrieveSandboxFromRepository(final String repositorySpecifier, final File sandboxRoot) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                CMRepositoryRepetitiveDecorator.super.retrieveSandboxFromRepository(repositorySpecifier, sandboxRoot);
                return null;
            }
        });
    }
}
