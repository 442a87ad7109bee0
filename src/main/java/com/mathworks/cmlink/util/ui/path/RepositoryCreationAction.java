/*
 * Button action that creates a new repository location and writes its source-control specifier
 * into a path model. When the creator lists any required inputs, a dialog collects them and
 * handles creation itself. Otherwise creation runs on the shared executor, off the event thread,
 * and the result is handed back to the event thread before the model is touched.
 */
package com.mathworks.cmlink.util.ui.path;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class RepositoryCreationAction implements ActionListener
{

    private final RepositoryLocationCreator fRepositoryLocationCreator;
    private final JComponent fParent;
    private final RepositoryPathModel fPathModel;

    public RepositoryCreationAction(final RepositoryLocationCreator repositoryCreator, final JComponent parent,
                                    RepositoryPathModel model)
    {
        fRepositoryLocationCreator = repositoryCreator;
        fParent = parent;
        fPathModel = model;
    }

    @Override
    public void actionPerformed(final ActionEvent event)
    {

        // Any non-empty list of required inputs goes to the dialog, which creates the location and
        // updates the model itself.
        if(requiresUserInput())
        {
            createReposiotryInteractively(fRepositoryLocationCreator, fParent);
        }
        else
        {
            // Runs the possibly slow create call on a worker thread rather than the event thread.
            CMExecutorService.getExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        final RepositoryLocation path = fRepositoryLocationCreator.create();
                        // The model update is moved to the event thread because model listeners
                        // may update Swing components.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A null location or a null specifier leaves the current path
                                // unchanged.
                                if(path == null)
                                {
                                    return;
                                }
                                String sourceControlSpecifier = path.getSourceControlSpecifier();
                                if(sourceControlSpecifier == null)
                                {
                                    return;
                                }
                                fPathModel.setPath(sourceControlSpecifier);
                            }
                        });
                    }
                    catch(ConfigurationManagementException e)
                    {
                        // On failure the error is shown in a dialog and the path model is not
                        // touched.
                        new ExceptionDialog(e).show();
                    }
                }
            });
        }
    }

    /**
     * The dialog receives the same path model, so a successful creation there updates it directly.
     */
    private void createReposiotryInteractively(final RepositoryLocationCreator creator, JComponent parent)
    {
        RepositoryLocationCreationDialog dialog = new RepositoryLocationCreationDialog(parent, creator, fPathModel);
        dialog.setVisible(true);
    }

    private boolean requiresUserInput()
    {
        return !fRepositoryLocationCreator.listRequiredInputs().isEmpty();
    }

}
