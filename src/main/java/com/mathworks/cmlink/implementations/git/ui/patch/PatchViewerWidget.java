/*
 * Shows the files changed by a selected commit as a tree inside a panel whose content is swapped
 * as the state changes. Selection events from the branch browser go to an internal
 * CommitSelectionResponseListener, which shows the busy animation at once. The diffs are then
 * computed on the executor thread through PatchGenerator and turned into path trees. The finished
 * CommitDiffTree is installed back on the event thread with invokeLater. Every visual change goes
 * through setContent, which replaces the single child of fRoot.
 */
package com.mathworks.cmlink.implementations.git.ui.patch;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.ui.BranchBrowser;
import com.mathworks.cmlink.implementations.git.ui.patch.model.CommitDiffPath;
import com.mathworks.cmlink.implementations.git.ui.patch.tree.CommitDiffTree;
import com.mathworks.cmlink.util.tree.ParentPath;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

public class PatchViewerWidget implements DisposableComponent
{
    private final PatchGenerator fPatchGenerator;
    private final JPanel fRoot;
    private final GitExceptionHandler fExceptionHandler;
    private final BusyAffordance fBusyAffordance;
    private final GitActionSet fGitActionSet;
    private final CommitSelectionResponseListener fListener;
    /**
     * When this is true and no secondary commit is selected, the per-parent diff is shown through
     * the single-root tree variant.
     */
    private final boolean fSingleRootMode;
    private final ViewContext fViewContext;

    /**
     * Uses a PatchGenerator built over the same action set, with single-root mode off.
     */
    public PatchViewerWidget(GitActionSet actionSet)
    {
        this(actionSet, new PatchGenerator(actionSet), false);
    }

    public PatchViewerWidget(GitActionSet actionSet, PatchGenerator generator,
                             boolean singleRootMode)
    {
        fGitActionSet = actionSet;
        fPatchGenerator = generator;
        fSingleRootMode = singleRootMode;

        fExceptionHandler = actionSet.provideExceptionHandler();

        fRoot = new MJPanel(new BorderLayout());
        fBusyAffordance = new BusyAffordance();
        // This adapter is handed to CommitDiffTree so that its errors reach the action set's
        // exception handler and it can find this widget's panel.
        fViewContext = new ViewContext()
        {
            @Override
            public Component getComponent()
            {
                return PatchViewerWidget.this.getComponent();
            }

            @Override
            public void handle(Exception e)
            {
                fExceptionHandler.handle(e);
            }
        };

        // prepareForSelection runs on the caller's thread before the work is queued.
        // respondToSelection runs on the executor, so populateFor must not touch Swing directly.
        fListener = new CommitSelectionResponseListener()
        {
            @Override
            public void prepareForSelection()
            {
                showBusy();
            }

            @Override
            public void respondToSelection(RevCommit commit, RevCommit secondaryCommit)
            {
                populateFor(commit, secondaryCommit);
            }
        };
    }

    /**
     * Stops the busy animation so that it does not keep running after the widget is discarded.
     */
    public void dispose()
    {
        fBusyAffordance.stop();
    }

    public JComponent getComponent()
    {
        return fRoot;
    }

    private void showBusy()
    {
        fBusyAffordance.start();
        // The affordance component is made opaque white before it becomes the sole content of
        // fRoot.
        fBusyAffordance.getComponent().setBackground(Color.WHITE);
        fBusyAffordance.getComponent().setOpaque(true);
        setContent(fBusyAffordance.getComponent());
    }

    private void showNothing()
    {
        JPanel blank = new MJPanel();
        blank.setName("NoSelection");
        fBusyAffordance.stop();
        setContent(blank);
    }

    private void showEntries(ObjectId commitId,
                             Map<ObjectId, PathEntryTree<String>> entries,
                             Map<ObjectId, PathEntryTree<String>> secondaryEntries)
    {
        fBusyAffordance.stop();
        final JComponent content;
        // An empty secondary map means no second commit was selected. Otherwise the comparison
        // view is built from the secondary diff alone, and the per-parent entries are not used.
        if (secondaryEntries.isEmpty())
        {
            content = fSingleRootMode
                      ? CommitDiffTree.newSingleRootInstance(fGitActionSet, commitId, entries, fViewContext).getComponent()
                      : CommitDiffTree.newInstance(fGitActionSet, commitId, entries, fViewContext).getComponent();
        }
        else
        {
            content = CommitDiffTree.newSelectionComparisonInstance(fGitActionSet, commitId, secondaryEntries, fViewContext)
                                    .getComponent();
        }
        setContent(content);
    }

    private void setContent(JComponent content)
    {
        // Calling removeAll before add keeps exactly one child in the CENTER slot, and revalidate
        // lays out the new child.
        fRoot.removeAll();
        fRoot.add(content, BorderLayout.CENTER);
        fRoot.revalidate();
    }

    private void populateFor(final RevCommit commit, RevCommit secondaryCommit)
    {
        // A null commit clears the selection. The blank panel is posted to the event thread
        // because this method runs on the executor.
        if (commit == null)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    showNothing();
                }
            });
        }
        else
        {

            try
            {
                // Both diff sets are computed here, off the event thread, and only the finished
                // maps cross to the EDT inside the runnable.
                final Map<ObjectId, PathEntryTree<String>> parentEntryMap = getTreeFor(
                        fPatchGenerator.getDiffsFrom(commit)
                );
                final Map<ObjectId, PathEntryTree<String>> secondaryEntryMap = getTreeFor(
                        fPatchGenerator.getDiffsFrom(commit, secondaryCommit)
                );
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        showEntries(commit.getId(), parentEntryMap, secondaryEntryMap);
                    }
                });
            }
            catch (Exception e)
            {
                // On failure the handler receives the exception on this worker thread, no content
                // change is posted, and the busy display remains.
                fExceptionHandler.handle(e);
            }
        }
    }

    private Map<ObjectId, PathEntryTree<String>> getTreeFor(Map<ObjectId, Collection<DiffEntry>> diffsFrom)
    {
        Map<ObjectId,PathEntryTree<String>> map = new HashMap<ObjectId, PathEntryTree<String>>();
        for (Map.Entry<ObjectId, Collection<DiffEntry>> entry : diffsFrom.entrySet())
        {
            // The key is the commit the diff was taken against, or null for a root commit, and
            // each CommitDiffPath is tagged with it.
            final ObjectId sourceCommit = entry.getKey();

            // Paths are grouped into a tree under the root "/", one tree per source commit; for
            // example, a two-parent merge gives two trees.
            PathEntryTree<String> tree = PathEntryTree.generateFor(
                    ListTransformer.transform(entry.getValue(), new SafeTransformer<DiffEntry, PathEntry<String>>()
                    {
                        public PathEntry<String> transform(DiffEntry item)
                        {
                            return new CommitDiffPath(item, sourceCommit);
                        }
                    }),
                    new ParentPath("/")
            );

            map.put(sourceCommit, tree);
        }
        return map;
    }

    public BranchBrowser.SelectionListener getCommitSelectionListener()
    {
        return fListener;
    }
}
