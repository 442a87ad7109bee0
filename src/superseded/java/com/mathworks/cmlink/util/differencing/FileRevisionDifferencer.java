package com.mathworks.cmlink.util.differencing;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * For each request, uses the first generator that can handle the file to build two comparable
 * revisions, then shows them in the viewer paired with that generator.
 */
public class FileRevisionDifferencer implements Disposable {

    /**
     * Map of FileRevisionGenerators to DifferenceViewers
     */
    private final Map<FileRevisionGenerator, DifferenceViewer> fGeneratorViewerPairs;

    public FileRevisionDifferencer(Map<FileRevisionGenerator, DifferenceViewer> generatorViewerPairs) {
        // The synchronized map is a view over the caller's map, so later changes to that map are
        // still seen here.
        fGeneratorViewerPairs = Collections.synchronizedMap(generatorViewerPairs);
    }

    /**
     * Shows the difference between the local file and another revision of the same file.
     * 
     * @param fileInCWDToCompare
     *            - the unchanged sources from which two revisions will be created
     * @param revisionToDiffAgainst
     *            - the revision to diff against fileInCWDToCompare
     */
    public void showDifferenceTo(File fileInCWDToCompare, Revision revisionToDiffAgainst) throws ConfigurationManagementException {
        final FileRevisionGenerator appropriateGenerator = getAppropriateGenerator(fileInCWDToCompare);
        // The other revision goes first and the working copy second, matching the older-then-newer
        // order of showDifferenceBetween.
        final ComparableRevision firstRevision = appropriateGenerator.getRevision(fileInCWDToCompare, revisionToDiffAgainst);
        final ComparableRevision secondRevision = new ComparableRevision(fileInCWDToCompare);
        DifferenceViewer differenceViewer = fGeneratorViewerPairs.get(appropriateGenerator);
        differenceViewer.showDifference(firstRevision, secondRevision);
    }

    /**
     * Shows the difference between the local file and the conflict source of the file fileInCWDToCompare
     * 
     * @param fileInCWDToCompare
     *            - the unchanged sources from which two revisions will be created
     */
    public void showDifferenceToConflictCause(File fileInCWDToCompare) throws ConfigurationManagementException {
        final FileRevisionGenerator appropriateGenerator = getAppropriateGenerator(fileInCWDToCompare);
        // The conflict source goes first and the current local file second.
        final ComparableRevision conflictSource = appropriateGenerator.getConflictSource(fileInCWDToCompare);
        final ComparableRevision currentLocalRevision = new ComparableRevision(fileInCWDToCompare);
        DifferenceViewer differenceViewer = fGeneratorViewerPairs.get(appropriateGenerator);
        differenceViewer.showDifference(conflictSource, currentLocalRevision);
    }
    
    /**
     * Shows the differences between two revisions of the same file.
     * 
     * @param fileInCWDToCompare
     *            - the file
     * @param olderRevision
     *            - the older revision of the file
     * @param newerRevision
     *            - the newer version of the file.
     */
    public void showDifferenceBetween(File fileInCWDToCompare, Revision olderRevision, Revision newerRevision)
        throws ConfigurationManagementException {
        final FileRevisionGenerator appropriateGenerator = getAppropriateGenerator(fileInCWDToCompare);
        final ComparableRevision firstRevision = appropriateGenerator.getRevision(fileInCWDToCompare, olderRevision);
        final ComparableRevision secondRevision = appropriateGenerator.getRevision(fileInCWDToCompare, newerRevision);
        DifferenceViewer differenceViewer = fGeneratorViewerPairs.get(appropriateGenerator);
        differenceViewer.showDifference(firstRevision, secondRevision);
    }

    @Override
    public void dispose() {
        // Only the generators are disposed here; the viewers are left as they are.
        for (FileRevisionGenerator revisionGenerator : fGeneratorViewerPairs.keySet()) {
            revisionGenerator.dispose();
        }
    }
    
    private FileRevisionGenerator getAppropriateGenerator(File fileInCWDToCompare) throws ConfigurationManagementException {
        // When several generators can handle a file, the first one in the map's iteration order is
        // used.
        for (FileRevisionGenerator revisionGenerator : fGeneratorViewerPairs.keySet()) {
            if (revisionGenerator.canHandle(fileInCWDToCompare)) {
                return revisionGenerator;
            }
        }
        // Also thrown when the map is empty.
        throw new ConfigurationManagementException(CMUtilResources.getString("differencing.norevisiongeneratorforfile", fileInCWDToCompare));
    }
}
