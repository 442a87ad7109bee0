/*
 * A base for adapters that answer feature queries from two sets, which subclasses fill through the
 * addSupportedFeature overloads. isStored is derived from getFileState, and the other methods
 * return fixed defaults that subclasses may override.
 */
package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class SimpleAdapter implements InternalCMAdapter {
    /**
     * As this is a HashSet, adding a feature twice has no extra effect, and any feature never
     * added reports false.
     */
    private Collection<AdapterSupportedFeature> fSupportedFeatures =
            new HashSet<AdapterSupportedFeature>();
    private Collection<InteractorSupportedFeature> fInteractorSupportedFeatures =
            new HashSet<InteractorSupportedFeature>();

    protected final void addSupportedFeature(final AdapterSupportedFeature supportedFeature) {
        fSupportedFeatures.add(supportedFeature);
    }

    protected final void addSupportedFeature(final InteractorSupportedFeature supportedFeature) {
        fInteractorSupportedFeatures.add(supportedFeature);
    }

    /*
     * Should not be overridden. Instead, build up the list of supported features with a call to
     * addSupportedFeature().
     */
    public final boolean isFeatureSupported(final AdapterSupportedFeature feature) {
        return fSupportedFeatures.contains(feature);
    }

    /*
    * Can be overridden, by default responds to inclusion of a feature in the list
    * added via addSupportedFeature()
    */
    public boolean isFeatureSupported(final InteractorSupportedFeature feature) {
        return fInteractorSupportedFeatures.contains(feature);
    }

    /**
     * Asks getFileState once for all files, then maps a file to false if its local status is
     * NOT_UNDER_CM and to true for any other status. Every requested file needs an entry in the
     * returned state map, or the status lookup runs on null; duplicate files collapse into one
     * key.
     */
    public Map<File, Boolean> isStored(Collection<File> files) throws ConfigurationManagementException {
        final Map<File,InternalFileState> stateMap = getFileState(files);
        final Map<File,Boolean> result = new HashMap<File, Boolean>();

        for (final File file : files) {
            InternalFileState state = stateMap.get(file);
            result.put(file, state.getLocalStatus() != LocalStatus.NOT_UNDER_CM);
        }

        return result;
    }

    @Override
    public String toString() {
        return getSystemName();
    }    

    public boolean canCommitEmpty() {
        return false;
    }

    public boolean supportsPartialStatusCaching() {
        return true;
    }

    /**
     * Returns a new empty list on each call, so a caller can add to it without affecting later
     * calls.
     */
    public Collection<File> writeAuxFiles() throws ConfigurationManagementException {
        return new ArrayList<File>();
    }

    /**
     * null means no initial message is proposed, so callers must accept null.
     */
    public String getInitialCheckinMessage() 
    {
        return null;
    }

}
