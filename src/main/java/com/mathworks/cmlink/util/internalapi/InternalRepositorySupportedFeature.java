package com.mathworks.cmlink.util.internalapi;

/**
 * Checked through isInternalFeatureSupported, not through the isFeatureSupported overloads.
 */
public enum InternalRepositorySupportedFeature {
    /**
     * If given a workspace and a repository directory, open a dialog allowing
     * mapping of a subdirectory in the workspace to a repository path.
     */
    BROWSE_FOR_SANDBOX_MAPPING;
}
