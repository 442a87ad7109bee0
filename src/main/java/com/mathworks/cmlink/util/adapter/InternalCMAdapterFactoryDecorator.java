/*
 * Forwards each InternalCMAdapterFactory method to one delegate fixed at construction, so a
 * subclass overrides only the calls it needs to change. It does not extend
 * CMAdapterFactoryDecorator, so getBaseClass stops at it and does not reach the factory it wraps,
 * and AdapterFactoryComparator classifies it by that result.
 */
package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

public class InternalCMAdapterFactoryDecorator implements InternalCMAdapterFactory {

    private final InternalCMAdapterFactory fDelegate;

    public InternalCMAdapterFactoryDecorator(InternalCMAdapterFactory delegate) {
        fDelegate = delegate;
    }

    public String getID() {
        return fDelegate.getID();
    }

    public boolean isDirSandboxForThisAdapter(File sandboxDir) {
        return fDelegate.isDirSandboxForThisAdapter(sandboxDir);
    }

    public InternalCMAdapter getAdapterForThisSandboxDir(File sandboxDir,
                                                         ApplicationInteractor applicationInteractor)
            throws ConfigurationManagementException {
        // Exceptions from the delegate propagate unchanged.
        return fDelegate.getAdapterForThisSandboxDir(sandboxDir, applicationInteractor);
    }

    public InternalCMRepository getRepository(ApplicationInteractor applicationInteractor) {
        return fDelegate.getRepository(applicationInteractor);
    }

    public String getName() {
        return fDelegate.getName();
    }

    public String getDescription() {
        return fDelegate.getDescription();
    }
}
