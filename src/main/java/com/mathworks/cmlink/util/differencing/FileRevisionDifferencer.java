package com.mathworks.cmlink.util.differencing;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.scm.FileInformation;
import com.mathworks.comparisons.scm.ImmutableFileInformation;
import com.mathworks.comparisons.scm.PostMergeAction;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.util.Disposable;
import com.mathworks.util.FileSystemUtils;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

/**
 * Routes each file to the first generator whose canHandle accepts it, then shows the result in the
 * viewer paired with that generator.
 */
public class FileRevisionDifferencer implements Disposable {
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.mathworks.cmlink.util.resources.RES_CM_UTIL");
    private final Map<FileRevisionGenerator, DifferenceViewer> fGeneratorViewerPairs;
    private final InternalCMAdapter fCMAdapter;

    /**
     * @param generatorsAndViewers A {@link Map} of generator-viewer pairs for each type of file to be handled.
     */
    public FileRevisionDifferencer(final Map<FileRevisionGenerator, DifferenceViewer> generatorsAndViewers,
                                   InternalCMAdapter cmAdapter) {
        // This wraps the caller's map as a view rather than copying it, so later changes to that
        // map show up here.
        fGeneratorViewerPairs = Collections.synchronizedMap(generatorsAndViewers);
        fCMAdapter = cmAdapter;
    }

    /**
     * Displays a difference between a particular revision of a file and its current version in the work copy.
     *
     * @param theFile file in work copy having a difference with a particular revision
     * @param theRevision the revision to be extracted and compared with
     */
    public void showDifferenceTo(final File theFile, final Revision theRevision) throws ConfigurationManagementException {
        final FileRevisionGenerator fileRevisionGenerator = getAppropriateGenerator(theFile);
        // An empty postfix is passed, so the extracted copy gets no describing suffix in its file
        // name.
        final FileInformation previousRevision = fileRevisionGenerator.getRevision(theFile, theRevision, "");
        // When the chosen revision equals the file's current revision, the old side is relabelled
        // as the ancestor.
        final boolean selectedRevisionIsAncestor = isAncestor(theFile, theRevision);
        final FileInformation fileInformationToUse =
                selectedRevisionIsAncestor
                        ? createAncestorAwareFileInformation(previousRevision)
                        : previousRevision;
        // The work-copy file is always the updated side, and merging is allowed here.
        fGeneratorViewerPairs.get(fileRevisionGenerator).showDifference(fileInformationToUse,
                new ImmutableFileInformation(theFile, theFile.getName(), RESOURCE_BUNDLE.getString("compare.local.title"), Collections.<String, String>emptyMap()),
                MergeType.ALLOW_MERGE);
    }

    private boolean isAncestor(File theFile, Revision theRevision) throws ConfigurationManagementException {
        final Revision latestRevision = new BasicCMActionManager(fCMAdapter).getCurrentRevision(theFile);
        // theRevision must be non-null, since equals is called on it.
        return theRevision.equals(latestRevision);
    }

    /**
     * Only the description is replaced by the ancestor label. File, title and properties are kept
     * from the generated revision.
     */
    private FileInformation createAncestorAwareFileInformation(FileInformation previousRevision) {
        return new ImmutableFileInformation(
                previousRevision.getFile(),
                previousRevision.getTitle(),
                RESOURCE_BUNDLE.getString("compare.ancestor.title"),
                previousRevision.getProperties());
    }

    /**
     * Displays the conflicting base, theirs and mine revisions of a file if a conflict occurs in Configuration Management.
     * Allows resolving.
     *
     * @param theFile file in work copy having conflict
     * @param cmAdapter adapter used to resolve the conflict after merging
     */
    public void showDifferenceToConflictCause(final File theFile, final InternalCMAdapter cmAdapter) throws ConfigurationManagementException {
        // Runs after the merge: it resolves the conflict through cmAdapter and turns a CM failure
        // into the ComparisonException the comparison framework expects.
        final PostMergeAction action = new PostMergeAction() {
            public void execute(final ProgressTask task) throws ComparisonException {
                try {
                    CMExecutorService.executeInThreadPool(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            cmAdapter.resolveConflict(theFile);
                            return null;
                        }
                    });

                } catch (ConfigurationManagementException e) {
                    throw new ComparisonException(e);
                } finally {
                    //always mark file as changed, regardless of whether resolving the conflict succeeded
                    //or not, to ensure file status gets correctly refreshed.
                    update(theFile);
                }
            }
        };
        final FileRevisionGenerator fileRevisionGenerator = getAppropriateGenerator(theFile);
        final ConflictedFileSet conflictSources = fileRevisionGenerator.getConflictSource(theFile);
        // The conflicted work-copy file itself is the merge target.
        fGeneratorViewerPairs.get(fileRevisionGenerator).showConflicts(conflictSources, theFile, action);
    }

    /**
     * Tells the file system notifier the file changed, so its status is refreshed.
     */
    private static void update(final File theFile) throws ComparisonException {
        FileSystemUtils.getFileSystemNotifier().changed(theFile);
    }

    /**
     * Displays the differences between two particular revisions of a file.
     *
     * @param theFile file to compare
     * @param theFirstRevision The first revision (target for comparison)
     * @param theSecondRevision The second revision (base for comparison)
     * @throws ConfigurationManagementException on source control error
     */
    public void showDifferenceBetween(final File theFile, final Revision theFirstRevision, final Revision theSecondRevision) throws ConfigurationManagementException {
        final FileRevisionGenerator fileRevisionGenerator = getAppropriateGenerator(theFile);
        final FileInformation previousRevision = fileRevisionGenerator.getRevision(theFile, theFirstRevision, "");
        // The second revision is the base and the first is the target. Swapping these arguments
        // inverts the diff.
        final FileInformation currentRevision = fileRevisionGenerator.getRevision(theFile, theSecondRevision, "");

        // DIFF_ONLY, because neither side is the work copy.
        fGeneratorViewerPairs.get(fileRevisionGenerator).showDifference(currentRevision, previousRevision, MergeType.DIFF_ONLY);
    }

    /**
     * Perform the relevant type of comparison according to the number of revisions passed.
     * @param revisions Up to two revisions
     * @param cmAdapter Adapter for access to SCM
     * @param file File to compare
     * @throws ConfigurationManagementException on source control error
     */
    public void performComparison(Collection<Revision> revisions, final InternalCMAdapter cmAdapter, final File file) throws ConfigurationManagementException {
        // Zero revisions does nothing, and one compares against the work copy. Two or more compare
        // the first two in iteration order, and any further revisions are ignored.
        final Iterator<Revision> iterator = revisions.iterator();
        if (!iterator.hasNext()) {
            return;
        }

        final Revision firstRev = iterator.next();
        if (!iterator.hasNext()) {
            FileRevisionDifferencer.this.showDifferenceTo(
                    file,
                    firstRev);

        } else {
            FileRevisionDifferencer.this.showDifferenceBetween(
                    file,
                    firstRev,
                    iterator.next());
        }
    }

    @Override
    public void dispose() {
        // Only generators are disposed. The viewers in the map are left untouched.
        for(FileRevisionGenerator fileRevisionGenerator : fGeneratorViewerPairs.keySet()) {
            fileRevisionGenerator.dispose();
        }
    }

    private FileRevisionGenerator getAppropriateGenerator(final File theFile) throws ConfigurationManagementException {
        // The first match wins, so if several generators accept a file, the choice depends on the
        // map's iteration order.
        for(FileRevisionGenerator fileRevisionGenerator : fGeneratorViewerPairs.keySet()) {
            if(fileRevisionGenerator.canHandle(theFile)) {
                return fileRevisionGenerator;
            }
        }
        // This is thrown when no generator accepts the file, so callers never get a null
        // generator.
        throw new ConfigurationManagementException(CMUtilResources.getString("differencing.norevisiongeneratorforfile", theFile));
    }
}
