/*
 * Shows a difference by passing the files held by the two ComparableRevisions, older first, to
 * ComparisonUtilities.startComparison; any comparison parameters attached to the revisions are not
 * read.
 */
package com.mathworks.cmlink.util.differencing.matlab;

import com.mathworks.cmlink.util.differencing.ComparableRevision;
import com.mathworks.cmlink.util.differencing.DifferenceViewer;
import com.mathworks.comparisons.main.ComparisonUtilities;

import java.io.FileNotFoundException;

public class MatlabComparisonsDifferenceViewer implements DifferenceViewer {

    @Override
    public void showDifference(ComparableRevision olderRevision, ComparableRevision newerRevision) {
        try {
            ComparisonUtilities.startComparison(olderRevision.getFileToCompare(), newerRevision.getFileToCompare());
        } catch (FileNotFoundException e) {
        }
    }

}
