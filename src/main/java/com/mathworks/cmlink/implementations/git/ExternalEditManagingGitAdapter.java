/*
 * Wraps a CM adapter so that the repository folder watcher is switched off while each file or
 * repository operation runs. This keeps the adapter's own writes under the Git directory from
 * being reported as outside edits. Each overridden operation hands its super call to
 * processCallable as a Callable. processCallable disables the detector taken from the GitAdapter,
 * runs the call, and then closes the returned handle through try-with-resources, which schedules
 * the watcher to come back on after a delay. Failures reach callers as
 * ConfigurationManagementException, except in getInitialCheckinMessage, which declares no checked
 * exception and goes through processCallableNoThrow instead.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.events.CMAdapterDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

public class ExternalEditManagingGitAdapter extends CMAdapterDecorator {

    /**
     * Detector obtained from the GitAdapter's action set; processCallable disables it around every
     * wrapped call.
     */
    private final GitExternalChangeDetector fExternalChangeDetector;

    /**
     * Decorates the GitAdapter itself, so the super calls below go straight to it.
     */
    public ExternalEditManagingGitAdapter(final GitAdapter gitAdapter) {
        super(gitAdapter);
        this.fExternalChangeDetector = gitAdapter.getGitActionSet().getexternalChangeDetector();
    }

    /**
     * Decorates a different adapter, such as the LibGit2 one built by the factory, while still
     * taking the change detector from the GitAdapter, so the GitAdapter's watch is the one
     * silenced even though another adapter does the work.
     */
    public ExternalEditManagingGitAdapter(final GitAdapter gitAdapter,
                                          final InternalCMAdapter internalCMAdapter) {
        super(internalCMAdapter);
        this.fExternalChangeDetector = gitAdapter.getGitActionSet().getexternalChangeDetector();
    }

    @Override
    public void remove(final Collection<File> targetFiles) throws ConfigurationManagementException {
        // The anonymous class must name ExternalEditManagingGitAdapter.super, because a plain
        // super inside it would refer to the anonymous class's own superclass, not to the
        // decorator's.
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                ExternalEditManagingGitAdapter.super.remove(targetFiles);
                return null;
            }
        });
    }

    @Override
    public void moveFile(final File oldLocation, final File newLocation) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                ExternalEditManagingGitAdapter.super.moveFile(oldLocation, newLocation);
                return null;
            }
        });
    }

    @Override
    public void checkout(final Collection<File> filesToCheckOut) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                ExternalEditManagingGitAdapter.super.checkout(filesToCheckOut);
                return null;
            }
        });
    }

    @Override
    public void add(final Collection<File> targetFiles) throws ConfigurationManagementException {
        // This Callable declares Exception, so any failure from add that is not a
        // ConfigurationManagementException is wrapped into one by processCallable.
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ExternalEditManagingGitAdapter.super.add(targetFiles);
                return null;
            }
        });
    }

    @Override
    public void uncheckout(final Collection<File> filesToReset, final InternalCMAdapter.Attribute... attributes) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                ExternalEditManagingGitAdapter.super.uncheckout(filesToReset, attributes);
                return null;
            }
        });
    }

    @Override
    public void checkin(final Collection<File> filesToCheckIn,
                        final String comment) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                ExternalEditManagingGitAdapter.super.checkin(filesToCheckIn, comment);
                return null;
            }
        });
    }

    @Override
    public void checkin(final File checkinRoot,
                        final String comment) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                ExternalEditManagingGitAdapter.super.checkin(checkinRoot, comment);
                return null;
            }
        });
    }

    @Override
    public void getLatest(final Collection<File> filesToUpdate) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                ExternalEditManagingGitAdapter.super.getLatest(filesToUpdate);
                return null;
            }
        });
    }

    @Override
    public void update(final File filesToUpdate) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                ExternalEditManagingGitAdapter.super.update(filesToUpdate);
                return null;
            }
        });
    }

    @Override
    public void resolveConflict(final File file) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                ExternalEditManagingGitAdapter.super.resolveConflict(file);
                return null;
            }
        });
    }

    @Override
    public Map<File, InternalFileState> getFileState(final Collection<File> files) throws ConfigurationManagementException {
        // Read-only queries also run with the watcher off, and their result is passed back through
        // processCallable unchanged.
        return processCallable(new Callable<Map<File, InternalFileState>>() {
            @Override
            public Map<File, InternalFileState> call() throws Exception {
                return ExternalEditManagingGitAdapter.super.getFileState(files);
            }
        });
    }

    @Override
    public Map<File, InternalFileState> getStateForAllKnownFilesRecursively(final File root) throws ConfigurationManagementException {
        return processCallable(new Callable<Map<File, InternalFileState>>() {
            @Override
            public Map<File, InternalFileState> call() throws Exception {
                return ExternalEditManagingGitAdapter.super.getStateForAllKnownFilesRecursively(root);
            }
        });
    }

    @Override
    public String getInitialCheckinMessage() {
        // Uses the lambda form of the same wrapping, because this override has no throws clause.
        return processCallableNoThrow(()-> ExternalEditManagingGitAdapter.super.getInitialCheckinMessage());
    }

    /**
     * Rethrows a ConfigurationManagementException as an unchecked RuntimeException, with the
     * original exception as its cause, for overrides that cannot declare checked exceptions.
     */
    private <T> T processCallableNoThrow(final Callable<T> callable) {
        try {
            return processCallable(callable);
        } catch (final ConfigurationManagementException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The handle is closed whether the call returns or throws, so the watcher's re-enable is
     * scheduled even after a failure. Any other exception, including one raised by disable or by
     * closing the handle, is wrapped in a new ConfigurationManagementException.
     */
    private <T> T processCallable(final Callable<T> callable) throws ConfigurationManagementException {
        try (final AutoCloseable ignored = fExternalChangeDetector.disable()) {
            return callable.call();
        } catch (final ConfigurationManagementException e) {
            throw e;
        } catch (final Exception e) {
            throw new ConfigurationManagementException(e);
        }
    }

}
