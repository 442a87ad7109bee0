// Stand-in for MATLAB's Comparison Tool (com.mathworks.comparisons), not the tool: a comparison
// prints both sides (title, label, path, properties) and a line diff of their text to
// System.out; a merge prints its files and then runs the post-merge action, as a user who
// accepts the merge result in the target file would.
package com.mathworks.comparisons.main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.comparisons.scm.FileInformation;
import com.mathworks.comparisons.scm.ImmutableSourceControlMergeData;
import com.mathworks.comparisons.scm.PostMergeAction;
import com.mathworks.comparisons.scm.SourceControlComparisonData;
import com.mathworks.toolbox.shared.computils.progress.BasicProgressController;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;

public final class ComparisonUtilities {
    private ComparisonUtilities() {
    }

    /**
     * Prints a text report and returns, whereas MATLAB's Comparison Tool shows the comparison in
     * its own window.
     */
    public static void startComparison(SourceControlComparisonData data, ComparisonParameterSet parameters)
            throws FileNotFoundException {
        FileInformation left = data.getLeft();
        FileInformation right = data.getRight();
        checkExists(left.getFile());
        checkExists(right.getFile());
        boolean allowMerging = Boolean.TRUE.equals(parameters.getValue(ComparisonParameterAllowMerging.getInstance()));

        StringBuilder report = new StringBuilder();
        report.append("Comparison").append(allowMerging ? " (merging allowed)" : "").append('\n');
        describe(report, "left", left.getDescription(), left.getTitle(), left.getFile(), left.getProperties());
        describe(report, "right", right.getDescription(), right.getTitle(), right.getFile(), right.getProperties());
        try {
            LineDiff.append(report, left.getFile(), right.getFile());
        } catch (IOException e) {
            report.append("  cannot read the files: ").append(e.getMessage()).append('\n');
        }
        print(report);
    }

    public static void doMerge(ImmutableSourceControlMergeData data) throws FileNotFoundException, ComparisonException {
        checkExists(data.getMineFile());
        checkExists(data.getTheirsFile());
        if (data.getBaseFile() != null) {
            checkExists(data.getBaseFile());
        }

        StringBuilder report = new StringBuilder();
        report.append("Merge into ").append(data.getTargetFile().getAbsolutePath()).append('\n');
        describe(report, "mine", null, data.getMineTitle(), data.getMineFile(), null);
        describe(report, "theirs", null, data.getTheirsTitle(), data.getTheirsFile(), data.getTheirsProperties());
        if (data.getBaseFile() != null) {
            describe(report, "base", null, data.getBaseTitle(), data.getBaseFile(), data.getBaseProperties());
        }
        print(report);

        PostMergeAction action = data.getPostMergeAction();
        if (action != null) {
            String taskName = "Merge " + data.getTargetFile().getName();
            try (MutableProgressTask task = new BasicProgressController().startTask(
                    new DefinitionBuilder(taskName).setIndefinite(true).create())) {
                action.execute(task);
            }
        }
        print(new StringBuilder("Merge accepted: ").append(data.getTargetFile().getAbsolutePath()).append('\n'));
    }

    private static void checkExists(File file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(file == null ? "no file given" : file.getAbsolutePath());
        }
    }

    private static void describe(StringBuilder report, String side, String label, String title, File file,
            Map<String, String> properties) {
        report.append("  ").append(side).append(": ");
        if (label != null && !label.isEmpty()) {
            report.append(label).append(' ');
        }
        report.append(title).append(" (").append(file.getAbsolutePath()).append(")\n");
        if (properties != null) {
            for (Map.Entry<String, String> property : properties.entrySet()) {
                report.append("    ").append(property.getKey()).append(": ").append(property.getValue()).append('\n');
            }
        }
    }

    private static void print(StringBuilder report) {
        PrintStream out = System.out;
        synchronized (out) {
            out.print(report);
            out.flush();
        }
    }
}
