/*
 * A merge option: its JGit strategy, command-line name, name, and whether JGit may run it.
 */
package com.mathworks.cmlink.implementations.git.ui.merge;

import org.eclipse.jgit.merge.MergeStrategy;

public interface MergeType
{
    MergeStrategy getJGitMergeStrategy();
    String getCommandLineName();
    boolean allowJGitToPerform();
    String getName();
}
