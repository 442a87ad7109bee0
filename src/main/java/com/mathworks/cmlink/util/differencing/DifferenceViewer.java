package com.mathworks.cmlink.util.differencing;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.comparisons.scm.FileInformation;
import com.mathworks.comparisons.scm.PostMergeAction;

import java.io.File;

/**
 * Each viewer is paired with one FileRevisionGenerator, and is given only files that generator
 * accepted.
 */
public interface DifferenceViewer {
    /**
     * Displays a difference between two files in the product's UI. Files must have
     * different names
     *
     * @param source File which is considered as the old version - Base for comparison. Can be read-only.
     * @param updated File which is considered as the new version - Target of comparison.
     * @param mergeType Whether or not the user should be allowed to merge
     *
     * @throws ConfigurationManagementException if an error occurs in configuration management
     */
    public void showDifference(FileInformation source, FileInformation updated, MergeType mergeType) throws ConfigurationManagementException;

    /**
     * Shows the base, theirs and mine revisions of a conflicted file against target. The action is
     * passed to the viewer, so the work after merging is defined by the caller.
     */
    public void showConflicts(ConflictedFileSet conflictedFileset, File target, PostMergeAction action) throws ConfigurationManagementException;

}
