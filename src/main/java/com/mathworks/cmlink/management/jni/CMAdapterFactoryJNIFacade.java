/*
 * Wraps another adapter factory and adds entry points that take plain strings and a native
 * pointer, so native code can get adapters and repositories without building Java interactor
 * objects. The overridden methods forward unchanged to the wrapped factory. The ...WithPtr methods
 * build a NativeApplicationInteractor from the pointer, call the matching forwarding method, and
 * wrap the result in a JNI facade that queues its calls. isBlocklisted uses the repository, the ID
 * and the primary flag to decide whether the factory is excluded.
 */
package com.mathworks.cmlink.management.jni;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.jni.interactor.NativeApplicationInteractor;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

public class CMAdapterFactoryJNIFacade implements InternalCMAdapterFactory {
    private final InternalCMAdapterFactory cmAdapterFactory;

    public CMAdapterFactoryJNIFacade(final InternalCMAdapterFactory cmAdapterFactory) {
        this.cmAdapterFactory = cmAdapterFactory;
    }

    @Override
    public boolean isDirSandboxForThisAdapter(final File dir) {
        return cmAdapterFactory.isDirSandboxForThisAdapter(dir);
    }

    @Override
    public InternalCMAdapter getAdapterForThisSandboxDir(final File sandboxDir, final ApplicationInteractor interactor) throws ConfigurationManagementException {
        return cmAdapterFactory.getAdapterForThisSandboxDir(sandboxDir, interactor);
    }

    /**
     * Turns the path string into a File and the pointer into a native interactor before
     * delegating; the returned facade wraps the adapter in a queue.
     */
    public CMAdapterJNIFacade getAdapterForThisSandboxDirWithPtr(final String sandboxDir, final long applicationInteractorPtr) throws ConfigurationManagementException {
        return new CMAdapterJNIFacade(getAdapterForThisSandboxDir(new File(sandboxDir), new NativeApplicationInteractor(applicationInteractorPtr)));
    }

    @Override
    public InternalCMRepository getRepository(final ApplicationInteractor interactor) {
        return cmAdapterFactory.getRepository(interactor);
    }

    public CMRepositoryJNIFacade getRepositoryWithPtr(final long applicationInteractorPtr) {
        return new CMRepositoryJNIFacade(getRepository(new NativeApplicationInteractor(applicationInteractorPtr)));
    }

    /**
     * A NullApplicationInteractor is passed because no native pointer is available here. The null
     * check must come first, since isPrimary is called on the repository at the end.
     */
    public boolean isBlocklisted() {
        final InternalCMRepository cmRepository = getRepository(new NullApplicationInteractor());
        
        if (cmRepository == null) {
            return true;
        }

        // Any factory whose ID equals this one fixed class name counts as blocklisted, whatever
        // its repository reports.
        if (getID().equals("com.mathworks.cmlink.implementations.git.GitAdapterFactory")) {
            return true;
        }
        
        return !cmRepository.isPrimary();
    }

    @Override
    public String getName() {
        return cmAdapterFactory.getName();
    }

    @Override
    public String getDescription() {
        return cmAdapterFactory.getDescription();
    }

    @Override
    public String getID() {
        return cmAdapterFactory.getID();
    }
}
