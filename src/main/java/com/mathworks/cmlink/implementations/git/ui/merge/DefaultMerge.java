/*
 * Describes the default merge: JGit's recursive strategy, named "default", with no command-line
 * name, and JGit is not allowed to perform it.
 */
package com.mathworks.cmlink.implementations.git.ui.merge;

import org.eclipse.jgit.merge.MergeStrategy;

public class DefaultMerge implements MergeType
{

    public MergeStrategy getJGitMergeStrategy()
    {
        return MergeStrategy.RECURSIVE;
    }

    public String getCommandLineName()
    {
        return null;
    }

    public boolean allowJGitToPerform()
    {
        return false;
    }

    public String getName()
    {
        return "default";
    }
}
