/*
 * Shows a read-only text report for the locked files selected in an SVNLockTree. newInstance
 * registers a selection listener on the tree. On each selection change, the listener maps the
 * selected nodes to their lock paths, sorts them by repository path and writes one report block
 * per lock into a scrolling text area. When the selection yields no report text, the area shows a
 * "none selected" message instead; it shows the same message from construction until the first
 * selection arrives.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks.tree;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNLockedFilePath;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.node.SVNLockedFileNode;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.widgets.ComponentBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.tmatesoft.svn.core.SVNLock;

public class SelectedLockView implements ComponentBuilder {
    public static final String NAME = "SelecteLockView";

    private final JComponent fRoot;
    private final JTextArea fReport;
    private HierarchicalNodeTreeView.SelectionListener<ConfigurationManagementException> fListener =
            new TreeSelectionListener();

    private SelectedLockView() {
        // The report area must exist before setNoSelection, which writes into it.
        this.fReport = createReportView();
        setNoSelection();

        JScrollPane pane = new MJScrollPane(this.fReport);
        pane.setBorder(BorderFactory.createEmptyBorder());
        fRoot = pane;
    }

    private static JTextArea createReportView() {
        JTextArea area = new MJTextArea() {
            @Override
            public void setText(String t) {
                // Moving the caret back to the start after each update keeps a long report
                // scrolled to its first line rather than to wherever the caret was left.
                super.setText(t);
                setCaretPosition(0);
            }
        };
        area.setName(NAME);
        // Read-only and non-opaque, so the report cannot be edited and the surrounding background
        // shows through.
        area.setEditable(false);
        area.setOpaque(false);
        return area;
    }

    private void setNoSelection() {
        fReport.setText(SVNResources.getString("locks.selected.none"));
    }

    public static SelectedLockView newInstance(SVNLockTree fileLockTree) {
        SelectedLockView selectedLockView = new SelectedLockView();
        // The view updates only through this listener and keeps no reference to the tree itself.
        fileLockTree.addListener(selectedLockView.fListener);
        return selectedLockView;
    }

    @Override
    public JComponent getComponent() {
        return this.fRoot;
    }

    private class TreeSelectionListener implements HierarchicalNodeTreeView.SelectionListener<ConfigurationManagementException> {
        @Override
        public void nodeSelected(Iterable<HierarchicalNode<?, ConfigurationManagementException>> nodes) {
            StringBuilder report = new StringBuilder();
            for( SVNLockedFilePath lock : extractLocks(nodes)) {
                // Each block already ends with a newline, so this extra one leaves a blank line
                // between locks.
                report.append(getLockReport(lock)).append("\n");
            }
            // An empty report means no selected node produced a lock, for example when only parent
            // nodes are selected or nodeSelected receives no nodes.
            if( report.toString().isEmpty() ) {
                setNoSelection();
            } else {
                fReport.setText(report.toString());
            }
        }
    }

    private Collection<SVNLockedFilePath> extractLocks(
            Iterable<HierarchicalNode<?, ConfigurationManagementException>> nodes) {
        
        return sortLocks(
                ListTransformer.transform(
                    nodes,
                    new SafeTransformer<HierarchicalNode<?, ConfigurationManagementException>, SVNLockedFilePath>() {
                        @Override
                        public SVNLockedFilePath transform(
                                HierarchicalNode<?, ConfigurationManagementException> node) {
                            // Only locked-file nodes carry an SVNLockedFilePath; any other node
                            // maps to null.
                            if( node instanceof SVNLockedFileNode ) {
                                return ((SVNLockedFileNode) node).getContents();
                            }
                            return null;
                        }
                    }
                )
        );
    }

    private Collection<SVNLockedFilePath> sortLocks(Collection<SVNLockedFilePath> locks ) {
        // Sorting a copy leaves the transformed collection untouched.
        List<SVNLockedFilePath> sorted = new ArrayList<SVNLockedFilePath>(locks);
        Collections.sort(sorted, new Comparator<SVNLockedFilePath>() {
            @Override
            public int compare(SVNLockedFilePath o1, SVNLockedFilePath o2) {
                // Paths compare as plain case-sensitive strings, so "/trunk/B.m" comes before
                // "/trunk/a.m".
                return o1.getLock().getPath().compareTo(o2.getLock().getPath());
            }
        });
        return sorted;
    }

    /**
     * Builds one lock's block. Owner, path and creation date are always written, each as "label:
     * value" on its own line. Expiry, comment and the local working-copy note are added only when
     * present. Example: a lock with no expiration date, the comment "editing" and getLocal false
     * yields five lines: user, path, date, the comment label, then "editing".
     */
    public static String getLockReport(SVNLockedFilePath lockPath) {
        SVNLock lock = lockPath.getLock();
        StringBuilder report = new StringBuilder();

        final String separator = ": ";
        report.append(SVNResources.getString("locks.selected.user"))
                .append(separator).append(lock.getOwner()).append("\n")
                .append(SVNResources.getString("locks.selected.path"))
                .append(separator).append(lock.getPath()).append("\n")
                .append(SVNResources.getString("locks.selected.date"))
                .append(separator).append(lock.getCreationDate()).append("\n");

        // Dates go through StringBuilder.append(Object), so they appear in Date.toString form.
        Date expires = lock.getExpirationDate();
        if( expires != null ) {
            report.append(SVNResources.getString("locks.selected.expires"))
                    .append(separator).append(expires).append("\n");
        }
        String comment = lock.getComment();
        if( comment != null && !comment.isEmpty() ) {
            report.append(SVNResources.getString("locks.selected.comment"))
                    .append(separator).append("\n").append(comment).append("\n");
        }
        if( lockPath.getLocal() ) {
            report.append(SVNResources.getString("locks.selected.localWC")).append("\n");
        }
        return report.toString();
    }
}
