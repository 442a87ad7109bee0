package com.mathworks.cmlink.management.path;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;

/**
 * Enables method invocation with on-the-fly manipulation of the MATLAB path for processing some path-impacting action,
 * such as doing a getLatest(), which places potentially conflicting files in a well-known path.
 */
public class PathDisablingAction implements DirectoryUpdateController {
    /**
     * Trims the path before the action and restores it afterwards, even when the action throws.
     */
    private final PathTrimmer fPathTrimmer;

    public PathDisablingAction(final File rootDirectory) {
        fPathTrimmer = new PathTrimmer(rootDirectory);
    }

    /**
     * Trimming happens outside the try block. If it throws, the action does not run and no restore
     * is attempted.
     */
    public <T> T execute(final ExceptionSpecificCallable<T, ConfigurationManagementException> action) throws ConfigurationManagementException {
        fPathTrimmer.trimPath();
        try {
            return action.call();
        } finally {
            fPathTrimmer.restorePath();
        }
    }
}
