/*
 * Represents one folder level of a commit diff tree as a tree node that cannot be edited. It holds
 * a ParentPath and a shared PathEntryTree, and builds its children on demand by asking the tree
 * for the entries under its path. Nested ParentPath entries become further nodes of this type that
 * share the same tree. CommitDiffPath entries become leaf CommitDiffPathNode objects. Rename,
 * listener registration and dispose do nothing.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.tree.nodes;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.ui.patch.model.CommitDiffPath;
import com.mathworks.cmlink.util.tree.ParentPath;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import java.util.List;

public class CommitDiffParentNode implements HierarchicalNode<ParentPath, ConfigurationManagementException> {
  /**
   * Key into fEntryTree, and also the node's contents and the source of its display name.
   */
  private final ParentPath fParentPath;
  /**
   * Passed on to every child parent node, so the whole subtree reads the same tree.
   */
  private final PathEntryTree<String> fEntryTree;

  public CommitDiffParentNode(ParentPath parentPath, PathEntryTree<String> entryTree) {
    fParentPath = parentPath;
    fEntryTree = entryTree;
  }

  @Override
  public List<HierarchicalNode<?, ConfigurationManagementException>> getChildren() throws ConfigurationManagementException {
    return ListTransformer.transform(new SafeTransformer<PathEntry<String>, HierarchicalNode<?, ConfigurationManagementException>>() {
      @Override
      public HierarchicalNode<?, ConfigurationManagementException> transform(PathEntry<String> input) {
        // ParentPath is checked first; an entry that is neither kind is mapped to null.
        if (input instanceof ParentPath) {
          return new CommitDiffParentNode((ParentPath) input, fEntryTree);
        } else if (input instanceof CommitDiffPath) {
          return new CommitDiffPathNode((CommitDiffPath) input);
        } else {
          return null;
        }
      }
    }, fEntryTree.getChildren(fParentPath));
  }

  @Override
  public ParentPath getContents() {
    return fParentPath;
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Override
  public String getName() {
    return fParentPath.getName();
  }

  @Override
  public String getEditableName() throws ConfigurationManagementException {
    return null;
  }

  @Override
  public Class<ParentPath> getType() {
    return ParentPath.class;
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
