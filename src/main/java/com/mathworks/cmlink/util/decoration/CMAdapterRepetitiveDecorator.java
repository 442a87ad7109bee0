/*
 * Routes adapter operations through processCallable, which this class does not define, so a
 * subclass decides how each wrapped call is run: adding, removing and moving files, checkouts and
 * checkins, updates, revision and state queries, connecting, disconnecting and plain CoreActions.
 * Each override packages the inherited implementation of the same operation in an anonymous
 * Callable that captures the arguments, and passes only that Callable on. Value-returning
 * operations hand back whatever processCallable returns, typed by the Callable's parameter. Void
 * operations use Callable<Void> and return nothing.
 */
package com.mathworks.cmlink.util.decoration;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class CMAdapterRepetitiveDecorator extends CMAdapterInjectableDecorator implements CallableProcessor {

    /**
     * Starts with the given adapter as delegate; inject may later wrap it.
     */
    public CMAdapterRepetitiveDecorator(InternalCMAdapter delegate) {
        super(delegate);
    }

    @Override
    public void add(final Collection<File> files) throws ConfigurationManagementException {
        // The files are captured by the anonymous class, so processCallable can run the operation
        // without knowing its arguments.
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                // The qualified super call runs the inherited add; a plain add(files) here would
                // re-enter this override and recurse through processCallable without end.
                CMAdapterRepetitiveDecorator.super.add(files);
                // Void has no instances, so null is the only possible result.
                return null;
            }
        });
    }

    @Override
    public void remove(final Collection<File> files) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.remove(files);
                return null;
            }
        });
    }

    /**
     * Not an adapter override: lets callers run any CoreAction under the same processCallable
     * handling as the wrapped operations, while the action itself decides what happens.
     */
    public void process(final CoreAction action) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                action.execute();
                return null;
            }
        });
    }

    @Override
    public void moveFile(final File oldLocation, final File newLocation) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.moveFile(oldLocation, newLocation);
                return null;
            }
        });
    }

    @Override
    public String getRepositorySpecifier(final File sandboxDirectory) throws ConfigurationManagementException {
        // Queries go through processCallable too; its type parameter, here String, fixes the type
        // it returns to the caller.
        return processCallable(new Callable<String>() {
            @Override
            public String call() throws ConfigurationManagementException {
                return CMAdapterRepetitiveDecorator.super.getRepositorySpecifier(sandboxDirectory);
            }
        });
    }

    @Override
    public void checkout(final Collection<File> files) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.checkout(files);
                return null;
            }
        });
    }

    @Override
    public void uncheckout(final Collection<File> files, final InternalCMAdapter.Attribute... attributes) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.uncheckout(files, attributes);
                return null;
            }
        });
    }

    @Override
    public void checkin(final Collection<File> files, final String comment) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.checkin(files, comment);
                return null;
            }
        });
    }

    /**
     * The directory overload of checkin needs its own wrapper, since each overload has its own
     * super call to capture.
     */
    @Override
    public void checkin(final File directory, final String comment) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.checkin(directory, comment);
                return null;
            }
        });
    }

    @Override
    public void getLatest(final Collection<File> files) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.getLatest(files);
                return null;
            }
        });
    }

    @Override
    public Map<File,Boolean> isLatest(final Collection<File> files) throws ConfigurationManagementException {
        return processCallable(new Callable<Map<File, Boolean>>() {
            @Override
            public Map<File, Boolean> call() throws ConfigurationManagementException {
                return CMAdapterRepetitiveDecorator.super.isLatest(files);
            }
        });
    }

    @Override
    public void update(final File directory) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.update(directory);
                return null;
            }
        });
    }

    /**
     * Connecting is wrapped as well, so the same processing covers opening the connection and,
     * below, closing it.
     */
    @Override
    public void connect() throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.connect();
                return null;
            }
        });
    }

    @Override
    public void disconnect() throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.disconnect();
                return null;
            }
        });
    }

    @Override
    public void getRevision(final Map<File, Revision> revisionMap) throws ConfigurationManagementException {
        // The caller's revisionMap is passed to the inherited call as is, so any entries that call
        // writes are visible to the caller afterwards.
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.getRevision(revisionMap);
                return null;
            }
        });
    }

    @Override
    public void export(final Map<File, Revision> revisionMap, final Map<File, File> destinationMap) throws ConfigurationManagementException {
        // Both maps go to the inherited export as the same objects the caller passed in.
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.export(revisionMap, destinationMap);
                return null;
            }
        });
    }

    @Override
    public void resolveConflict(final File file) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            @Override
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.resolveConflict(file);
                return null;
            }
        });
    }

    @Override
    public Collection<Revision> listRevisions(final File file) throws ConfigurationManagementException {
        return processCallable(new Callable<Collection<Revision>>() {
            @Override
            public Collection<Revision> call() throws ConfigurationManagementException {
                return CMAdapterRepetitiveDecorator.super.listRevisions(file);
            }
        });
    }

    @Override
    public Map<File, InternalFileState> getFileState(final Collection<File> files) throws ConfigurationManagementException {
        return processCallable(new Callable<Map<File, InternalFileState>>() {
            @Override
            public Map<File, InternalFileState> call() throws ConfigurationManagementException {
                return CMAdapterRepetitiveDecorator.super.getFileState(files);
            }
        });
    }

    @Override
    public Map<File, InternalFileState> getStateForAllKnownFilesRecursively(final File root) throws ConfigurationManagementException {
        // Takes a single root rather than a collection of files, but is wrapped the same way and
        // returns the resulting map through processCallable.
        return processCallable(new Callable<Map<File, InternalFileState>>() {
            @Override
            public Map<File, InternalFileState> call() throws ConfigurationManagementException {
                return CMAdapterRepetitiveDecorator.super.getStateForAllKnownFilesRecursively(root);
            }
        });
    }

    @Override
    public Map<File, Boolean> isStored(final Collection<File> files) throws ConfigurationManagementException {
        // Like isLatest, the Boolean map from the inherited call is returned through
        // processCallable.
        return processCallable(new Callable<Map<File, Boolean>>() {
            @Override
            public Map<File, Boolean> call() throws ConfigurationManagementException {
                return CMAdapterRepetitiveDecorator.super.isStored(files);
            }
        });
    }
}
