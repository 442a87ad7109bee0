/*
 * Gives repository-level access over SVNKit: checking out a working copy, browsing a repository
 * tree, listing revision history and creating a local repository with trunk, tags and branches.
 * One SVNRepository session is kept in an atomic reference; assertRepositoryLocationExists and
 * getRevisionsFor close whatever session is held and store a new one. The construction hook is
 * told of each repository these methods create. Termination sets the shared Cancellable, which
 * checkout resets at start and end so a stale cancel can't abort a later run.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.StatusListener;
import com.mathworks.cmlink.implementations.svncore.SVNCoreFileLocation;
import com.mathworks.cmlink.implementations.svncore.SVNCoreRepository;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svncore.ui.SVNCoreRepositoryPathSelector;
import com.mathworks.cmlink.implementations.svnkitintegration.revision.SVNLogGeneratorBase;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;

public class SVNKitRepository extends SVNKitBase implements SVNCoreRepository
{
	private final Collection<RepositorySupportedFeature> fSupportedFeatures;
	private final ClientManagerContainer fClientManager;
	private final Cancellable fCancellable;
	/**
	 * Holds the session opened by the most recent existence check or revision listing; it stays
	 * open until one of them replaces it, and other code can reach it through
	 * getRepositoryContainer.
	 */
	private final AtomicReference<SVNRepository> fRepository;

	private static final String TRUNK = "trunk";
	private static final String BRANCHES = "branches";
	private static final String TAGS = "tags";

	/**
	 * Callback given each newly created SVNRepository before any connection test or query is made
	 * on it.
	 */
	public interface PostSVNRepositoryConstructionHook
	{
		void created(SVNRepository svnRepository);
	}

	private static class NullPostSVNRepositoryConstructionHook implements PostSVNRepositoryConstructionHook
	{
		public void created(SVNRepository svnRepository)
		{
		}
	}

	/**
	 * Defaults to a no-op so the creation paths can invoke the hook without a null check; setting
	 * null would make them throw.
	 */
	private PostSVNRepositoryConstructionHook fPostSVNRepositoryConstructionHook
			= new NullPostSVNRepositoryConstructionHook();

	public void setPostSVNRepositoryConstructionHook(PostSVNRepositoryConstructionHook postSVNRepositoryConstructionHook)
	{
		fPostSVNRepositoryConstructionHook = postSVNRepositoryConstructionHook;
	}

	public SVNKitRepository(ClientManagerContainer clientManager, Cancellable cancellable)
	{
		fClientManager = clientManager;
		fCancellable = cancellable;
		fRepository = new AtomicReference<SVNRepository>(null);
		// Only repository browsing is advertised; isFeatureSupported checks membership in this
		// set.
		fSupportedFeatures = EnumSet.of(RepositorySupportedFeature.REPOSITORY_BROWSER);
	}

	public Cancellable getCancellable()
	{
		return fCancellable;
	}

	public void retrieveSandboxFromRepository(String url, File destination) throws ConfigurationManagementException
	{
		// Clears any earlier cancel so that it doesn't abort this checkout.
		fCancellable.reset();
		if (!destination.exists())
			throw new SVNKitException("checkout.targetDirectoryMissing", destination);

		SVNUpdateClient updateClient = getClientManager().getUpdateClient();
		// The event handler is given both the indicator and the cancellable, tying checkout
		// progress and termination to this repository.
		if (getProgressIndicator() != null)
			updateClient.setEventHandler(new ProgressEventHandler(getProgressIndicator(), -1, fCancellable));
		try
		{
			// Checks out the HEAD revision of the URL at unlimited depth; the final true allows
			// unversioned files already present at the destination.
			updateClient.doCheckout(SVNURL.parseURIDecoded(url), destination, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, true);
		}
		catch (SVNException e)
		{
			// The localized message names the URL, and SVNKit's own message is appended on a new
			// line when present.
			String detailedMessage = SVNResources.getString("repository.checkoutException", new String[]{url});
			String exceptionMessage = e.getMessage();
			if (exceptionMessage != null)
				detailedMessage = detailedMessage + "\n" + exceptionMessage;
			throw new ConfigurationManagementException(detailedMessage, e);
		}
		finally
		{
			fCancellable.reset();
			// The update client comes from the shared client manager, so its handler is replaced
			// with a no-op and later operations no longer report to this indicator.
			updateClient.setEventHandler(new ISVNEventHandler()
			{
				@Override
				public void handleEvent(SVNEvent event, double progress) throws SVNException
				{
				}

				@Override
				public void checkCancelled() throws SVNCancelException
				{
				}
			});
		}
	}

	private SVNClientManager getClientManager()
	{
		return fClientManager.get();
	}

	public String browseForRepositoryPath(String previouslyVisitedPath, Frame parentWindow) throws ConfigurationManagementException
	{
		return new SVNCoreRepositoryPathSelector(previouslyVisitedPath, parentWindow, this).getPath();
	}

	public boolean isFeatureSupported(RepositorySupportedFeature feature)
	{
		return fSupportedFeatures.contains(feature);
	}

	@Override
	protected void handleTermination()
	{
		fCancellable.cancel();
	}

	public Collection<String> getTags(String rootLocation) throws ConfigurationManagementException
	{
		return null;
	}

	public void assertRepositoryLocationExists(SVNCoreFileLocation svnFileLocation) throws ConfigurationManagementException
	{
		SVNRepository svnRepository = null;
		try
		{
			// Any session held from an earlier call is closed before it is replaced.
			svnRepository = getRepositoryContainer().get();
			if (svnRepository != null)
			{
				svnRepository.closeSession();
			}
			svnRepository = SVNRepositoryFactory.create(SVNURL.parseURIDecoded(svnFileLocation.getPath()));
			getRepositoryContainer().set(svnRepository);
			fPostSVNRepositoryConstructionHook.created(svnRepository);
			svnRepository.testConnection();
			// Revision -1 means HEAD; a path that doesn't exist there yields NONE and is reported
			// as an unreachable URL.
			if (svnRepository.checkPath("", -1) == SVNNodeKind.NONE)
				throw new SVNKitException("repository.couldNotGetURL", svnFileLocation.getPath());
		}
		catch (SVNException e)
		{
			throw new SVNKitException(e, "repository.couldNotGetURL", e.getMessage());
		}
	}

	public Collection<Revision> getRevisionsFor(SVNCoreFileLocation svnFileLocation) throws ConfigurationManagementException
	{
		SVNRepository svnRepository = getRepositoryContainer().get();
		if (svnRepository != null)
		{
			svnRepository.closeSession();
		}
		try
		{
			svnRepository = SVNRepositoryFactory.create(SVNURL.parseURIDecoded(svnFileLocation.getPath()));
			getRepositoryContainer().set(svnRepository);
			fPostSVNRepositoryConstructionHook.created(svnRepository);
			SVNKitLogHandler handler = new SVNKitLogHandler();
			// The range from 0 to -1 (HEAD) covers the whole history; the two true flags request
			// changed paths and stop at copy history.
			long shortestVisibleRevision = 0;
			long youngestRevisionNumber = -1;
			// The empty path refers to the location URL itself.
			svnRepository.log(new String[]{""},
				shortestVisibleRevision, youngestRevisionNumber,
				true, true, handler);
			return SVNLogGeneratorBase.convert(handler.getLogEntries(), null, null);
		}
		catch (SVNException e)
		{
			throw new SVNKitException(e);
		}
	}

	public void registerStatusListener(StatusListener statusListener)
	{
		//No-op
	}

	public void disconnect() throws ConfigurationManagementException
	{
		//No-Op
	}

	public void connect() throws ConfigurationManagementException
	{
		//No-Op
	}

	public Collection<SVNCoreFileLocation> getRootDirectoriesInRepository(SVNCoreFileLocation rootLocation) throws ConfigurationManagementException
	{
		SVNRepository repository = null;
		try
		{
			String rootLocationPath = rootLocation.getPath();
			// This session belongs to the call alone and is never stored in the shared reference,
			// which is why the finally block closes it.
			repository = SVNRepositoryFactory.create(SVNURL.parseURIDecoded(rootLocationPath));
			fPostSVNRepositoryConstructionHook.created(repository);
			repository.testConnection();
			Collection<SVNCoreFileLocation> logicalDirectoriesConnectedToRequestedLocation = new ArrayList<SVNCoreFileLocation>();
			// Lists the immediate children of the location at HEAD; an empty directory gives an
			// empty result.
			for (SVNDirEntry svnDirEntry : (Collection<SVNDirEntry>) repository.getDir("", (long) -1, null, (Collection) null))
			{
				String inferredPath = svnDirEntry.getURL().toDecodedString();
				boolean isDirectoryNotFile = svnDirEntry.getKind() == SVNNodeKind.DIR;
				logicalDirectoriesConnectedToRequestedLocation.add(new SVNCoreFileLocation(inferredPath, isDirectoryNotFile));
			}
			return logicalDirectoriesConnectedToRequestedLocation;
		}
		catch (SVNException e)
		{
			throw new SVNKitException(e);
		}
		finally
		{
			if (repository != null)
			{
				repository.closeSession();
			}
		}
	}

	public AtomicReference<SVNRepository> getRepositoryContainer()
	{
		return fRepository;
	}

	public ClientManagerContainer getClientManagerContainer()
	{
		return fClientManager;
	}

	public boolean isRepositoryCreationSupported()
	{
		return false;
	}

	public String createRepository(File destinationRoot) throws ConfigurationManagementException
	{
		try
		{
			FSRepositoryFactory.setup();
			SVNURL url = SVNRepositoryFactory.createLocalRepository(destinationRoot, true, false);

			createStandardRepositoryStructure(url);
			return getTrunkURL(url).toDecodedString();
		}
		catch (SVNException e)
		{
			throw new SVNKitException(e);
		}
	}

	private void createStandardRepositoryStructure(SVNURL repositoryRoot) throws SVNException
	{
		SVNCommitClient commitClient = getClientManager().getCommitClient();
		commitClient.doMkDir(new SVNURL[]{
				getTrunkURL(repositoryRoot),
				getTagsURL(repositoryRoot),
				getBranchesURL(repositoryRoot)
		}, "Creating standard repository structure.");
	}

	private static SVNURL getTagsURL(SVNURL repositoryRoot) throws SVNException
	{
		return appendDirectory(repositoryRoot, TAGS);
	}

	private static SVNURL getTrunkURL(SVNURL repositoryRoot) throws SVNException
	{
		return appendDirectory(repositoryRoot, TRUNK);
	}

	private static SVNURL getBranchesURL(SVNURL repositoryRoot) throws SVNException
	{
		return appendDirectory(repositoryRoot, BRANCHES);
	}

	private static SVNURL appendDirectory(SVNURL svnurl, String directory) throws SVNException
	{
		// Joins on the decoded form and parses the result again, so a name containing spaces comes
		// back encoded in the URL.
		return SVNURL.parseURIDecoded(svnurl.toDecodedString() + "/" + directory);
	}
}
