/*
 * Opens comparisons and three-way merges in the comparisons tool for source control files.
 * showDifference builds a parameter set whose merge permission comes from the merge type, then
 * passes left and right file information to a pluggable ComparisonStarter. The default starter
 * forwards to ComparisonUtilities.startComparison, so tests can supply their own. showConflicts
 * does not go through the starter. It builds merge data from the mine, optional base and theirs
 * revisions, including titles and revision properties, and calls ComparisonUtilities.doMerge
 * directly. Checked and runtime failures from either path reach callers as
 * ConfigurationManagementException.
 */
package com.mathworks.cmlink.util.differencing.matlab;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.differencing.ConflictedFileSet;
import com.mathworks.cmlink.util.differencing.DifferenceViewer;
import com.mathworks.cmlink.util.differencing.FileRevision;
import com.mathworks.cmlink.util.differencing.MergeType;
import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.comparisons.scm.FileInformation;
import com.mathworks.comparisons.scm.ImmutableSourceControlComparisonData;
import com.mathworks.comparisons.scm.ImmutableSourceControlMergeData;
import com.mathworks.comparisons.scm.PostMergeAction;
import com.mathworks.comparisons.scm.SourceControlComparisonData;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.ResourceBundle;

public class MatlabComparisonsDifferenceViewer implements DifferenceViewer {
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle("com.mathworks.cmlink.util.resources.RES_CM_UTIL");
    
    /**
     * Abstraction over starting a comparison, so the same viewer can run against the real
     * comparisons tool or a substitute.
     */
    public interface ComparisonStarter {
        static ComparisonStarter getDefault() {
            return ComparisonUtilities::startComparison;
        }
        
        void startComparison(SourceControlComparisonData data, ComparisonParameterSet params) throws FileNotFoundException;
    }
    
    /**
     * Used only by showDifference; conflict merges bypass it.
     */
    private final ComparisonStarter fComparisonStarter;
    
    public MatlabComparisonsDifferenceViewer() {
        this(ComparisonStarter.getDefault());
    }
    
    public MatlabComparisonsDifferenceViewer(ComparisonStarter comparisonStarter) {
        fComparisonStarter = comparisonStarter;
    }
    
    @Override
    public void showDifference(FileInformation left, FileInformation right, MergeType mergeType) throws ConfigurationManagementException {
        try {
            startComparison(left, right, mergeType);
        } catch (FileNotFoundException e) {
            // A missing file is reported as a configuration management failure, with the original
            // exception kept as the cause.
            throw new ConfigurationManagementException(e);
        }
    }

    private void startComparison(FileInformation left, FileInformation right, MergeType mergeType) throws FileNotFoundException {

        final ComparisonParameterSet params = new ComparisonParameterSetImpl();
        // The merge type decides whether the comparison window offers merging.
        params.setValue(ComparisonParameterAllowMerging.getInstance(), mergeType.comparisonParameterAllowMerging());

        fComparisonStarter.startComparison(new ImmutableSourceControlComparisonData(left, right), params);
    }

    @Override
    public void showConflicts(ConflictedFileSet conflictedFileSet, File outputFile, PostMergeAction postMergeAction)
        throws ConfigurationManagementException {

        try {
            // Base information is added before theirs information, and both are added before
            // build. Mine is titled with its plain file name rather than a revision string.
            ComparisonUtilities.doMerge(addTheirsInfo(addBaseInfo(new ImmutableSourceControlMergeData.Builder()
                .setTargetFile(outputFile)
                .setMineFile(conflictedFileSet.getMine().getFile())
                .setMineTitle(conflictedFileSet.getMine().getFile().getName()) 
                .setPostMergeAction(postMergeAction),
                conflictedFileSet.getBase()), conflictedFileSet.getTheirs()).build());
        } catch (Exception e) {
            // Any exception is wrapped here, runtime ones included, so callers see only
            // ConfigurationManagementException.
            throw new ConfigurationManagementException(e);
        }
    }

    private static ImmutableSourceControlMergeData.Builder addTheirsInfo(ImmutableSourceControlMergeData.Builder builder,
        FileRevision theirs) {

        builder.setTheirsFile(theirs.getFile());
        // Theirs is titled by its revision's string representation, and each revision info entry
        // becomes one theirs file property.
        builder.setTheirsTitle(theirs.getRevision().getStringRepresentation());

        for (Map.Entry<String, String> entry : theirs.getRevision().getRevisionInfo().entrySet()) {
            builder.addTheirsFileProperty(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    private static ImmutableSourceControlMergeData.Builder addBaseInfo(ImmutableSourceControlMergeData.Builder builder,
        FileRevision base) {

        // With no base revision, the builder is returned without a base file, title or properties.
        if (base != null) {
            builder.setBaseFile(base.getFile());
            builder.setBaseTitle(base.getRevision().getStringRepresentation());

            for (Map.Entry<String, String> entry : base.getRevision().getRevisionInfo().entrySet()) {
                builder.addBaseFileProperty(entry.getKey(), entry.getValue());
            }
        }

        return builder;
    }
}
