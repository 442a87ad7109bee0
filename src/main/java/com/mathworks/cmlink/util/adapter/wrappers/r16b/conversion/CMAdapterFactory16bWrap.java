/*
 * Exposes an internal adapter factory through the R2016b CMAdapterFactory interface, so internal
 * adapters can be driven through that API. Sandbox detection and the description pass straight
 * through. The adapter and repository it hands out are wrapped in the matching 16b wrappers, and
 * its name is tagged with a marker.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r16b.conversion;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.version.r16b.CMAdapter;
import com.mathworks.cmlink.api.version.r16b.CMAdapterFactory;
import com.mathworks.cmlink.api.version.r16b.CMRepository;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;

public class CMAdapterFactory16bWrap implements CMAdapterFactory
{
    /**
     * Appended to names both by this factory and by CMInteractor16bWrap.getSystemName, so that
     * anything reached through these wrappers can be told apart by name.
     */
    public static final String INTERNAL_MARKER = "(MW Internal: 16b API test)";
    private final InternalCMAdapterFactory fDelegateFactory;

    public CMAdapterFactory16bWrap(InternalCMAdapterFactory internalCMAdapterFactory)
    {
        fDelegateFactory = internalCMAdapterFactory;
    }

    @Override
    public boolean isDirSandboxForThisAdapter(File dir)
    {
        return fDelegateFactory.isDirSandboxForThisAdapter(dir);
    }

    @Override
    public CMAdapter getAdapterForThisSandboxDir(File dir, ApplicationInteractor interactor) throws ConfigurationManagementException
    {
        return new CMAdapter16bWrap(fDelegateFactory.getAdapterForThisSandboxDir(dir, interactor));
    }

    @Override
    public CMRepository getRepository(ApplicationInteractor interactor)
    {
        return new CMRepository16bWrap(fDelegateFactory.getRepository(interactor));
    }

    @Override
    public String getName()
    {
        // A delegate named "Foo" is reported as "Foo (MW Internal: 16b API test)".
        return fDelegateFactory.getName() + " " + INTERNAL_MARKER;
    }

    @Override
    public String getDescription()
    {
        return fDelegateFactory.getDescription();
    }

}
