/*
 * Groups the diff trees of several commits under one node. The map pairs each commit id with its
 * PathEntryTree. Each call to getChildren turns every pair into a CommitDiffRootNode and passes on
 * the same parent-or-selected flag. The node itself is labelled with the root commit's hex id.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.tree.nodes;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.ObjectId;

public class CommitListDiffRootNode implements HierarchicalNode<UniqueObjectId, ConfigurationManagementException> {
  private final UniqueObjectId fCommitRoot;
  /**
   * Kept as given rather than copied, so entries added to or removed from the caller's map show up
   * on the next getChildren call.
   */
  private final Map<ObjectId, PathEntryTree<String>> fCommitListDiffTree;
  private final boolean fParentDiff;

  public CommitListDiffRootNode(ObjectId commitRoot, Map<ObjectId, PathEntryTree<String>> commitDiffTree) {
    // Defaults to diffs against each commit's parent.
    this(commitRoot, commitDiffTree, true);
  }

  public CommitListDiffRootNode(ObjectId commitRoot,
                                Map<ObjectId, PathEntryTree<String>> commitDiffTree,
                                boolean parentDiff) {
    fCommitRoot = new UniqueObjectId(commitRoot);
    fCommitListDiffTree = commitDiffTree;
    fParentDiff = parentDiff;
  }

  @Override
  public List<HierarchicalNode<?, ConfigurationManagementException>> getChildren() throws ConfigurationManagementException {
    // A new list on each call: an empty map gives an empty list, and child order follows the map's
    // iteration order.
    List<HierarchicalNode<?, ConfigurationManagementException>> nodes = new ArrayList<>();
    for (Map.Entry<ObjectId, PathEntryTree<String>> entry : fCommitListDiffTree.entrySet()) {
      // Each child wraps its map key in its own UniqueObjectId.
      nodes.add(new CommitDiffRootNode(entry.getKey(), entry.getValue(), fParentDiff));
    }
    return nodes;
  }

  @Override
  public UniqueObjectId getContents() {
    return fCommitRoot;
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Override
  public String getName() {
    // Gives "none" when the root commit id is null.
    return fCommitRoot.getUUID();
  }

  @Override
  public String getEditableName() throws ConfigurationManagementException {
    return null;
  }

  @Override
  public Class<UniqueObjectId> getType() {
    return null;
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
