/*
 * Places exported .mdl and .slx revisions in per-revision subfolders while keeping the original
 * file name. The layout is tempdir/filehash/revision_index/ followed by the location and file
 * name. The index is raised until the path does not yet exist.
 */
package com.mathworks.cmlink.util.differencing.matlab;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.slx.MdlRevision;
import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;

/**
 * Generates files in a temp directory that are named as follows:
 * 
 * tempdir/filehash/revision_index/[location]filename
 */
public class SimulinkDirectoryFileRevisionGenerator extends MatlabDirectoryFileRevisionGenerator {

    
    public SimulinkDirectoryFileRevisionGenerator(InternalCMAdapter cmAdapter) {
        super(cmAdapter);
    }
    
    @Override
    public File getExportFileLocationForFile(Revision rev, File originalFile, String location)
        throws ConfigurationManagementException {
        // An MdlRevision is unwrapped so that the delegate's string representation names the
        // subfolder.
        final Revision actualRevision = (rev instanceof MdlRevision ? ((MdlRevision) rev).getDelegate() : rev); 
        
        File uniqueFile;
        
        int i = 0;
        do {
            // For model.slx at revision 1.2 with an empty location, the first pass gives
            // hash/1.2_0/model.slx, and if that exists, hash/1.2_1/model.slx.
            uniqueFile = generateIndexedLocation(originalFile, actualRevision, i++, location);
        } while (uniqueFile.exists());
        return uniqueFile;
    }
 
    
    /*
     * @return tempdir/filehash/revision_index/[location]filename
     */
    private File generateIndexedLocation(File originalFile, Revision rev, int copyIndex, String location)
        throws ConfigurationManagementException {

        // Only the parent of the superclass result is used, meaning the hash directory, which that
        // call also creates. The location string is joined directly onto the file name, with no
        // separator added here.
        return FileUtil.fullFile(new String[]{super.getExportFileLocationForFile(rev, originalFile, location).getParent(),
                                           rev.getStringRepresentation() + '_' + copyIndex, location + originalFile.getName()});
    }

    @Override
    public boolean canHandle(File originalFile) {
        return isSimulinkModel(originalFile);
    }
    
    private static boolean isSimulinkModel(File file) {

        final String extension = FileUtil.getFileExtension(file);
        // The extension includes its leading dot and is compared case-sensitively, so only exact
        // .mdl or .slx files match.
        return ".mdl".equals(extension) || ".slx".equals(extension);
    }
}
