/*
 * Writes revisions of a working file to separate files on disk so they can be compared or merged,
 * and leaves the choice of target path to subclasses. getRevision has the adapter export one
 * revision and wraps the result as file information. getConflictSource gathers theirs, a copy of
 * mine and an optional base into one set. Every path first computes a target, then creates its
 * parent directory, then writes the file.
 */
package com.mathworks.cmlink.util.differencing;

import com.mathworks.cmlink.api.CachedConflictedRevisions;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.StringRevision;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.comparisons.scm.FileInformation;
import com.mathworks.comparisons.scm.ImmutableFileInformation;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ConflictMarkerExtractor;
import com.mathworks.toolbox.cmlinkutils.tasks.MutableCancellationStatus;
import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public abstract class AbstractLocationFileRevisionGenerator implements FileRevisionGenerator {
    /**
     * Used both to export revisions and to look up which revisions caused a conflict.
     */
    private final InternalCMAdapter fCMAdapter;
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.mathworks.cmlink.util.resources.RES_CM_UTIL");

    public AbstractLocationFileRevisionGenerator(InternalCMAdapter cmAdapter) {
        fCMAdapter = cmAdapter;
    }

    @Override
    public FileInformation getRevision(File theFile, Revision theRevision, String postfixForFileNames) throws ConfigurationManagementException {
        File exportLocation = getExportFileLocationForFile(theRevision, theFile, postfixForFileNames);

        ensureExportDirectoryExists(exportLocation);

        // The adapter takes maps keyed by the working file, one giving the revision and one the
        // target, so a single file is sent as one-entry maps.
        Map<File, File> originalFilesToExportTarget = new HashMap<File, File>();
        originalFilesToExportTarget.put(theFile, exportLocation);

        Map<File, Revision> fileToRevision = new HashMap<File, Revision>();
        fileToRevision.put(theFile, theRevision);

        fCMAdapter.export(
                fileToRevision,
                originalFilesToExportTarget);

        // Each map holds only the entry put above, so the first value is the export target
        // computed at the start.
        return
                new ImmutableFileInformation(
                        originalFilesToExportTarget.values().iterator().next(),
                        theRevision.getStringRepresentation(),
                        RESOURCE_BUNDLE.getString("compare.revision.title"), theRevision.getRevisionInfo());
    }

    @Override
    public File makeTempCopy(File file) throws ConfigurationManagementException {
        // The user's copy goes to a location computed for a plain string revision named Mine with
        // the mine_ postfix, which keeps it apart from the theirs_ and base_ copies of the same
        // file.
        final File tempCopy = getExportFileLocationForFile(new StringRevision("Mine"), file, "mine_");
        ensureExportDirectoryExists(tempCopy);
        try {
            // Extraction runs with a new cancellation status that no other code holds, and any
            // IOException is rethrown as a ConfigurationManagementException.
            ConflictMarkerExtractor.extractToFile(file, tempCopy,
                    new ConflictMarkerExtractor.DefaultMineInputStreamFactory(), new MutableCancellationStatus());
        } catch (IOException e) {
            throw new ConfigurationManagementException(e);
        }
        return tempCopy;
    }

    /**
     * Callers here pass the postfixes mine_, theirs_ and base_, or whatever postfix reaches
     * getRevision; the returned file must have a parent directory, since that directory is created
     * before writing.
     */
    public abstract File getExportFileLocationForFile(Revision revisionToExport, File origin, String postfixForFileNames) throws ConfigurationManagementException;

    @Override
    public ConflictedFileSet getConflictSource(File file) throws ConfigurationManagementException {
        ConflictedRevisions conflict = fCMAdapter.getRevisionCausingConflict(file);
        // Theirs is resolved first and any failure there propagates; the mine copy follows, and
        // the base is optional.
        FileRevision theirsFileRevision = extractTheirsFileRevision(conflict, file);

        FileRevision userRevisionFileRevision = new FileRevision(makeTempCopy(file));

        FileRevision baseFileRevision;
        final Revision baseRevision = conflict.getBaseRevision();
        // The base is best-effort: with no base revision, or if its export fails, the set carries
        // a null base instead of aborting.
        try {
            baseFileRevision =
                    baseRevision == null
                            ? null
                            : export(
                            file,
                            baseRevision,
                            "base_");
        } catch (ConfigurationManagementException e) {
            baseFileRevision = null;
        }

        return new ConflictedFileSet(
                baseFileRevision,
                theirsFileRevision,
                userRevisionFileRevision);
    }

    private FileRevision extractTheirsFileRevision(ConflictedRevisions conflict, File file) throws ConfigurationManagementException {
        final FileRevision theirsFileRevision;
        // A cached theirs file is reused only when the conflict type offers one and it still
        // exists on disk; otherwise theirs is exported like any other revision.
        if (conflict instanceof CachedConflictedRevisions) {
            CachedConflictedRevisions cachedConflictedRevisions =
                    (CachedConflictedRevisions) conflict;

            if (cachedConflictedRevisions.hasCachedTheirsFile() &&
                    cachedConflictedRevisions.getCachedTheirsFile().exists()) {

                File exportLocation =
                        getExportFileLocationForFile(
                                conflict.getTheirsRevision(),
                                file,
                                "theirs_");

                try {
                    FileUtil.makeDirIfItDoesNotExist(exportLocation.getParentFile());
                    // Files.copy without options fails if the target already exists, and that
                    // IOException is rethrown wrapped like any other copy failure.
                    Files.copy(cachedConflictedRevisions.getCachedTheirsFile().toPath(),
                            exportLocation.toPath());
                } catch (IOException e) {
                    throw new ConfigurationManagementException(e);
                }

                theirsFileRevision = new FileRevision(exportLocation, conflict.getTheirsRevision());
            } else {
                theirsFileRevision = export(file, conflict.getTheirsRevision(), "theirs_");
            }
        } else {
            theirsFileRevision = export(file, conflict.getTheirsRevision(), "theirs_");
        }
        return theirsFileRevision;
    }

    private FileRevision export(File file, Revision revision, String postfix) throws ConfigurationManagementException {
        FileInformation fileInformation = getRevision(file, revision, postfix);
        // Unlike makeTempCopy's result, this keeps the revision the file came from.
        return new FileRevision(fileInformation.getFile(), revision);
    }

    private static void ensureExportDirectoryExists(File f) throws ConfigurationManagementException {
        final File parentFile = f.getParentFile();
        // Missing parents are created in one mkdirs call; a false result is reported with the
        // parent's absolute path.
        if(parentFile.exists() == false) {
            if(!parentFile.mkdirs()) {
                throw new ConfigurationManagementException(CMUtilResources.getString("file.exception.directory.cantCreate", parentFile.getAbsolutePath()));
            }
        }
    }
}
