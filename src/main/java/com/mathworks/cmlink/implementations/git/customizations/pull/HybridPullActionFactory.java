/*
 * Factory that returns a new HybridPullAction bound to the supplied action set on each call to
 * provide, for code that creates core actions through GitCoreActionFactory.
 */
package com.mathworks.cmlink.implementations.git.customizations.pull;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.customizations.GitCoreAction;
import com.mathworks.cmlink.implementations.git.customizations.GitCoreActionFactory;

public class HybridPullActionFactory implements GitCoreActionFactory
{
    public GitCoreAction provide(GitActionSet gitActionSet)
    {
        return new HybridPullAction(gitActionSet);
    }
}
