/*
 * Wraps one changed file of a commit diff as a leaf tree node that has no children and cannot be
 * edited. Its label is the file's name, optionally prefixed by the change type, and a static flag
 * shared by every instance controls that prefix.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.tree.nodes;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.ui.patch.model.CommitDiffPath;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;

import java.util.List;

public class CommitDiffPathNode implements HierarchicalNode<CommitDiffPath, ConfigurationManagementException> {
  /**
   * Static and volatile, so a call to showStateInName from any thread affects the label of every
   * node on its next getName call.
   */
  private static volatile boolean sReportState = false;
  private final CommitDiffPath fCommitDiffPath;

  public CommitDiffPathNode(CommitDiffPath commitDiffPath) {
    fCommitDiffPath = commitDiffPath;
  }

  @Override
  public List<HierarchicalNode<?, ConfigurationManagementException>> getChildren() throws ConfigurationManagementException {
    return null;
  }

  @Override
  public CommitDiffPath getContents() {
    return fCommitDiffPath;
  }

  @Override
  public boolean isLeaf() {
    return true;
  }

  @Override
  public String getName() {
    if (sReportState) {
      // For a MODIFY change to a file named a.m this yields "MODIFY: a.m".
      return fCommitDiffPath.getDiffEntry().getChangeType().name() + ": " + fCommitDiffPath.getName();
    } else {
      return fCommitDiffPath.getName();
    }
  }

  @Override
  public Class<CommitDiffPath> getType() {
    return CommitDiffPath.class;
  }

  @Override
  public String getEditableName() throws ConfigurationManagementException {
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

  /**
   * Only sets the flag; it has no effect on a label until getName is called again.
   */
  public static void showStateInName(boolean showState) {
    sReportState = showState;
  }
}
