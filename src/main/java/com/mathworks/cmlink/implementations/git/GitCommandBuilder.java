/*
 * Command builder whose first element is the Git executable name that GitCommand holds when the
 * builder is created.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.util.system.commandexecution.CommandBuilder;

public class GitCommandBuilder extends CommandBuilder {
    public GitCommandBuilder() {
        super(GitCommand.get());
    }

    /**
     * Overridden only to narrow the return type, so chained add calls keep the GitCommandBuilder
     * type.
     */
    @Override
    public GitCommandBuilder add(final String argument) {
        super.add(argument);
        return this;
    }
}
