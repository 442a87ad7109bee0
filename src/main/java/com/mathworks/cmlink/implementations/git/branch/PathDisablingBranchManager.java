/*
 * Runs checkout and merge inside a DirectoryUpdateController bound to the working directory, so
 * the file changes they make happen within that controller's execute call. Each override hands
 * execute a callable that calls the delegate through super. Any ConfigurationManagementException
 * that escapes is converted back to GitException so the BranchManager signature holds. All other
 * operations, including branch creation and deletion, pass through untouched.
 */
package com.mathworks.cmlink.implementations.git.branch;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.ui.merge.MergeType;
import com.mathworks.cmlink.management.path.DirectoryUpdateController;
import com.mathworks.cmlink.management.path.ExceptionSpecificCallable;
import com.mathworks.cmlink.management.path.OsgiDirectoryUpdateController;

import java.io.File;

public class PathDisablingBranchManager extends BranchManagerDecorator {
    private final DirectoryUpdateController fDirectoryUpdateController;

    public PathDisablingBranchManager(BranchManager delegate, File workingDirectory) {
        super(delegate);
        // The controller is built here from the working directory rather than passed in, so each
        // instance owns its own.
        fDirectoryUpdateController = new OsgiDirectoryUpdateController(workingDirectory);
    }

    @Override
    public void switchBranch(final String branch) throws GitException {
        try {
            fDirectoryUpdateController.execute(new ExceptionSpecificCallable<Void, ConfigurationManagementException>() {
                @Override
                public Void call() throws GitException {
                    // The qualified super reaches the decorator's forwarding method from inside
                    // the anonymous callable; returning null satisfies the Void result type.
                    PathDisablingBranchManager.super.switchBranch(branch);
                    return null;
                }
            });
        } catch (ConfigurationManagementException e) {
            // execute declares ConfigurationManagementException, so convert keeps a GitException
            // as it is and wraps any other subtype.
            throw convert(e);
        }
    }

    @Override
    public void merge(final String branchName, final MergeType mergeType) throws GitException {
        try {
            fDirectoryUpdateController.execute(new ExceptionSpecificCallable<Void, ConfigurationManagementException>() {
                @Override
                public Void call() throws GitException {
                    PathDisablingBranchManager.super.merge(branchName, mergeType);
                    return null;
                }
            });
        } catch (ConfigurationManagementException e) {
            throw convert(e);
        }
    }

    private static GitException convert(ConfigurationManagementException e) {
        return e instanceof GitException ? (GitException) e : new GitException(e);
    }
}
