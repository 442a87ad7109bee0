/*
 * Presents an old factory object of unknown type as an internal adapter factory by forwarding each
 * call through the reflective caller. Adapters and repositories it returns are wrapped the same
 * way, so those old objects are reached only through wrappers. Failures in most query methods are
 * rethrown unchecked; only the description falls back to an empty string.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

public class CMAdapterFactoryWrapper implements InternalCMAdapterFactory {
    private final CMAdapterCaller fCaller = new CMAdapterCaller();
    private final Object fOldFactory;

    public CMAdapterFactoryWrapper(final Object unwrap) {
        fOldFactory = unwrap;
    }

    public Class<?> getWrappedClass() {
        return fOldFactory.getClass();
    }

    @Override
    public String getID() {
        // The ID is the old factory's fully qualified class name, so two instances of one class
        // share an ID.
        return getWrappedClass().getName();
    }

    @Override
    public boolean isDirSandboxForThisAdapter(final File sandbox) {
        try {
            return (Boolean) fCaller.callOnDelegate(fOldFactory, sandbox);
        } catch (ConfigurationManagementException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public InternalCMAdapter getAdapterForThisSandboxDir(final File folder, final ApplicationInteractor interactor)
            throws ConfigurationManagementException {
        // The sandbox folder becomes the adapter wrapper's root directory, and the same interactor
        // is kept for later use.
        return new CMAdapterWrapper(fCaller.callOnDelegate(fOldFactory, folder, interactor), folder, interactor);
    }

    @Override
    public String getDescription() {
        try {
            // A delegate without this method, or one that throws from it, gives an empty
            // description.
            return (String) fCaller.callOnDelegate(new DefaultMethodInvocation() {
                public Object call() {
                    return "";
                }
            }, fOldFactory);
        } catch (ConfigurationManagementException e) {
            return "";
        }
    }

    @Override
    public InternalCMRepository getRepository(final ApplicationInteractor interactor) {
        try {
            final Object oldRepo = fCaller.callOnDelegate(fOldFactory, interactor);
            // A null repository stays null instead of being wrapped.
            return oldRepo == null ? null : new CMRepositoryWrapper(oldRepo);
        } catch (ConfigurationManagementException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getName() {
        try {
            return (String) fCaller.callOnDelegate(fOldFactory);
        } catch (ConfigurationManagementException e) {
            throw new RuntimeException(e);
        }
    }
}
