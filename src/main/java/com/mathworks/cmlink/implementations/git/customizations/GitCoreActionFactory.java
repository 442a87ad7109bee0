/*
 * Creates a git core action bound to a given shared action set.
 */
package com.mathworks.cmlink.implementations.git.customizations;

public interface GitCoreActionFactory {
    GitCoreAction provide(final GitActionSet gitActionSet);
}
