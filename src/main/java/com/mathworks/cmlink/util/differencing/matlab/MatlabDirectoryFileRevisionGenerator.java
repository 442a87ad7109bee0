/*
 * Chooses temporary file locations for exported revisions of a file. Each export goes into a
 * directory named by the SHA-1 hex of the original file's parent path, under a per-instance root
 * made from the comparisons temp root plus a random UUID. The file name gets the revision string
 * appended, then a _Copy_n suffix until the name does not yet exist. The root and hash directories
 * are created lazily, and a timestamped unique temp directory is used when creation fails. Those
 * fallback directories are tracked so dispose deletes them together with the root. canHandle
 * accepts every file.
 */
package com.mathworks.cmlink.util.differencing.matlab;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.differencing.AbstractLocationFileRevisionGenerator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.toolbox.shared.computils.file.ComparisonsTempDirManager;
import com.mathworks.toolbox.shared.computils.file.FilePermissions;
import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;

/**
 * Generates files in a temp directory that are named as:
 * tempdir/filehash/filename_revision[_Copy_x].ext
 * e.g. C:/users/blah/AppData/Local/Temp/comparisonsTempDir_blahblah/(filehash)/apple_1.2.3_Copy_1.c
 * (C:/Users/blah/AppData/Local/Temp/comparisonsTempDir_blahblah)
 */
public class MatlabDirectoryFileRevisionGenerator extends AbstractLocationFileRevisionGenerator {
    
    /**
     * Created lazily by getTempDirRoot and recreated if it disappears; it stays null until the
     * first export.
     */
    private File fTempDirRoot;
    /**
     * Fallback directories made by createExportPath that lie outside the root and so must be
     * deleted separately.
     */
    private final Collection<File> fTempDirs = new ArrayList<File>(); 
    /**
     * Gives each generator instance its own root directory name, so two instances never share or
     * delete each other's exports.
     */
    private final String fUniqueDirectoryString = UUID.randomUUID().toString();
    
    public MatlabDirectoryFileRevisionGenerator(InternalCMAdapter cmAdapter) {
        super(cmAdapter);
    }
    
    @Override
    public void dispose() {
        // Removes the root and every fallback directory, and with them all files exported by this
        // instance.
        deleteTempDirs(); 
    }

    private void deleteTempDirs() {
        // The root joins the tracked list so a single loop deletes it. Deleting it also removes
        // every hash directory beneath it.
        fTempDirs.add(fTempDirRoot);
        final ArrayList<File> tempDirs = new ArrayList<File>(fTempDirs);
        for (final File tempDir : tempDirs) {
            deleteDir(tempDir);
        }
    }

    private static void deleteDir(File tempDir) {
        // The root is still null when nothing was ever exported.
        if (tempDir != null) {
            try {
                // Deletion failures are ignored, so dispose never throws.
                FileUtils.deleteDirectory(tempDir);
            } catch (IOException e) {
                // cleanup is best effort
            }
        }
    }
    
    /*
     * @return (tempDirRoot)/filehash/filename_revision[_Copy_x].ext -- tempDirRoot is something like
     * C:/Users/blah/AppData/Local/Temp/comparisonsTempDir_blahblah
     */
    @Override
    public File getExportFileLocationForFile(Revision revision, File originalFile, String location)
        throws ConfigurationManagementException {
        // e.g. C:\Users\blah\AppData\Local\Temp\comparisonsTempDir_blahblah\(filehash) on Windows, or 
        // /var/folders/g1/blahblah/T/comparisonsTempDir_blahblah/(filehash) on Mac. 
        final File exportPath = getExportPath(originalFile);
        File uniqueFile;
        
        int i = 0;
        // Index 0 uses the plain name, and later passes add _Copy_1, _Copy_2 and so on. For
        // example, apple.c at revision 1.2 gives apple_1.2.c, then apple_1.2_Copy_1.c if that file
        // already exists.
        do {
            final String copyName = getCopyName(getExportFileName(originalFile, revision), i++);
            uniqueFile = FileUtil.fullFile(exportPath, new String[]{copyName});
        } while (uniqueFile.exists());
        return uniqueFile;
    }
    
    /**
     * Index 0 returns the name unchanged. For example, index 3 on Makefile_1.2, which has no
     * extension, gives Makefile_1.2_Copy_3. Otherwise the suffix goes between the base name and
     * the extension.
     */
    public static String getCopyName(String fileName, int index) {
        if (index == 0) {
            return fileName;
        } else {
            final FileUtil.FileParts parts = FileUtil.splitName(fileName);
            final String copySlug = "_Copy_" + index;
            
            if (parts.getExtension() == null) {
                return fileName + copySlug;
            } else {
                return parts.getName() + copySlug + parts.getExtension();
            }
        }
    }
    
    private File getExportPath(File originalFile) throws ConfigurationManagementException {
        // Hashing the parent folder's absolute path gives one flat directory per source folder.
        // Same-named files from different folders therefore never collide.
        final String fullPathAsFilename = DigestUtils.shaHex(originalFile.getParentFile().getAbsolutePath());
        final File exportFile =  FileUtil.fullFile(getTempDirRoot(), new String[]{fullPathAsFilename});
        return createExportPath(exportFile);
    }

    /*
     * @return (tempDirRoot). The tempDirRoot is something like
     * C:/Users/blah/AppData/Local/Temp/comparisonsTempDir_blahblah.
     */
    private File getTempDirRoot() throws ConfigurationManagementException {
        // The root is recreated if it was never made or has been deleted externally. If the UUID
        // directory cannot be created, a unique temp directory becomes the root.
        if (fTempDirRoot == null || !fTempDirRoot.exists()) {
            try {
                fTempDirRoot = createRootTempDir();
            } catch (IOException e) {
                fTempDirRoot = createUniqueTempDir();
            }
        }
        return fTempDirRoot;
    }
    
    /*
     * @param file (tempDirRoot)/filehash.
     */
    private File createExportPath(File file) throws ConfigurationManagementException {
        // An existing but unwritable directory also enters this branch, and there mkdirs returns
        // false. In that case, as when creation fails, a fallback directory is used instead and
        // recorded for deletion on dispose.
        if (!file.exists() || !file.canWrite()) {
            if (!file.mkdirs()) {
                file = createUniqueTempDir();
                fTempDirs.add(file);
            }
            try {
                FilePermissions.setWriteableForAll(file);
            } catch (IOException e) {
                throw new ConfigurationManagementException(e.getMessage(), e);
            }
        }

        return file;
    }
    
    private static File createUniqueTempDir() throws ConfigurationManagementException {
        try {
            // The name prefix carries a timestamp in yy_MM_dd_HH_mm_ss form followed by an
            // underscore. The helper makes the final name unique.
            return com.mathworks.util.FileUtils.createUniqueTempDir("mwslproj_" + new SimpleDateFormat("yy_MM_dd_HH_mm_ss").format(Calendar.getInstance().getTime()) + '_', true);
        } catch (IOException e) {
            throw new ConfigurationManagementException(e.getMessage(), e);
        }
    }
    
    /*
     * @return: (C:/Users/blah/AppData/Local/Temp/comparisonsTempDir_blahblah)
     */
    private File createRootTempDir() throws IOException {
        // The root sits under the comparisons temp root, named by this instance's UUID.
        final File tempDir = FileUtil.fullFile(ComparisonsTempDirManager.getRootDir(), new String[]{fUniqueDirectoryString});
        if (!tempDir.exists()) {
            if (!tempDir.mkdirs()) {
                // This IOException is caught by getTempDirRoot, which switches to a unique temp
                // directory.
                throw new IOException(CMUtilResources.getString("file.exception.directory.cantCreate", tempDir.getAbsolutePath()));
            }
            FilePermissions.setWriteableForAll(tempDir);
        }
        
        return tempDir;
    }

    /*
     * @return filename_revision[.ext]
     */
    private static String getExportFileName(File originalFile, Revision rev) {
        String originalFileName = originalFile.getName();
        String extension = FileUtil.getFileExtension(originalFile);
        
        if (extension != null) {
            // The extension, including its dot, is cut off so the revision goes before it. For
            // example, apple.c at revision 1.2 gives apple_1.2.c, and Makefile gives Makefile_1.2.
            originalFileName = originalFileName.substring(0, originalFileName.length() - extension.length());
        }
        String result = String.format("%s_%s", originalFileName, rev.getStringRepresentation());
        if (extension != null) {
            result += extension;
        }

        return result;
    }
   
    @Override
    public boolean canHandle(File originalFile) {
        // Because it accepts any file, this generator serves as the catch-all and is registered
        // after the more specific Simulink generator.
        return true; 
    }
}
