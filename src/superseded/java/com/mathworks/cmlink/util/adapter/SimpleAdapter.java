/*
 * Gives adapters a feature registry and default answers for a few adapter calls. Subclasses
 * register features with addSupportedFeature; both sets start empty, so each feature query returns
 * false until its feature is added. isStored is derived from getFileState, and toString reports
 * getSystemName.
 */
package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class SimpleAdapter implements InternalCMAdapter
{
    private Collection<AdapterSupportedFeature> fSupportedFeatures =
            new HashSet<AdapterSupportedFeature>();
    private Collection<InteractorSupportedFeature> fInteractorSupportedFeatures =
            new HashSet<InteractorSupportedFeature>();

    protected final void addSupportedFeature(AdapterSupportedFeature feature)
    {
        fSupportedFeatures.add(feature);
    }

    protected final void addSupportedFeature(InteractorSupportedFeature feature)
    {
        fInteractorSupportedFeatures.add(feature);
    }
    
    public final boolean isFeatureSupported(AdapterSupportedFeature feature)
    {
        return fSupportedFeatures.contains(feature);
    }
    
    /**
     * Unlike the adapter-feature check, this method is not final, so a subclass may answer
     * interactor feature queries in its own way.
     */
    public boolean isFeatureSupported(InteractorSupportedFeature feature)    
    {
        return fInteractorSupportedFeatures.contains(feature);
    }
    
    public Map<File, Boolean> isStored(Collection<File> files)
        throws ConfigurationManagementException
    {
        Map<File, FileState> storedStateMap = getFileState(files);
        Map<File, Boolean> result = new HashMap<File, Boolean>();
        
        for (File file : files)
        {
            // Relies on getFileState mapping every requested file, as its contract requires; any
            // local status other than NOT_UNDER_CM counts as stored.
            LocalStatus storageState = storedStateMap.get(file).getLocalStatus();
            result.put(file, storageState != LocalStatus.NOT_UNDER_CM);
        }
        
        return result;
    }

    public String toString()
    {
        return getSystemName();
    }

    public boolean canCommitEmpty()
    {
        // By default an empty commit is reported as not possible, and no exception is thrown.
        return false;
    }
}
