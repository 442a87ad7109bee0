/*
 * Supplies the context menu for the commit diff tree: compare, save the newer revision, and save
 * the older revision of a changed file, in that order. All three items share the same action set
 * and root commit. Each item decides for itself, from the change types of the selected leaves,
 * whether it applies.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.tree.menu;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;

import org.eclipse.jgit.lib.ObjectId;

public class CommitDiffMenuProvider extends BasicHierarchicalNodeMenuProvider<ConfigurationManagementException>
{
    public CommitDiffMenuProvider(final GitActionSet gitActionSet,
                                  final ObjectId rootCommit)
    {
        super(new HierarchicalNodeMenuItem[]{new ViewModificationsMenuItem(gitActionSet, rootCommit),
              new SaveCurrentRevisionMenuItem(gitActionSet, rootCommit),
              new SaveParentGitRevisionMenuItem(gitActionSet, rootCommit)});
    }
}
