/*
 * Walks history with a JGit RevWalk and shows it in a read-only table whose model holds the commit
 * list and a map from commit id to ref names. changeBranch stores the revision and calls refresh,
 * which rereads history and labels, swaps both into the model in one step and reselects the prior
 * commit by id. Settled selection changes reach each SelectionListener.
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.implementations.git.GitRevision;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.mwswing.MJTable;
import com.mathworks.widgets.ComponentBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;

/**
 * The commit history of one branch, of HEAD or of all branches, newest first, one commit a row with the
 * tags and branches that point at it.
 */
public class BranchBrowser implements ComponentBuilder {

    public static final String NAME = "BranchBrowser";

    private final Git fGit;
    private final CommitTableModel fModel = new CommitTableModel();
    private final JTable fTable = new MJTable(fModel);
    private final Collection<SelectionListener> fListeners = new CopyOnWriteArrayList<>();
    /**
     * Null until changeBranch is called, so a refresh before then walks all branches.
     */
    private String fRevision;

    public BranchBrowser(Git git) {
        fGit = git;
        fTable.setName(NAME);
        fTable.getSelectionModel().addListSelectionListener(event -> {
            // Events sent while the selection is still adjusting, as during a mouse drag, are
            // skipped, so listeners hear once per settled change.
            if (!event.getValueIsAdjusting()) {
                notifySelection();
            }
        });
    }

    /**
     * @param revision a branch name, "HEAD", or null for all branches
     */
    public void changeBranch(final String revision) throws GitException {
        fRevision = revision;
        refresh();
    }

    public void refresh() throws GitException {
        // Read before setRows because a full data change makes the JTable drop its selection.
        final RevCommit selected = getCommit(fTable.getSelectionModel().getLeadSelectionIndex());
        fModel.setRows(readHistory(), readLabels());
        // indexOf matches the fresh RevCommit by object id, since JGit ids compare by value; a
        // commit no longer in the walk gives -1, and nothing is reselected. Only the lead row
        // comes back, so a two-row selection collapses to one row.
        final int row = selected == null ? -1 : fModel.fCommits.indexOf(selected);
        if (row >= 0) {
            fTable.setRowSelectionInterval(row, row);
        }
    }

    private List<RevCommit> readHistory() throws GitException {
        final Repository repository = fGit.getRepository();
        final List<RevCommit> commits = new ArrayList<>();
        try (RevWalk walk = new RevWalk(repository)) {
            walk.sort(RevSort.COMMIT_TIME_DESC);
            if (fRevision != null) {
                // Any revision expression is accepted; null means it names nothing, and that is
                // reported with the revision in the message.
                final ObjectId start = repository.resolve(fRevision);
                if (start == null) {
                    throw new GitException(GitResources.getString("ui.branchError.specific", fRevision));
                }
                walk.markStart(walk.parseCommit(start));
            } else {
                // Starts from every local and remote-tracking branch, and the walk yields each
                // shared ancestor once; with no branches there is no start, and the list stays
                // empty.
                for (Ref branch : repository.getRefDatabase().getRefsByPrefix(Constants.R_HEADS, Constants.R_REMOTES)) {
                    walk.markStart(walk.parseCommit(branch.getObjectId()));
                }
            }
            for (RevCommit commit : walk) {
                commits.add(commit);
            }
        } catch (GitException e) {
            throw e;
        } catch (Exception e) {
            throw new GitException(e);
        }
        return commits;
    }

    private Map<ObjectId, String> readLabels() throws GitException {
        final Map<ObjectId, String> labels = new HashMap<>();
        try {
            for (Ref ref : fGit.getRepository().getRefDatabase().getRefs()) {
                // Symbolic refs (HEAD on a branch, for one) are skipped, so only the ref they
                // point at gives a label.
                if (ref.isSymbolic()) {
                    continue;
                }
                final Ref peeled = fGit.getRepository().getRefDatabase().peel(ref);
                // Annotated tags peel to the commit they tag; other refs have no peeled id and
                // label their own object.
                final ObjectId id = peeled.getPeeledObjectId() != null ? peeled.getPeeledObjectId() : ref.getObjectId();
                // Names are shortened and joined in the order getRefs returns them, so
                // refs/heads/main and refs/tags/v1 on one commit give "main, v1".
                labels.merge(id, Repository.shortenRefName(ref.getName()), (first, second) -> first + ", " + second);
            }
        } catch (Exception e) {
            throw new GitException(e);
        }
        return labels;
    }

    private RevCommit getCommit(final int row) {
        // Returns null for -1 (no lead) or for an index past the current rows.
        return row >= 0 && row < fModel.fCommits.size() ? fModel.fCommits.get(row) : null;
    }

    private void notifySelection() {
        final int lead = fTable.getSelectionModel().getLeadSelectionIndex();
        final int[] rows = fTable.getSelectedRows();
        // The lead can be a row that was just deselected, as with a ctrl-click, so it counts only
        // if it is still selected.
        final RevCommit selected = fTable.isRowSelected(lead) ? getCommit(lead) : null;
        RevCommit secondary = null;
        if (selected != null && rows.length == 2) {
            // For example, rows {2, 5} with lead 5 give row 2 as secondary; one row, or three or
            // more rows, give null.
            secondary = getCommit(rows[0] == lead ? rows[1] : rows[0]);
        }
        for (SelectionListener listener : fListeners) {
            listener.commitSelected(selected, secondary);
        }
    }

    public void add(final SelectionListener listener) {
        fListeners.add(listener);
    }

    @Override
    public JComponent getComponent() {
        return fTable;
    }

    public interface SelectionListener {
        void commitSelected(RevCommit selected, RevCommit secondary);
    }

    private static class CommitTableModel extends AbstractTableModel {
        /**
         * The first header comes from resources; the other three are the GitRevision keys, two of
         * which also pick the author and date values below.
         */
        private static final String[] COLUMNS = {
            GitResources.getString("ui.repository.id"), GitRevision.MESSAGE_KEY, GitRevision.AUTHOR_KEY, GitRevision.DATE_KEY
        };

        private List<RevCommit> fCommits = new ArrayList<>();
        private Map<ObjectId, String> fLabels = new HashMap<>();

        void setRows(final List<RevCommit> commits, final Map<ObjectId, String> labels) {
            // Both lists are replaced whole rather than copied or edited, and then one full change
            // event repaints the table.
            fCommits = commits;
            fLabels = labels;
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return fCommits.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(final int column) {
            return COLUMNS[column];
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            return false;
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            final RevCommit commit = fCommits.get(row);
            switch (column) {
                case 0:
                    // Seven hex digits of the commit id.
                    return commit.abbreviate(7).name();
                case 1:
                    // The RevCommit finds its ObjectId key because ids compare by value; a
                    // labelled row reads like "(main, v1) Fix build".
                    final String labels = fLabels.get(commit);
                    return labels == null ? commit.getShortMessage() : "(" + labels + ") " + commit.getShortMessage();
                case 2:
                    return new GitRevision(commit).getRevisionInfo().get(GitRevision.AUTHOR_KEY);
                default:
                    // Covers the date column and any higher index; each call builds a GitRevision
                    // just to read one value.
                    return new GitRevision(commit).getRevisionInfo().get(GitRevision.DATE_KEY);
            }
        }
    }
}
