/*
 * Base for the commit diff context-menu items: it filters the selected tree nodes down to file
 * leaves and runs the subclass action on each one. An item is offered when at least one selected
 * leaf has a change type in its own set, and canPerform always allows it. performAction then runs
 * on every selected leaf, including leaves whose change type is outside the set.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.tree.menu;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.ui.patch.model.CommitDiffPath;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.Collection;

import javax.swing.Icon;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;

public abstract class ViewCommitDiffBaseMenuItem
    implements HierarchicalNodeMenuItem<CommitDiffPath, ConfigurationManagementException>
{
    protected final GitActionSet fGitActionSet;
    protected final ObjectId fRootCommit;

    /**
     * Change types for which the item is offered; only isApplicable reads this field.
     */
    private final Collection<DiffEntry.ChangeType> fChangeTypes;

    ViewCommitDiffBaseMenuItem(final Collection<DiffEntry.ChangeType> changeTypes,
                               final GitActionSet gitActionSet,
                               final ObjectId rootCommit)
    {
        fChangeTypes = changeTypes;
        fGitActionSet = gitActionSet;
        fRootCommit = rootCommit;
    }

    @Override
    public Icon getIcon()
    {
        return null;
    }

    @Override
    public Class<CommitDiffPath> getValueType()
    {
        return CommitDiffPath.class;
    }

    @Override
    public boolean needsSwing()
    {
        // Subclasses that open dialogs post them to the event thread themselves, to match this
        // false value.
        return false;
    }

    @Override
    public void performAction(final Collection<HierarchicalNode<?, ConfigurationManagementException>> selectedNodes)
        throws ConfigurationManagementException
    {
        // Nodes whose contents are not a CommitDiffPath are skipped without error.
        for (HierarchicalNode<?, ConfigurationManagementException> selectedNode : selectedNodes)
        {
            final CommitDiffPath commitDiffPath = getDiffPath(selectedNode);

            if (commitDiffPath != null)
            {
                run(commitDiffPath);
            }
        }
    }

    private CommitDiffPath getDiffPath(final HierarchicalNode<?, ConfigurationManagementException> selectedNode)
    {
        final Unique contents = selectedNode.getContents();

        // Returns null for any contents that are not a CommitDiffPath, and callers treat null as
        // the signal to skip the node.
        return contents != null && contents instanceof CommitDiffPath
               ? (CommitDiffPath)contents
               : null;
    }

    protected abstract void run(CommitDiffPath commitDiffPath)
        throws ConfigurationManagementException;

    @Override
    public boolean canPerform(final Collection<HierarchicalNode<?, ConfigurationManagementException>> nodes)
    {
        return true;
    }

    @Override
    public boolean isApplicable(final Collection<HierarchicalNode<?, ConfigurationManagementException>> nodes)
    {
        // Returns true at the first leaf whose change type is in the set; an empty selection, or
        // one with no CommitDiffPath leaves, gives false.
        for (HierarchicalNode<?, ConfigurationManagementException> node : nodes)
        {
            final CommitDiffPath commitDiffPath = getDiffPath(node);

            if (commitDiffPath != null)
            {
                if (fChangeTypes.contains(commitDiffPath.getDiffEntry().getChangeType()))
                {
                    return true;
                }
            }
        }

        return false;
    }
}
