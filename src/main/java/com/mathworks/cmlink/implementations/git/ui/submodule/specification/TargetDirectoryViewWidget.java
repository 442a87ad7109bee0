/*
 * Shows, in a read-only text field, the full directory that a RepositoryPathModel's relative path
 * resolves to under a fixed root, and refreshes it on every model change. The static
 * generateFullFilePath is also used by SubmoduleCreationDialog to build the target directory it
 * validates.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.specification;

import com.mathworks.cmlink.util.path.PathChangeListener;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class TargetDirectoryViewWidget implements ComponentBuilder {

    private final JTextField fTextField = new MJTextField();
    private final File fPathRoot;
    private final RepositoryPathModel fPathModel;


    public TargetDirectoryViewWidget(final File pathRoot,
                                     final RepositoryPathModel pathModel) {
        fTextField.setEditable(false);
        fPathRoot = pathRoot;
        fPathModel = pathModel;
        // The field is filled once before the listener is added, so it shows the right path even
        // if the model never changes.
        update();
        fPathModel.addListener(new PathChangeListener() {
            public void pathChanged(String path, Object source) {
                update();
            }
        });
    }

    private void update() {
        fTextField.setText(generateFullFilePath(fPathRoot, fPathModel.getPath()));
    }


    /**
     * Example on a non-Windows system: root /repo and added path libs\sub become libs/sub, then
     * /repo/libs/sub; canonicalization resolves . and .. segments, and if it fails the absolute
     * path is returned instead.
     */
    public static String generateFullFilePath(final File root, final String addedPath) {
        final String path;
        // Slashes of the other style typed by the user are converted to the platform separator.
        if (File.separatorChar == '\\') {
            path = addedPath.replace('/', File.separatorChar); //In windows
        } else {
            path = addedPath.replace('\\', File.separatorChar); //Elsewhere
        }

        final String fullPath = root.getAbsolutePath() + File.separator + path;
        try {
            return new File(fullPath).getCanonicalPath();
        } catch (IOException ex) {
            return new File(fullPath).getAbsolutePath();
        }
    }


    public JComponent getComponent() {
        return fTextField;
    }
}
