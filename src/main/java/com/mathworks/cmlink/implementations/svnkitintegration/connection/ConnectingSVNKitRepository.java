/*
 * Wraps an SVNKit repository so that its network operations run through an
 * AuthorizingConnectAndCall built from the repository's client manager container and an
 * application interactor. The constructor also installs a hook on the wrapped repository. Each
 * SVNRepository the wrapped repository creates gets an interactive authentication provider set on
 * the container, and the container's authentication manager when one exists. It is then stored in
 * the repository container reference. Most queries are passed to the wrapped repository inside a
 * Callable, while getTags is delegated directly.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.connection;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.implementations.svncore.SVNCoreFileLocation;
import com.mathworks.cmlink.implementations.svncore.SVNCoreRepositoryDecorator;
import com.mathworks.cmlink.implementations.svncore.ui.SVNCoreRepositoryPathSelector;
import com.mathworks.cmlink.implementations.svnkitintegration.ClientManagerContainer;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitException;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitRepository;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.auth.InteractiveAuthenticationProvider;
import com.mathworks.cmlink.util.ui.path.RepositoryPathSelectorDialog;

import java.awt.Frame;
import java.io.File;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.io.SVNRepository;

public class ConnectingSVNKitRepository extends SVNCoreRepositoryDecorator {

    /**
     * The decorated repository that does the actual SVN work delegated from the wrappers below.
     */
    private final SVNKitRepository fSVNKitRepository;

    /**
     * Built from the wrapped repository's client manager container and the constructor's
     * interactor, the same interactor the construction hook hands to its authentication provider.
     */
    private final AuthorizingConnectAndCall fRepoBrowserAuthorizingConnectAndCall;

    /**
     * Reference obtained from the wrapped repository's getRepositoryContainer; the construction
     * hook stores each newly created SVNRepository into it.
     */
    private final AtomicReference<SVNRepository> fRepoBrowserRepositoryContainer;

    public ConnectingSVNKitRepository(final SVNKitRepository svnKitRepository,
                                      final ApplicationInteractor interactor) {
        super( svnKitRepository );

        // The hook body reads fSVNKitRepository and fRepoBrowserRepositoryContainer, which are
        // only assigned after this call, so it relies on running after construction has finished,
        // when the wrapped repository creates an SVNRepository.
        svnKitRepository.setPostSVNRepositoryConstructionHook(
                new SVNKitRepository.PostSVNRepositoryConstructionHook() {
                    public void created(SVNRepository repository) {
                        ClientManagerContainer container = fSVNKitRepository.getClientManagerContainer();
                        // The provider is replaced on every repository creation, each time with a
                        // new InteractiveAuthenticationProvider around the same interactor.
                        container.setAuthenticationProvider(
                                new InteractiveAuthenticationProvider(interactor)
                        );
                        ISVNAuthenticationManager authManager = container.getAuthenticationManger();
                        // A null manager leaves the new repository's authentication manager as it
                        // was.
                        if (authManager != null){
                            repository.setAuthenticationManager(authManager);
                        }
                        // Publishes the configured repository through the shared reference once
                        // authentication is set up.
                        fRepoBrowserRepositoryContainer.set(repository);
                    }
                }
        );
        fSVNKitRepository = svnKitRepository;
        fRepoBrowserRepositoryContainer = fSVNKitRepository.getRepositoryContainer();
        fRepoBrowserAuthorizingConnectAndCall =
                new AuthorizingConnectAndCall(fSVNKitRepository.getClientManagerContainer(), interactor);
    }

    public void clearLoginCache() {
        // Resets the client manager container that both the construction hook and the
        // connect-and-call helper draw on; what the reset clears is decided by
        // ClientManagerContainer.
        fSVNKitRepository.getClientManagerContainer().reset();
    }

    public String browseForRepositoryPath(final String partialPath, Frame parent) throws ConfigurationManagementException {
        // The selector is given this decorator rather than the wrapped repository, so any
        // repository calls it makes on that object go through the wrappers here.
        SVNCoreRepositoryPathSelector selector = new SVNCoreRepositoryPathSelector(partialPath, parent, this);
        RepositoryPathSelectorDialog repoPathSelectorDialog = selector;
        return repoPathSelectorDialog.getPath();
    }

    /**
     * @param url SVN URL to checkout from
     * @param sandboxDir The sandbox directory to checkout into
     * @throws ConfigurationManagementException
     */
    public void retrieveSandboxFromRepository(final String url, final File sandboxDir) throws ConfigurationManagementException {
        { //use browser
            // Checkout runs inside connectAndCall; the Callable returns null only because Callable
            // must produce a value.
            fRepoBrowserAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
                public Void call() throws Exception {
                    fSVNKitRepository.retrieveSandboxFromRepository(url, sandboxDir);
                    return null;
                }
            });
        }
    }

    public void assertRepositoryLocationExists(final SVNCoreFileLocation location) throws ConfigurationManagementException {
        try {
            fRepoBrowserAuthorizingConnectAndCall.connectAndCall(new Callable<Void>() {
                public Void call() throws Exception {
                    fSVNKitRepository.assertRepositoryLocationExists(location);
                    return null;
                }
            });
        }
        catch (ConfigurationManagementException ex){
            // A ConfigurationManagementException from the call is rethrown unchanged so callers
            // see the original error.
            throw ex;
        }
        catch (Exception ex) {
            // Any other exception from the call is wrapped in SVNKitException.
            throw new SVNKitException(ex);
        }
    }

    public Collection<SVNCoreFileLocation> getRootDirectoriesInRepository(final SVNCoreFileLocation repo) throws ConfigurationManagementException {
        // Same connect-and-call pattern, returning the wrapped repository's collection as it comes
        // back.
        return fRepoBrowserAuthorizingConnectAndCall.connectAndCall(new Callable<Collection<SVNCoreFileLocation>>() {
            public Collection<SVNCoreFileLocation> call() throws Exception {
            return fSVNKitRepository.getRootDirectoriesInRepository(repo);
            }
        });
    }

    public Collection<Revision> getRevisionsFor(final SVNCoreFileLocation repositoryPath) throws ConfigurationManagementException {
        return fRepoBrowserAuthorizingConnectAndCall.connectAndCall(new Callable<Collection<Revision>>() {
            public Collection<Revision> call() throws Exception {
                return fSVNKitRepository.getRevisionsFor(repositoryPath);
            }
        });
    }

    
    public Collection<String> getTags(String repositoryPath) throws ConfigurationManagementException {
        // Delegated directly, without going through connectAndCall like the neighbouring queries.
        return fSVNKitRepository.getTags(repositoryPath);
    }

    public String createRepository(final File rootPath) throws ConfigurationManagementException {
        // Repository creation also runs inside connectAndCall and returns whatever string the
        // wrapped createRepository produces.
        return fRepoBrowserAuthorizingConnectAndCall.connectAndCall(new Callable<String>() {
            public String call() throws Exception {
                return fSVNKitRepository.createRepository(rootPath);
            }
        });
    }
}
