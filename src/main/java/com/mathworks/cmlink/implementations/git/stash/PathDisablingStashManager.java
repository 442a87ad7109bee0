/*
 * Decorator that runs stash creation and application through an OsgiDirectoryUpdateController
 * built for the repository root, since both operations rewrite files in the working tree. Every
 * other operation goes straight to the wrapped manager. Failures come back as GitException: ones
 * already of that type are rethrown as they are, and any other ConfigurationManagementException
 * from the controller is wrapped.
 */
package com.mathworks.cmlink.implementations.git.stash;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.management.path.ExceptionSpecificCallable;
import com.mathworks.cmlink.management.path.OsgiDirectoryUpdateController;

import java.io.File;

public class PathDisablingStashManager extends StashManagerDecorator {

    private final OsgiDirectoryUpdateController fDirectoryUpdateController;

    public PathDisablingStashManager(StashManager stashManager, File rootDir) {
        super(stashManager);
        fDirectoryUpdateController = new OsgiDirectoryUpdateController(rootDir);
    }

    @Override
    public void createStash() throws GitException {
        try {
            // Runs the wrapped call through the directory controller rather than calling it
            // directly.
            fDirectoryUpdateController.execute(new ExceptionSpecificCallable<Void, ConfigurationManagementException>() {
                @Override
                public Void call() throws GitException {
                    // The qualified super call is needed inside the anonymous class to reach the
                    // decorator's createStash, which forwards to the wrapped manager.
                    PathDisablingStashManager.super.createStash();
                    return null;
                }
            });
        } catch (GitException e) {
            // Caught first so a GitException is not wrapped a second time by the broader catch
            // below.
            throw e;
        } catch (ConfigurationManagementException e) {
            throw new GitException(e);
        }
    }

    @Override
    public void applyStash(final StashObject stash) throws GitException {
        try {
            fDirectoryUpdateController.execute(new ExceptionSpecificCallable<Void, ConfigurationManagementException>() {
                @Override
                public Void call() throws GitException {
                    PathDisablingStashManager.super.applyStash(stash);
                    return null;
                }
            });
        } catch (GitException e) {
            throw e;
        } catch (ConfigurationManagementException e) {
            throw new GitException(e);
        }
    }
}
