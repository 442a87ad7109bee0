/*
 * Adapts a base-API CMAdapterFactory to the internal factory interface. Each adapter or repository
 * it returns is first hooked to the application's terminator, progress indicator and status
 * broadcaster. It is then wrapped in a CMAdapterWrapper or a CMRepositoryWrapper. Both entry
 * points follow the same order: fetch from the wrapped factory, register the hooks, then wrap.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r11b;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.CMAdapter;
import com.mathworks.cmlink.api.CMAdapterFactory;
import com.mathworks.cmlink.api.CMInteractor;
import com.mathworks.cmlink.api.CMRepository;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.adapter.wrappers.CMAdapterFactoryWrapper;
import com.mathworks.cmlink.util.adapter.wrappers.CMAdapterWrapper;
import com.mathworks.cmlink.util.adapter.wrappers.CMRepositoryWrapper;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

public class R11bCMAdapterFactoryWrapper extends CMAdapterFactoryWrapper
{
    private final CMAdapterFactory fCMAdapterFactory;

    public R11bCMAdapterFactoryWrapper(CMAdapterFactory cmAdapterFactory)
    {
        super(cmAdapterFactory);
        fCMAdapterFactory = cmAdapterFactory;
    }

    public InternalCMAdapter getAdapterForThisSandboxDir(final File sandboxDir, ApplicationInteractor applicationInteractor)
        throws ConfigurationManagementException
    {
        // The wrapped factory takes only the directory; the sandbox directory and the interactor
        // are also handed to the wrapper.
        CMAdapter adapter = fCMAdapterFactory.getAdapterForThisSandboxDir(sandboxDir);
        registerInteractables(adapter, applicationInteractor);
        return new CMAdapterWrapper(adapter, sandboxDir, applicationInteractor);
    }

    public InternalCMRepository getRepository(final ApplicationInteractor interactor)
    {
        // The factory's getRepository takes no arguments, so the interactor here is used only for
        // registration.
        final CMRepository repository = fCMAdapterFactory.getRepository();
        registerInteractables(repository, interactor);
        return new CMRepositoryWrapper(repository);
    }

    /**
     * Called before wrapping, so the hooks are already set by the time any caller receives the
     * wrapper.
     */
    private static void registerInteractables(final CMInteractor cmInteractor, final ApplicationInteractor interactor)
    {
        cmInteractor.setTerminator(interactor.getTerminator());
        cmInteractor.registerProgressIndicator(interactor.getProgressIndicator());
        // The broadcaster is registered through a new StatusBroadcasterAdapter rather than
        // directly.
        cmInteractor.registerStatusListener(new StatusBroadcasterAdapter(interactor.getStatusBroadcaster()));
    }
}
