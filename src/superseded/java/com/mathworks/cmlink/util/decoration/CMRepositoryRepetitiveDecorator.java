/*
 * Runs the repository's sandbox retrieval through processCallable, which a concrete subclass
 * supplies. The callable invokes the inherited method through the qualified super form so that it
 * does not recurse into this override.
 */
package com.mathworks.cmlink.util.decoration;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMRepository;
import com.mathworks.cmlink.util.events.CMRepositoryDecorator;

import java.io.File;
import java.util.concurrent.Callable;

public abstract class CMRepositoryRepetitiveDecorator extends CMRepositoryDecorator implements CallableProcessor {
    public CMRepositoryRepetitiveDecorator(InternalCMRepository decoration) {
        super(decoration);
    }

    @Override
    public void retrieveSandboxFromRepository(final String repositorySpecifier,
                                              final File sandboxRoot) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            // The call method declares throws Exception; processCallable's signature still limits
            // the checked exceptions that can leave it to ConfigurationManagementException.
            public Void call() throws Exception {
                CMRepositoryRepetitiveDecorator.super.retrieveSandboxFromRepository(repositorySpecifier, sandboxRoot);
                return null;
            }
        });
    }
}
