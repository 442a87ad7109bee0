/*
 * Builds a file's revision history from the Subversion log through SVNKit. getRevisionsForFile
 * reads the repository-relative path of the sandbox root and fetches log entries for the file.
 * convert then turns each entry into a Revision carrying author, date and message plus a ChangeSet
 * of the paths it touched. Folders and stored files get their log directly, while other files are
 * found by scanning their parent folder's log for paths with the same name.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.revision;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.implementations.svnkitintegration.Cancellable;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitException;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitLogHandler;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitRepositoryInfoFetcher;
import com.mathworks.cmlink.implementations.svnkitintegration.status.SVNKitStatusFetcher;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSet;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSetEntry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNLogClient;
import org.tmatesoft.svn.core.wc.SVNRevision;

public class SVNLogGeneratorBase implements SVNLogGenerator {
    private final SVNClientManager fClientManager;
    private final SVNKitStatusFetcher fStatusFetcher;
    private final File fRoot;

    /**
     * The status fetcher shares this client manager, cancellation flag and progress indicator, and
     * is used here only to decide whether a file is stored before choosing how to read its log.
     */
    public SVNLogGeneratorBase(SVNClientManager clientManager, Cancellable cancellable, ProgressIndicator pi, File root) {
        this.fClientManager = clientManager;
        this.fStatusFetcher = new SVNKitStatusFetcher(clientManager, cancellable, pi);
        this.fRoot = root;
    }
    
    public Collection<Revision> getRevisionsForFile(File file) throws ConfigurationManagementException {
        // The root's repository-relative path is read on every call so each ChangeSet can strip it
        // from repository paths when mapping them back under fRoot.
        final SVNKitRepositoryInfoFetcher infoFetcher = new SVNKitRepositoryInfoFetcher(Collections.singleton(fRoot), fClientManager.getStatusClient());
        final String rootPath = infoFetcher.getStatus(fRoot).getRepositoryRelativePath();
        return convert(getLogEntries(file), rootPath, fRoot);
    }

    public static Collection<Revision> convert(Iterable<SVNLogEntry> logEntries, final String rootPath, final File rootLocation) throws ConfigurationManagementException {
        final List<Revision> revisions = new ArrayList<>(); 
        for (final SVNLogEntry logEntry : logEntries) {
            Revision revision = SVNKitRevisionFactory.generate((int)logEntry.getRevision(), getRevisionInfo(logEntry, rootPath), listChanges(logEntry, rootPath, rootLocation));

            revisions.add(revision);
        }
        return revisions;
    }

    private static Map<String, String> getRevisionInfo(final SVNLogEntry logEntry, final String repositoryPath) {
        final Map<String, String> info = new HashMap<>();

        info.put("author", logEntry.getAuthor());
        // A new formatter per call gives minute precision in the JVM default time zone; seconds
        // are dropped.
        info.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(logEntry.getDate()));
        info.put("msg", logEntry.getMessage());

        return info;
    }

    private static ChangeSet listChanges(final SVNLogEntry logEntry, final String rootPath, final File rootLocation) {
        final Collection<ChangeSetEntry> changeSetEntries = new ArrayList<>();
        // Changed paths are filled in because getLogEntries asks doLog to discover them; each path
        // becomes one ChangeSetEntry.
        final Collection<SVNLogEntryPath> logEntryPaths = logEntry.getChangedPaths().values();

        for (SVNLogEntryPath logEntryPath : logEntryPaths) {
            changeSetEntries.add(generateImmutableEntry(logEntryPath));
        }

        return new ChangeSet() {
            public Collection<ChangeSetEntry> getChanges() {
                return changeSetEntries;
            }

            public String getPathDelimiter() {
                return "/";
            }

            public String getRootPath() {
                return rootPath;
            }

            // Maps a repository path to a local file: with root path trunk/proj and change
            // /trunk/proj/src/a.m, the relative part src/a.m is resolved under rootLocation.
            public File convert(String pathForChange) {
                final String relative = getRelativePath(pathForChange, rootPath);
                return new File(rootLocation, relative);
            }
        };
    }

    /**
     * The root gets a leading slash so both paths are absolute before relativize; when the change
     * is the root itself the relative path is empty and "." is returned, which resolves to the
     * root folder itself.
     */
    private static String getRelativePath(final String path, final String rootFolder) {
        final Path fullPath = Paths.get(path);
        final Path start = Paths.get("/" + rootFolder);
        final Path relative = start.relativize(fullPath);
        String result = relative.toString();
        return result.isEmpty() ? "." : result;
    }

    private static ChangeSetEntry generateImmutableEntry(final SVNLogEntryPath path) {
        // node kind id 1 is a file
        final boolean isFile = path.getKind().getID() == 1;
        final ChangeType fileChange;
        // Added and deleted map directly; any other change kind, such as modified or replaced,
        // counts as CHANGED.
        switch (path.getType()) {
            case SVNLogEntryPath.TYPE_ADDED:
                fileChange = ChangeType.ADDED;
                break;
            case SVNLogEntryPath.TYPE_DELETED:
                fileChange = ChangeType.DELETED;
                break;
            default:
                fileChange = ChangeType.CHANGED;
        }

        return new ChangeSetEntry() {
            public String getPath() {
                return path.getPath();
            }

            public boolean isFile() {
                return isFile;
            }

            public ChangeType getChangeType() {
                return fileChange;
            }
        };
    }

    private Iterable<SVNLogEntry> getLogEntries(final File file, final SVNRevision revision) throws ConfigurationManagementException {
        final SVNLogClient logClient = fClientManager.getLogClient();
        final SVNKitLogHandler logHandler = new SVNKitLogHandler();

        try {
            // The log runs from the given start revision to HEAD without stopping at copies and
            // with changed paths requested; the handler collects the entries.
            logClient.doLog(new File[] {file}, revision, SVNRevision.HEAD, false, true, -1L, logHandler);
        } catch (final SVNException ex) {
            throw new SVNKitException(ex, "file.revisionsException", file.getAbsolutePath(), ex.getMessage());
        } catch (final NullPointerException ex) {
            throw new SVNKitException(ex, "file.revisionsExceptionNull", file.getAbsolutePath());
        }

        return logHandler.getLogEntries();
    }
    
    /**
     * For a file the working copy does not store, keeps parent-folder log entries that touched a
     * path ending in /name by any change other than deletion ('D'); the test compares only the
     * final name segment.
     */
    private Iterable<SVNLogEntry> getLogEntriesForFileNotInSandbox(final File file) throws ConfigurationManagementException {
        final Collection<SVNLogEntry> allLogEntries = new ArrayList<>();

        for (final SVNLogEntry logEntry : getLogEntries(file.getParentFile())) {
            final Map changedPaths = logEntry.getChangedPaths();
            final Iterable<String> paths = changedPaths.keySet();

            for (String path : paths) {
                if (path.endsWith("/" + file.getName())) {
                    final Object logEntryPath = changedPaths.get(path);

                    if ((logEntryPath instanceof SVNLogEntryPath) && (((SVNLogEntryPath)logEntryPath).getType() != 'D')) {
                        allLogEntries.add(logEntry);
                    }
                }
            }
        }

        return allLogEntries;
    }
    
    private Iterable<SVNLogEntry> getLogEntries(File file) throws ConfigurationManagementException {
        // Folders and stored files get their whole history from revision 0; anything else falls
        // back to the parent-folder scan.
        if (file.isDirectory() || fStatusFetcher.isStored(Collections.singleton(file), fRoot).get(file)) {
            return getLogEntries(file, SVNRevision.create(0L));
        } else {
            return getLogEntriesForFileNotInSandbox(file);
        }
    }
}
