/*
 * Routes each adapter operation overridden here through processCallable, which a concrete subclass
 * supplies, so one policy decides how every such call is run. Each override packs its arguments
 * into an anonymous Callable whose call invokes the inherited CMAdapterInjectableDecorator method
 * through the qualified super form. Operations with no result return null from a Callable<Void>;
 * the others pass the result of processCallable back to the caller. Whether the action runs once,
 * several times or not at all is left to the subclass.
 */
package com.mathworks.cmlink.util.decoration;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * This class is abstract because it does not implement processCallable from CallableProcessor.
 */
public abstract class CMAdapterRepetitiveDecorator extends CMAdapterInjectableDecorator implements CallableProcessor {
    public CMAdapterRepetitiveDecorator(InternalCMAdapter decoration) {
        super(decoration);
    }

    /**
     * The parameter is final so the anonymous Callable can capture it; the same collection object
     * is captured, so if processCallable runs the action later or more than once, the action sees
     * the collection as it is at that time.
     */
    @Override
    public void add(final Collection<File> files) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                // A plain add(files) here would resolve to this override and recurse into
                // processCallable without end; the qualifier reaches the inherited implementation
                // instead.
                CMAdapterRepetitiveDecorator.super.add(files);
                // A Callable<Void> can only return null, and this method discards the result of
                // processCallable.
                return null;
            }
        });
    }

    @Override
    public void remove(final Collection<File> files) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.remove(files);
                return null;
            }
        });
    }

    /**
     * This is not an override of an adapter method: it runs any CoreAction under the same
     * processCallable policy, so the action, not the inherited adapter code, does the work.
     */
    public void process(final CoreAction action) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                // Since call declares only ConfigurationManagementException, execute can throw
                // nothing wider than that apart from unchecked exceptions.
                action.execute();
                return null;
            }
        });
    }

    @Override
    public void moveFile(final File oldLocation, final File newLocation) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.moveFile(oldLocation, newLocation);
                return null;
            }
        });
    }

    /**
     * This is the first of two removeTag overloads; the one taking a file collection and a message
     * is wrapped the same way further down.
     */
    @Override
    public void removeTag(final String toRemove,
                          final String from,
                          final File candidateFile) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.removeTag(toRemove, from, candidateFile);
                return null;
            }
        });
    }

    @Override
    public String getRepositorySpecifier(final File sandboxDirectory) throws ConfigurationManagementException {
        // T is inferred as String, so whatever processCallable returns for this callable is handed
        // back here without a cast.
        return processCallable(new Callable<String>() {
            public String call() throws ConfigurationManagementException {
                return CMAdapterRepetitiveDecorator.super.getRepositorySpecifier(sandboxDirectory);
            }
        });
    }

    @Override
    public void checkout(final Collection<File> files) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.checkout(files);
                return null;
            }
        });
    }

    @Override
    public void uncheckout(final Collection<File> files) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.uncheckout(files);
                return null;
            }
        });
    }

    /**
     * There are two checkin overloads, each wrapped separately: this one takes explicit files, and
     * the next takes a directory.
     */
    @Override
    public void checkin(final Collection<File> files, final String message) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.checkin(files, message);
                return null;
            }
        });
    }

    @Override
    public void checkin(final File candidateDirectory,
                        final String initialMessage) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.checkin(candidateDirectory, initialMessage);
                return null;
            }
        });
    }

    @Override
    public void getLatest(final Collection<File> files) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.getLatest(files);
                return null;
            }
        });
    }

    /**
     * T is inferred as Map<File, Boolean>; the map that processCallable returns goes to the caller
     * as it is.
     */
    @Override
    public Map<File, Boolean> isLatest(final Collection<File> files) throws ConfigurationManagementException {
        return processCallable(new Callable<Map<File, Boolean>>() {
            public Map<File, Boolean> call() throws ConfigurationManagementException {
                return CMAdapterRepetitiveDecorator.super.isLatest(files);
            }
        });
    }

    @Override
    public void update(final File sandboxDirectory) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.update(sandboxDirectory);
                return null;
            }
        });
    }

    /**
     * Connecting and disconnecting go through processCallable as well, so they follow the same
     * policy as the file operations.
     */
    @Override
    public void connect() throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.connect();
                return null;
            }
        });
    }

    @Override
    public void disconnect() throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.disconnect();
                return null;
            }
        });
    }

    /**
     * Nothing is returned; the inherited getRevision receives the caller's own revisionMap object,
     * because the reference is captured rather than copied.
     */
    @Override
    public void getRevision(final Map<File, Revision> revisionMap) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.getRevision(revisionMap);
                return null;
            }
        });
    }

    /**
     * Both maps are captured by reference and passed to the inherited export together in one
     * callable.
     */
    @Override
    public void export(final Map<File, Revision> revision,
                       final Map<File, File> copyMap) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.export(revision, copyMap);
                return null;
            }
        });
    }

    @Override
    public void resolveConflict(final File file) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.resolveConflict(file);
                return null;
            }
        });
    }

    /**
     * The tag is passed on exactly as received; any trimming happens in other layers such as
     * UserInputCorrectingAdapter.
     */
    @Override
    public void addTagRecursively(final File directory,
                                  final String tag,
                                  final String message) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.addTagRecursively(directory, tag, message);
                return null;
            }
        });
    }

    @Override
    public void addTag(final Collection<File> files,
                       final String tag,
                       final String message) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.addTag(files, tag, message);
                return null;
            }
        });
    }

    /**
     * This is the second removeTag overload, for a file collection with a tag and a message.
     */
    @Override
    public void removeTag(final Collection<File> files,
                          final String tag,
                          final String message) throws ConfigurationManagementException {
        processCallable(new Callable<Void>() {
            public Void call() throws ConfigurationManagementException {
                CMAdapterRepetitiveDecorator.super.removeTag(files, tag, message);
                return null;
            }
        });
    }

    /**
     * Result-returning operations such as this one and those below follow the same shape as
     * getRepositorySpecifier, differing only in the inferred type of T.
     */
    @Override
    public Collection<String> getTags(final File file) throws ConfigurationManagementException {
        return processCallable(new Callable<Collection<String>>() {
            public Collection<String> call() throws ConfigurationManagementException {
                return CMAdapterRepetitiveDecorator.super.getTags(file);
            }
        });
    }

    @Override
    public Collection<Revision> listRevisions(final File file) throws ConfigurationManagementException {
        return processCallable(new Callable<Collection<Revision>>() {
            public Collection<Revision> call() throws ConfigurationManagementException {
                return CMAdapterRepetitiveDecorator.super.listRevisions(file);
            }
        });
    }

    /**
     * Despite its name, the parameter file is a collection, and it is captured as is.
     */
    @Override
    public Map<File, FileState> getFileState(final Collection<File> file) throws ConfigurationManagementException {
        return processCallable(new Callable<Map<File, FileState>>() {
            public Map<File, FileState> call() throws ConfigurationManagementException {
                return CMAdapterRepetitiveDecorator.super.getFileState(file);
            }
        });
    }

    /**
     * One call covers the whole tree under root, so processCallable wraps the full recursive query
     * as a single action.
     */
    @Override
    public Map<File, FileState> getStateForAllKnownFilesRecursively(final File root) throws ConfigurationManagementException {
        return processCallable(new Callable<Map<File, FileState>>() {
            public Map<File, FileState> call() throws ConfigurationManagementException {
                return CMAdapterRepetitiveDecorator.super.getStateForAllKnownFilesRecursively(root);
            }
        });
    }

    @Override
    public Map<File, Boolean> isStored(final Collection<File> files) throws ConfigurationManagementException {
        return processCallable(new Callable<Map<File, Boolean>>() {
            public Map<File, Boolean> call() throws ConfigurationManagementException {
                return CMAdapterRepetitiveDecorator.super.isStored(files);
            }
        });
    }
}
