/*
 * Wraps another adapter factory and forwards each InternalCMAdapterFactory call to it unchanged,
 * so a subclass can override single methods and keep the wrapped behaviour for the rest. The
 * static getBaseClass walks through any stack of these decorators to find the class of the
 * innermost factory, and AdapterFactoryComparator sorts factories by that class.
 */
package com.mathworks.cmlink.util;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.adapter.wrappers.CMAdapterFactoryWrapper;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

public class CMAdapterFactoryDecorator implements InternalCMAdapterFactory {

    /**
     * getBaseClass reads this field directly on other instances, which Java allows because the
     * field is private to this same class.
     */
    private final InternalCMAdapterFactory fCMAdapterFactory;

    public CMAdapterFactoryDecorator(InternalCMAdapterFactory cmAdapterFactory) {
        fCMAdapterFactory = cmAdapterFactory;
    }

    public String getID() {
        return fCMAdapterFactory.getID();
    }

    public String getDescription() {
        return fCMAdapterFactory.getDescription();
    }

    public InternalCMAdapter getAdapterForThisSandboxDir(File sandboxDir,
                                                         ApplicationInteractor interactor)
            throws ConfigurationManagementException {
        return fCMAdapterFactory.getAdapterForThisSandboxDir(sandboxDir, interactor);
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

    /**
     * For a decorator wrapping a decorator wrapping factory F, the loop steps twice and returns
     * F's class; a null factory, or a chain ending in null, reaches getClass on null and throws
     * NullPointerException.
     */
    public static Class<?> getBaseClass(InternalCMAdapterFactory cmAdapterFactory) {
        InternalCMAdapterFactory currentFactory = cmAdapterFactory;
        while (currentFactory instanceof CMAdapterFactoryDecorator) {
            currentFactory = ((CMAdapterFactoryDecorator) currentFactory).fCMAdapterFactory;
        }
        // A wrapper at the bottom of the chain reports the class it wraps instead of its own.
        if (currentFactory instanceof CMAdapterFactoryWrapper) {
            return ((CMAdapterFactoryWrapper) currentFactory).getWrappedClass();
        }
        return currentFactory.getClass();
    }
}
