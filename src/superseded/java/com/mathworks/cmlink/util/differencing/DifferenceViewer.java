package com.mathworks.cmlink.util.differencing;

/**
 * This interface defines a viewer/comparator that can show a difference from
 * two revisions.
 */
public interface DifferenceViewer {

    /**
     * Shows a difference between two revisions
     * 
     * @param olderRevision
     * @param newerRevision
     */
    public void showDifference(ComparableRevision olderRevision, ComparableRevision newerRevision);

}
