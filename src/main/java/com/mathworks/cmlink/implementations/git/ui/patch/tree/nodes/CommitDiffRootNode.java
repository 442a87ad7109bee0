/*
 * Heads the diff tree of a single commit. The commit id is wrapped in a UniqueObjectId, which
 * serves as the node's contents and supplies its label. The children come from the top level of
 * the given PathEntryTree through a temporary CommitDiffParentNode. The label says whether the
 * diff is against the commit's parent or against a selected commit.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.tree.nodes;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.util.tree.ParentPath;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;

import java.util.List;

import org.eclipse.jgit.lib.ObjectId;

public class CommitDiffRootNode implements HierarchicalNode<UniqueObjectId, ConfigurationManagementException> {
  private final UniqueObjectId fId;
  private final PathEntryTree<String> fEntryTree;
  /**
   * True picks the diff-to-parent label and false the diff-to-selected label; it changes nothing
   * else.
   */
  private final boolean fParentDiff;

  public CommitDiffRootNode(ObjectId commitId, PathEntryTree<String> entryTree) {
    // Defaults to a diff against the parent.
    this(commitId, entryTree, true);
  }

  public CommitDiffRootNode(ObjectId commitId, PathEntryTree<String> entryTree, boolean parentDiff) {
    fId = new UniqueObjectId(commitId);
    fEntryTree = entryTree;
    fParentDiff = parentDiff;
  }

  @Override
  public List<HierarchicalNode<?, ConfigurationManagementException>> getChildren() throws ConfigurationManagementException {
    // Delegates to a throwaway parent node for ParentPath(""), so folder and file children are
    // built exactly as they are at deeper levels.
    return new CommitDiffParentNode(new ParentPath(""), fEntryTree).getChildren();
  }

  @Override
  public UniqueObjectId getContents() {
    return fId;
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Override
  public String getName() {
    // Both resource keys receive the commit's hex name as their argument, or "none" when the
    // commit id is null.
    return fParentDiff ?
                       GitResources.getString("ui.repository.diffToParent", fId.getUUID()) :
                       GitResources.getString("ui.repository.diffToSelected", fId.getUUID());
  }

  @Override
  public String getEditableName() throws ConfigurationManagementException {
    return null;
  }

  @Override
  public Class<UniqueObjectId> getType() {
    return UniqueObjectId.class;
  }

  @Override
  public void rename(String s) throws ConfigurationManagementException {

  }

  @Override
  public boolean canEdit() {
    return false;
  }

  @Override
  public boolean hideEdit() {
    return true;
  }

  @Override
  public void addListener(HierarchyChangeListener hierarchyChangeListener) {

  }

  @Override
  public void dispose() {

  }
}
