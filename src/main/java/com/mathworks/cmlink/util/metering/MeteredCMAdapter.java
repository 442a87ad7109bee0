/*
 * Wraps another InternalCMAdapter so that forwarded calls run between two caller-supplied
 * Runnables, for example to log adapter calls. Most overridden methods build a small
 * CallableAction that calls the same method on the delegate and pass it to run or runNoException.
 * run is used where the interface method declares ConfigurationManagementException and lets that
 * exception propagate. runNoException is used where the signature cannot throw it and turns it
 * into a null result. Both helpers run the pre-action first and the post-action last, even when
 * the delegate throws.
 */
package com.mathworks.cmlink.util.metering;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public class MeteredCMAdapter implements InternalCMAdapter {
    /**
     * Target of every forwarded call; it is fixed at construction.
     */
    private final InternalCMAdapter fDelegateAdapter;
    /**
     * Runs before each delegated call; if it throws, the delegate is not called and the
     * post-action does not run.
     */
    private final Runnable fPreAction;
    /**
     * Runs after each delegated call from a finally block, so it pairs with every pre-action that
     * returned normally.
     */
    private final Runnable fPostAction;

    /**
     * No arguments are checked here; a null delegate or action shows up as a NullPointerException
     * on the first forwarded call.
     */
    public MeteredCMAdapter(InternalCMAdapter delegateAdapter, Runnable preAction, Runnable postAction) {
        fDelegateAdapter = delegateAdapter;
        fPreAction = preAction;
        fPostAction = postAction;
    }

    /**
     * Brackets one delegate call. The pre-action sits outside the try, so a failing pre-action
     * skips both the call and the post-action. The finally block runs the post-action whether the
     * call returns or throws, and any exception reaches the caller unchanged.
     */
    private <V> V run(CallableAction<V> callableAction) throws ConfigurationManagementException {
        fPreAction.run();
        try {
            return callableAction.run();
        }
        finally {
            fPostAction.run();
        }
    }

    /**
     * Brackets the call the same way as run, for interface methods that declare no
     * ConfigurationManagementException. That exception is caught and null is returned, and the
     * post-action still runs before the null reaches the caller. Unchecked exceptions propagate as
     * usual.
     */
    private <V> V runNoException(CallableAction<V> callableAction) {
        fPreAction.run();
        try {
            return callableAction.run();
        }
        catch (ConfigurationManagementException e) {
            return null;
        }
        finally {
            fPostAction.run();
        }
    }

    /**
     * Adapter-level feature query; the InteractorSupportedFeature overload further down is
     * forwarded separately.
     */
    @Override
    public boolean isFeatureSupported(final AdapterSupportedFeature feature) {
        return runNoException(new CallableAction<Boolean>() {
            public Boolean run() throws ConfigurationManagementException {
                return fDelegateAdapter.isFeatureSupported(feature);
            }
        });
    }

    @Override
    public String getRepositorySpecifier(final File sandboxDirectory) throws ConfigurationManagementException {
        return run(new CallableAction<String>() {
            public String run() throws ConfigurationManagementException {
                return fDelegateAdapter.getRepositorySpecifier(sandboxDirectory);
            }
        });
    }

    @Override
    public void moveFile(final File oldLocation, final File newLocation) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.moveFile(oldLocation, newLocation);
                return null;
            }
        });
    }

    @Override
    public Map<File, FileState> getStateForAllKnownFilesRecursively(final File root) throws ConfigurationManagementException {
        return run(new CallableAction<Map<File, FileState>>() {
            public Map<File, FileState> run() throws ConfigurationManagementException {
                return fDelegateAdapter.getStateForAllKnownFilesRecursively(root);
            }
        });
    }

    @Override
    public void add(final Collection<File> files) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.add(files);
                return null;
            }
        });
    }

    @Override
    public void remove(final Collection<File> files) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.remove(files);
                return null;
            }
        });
    }

    @Override
    public void checkout(final Collection<File> files) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.checkout(files);
                return null;
            }
        });
    }

    @Override
    public void uncheckout(final Collection<File> files) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.uncheckout(files);
                return null;
            }
        });
    }

    @Override
    public void checkin(final Collection<File> files, final String comment) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.checkin(files, comment);
                return null;
            }
        });
    }

    @Override
    public void checkin(final File directory, final String comment) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.checkin(directory, comment);
                return null;
            }
        });
    }

    @Override
    public void getLatest(final Collection<File> files) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.getLatest(files);
                return null;
            }
        });
    }

    @Override
    public Map<File, Boolean> isLatest(final Collection<File> files) throws ConfigurationManagementException {
        return run(new CallableAction<Map<File, Boolean>>() {
            public Map<File, Boolean> run() throws ConfigurationManagementException {
                return fDelegateAdapter.isLatest(files);
            }
        });
    }

    @Override
    public void update(final File directory) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.update(directory);
                return null;
            }
        });
    }

    @Override
    public void getRevision(final Map<File, Revision> revisionMap) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.getRevision(revisionMap);
                return null;
            }
        });
    }

    @Override
    public void export(final Map<File, Revision> revisionMap, final Map<File, File> destinationMap) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.export(revisionMap, destinationMap);
                return null;
            }
        });
    }

    @Override
    public Revision getRevisionCausingConflict(final File fileInSandbox) throws ConfigurationManagementException {
        return run(new CallableAction<Revision>() {
            public Revision run() throws ConfigurationManagementException {
                return fDelegateAdapter.getRevisionCausingConflict(fileInSandbox);
            }
        });
    }

    @Override
    public void addTag(final Collection<File> sandboxFiles, final String tag, final String comment) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.addTag(sandboxFiles, tag, comment);
                return null;
            }
        });
    }

    @Override
    public boolean doTagsNeedComments() {
        return runNoException(new CallableAction<Boolean>() {
            public Boolean run() throws ConfigurationManagementException {
                return fDelegateAdapter.doTagsNeedComments();
            }
        });
    }

    @Override
    public void removeTag(final Collection<File> files, final String tag, final String comment) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.removeTag(files, tag, comment);
                return null;
            }
        });
    }

    @Override
    public Collection<String> getTags(final File file) throws ConfigurationManagementException {
        return run(new CallableAction<Collection<String>>() {
            public Collection<String> run() throws ConfigurationManagementException {
                return fDelegateAdapter.getTags(file);
            }
        });
    }

    @Override
    public Collection<Revision> listRevisions(final File file) throws ConfigurationManagementException {
        return run(new CallableAction<Collection<Revision>>() {
            public Collection<Revision> run() throws ConfigurationManagementException {
                return fDelegateAdapter.listRevisions(file);
            }
        });
    }

    @Override
    public Map<File, FileState> getFileState(final Collection<File> files) throws ConfigurationManagementException {
        return run(new CallableAction<Map<File, FileState>>() {
            public Map<File, FileState> run() throws ConfigurationManagementException {
                return fDelegateAdapter.getFileState(files);
            }
        });
    }

    @Override
    public Map<File, Boolean> isStored(final Collection<File> files) throws ConfigurationManagementException {
        return run(new CallableAction<Map<File, Boolean>>() {
            public Map<File, Boolean> run() throws ConfigurationManagementException {
                return fDelegateAdapter.isStored(files);
            }
        });
    }

    @Override
    public Collection<String> getForbiddenFileNames() {
        return runNoException(new CallableAction<Collection<String>>() {
            public Collection<String> run() throws ConfigurationManagementException {
                return fDelegateAdapter.getForbiddenFileNames();
            }
        });
    }

    @Override
    public void removeTag(final String tag, final String comment, final File fileInSandbox) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.removeTag(tag, comment, fileInSandbox);
                return null;
            }
        });
    }

    @Override
    public void addTagRecursively(final File directory, final String tag, final String comment) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.addTagRecursively(directory, tag, comment);
                return null;
            }
        });
    }

    @Override
    public boolean canCommitEmpty() {
        return false;
    }

    @Override
    public void resolveConflict(final File file) throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.resolveConflict(file);
                return null;
            }
        });
    }

    @Override
    public void buildCustomActions(final CustomizationWidgetFactory customizationBuilder) {
        runNoException(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.buildCustomActions(customizationBuilder);
                return null;
            }
        });
    }

    @Override
    public boolean isFeatureSupported(final InteractorSupportedFeature feature) {
        return runNoException(new CallableAction<Boolean>() {
            public Boolean run() throws ConfigurationManagementException {
                return fDelegateAdapter.isFeatureSupported(feature);
            }
        });
    }

    @Override
    public boolean isReady() {
        return runNoException(new CallableAction<Boolean>() {
            public Boolean run() throws ConfigurationManagementException {
                return fDelegateAdapter.isReady();
            }
        });
    }

    @Override
    public void disconnect() throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.disconnect();
                return null;
            }
        });
    }

    @Override
    public void connect() throws ConfigurationManagementException {
        run(new CallableAction<Void>() {
            public Void run() throws ConfigurationManagementException {
                fDelegateAdapter.connect();
                return null;
            }
        });
    }

    @Override
    public String getSystemName() {
        return runNoException(new CallableAction<String>() {
            public String run() throws ConfigurationManagementException {
                return fDelegateAdapter.getSystemName();
            }
        });
    }

    @Override
    public String getShortSystemName() {
        return runNoException(new CallableAction<String>() {
            public String run() throws ConfigurationManagementException {
                return fDelegateAdapter.getShortSystemName();
            }
        });
    }

    /**
     * Like Callable, but limited to ConfigurationManagementException, so run can declare exactly
     * that checked exception and runNoException can catch exactly it.
     */
    private interface CallableAction<V> {
        V run() throws ConfigurationManagementException;
    }
}
