/*
 * Lets the user enter a Git repository path and validate it. Clicking Validate disables the button
 * and editor, then runs validation on the shared CMExecutorService under a background progress
 * task. Back on the event thread it re-enables both and, on success, swaps the button for a
 * "validated" label. Any later change to the path model swaps the button back, so the label shows
 * only while the path matches the last one validated. Validation rejects an empty path, runs
 * GitPathValidator, and only then records the path in the "Git" path history.
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.repository.GitPathValidator;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.history.RepositoryPathHistoryProvider;
import com.mathworks.cmlink.util.path.PathChangeListener;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.icon.CmlinkIcons;
import com.mathworks.cmlink.util.ui.path.PathEditor;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class GitRepositorySelectorWidget implements ComponentBuilder
{
    /**
     * Set as the button's component name, so the button can be looked up by name.
     */
    public static final String VALIDATE_NAME = "VALIDATE";
    private final JComponent fRoot;
    private final RepositoryPathModel fPathModel;
    private final ExceptionHandler fExceptionHandler;
    private final JComponent fValidateButton;
    private final JComponent fValidatedMessage;
    /**
     * Holds exactly one child at a time, either the validate button or the validated message.
     */
    private final MJPanel fValidatePanel;
    private final PathEditor fPathEditor;
    private final ProgressController fProgressController;

    public GitRepositorySelectorWidget(
            final RepositoryPathModel pathModel,
            final ApplicationInteractor interactor,
            final ExceptionHandler exceptionHandler,
            final ProgressController controller )
    {
        fPathModel = pathModel;
        fPathEditor = new PathEditor( fPathModel, "Git" );

        fExceptionHandler = exceptionHandler;
        fRoot = new MJPanel();
        fValidatePanel = new MJPanel(new BorderLayout());
        fValidateButton = createValidateButton();
        fValidatedMessage = createValidatedMessage();

        // Starts in the unvalidated state by showing the button.
        showButton();

        fProgressController = controller;

        // Any edit to the path cancels an earlier successful validation; the swap is posted with
        // invokeLater because the change may be reported from any thread.
        fPathModel.addListener(new PathChangeListener()
        {
            @Override
            public void pathChanged(String newPath, Object source)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showButton();
                    }
                });
            }
        });

        GroupLayout layout = new GroupLayout( fRoot );
        fRoot.setLayout( layout );
        layout.setAutoCreateGaps( true );
        // The editor takes the spare width while the validate panel stays at its preferred size.
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent( fPathEditor.getComponent() )
                        .addComponent( fValidatePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE )
        );
        layout.setVerticalGroup(
                layout.createParallelGroup()
                        .addComponent( fPathEditor.getComponent() )
                        .addComponent( fValidatePanel )
        );
    }

    private void showButton()
    {
        // Clearing before adding keeps one child, and revalidate makes the layout account for the
        // swapped component.
        fValidatePanel.removeAll();
        fValidatePanel.add(fValidateButton, BorderLayout.CENTER);
        fValidatePanel.revalidate();
    }

    private void showMessage()
    {
        fValidatePanel.removeAll();
        fValidatePanel.add( fValidatedMessage, BorderLayout.CENTER);
        fValidatePanel.revalidate();
    }

    private static JComponent createValidatedMessage()
    {
        return new MJLabel( GitResources.getString("ui.submodules.remote.validated"), CmlinkIcons.getValidatedIcon(), SwingConstants.LEFT );
    }

    /**
     * Disabling the editor along with the button stops the path from being changed while a
     * validation is running.
     */
    private void setEnabled( final boolean enabled )
    {
        fValidateButton.setEnabled(enabled);
        fPathEditor.getComponent().setEnabled(enabled);
    }

    private JComponent createValidateButton()
    {
        JButton button = new MJButton( GitResources.getString("ui.submodules.remote.validate") );
        button.setName(VALIDATE_NAME);
        button.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Disabled on the event thread before the work is queued, so a second click cannot
                // start a second validation.
                setEnabled(false);

                // Carries the result from the worker thread to the event-thread runnable; it stays
                // false if validate throws.
                final AtomicBoolean success = new AtomicBoolean(false);

                CMExecutorService.getExecutor().execute(new Runnable() {
                    @Override
                    public void run()
                    {
                        // try-with-resources closes the progress task whether validate returns or
                        // throws.
                        try ( final MutableProgressTask task =
                                      fProgressController.startTask(new DefinitionBuilder( GitResources.getString("ui.submodules.remote.validating"))
                                                              .setBackground(true)
                                                              .setIndefinite(false)
                                                              .create()) )
                        {
                            validate();
                            success.set(true);
                        }
                        catch (ConfigurationManagementException e)
                        {
                            // The failure goes to the exception handler, and the button is shown
                            // again below.
                            fExceptionHandler.handle( e );
                        }

                        // The UI update is posted only after the progress task has closed, and
                        // always re-enables the controls first.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run()
                            {
                                setEnabled(true);
                                if (success.get())
                                {
                                    showMessage();
                                }
                                else
                                {
                                    showButton();
                                }
                            }
                        });
                    }
                });
            }
        });
        return button;
    }

    private void validate() throws ConfigurationManagementException
    {
        String path = fPathModel.getPath();

        // An empty path is rejected with a GitException before the validator runs.
        if ( path.isEmpty() )
        {
            throw new GitException( GitResources.getString("ui.submodules.noRemote") );
        }

        new GitPathValidator().validate( path );

        // Reached only when the validator did not throw, so only validated paths enter the
        // history.
        RepositoryPathHistoryProvider.getInstance().getHistory( "Git" ).addPath( path );
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }
}
