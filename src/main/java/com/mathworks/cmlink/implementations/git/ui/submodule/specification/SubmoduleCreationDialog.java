/*
 * Shows a modal dialog in which the user picks a remote repository and a folder path for a new
 * submodule, then reports the choice as a SubmoduleSpecification. The repository selector and the
 * PathEditor each write into their own RepositoryPathModel, and the specification reads those
 * models when asked. The constructor builds the UI and ends with setVisible(true), which blocks
 * until the modal dialog is hidden, so getSubModuleSpecification is meant to be called after the
 * constructor returns. OK validates the path on the CM executor and closes the dialog only if
 * validation passes; any other way of hiding it leaves the result null.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.specification;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.submodule.SubmoduleManager;
import com.mathworks.cmlink.implementations.git.ui.GitRepositorySelectorWidget;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * User interface element for specifying a submodule.
 */
public class SubmoduleCreationDialog extends MJDialog {
    public static final String NAME = "SUBMODULE CREATION DIALOG";

    /**
     * The width is scaled for screen resolution and applied after pack, so only the width is
     * fixed.
     */
    private static final int WIDTH = ResolutionUtils.scaleSize(800);

    /**
     * Holds the remote chosen in the repository selector and is read by getRemote.
     */
    private final RepositoryPathModel fModuleRemote = new RepositoryPathModel();
    /**
     * Holds the relative folder path typed into the PathEditor and is read by getPath to build the
     * target directory.
     */
    private final RepositoryPathModel fFolderPath = new RepositoryPathModel();

    private final GitRepositorySelectorWidget fRepositorySelectorWidget;
    private final PathEditor fPathEditor;

    /**
     * The root directory for the Git repository
     */
    private final File fRootDir;

    private final JPanel fRoot;

    /**
     * Handler controlling exception errors for user feedback
     */
    private final ExceptionHandler fExceptionHandler;

    private final OkCancelPanel fOkCancelPanel;

    /**
     * Starts true and is set false only after a successful OK; it is volatile because it is
     * written on the event thread and may be read by the caller on another thread.
     */
    private volatile boolean fWasCancelled = true;

    @ThreadCheck(access = OnlyEDT.class)
    public SubmoduleCreationDialog(final Component parent,
                                   final SubmoduleManager submoduleManager,
                                   final ExceptionHandler exceptionHandler,
                                   final ApplicationInteractor interactor) {
        super(SwingUtilities.getWindowAncestor(parent));
        this.setName(NAME);

        fExceptionHandler = exceptionHandler;
        setLayout(new BorderLayout());
        setTitle(GitResources.getString("ui.submodules.add.title"));
        fRoot = new MJPanel();

        // The parent of the file returned by getGitRoot is the base for the path prefix label, the
        // target directory and validation.
        fRootDir = submoduleManager.getGitRoot().getParentFile();

        fRepositorySelectorWidget = new GitRepositorySelectorWidget(fModuleRemote,
                interactor, fExceptionHandler, submoduleManager.getProgressController());
        fPathEditor = new PathEditor(fFolderPath, fRootDir);

        new GitLabeledComponentLayoutBuilder()
                .add("ui.submodules.repository", fRepositorySelectorWidget)
                .add("ui.submodules.path", fPathEditor).setPanelLayout(fRoot, false);

        final JPanel contentPanel = new MJPanel();
        final GroupLayout contentLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentLayout);

        fOkCancelPanel = new OkCancelPanel(new OkAction(), new CancelAction());

        contentLayout.setHorizontalGroup(contentLayout.createParallelGroup()
                .addComponent(fRoot)
                .addComponent(fOkCancelPanel.getComponent()));
        contentLayout.setVerticalGroup(contentLayout.createSequentialGroup()
                .addComponent(fRoot)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                .addComponent(fOkCancelPanel.getComponent()));
        contentLayout.setAutoCreateContainerGaps(true);
        contentLayout.setAutoCreateGaps(true);
        add(contentPanel, BorderLayout.CENTER);


        // Modality must be set before setVisible, so that setVisible(true) below blocks until OK
        // or Cancel hides the dialog.
        setModal(true);
        pack();
        // pack computes the height from the content, and setWidth then overrides only the width.
        setWidth(WIDTH);

        setLocationRelativeTo(getParent());
        setVisible(true);

    }

    private class OkAction implements Runnable {

        @Override
        public void run() {

            fRoot.setEnabled(false);  // Indicate an ongoing request

            // Validation resolves file paths, so it runs on the CM executor instead of the event
            // thread; its result is posted back with invokeLater because Swing components are
            // updated on the event thread.
            CMExecutorService.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final boolean valid = validateSpecification();

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // On success the flag is cleared before hiding, so it is already false
                            // when the blocked constructor returns; on failure the handler has
                            // already reported the error, and the form is re-enabled for another
                            // try.
                            if (valid) {
                                fWasCancelled = false;
                                SubmoduleCreationDialog.this.setVisible(false);
                            } else {
                                fRoot.setEnabled(true);
                            }
                        }
                    });
                }
            });
        }
    }

    private class CancelAction implements Runnable {
        @Override
        public void run() {
            // Hides the dialog without touching fWasCancelled, so getSubModuleSpecification
            // returns null.
            SubmoduleCreationDialog.this.setVisible(false);
        }
    };

    private void setWidth(int width) {
        final Dimension dim = getSize();
        setSize(new Dimension(width, dim.height));
    }


    /**
     * Passes any failure to the exception handler and returns false, so OkAction only has to
     * branch on the boolean.
     */
    private boolean validateSpecification() {
        try {
            generateSpecificationWrapper().validate();
            return true;
        } catch (ConfigurationManagementException ex) {
            fExceptionHandler.handle(ex);
            return false;
        }
    }

    public SubmoduleSpecification getSubModuleSpecification() {
        if (fWasCancelled) {
            return null;
        }
        // Returns a fresh wrapper whose getters read the models on each call, so the values
        // reflect the models rather than a snapshot.
        return generateSpecificationWrapper();
    }

    private SubmoduleSpecification generateSpecificationWrapper() {
        return new SubmoduleSpecification() {
            @Override
            public String getRemote() {
                return fModuleRemote.getPath();
            }

            @Override
            public String getPath() {
                return fFolderPath.getPath();
            }

            private File getTargetDir() {
                // Resolves the relative path against the root through generateFullFilePath, which
                // canonicalizes the result when it can.
                return new File(TargetDirectoryViewWidget.generateFullFilePath(fRootDir, getPath()));
            }

            public void validate() throws ConfigurationManagementException {
                try {
                    final File targetDir = getTargetDir();
                    final String normalizedRootPath = fRootDir.getCanonicalPath();
                    final String normalizedTargetPath = targetDir.getAbsolutePath();

                    // Example with root /repo: a path of "" resolves to /repo and is rejected as
                    // the root itself; ../x resolves to /x and is rejected as outside the root;
                    // libs/a gives /repo/libs/a and passes.
                    if ((!normalizedTargetPath.startsWith(normalizedRootPath)) ||
                            normalizedRootPath.equals(normalizedTargetPath)) {
                        //Selected folder must lie inside the root and cannot be the root.
                        throw new GitException(GitResources.getString("ui.submodules.exception.targetNotFolderInRoot"));
                    }
                } catch (IOException ex) {
                    // The IOException from getCanonicalPath is wrapped as a GitException so
                    // callers handle a single exception type.
                    throw new GitException(ex);
                }
            }

        };
    }
}
