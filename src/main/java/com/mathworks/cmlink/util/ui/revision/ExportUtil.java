/*
 * Static helpers for exporting one file at a chosen revision, asking where to save it, and finding
 * the revision listed before a given one.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.mwswing.MJFileChooserPerPlatform;

import java.awt.Frame;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ExportUtil {
    public static void save(File file, Revision rev, File selectedFile, InternalCMAdapter internalCMAdapter) throws ConfigurationManagementException {
        // Two single-entry maps share the same key. The first says which revision of the file to
        // export, and the second says where to write it.
        final Map<File, Revision> input = new HashMap<File, Revision>();
        input.put(file, rev);
        final Map<File, File> output = new HashMap<File, File>();
        output.put(file, selectedFile);
        internalCMAdapter.export(input, output);
    }

    public static File askUserToSaveFile(File file, Frame rootFrame) {
        MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
        fileChooser.setIncludeFilterExtension(true);
        // The chooser opens with the original file name preselected in its current directory.
        fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), file.getName()));
        fileChooser.showSaveDialog(rootFrame);
        // Returns null if the user cancels or closes the dialog.
        return fileChooser.getState() == MJFileChooserPerPlatform.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;
    }

    public static Revision getPreviousRevisionFor(File file, InternalCMAdapter internalCMAdapter, Revision rev, String issueType) throws ConfigurationManagementException {
        Revision prevRev = null;
        // Walks the revisions in the adapter's listed order and keeps the entry just before the
        // one whose string form equals rev's. For example, the list [r3, r2, r1] with rev r2
        // returns r3. If rev is never found, the last listed revision is returned.
        for (Revision revision : internalCMAdapter.listRevisions(file)) {
            if (revision.getStringRepresentation().equals(rev.getStringRepresentation())) {
                break;
            }
            prevRev = revision;
        }

        // The exception is thrown when rev comes first or when the list is empty.
        if (prevRev != null) {
            return prevRev;
        }

        throw new ConfigurationManagementException(CMUtilResources.getString("revision.exception.previous", issueType));
    }
}
