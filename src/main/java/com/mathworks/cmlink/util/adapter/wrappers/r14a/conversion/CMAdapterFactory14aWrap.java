/*
 * Presents an InternalCMAdapterFactory through the r14a CMAdapterFactory interface. Sandbox
 * detection and the description are forwarded as they are. The adapters and repositories it
 * creates are wrapped in CMAdapter14aWrap and CMRepository14aWrap, so every object reached from
 * this factory speaks the r14a interfaces.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r14a.conversion;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.version.r14a.CMAdapter;
import com.mathworks.cmlink.api.version.r14a.CMAdapterFactory;
import com.mathworks.cmlink.api.version.r14a.CMRepository;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;

/**
 * This implementation is used to create an R2014a wrapper over an Internal implementation.
 */
public class CMAdapterFactory14aWrap implements CMAdapterFactory {
    private final InternalCMAdapterFactory fDelegateFactory;

    /**
     * Suffix shared with CMInteractor14aWrap.getSystemName, so factory and system names both show
     * that this is the wrapped internal implementation.
     */
    public static final String INTERNAL_MARKER = "(MW Internal: 14a API test)";

    public CMAdapterFactory14aWrap(final InternalCMAdapterFactory delegateFactory) {
        fDelegateFactory = delegateFactory;
    }

    @Override
    public boolean isDirSandboxForThisAdapter(File directory) {
        return fDelegateFactory.isDirSandboxForThisAdapter(directory);
    }

    @Override
    public CMAdapter getAdapterForThisSandboxDir(final File sandboxDir,
                                                 ApplicationInteractor applicationInteractor)
            throws ConfigurationManagementException {
        // A new wrapper is built on every call, around whatever adapter the delegate returns.
        return new CMAdapter14aWrap(fDelegateFactory.getAdapterForThisSandboxDir(sandboxDir, applicationInteractor));
    }

    @Override
    public CMRepository getRepository(ApplicationInteractor applicationInteractor) {
        return new CMRepository14aWrap(fDelegateFactory.getRepository(applicationInteractor));
    }

    @Override
    public String getName() {
        // For example, a delegate named "X" yields "X" followed by a space and the marker text.
        return fDelegateFactory.getName() + " " + INTERNAL_MARKER;
    }

    @Override
    public String getDescription() {
        return fDelegateFactory.getDescription();
    }
}
