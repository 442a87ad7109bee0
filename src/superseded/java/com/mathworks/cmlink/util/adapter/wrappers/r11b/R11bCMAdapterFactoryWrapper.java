/*
 * Adapts an R11b CMAdapterFactory to the internal factory API. Each time an adapter or repository
 * is requested, the wrapped factory creates it, then registerInteractables wires the application's
 * terminator, progress indicator and status broadcaster into it before it is wrapped in the
 * matching internal wrapper. The terminator and progress indicator pass through unchanged, while
 * status notifications go through a StatusBroadcasterAdapter.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r11b;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.CMAdapter;
import com.mathworks.cmlink.api.CMAdapterFactory;
import com.mathworks.cmlink.api.CMInteractor;
import com.mathworks.cmlink.api.CMRepository;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMRepository;
import com.mathworks.cmlink.util.adapter.wrappers.CMAdapterFactoryWrapper;
import com.mathworks.cmlink.util.adapter.wrappers.CMAdapterWrapper;
import com.mathworks.cmlink.util.adapter.wrappers.CMRepositoryWrapper;

import java.io.File;

public class R11bCMAdapterFactoryWrapper extends CMAdapterFactoryWrapper {
    /**
     * Kept as the R11b type so its argument-free getAdapterForThisSandboxDir and getRepository can
     * be called directly.
     */
    private final CMAdapterFactory fCMAdapterFactory;

    public R11bCMAdapterFactoryWrapper(CMAdapterFactory CMAdapterFactory) {
        super(CMAdapterFactory);
        fCMAdapterFactory = CMAdapterFactory;
    }

    @Override
    public InternalCMAdapter getAdapterForThisSandboxDir(File sandboxDir,
                                                         ApplicationInteractor applicationInteractor) throws ConfigurationManagementException {
        CMAdapter cmAdapter = fCMAdapterFactory.getAdapterForThisSandboxDir(sandboxDir);
        // Registration happens before wrapping, so the adapter is already wired to the interactor
        // when the caller receives it.
        registerInteractables(cmAdapter, applicationInteractor);
        return new CMAdapterWrapper(cmAdapter);
    }

    @Override
    public InternalCMRepository getRepository(ApplicationInteractor applicationInteractor) {
        final CMRepository repository = fCMAdapterFactory.getRepository();
        registerInteractables(repository, applicationInteractor);
        return new CMRepositoryWrapper(repository);
    }

    private static void registerInteractables(CMInteractor cmInteractor,
                                              ApplicationInteractor applicationInteractor) {
        cmInteractor.setTerminator(applicationInteractor.getTerminator());
        cmInteractor.registerProgressIndicator(applicationInteractor.getProgressIndicator());
        // A new StatusBroadcasterAdapter is created per registration, so each adapter or
        // repository gets its own listener object.
        cmInteractor.registerStatusListener(new StatusBroadcasterAdapter(applicationInteractor.getStatusBroadcaster()));
    }
}
