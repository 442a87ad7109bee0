/*
 * Button that opens the branch management dialog for one submodule. A click creates a monitoring
 * executor around the shared Git executor. Then, on the CM executor, it opens a Git object for the
 * submodule and adapts the action set to it, so head changes also run the supplied update action.
 * The dialog is built back on the Swing thread, and closing the Git object is registered as a stop
 * job of the monitoring executor, so the repository's lifetime is tied to that executor rather
 * than to the dialog. If opening the submodule fails, the exception is reported and no dialog is
 * shown.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.selected;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.branch.EventBroadcastingBranchManager;
import com.mathworks.cmlink.implementations.git.customizations.BranchAction;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.resources.GitIcons;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.submodule.Submodule;
import com.mathworks.cmlink.implementations.git.submodule.SubmoduleManager;
import com.mathworks.cmlink.implementations.git.task.GitExecutor;
import com.mathworks.cmlink.implementations.git.ui.BranchManagementDialog;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.threads.MonitoringExecutor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutorService;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.jgit.api.Git;

/**
 * Provides a button for managing a {@link Submodule} branches.
 */
public class SubmoduleBranchManagementButton extends MJButton
{
    private final GitActionSet fGitActionSet;
    private final SubmoduleManager fSubmoduleManager;
    public static final String NAME = "SUBMODULE BRANCH";

    public SubmoduleBranchManagementButton( final Submodule submodule,
                                            final GitActionSet gitActionSet,
                                            final SubmoduleManager subModuleManager,
                                            final Runnable update  )
    {
        super( GitResources.getString( "ui.submodules.branchManager" ) );
        setName( NAME );
        setIcon( GitIcons.getBranchManagementIcon() );
        fGitActionSet = gitActionSet;
        fSubmoduleManager = subModuleManager;
        addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( final ActionEvent event )
            {
                // Generate the jdialog with the context bound to the submodule.
                final MonitoringExecutor executor = provideExecutorForDialog();
                CMExecutorService.getExecutor().execute( new Runnable() {
                    @Override
                    public void run()
                    {
                        try {
                            // Opening the submodule's repository happens off the Swing thread.
                            final Git git = fSubmoduleManager.generateGit( submodule );
                            // The adapted set targets the submodule's repository, and its
                            // head-change event also runs update, which the view uses to broadcast
                            // submodule changes.
                            final GitActionSet actionSet = SubmoduleButtonUtils.adapt( fGitActionSet, git, update );
                            // Swing components must be built on the event dispatch thread, so the
                            // dialog is created there.
                            SwingUtilities.invokeLater( new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // dispose is called as soon as the dialog's constructor
                                    // returns.
                                    new BranchManagementDialog( JOptionPane.getFrameForComponent( SubmoduleBranchManagementButton.this ),
                                                                actionSet,
                                                                new EventBroadcastingBranchManager( BranchAction.createBranchManagerFor( actionSet ) ),
                                                                executor, true ).dispose();
                                    // The Git object is closed only when the monitoring executor
                                    // stops, not when the dialog is disposed.
                                    executor.addStopJob( new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Discard the git object when the executor stops.
                                            git.close();
                                        }
                                    } );
                                }
                            } );
                        } catch ( ConfigurationManagementException e ) {
                            // Uses the constructor's action set for error reporting, since no
                            // adapted set exists when opening the repository fails.
                            gitActionSet.provideExceptionHandler().handle( e );
                        }
                    }
                } );

            }
        } );
    }

    private static MonitoringExecutor provideExecutorForDialog()
    {
        final ExecutorService executorService = GitExecutor.getInstance();
        return new MonitoringExecutor( executorService );
    }
}
