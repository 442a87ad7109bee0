/*
 * Wraps an SVNKitAdapter so that every command overridden here runs through
 * AuthorizingConnectAndCall. That class installs a new interactive authentication provider on the
 * client manager container before the command executes and wraps any failure as SVNKitException.
 * Each override captures its arguments in a Callable that calls the inherited method. The
 * container and the canceller are taken from the delegate once at construction, so clearing the
 * login or changing the provider here acts on the container object the delegate returned. Log
 * generators created here give per-file revision queries the same treatment.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.connection;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.implementations.svnkitintegration.Cancellable;
import com.mathworks.cmlink.implementations.svnkitintegration.ClientManagerContainer;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitAdapter;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitAdapterDecorator;
import com.mathworks.cmlink.implementations.svnkitintegration.revision.SVNLogGenerator;
import com.mathworks.cmlink.implementations.svnkitintegration.revision.SVNLogGeneratorDecorator;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import org.tmatesoft.svn.core.wc.SVNClientManager;

/**
 * A decorator for a {@link SVNKitAdapter} that ensures each command will be executed
 * inside a {@link Callable} passed to
 * {@link AuthorizingConnectAndCall#connectAndCall(Callable)}
 */
public class ConnectingSVNKitAdapter extends SVNKitAdapterDecorator {

    /**
     * Not final because initialise assigns it. The constructor sets it before any command can be
     * called.
     */
    private AuthorizingConnectAndCall fAuthorizingConnectAndCall;
    /**
     * The same container object the delegate returned at construction. Login clearing and provider
     * installation both act on it.
     */
    private final ClientManagerContainer fClientManager;
    private final Cancellable fCancellable;
    /**
     * Kept as well as the superclass's delegate so that getRoot and createLogGenerator can call
     * the delegate directly, without the authorizing wrapper.
     */
    private final SVNKitAdapter fSVNKitAdapter;
    private final ApplicationInteractor fApplicationInteractor;

    public ConnectingSVNKitAdapter(final SVNKitAdapter delegateAdapter,
                                   final ApplicationInteractor interactor) {
        super(delegateAdapter);
        fSVNKitAdapter = delegateAdapter;
        fApplicationInteractor = interactor;
        fClientManager = delegateAdapter.getClientManagerContainer();
        fCancellable = delegateAdapter.getCanceller();
        // Must run last, because it reads fClientManager and fApplicationInteractor, which are
        // still null before the lines above.
        initialise();
    }

    /**
     * Not wrapped in connectAndCall, so no authentication provider is installed for this call.
     */
    public File getRoot() {
        return fSVNKitAdapter.getRoot();
    }

    public Cancellable getCancellable() {
        return fCancellable;
    }

    /**
     * Reached through ClearLoginAction from the clear-login widget.
     */
    public void clearLoginCache() {
        fClientManager.clearLogin();
    }

    public ClientManagerContainer getClientManagerContainer() {
        return fClientManager;
    }

    /**
     * SVNCleanUpAction treats a null result as nothing to clean up.
     */
    public SVNClientManager getClientManager() {
        return fClientManager.get();
    }

    /**
     * Binds the authorizing wrapper to this adapter's shared container and interactor.
     */
    private void initialise() {
        fAuthorizingConnectAndCall = new AuthorizingConnectAndCall(fClientManager, fApplicationInteractor);
    }

    /**
     * The delegate creates the generator. Wrapping it makes getRevisionsForFile go through the
     * same authorizing call as the adapter commands.
     */
    public SVNLogGenerator createLogGenerator() {
        return new ConnectingSVNLogGenerator(fSVNKitAdapter.createLogGenerator());
    }

    /**
     * Inner class so it can reach the enclosing adapter's fAuthorizingConnectAndCall. Only
     * getRevisionsForFile is wrapped; every other generator method comes from the decorator
     * unchanged.
     */
    private class ConnectingSVNLogGenerator extends SVNLogGeneratorDecorator{

        ConnectingSVNLogGenerator(final SVNLogGenerator delegate) {
            super(delegate);
        }

        @Override
        public Collection<Revision> getRevisionsForFile(final File file) throws ConfigurationManagementException {
            return fAuthorizingConnectAndCall.connectAndCall(new Callable<Collection<Revision>>() {
                @Override
                public Collection<Revision> call() throws Exception {
                    // The qualified super call reaches the decorator's implementation. An
                    // unqualified call would re-enter this override and recurse without end.
                    return ConnectingSVNLogGenerator.super.getRevisionsForFile(file);
                }
            });
        }
    }

    /**
     * Pattern for void commands: the Callable returns null as its Void result, and that result is
     * discarded.
     */
    @Override
    public void checkout(final Collection<File> files) throws ConfigurationManagementException {
        fAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Inside the anonymous class, ConnectingSVNKitAdapter.super is needed to reach the
                // inherited method. A plain checkout(files) would call this override again and
                // recurse.
                ConnectingSVNKitAdapter.super.checkout(files);
                return null;
            }
        });
    }

    @Override
    public void uncheckout(final Collection<File> files) throws ConfigurationManagementException {
        fAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ConnectingSVNKitAdapter.super.uncheckout(files);
                return null;
            }
        });
    }

    /**
     * The two checkin overloads are wrapped separately, so each gets its own provider
     * installation.
     */
    @Override
    public void checkin(final Collection<File> files, final String comment) throws ConfigurationManagementException {
        fAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ConnectingSVNKitAdapter.super.checkin(files, comment);
                return null;
            }
        });
    }

    @Override
    public void checkin(final File file, final String comment) throws ConfigurationManagementException {
        fAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ConnectingSVNKitAdapter.super.checkin(file, comment);
                return null;
            }
        });
    }

    @Override
    public void getLatest(final Collection<File> files) throws ConfigurationManagementException {
        fAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ConnectingSVNKitAdapter.super.getLatest(files);
                return null;
            }
        });
    }

    /**
     * The map from the inherited isLatest is returned to the caller through connectAndCall
     * unchanged.
     */
    @Override
    public Map<File, Boolean> isLatest(final Collection<File> files) throws ConfigurationManagementException {
        return fAuthorizingConnectAndCall.connectAndCall(new Callable<Map<File, Boolean>>() {
            @Override
            public Map<File, Boolean> call() throws Exception {
                return ConnectingSVNKitAdapter.super.isLatest(files);
            }
        });
    }

    @Override
    public void update(final File file) throws ConfigurationManagementException {
        fAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ConnectingSVNKitAdapter.super.update(file);
                return null;
            }
        });
    }

    /**
     * Same wrapping as checkout. The caller's map object is passed to the inherited method as is.
     */
    @Override
    public void getRevision(final Map<File, Revision> fileRevisionMap) throws ConfigurationManagementException {
        fAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ConnectingSVNKitAdapter.super.getRevision(fileRevisionMap);
                return null;
            }
        });
    }

    /**
     * Both maps are handed through to the inherited export without being copied.
     */
    @Override
    public void export(final Map<File, Revision> sourceFiles, final Map<File, File> targetFiles) throws ConfigurationManagementException {
        fAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ConnectingSVNKitAdapter.super.export(sourceFiles, targetFiles);
                return null;
            }
        });
    }

    /**
     * The tag name and options go to the inherited addTag unchanged.
     */
    @Override
    public void addTag(final Collection<File> files, final String tagName, final String options) throws ConfigurationManagementException {
        fAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
               ConnectingSVNKitAdapter.super.addTag(files, tagName, options);
               return null;
            }
        });
    }

    /**
     * Collection-based removeTag; the path-based overload further down is wrapped separately.
     */
    @Override
    public void removeTag(final Collection<File> files, final String tagName, final String options) throws ConfigurationManagementException {
        fAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ConnectingSVNKitAdapter.super.removeTag(files, tagName, options);
                return null;
            }
        });
    }

    /**
     * The tag collection comes back through connectAndCall as returned by the inherited getTags.
     */
    @Override
    public Collection<String> getTags(final File file) throws ConfigurationManagementException {
        return fAuthorizingConnectAndCall.connectAndCall(new Callable<Collection<String>>() {
            @Override
            public Collection<String> call() throws Exception {
                return ConnectingSVNKitAdapter.super.getTags(file);
            }
        });
    }

    /**
     * Returns the inherited revision list. Log generators from createLogGenerator wrap
     * getRevisionsForFile the same way.
     */
    @Override
    public Collection<Revision> listRevisions(final File file) throws ConfigurationManagementException {
        return fAuthorizingConnectAndCall.connectAndCall(new Callable<Collection<Revision>>() {
            @Override
            public Collection<Revision> call() throws Exception {
                return ConnectingSVNKitAdapter.super.listRevisions(file);
            }
        });
    }

    /**
     * Path-based removeTag overload, wrapped like the collection-based one.
     */
    @Override
    public void removeTag(final String filePath, final String tagName, final File newbaseDirectory) throws ConfigurationManagementException {
        fAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ConnectingSVNKitAdapter.super.removeTag(filePath, tagName, newbaseDirectory);
                return null;
            }
        });
    }

    /**
     * Last of the wrapped commands. It follows the same authorizing pattern with a Void Callable.
     */
    @Override
    public void addTagRecursively(final File file, final String filePath, final String tagName) throws ConfigurationManagementException {
        fAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ConnectingSVNKitAdapter.super.addTagRecursively(file, filePath, tagName);
                return null;
            }
        });
    }
}
