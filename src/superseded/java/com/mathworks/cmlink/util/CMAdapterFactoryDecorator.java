/*
 * Forwards each InternalCMAdapterFactory call to a wrapped factory. It also offers getBaseClass,
 * which looks through stacked decorators and wrappers to find the class that identifies the
 * underlying factory. AdapterFactoryComparator ranks factories by that class name.
 */
package com.mathworks.cmlink.util;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMRepository;
import com.mathworks.cmlink.util.adapter.wrappers.CMAdapterFactoryWrapper;

import java.io.File;

/**
 * Decorator that forwards every call to the wrapped CMAdapterFactory.
 * It can be used directly or subclassed.
 */
public class CMAdapterFactoryDecorator implements InternalCMAdapterFactory {
    private final InternalCMAdapterFactory fCMAdapterFactory;

    /**
     * No null check is made here, so a null factory fails only when one of its methods is called.
     */
    public CMAdapterFactoryDecorator(InternalCMAdapterFactory cmAdapterFactory) {
        fCMAdapterFactory = cmAdapterFactory;
    }

    public static Class<?> getBaseClass(InternalCMAdapterFactory cmAdapterFactory) {
        InternalCMAdapterFactory adapterFactory = cmAdapterFactory;

        // Reads the private field directly to strip each decorator layer in turn. The loop ends at
        // the first factory that is not a CMAdapterFactoryDecorator, and if that factory is null,
        // the getClass call below throws NullPointerException.
        while (adapterFactory instanceof CMAdapterFactoryDecorator) {
            adapterFactory = ((CMAdapterFactoryDecorator)adapterFactory).fCMAdapterFactory;
        }

        // A CMAdapterFactoryWrapper reports the class it wraps, so comparisons by class name see
        // the wrapped class rather than the wrapper.
        if (adapterFactory instanceof CMAdapterFactoryWrapper) {
            return ((CMAdapterFactoryWrapper)adapterFactory).getWrappedClass();
        }
        else {
            return adapterFactory.getClass();
        }
    }

    public String getDescription() {
        return fCMAdapterFactory.getDescription();
    }

    public InternalCMAdapter getAdapterForThisSandboxDir(File sandboxDir,
                                                         ApplicationInteractor applInteractor) throws ConfigurationManagementException {
        return fCMAdapterFactory.getAdapterForThisSandboxDir(sandboxDir,
            applInteractor);
    }

    public boolean isDirSandboxForThisAdapter(File sandboxDir) {
        return fCMAdapterFactory.isDirSandboxForThisAdapter(sandboxDir);
    }

    public InternalCMRepository getRepository(ApplicationInteractor interactor) {
        return fCMAdapterFactory.getRepository(interactor);
    }

    public String getName() {
        return fCMAdapterFactory.getName();
    }
}
