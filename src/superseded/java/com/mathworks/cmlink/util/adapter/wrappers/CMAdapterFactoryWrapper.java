/*
 * Presents an arbitrary factory object as an InternalCMAdapterFactory by forwarding each method to
 * it through CMAdapterCaller. Objects the factory returns are wrapped in turn, adapters in
 * CMAdapterWrapper and repositories in CMRepositoryWrapper, so everything reached through the
 * factory is also called by reflection.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMRepository;

import java.io.File;

/**
 * Adapts an older adapter factory to the internal factory interface by reflection.
 */
public class CMAdapterFactoryWrapper implements InternalCMAdapterFactory {

    private final Object fOldFactory;
    private final CMAdapterCaller fCaller = new CMAdapterCaller();

    @SuppressWarnings("TypeMayBeWeakened")
    public CMAdapterFactoryWrapper(final Object aOldFactory) {

        fOldFactory = aOldFactory;
    }

    public Class<?> getWrappedClass() {

        return fOldFactory.getClass();
    }

    /**
     * This method declares no checked exception, so a delegate failure is rethrown unchecked; the
     * result is unboxed from Boolean.
     */
    public boolean isDirSandboxForThisAdapter(final File aDirectory) {

        try {
            return (Boolean) fCaller.callOnDelegate(fOldFactory, aDirectory);
        } catch (ConfigurationManagementException e) {
            throw new RuntimeException(e);
        }
    }

    public InternalCMAdapter getAdapterForThisSandboxDir(final File aDirectory,
                                                         final ApplicationInteractor aListener)
        throws ConfigurationManagementException {

        // The adapter object from the factory is wrapped so its methods are also reached by
        // reflection; a failure inside the factory propagates as ConfigurationManagementException.
        final Object adapter = fCaller.callOnDelegate(fOldFactory, aDirectory, aListener);
        return new CMAdapterWrapper(adapter);
    }

    /**
     * A factory that lacks the method, or one whose method throws, yields an empty description
     * instead of an error.
     */
    public String getDescription() {

        try {
            return (String) fCaller.callOnDelegate(
                new DefaultMethodInvocation() {
                    public Object call() {

                        return "";
                    }
                },
                fOldFactory
                );
        } catch (ConfigurationManagementException e) {
            return "";
        }
    }

    public InternalCMRepository getRepository(final ApplicationInteractor aFrame) {

        try {
            final Object repository = fCaller.callOnDelegate(fOldFactory, aFrame);
            // A null repository from the factory is passed on as null rather than wrapped.
            return (repository == null) ? null : new CMRepositoryWrapper(repository);
        } catch (ConfigurationManagementException e) {
            throw new RuntimeException(e);
        }
    }

    public String getName() {

        try {
            return (String) fCaller.callOnDelegate(fOldFactory);
        } catch (ConfigurationManagementException e) {
            throw new RuntimeException(e);
        }
    }
}
