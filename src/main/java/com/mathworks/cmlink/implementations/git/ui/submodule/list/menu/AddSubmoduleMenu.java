/*
 * Adds a submodule from the tree's root menu. performAction builds a creation dialog and reads the
 * path and remote it yields. It then runs the add on the shared CM executor, so the caller returns
 * at once. The manager given to the constructor is wrapped in a decorator that records the remote
 * URL in the Git repository path history after each successful add, and the dialog and the
 * background add both use that wrapped manager. Add failures are caught inside the background task
 * and passed to the exception handler instead of propagating.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.list.menu;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.submodule.SubmoduleManager;
import com.mathworks.cmlink.implementations.git.submodule.SubmoduleManagerDecorator;
import com.mathworks.cmlink.implementations.git.ui.submodule.list.SubmoduleRoot;
import com.mathworks.cmlink.implementations.git.ui.submodule.specification.SubmoduleCreationDialog;
import com.mathworks.cmlink.implementations.git.ui.submodule.specification.SubmoduleSpecification;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.history.RepositoryPathHistoryProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.awt.Component;
import java.util.Collection;
import java.util.concurrent.Callable;

import javax.swing.Icon;

import org.eclipse.jgit.api.errors.JGitInternalException;

public class AddSubmoduleMenu
    implements HierarchicalNodeMenuItem<SubmoduleRoot, ConfigurationManagementException>
{
    private final SubmoduleManager fSubmoduleManager;
    private final ExceptionHandler fExceptionHandler;
    private final Component fParent;
    private final ApplicationInteractor fApplicationInteractor;

    public AddSubmoduleMenu( final SubmoduleManager submoduleManager,
                             final ExceptionHandler exceptionHandler,
                             final Component parent,
                             final ApplicationInteractor applicationInteractor )
    {
        // Wrapping once here means the dialog also receives the history-recording manager, so any
        // add made through it is recorded too.
        fSubmoduleManager = new HistoryAppendingSubmModuleManager( submoduleManager );
        fExceptionHandler = exceptionHandler;
        fParent = parent;
        fApplicationInteractor = applicationInteractor;
    }

    @Override
    public Class<SubmoduleRoot> getValueType()
    {
        return SubmoduleRoot.class;
    }

    @Override
    public boolean needsSwing()
    {
        return true;
    }

    @Override
    public String getName()
    {
        // The display name is the resource string keyed by the menu ID, so the two stay in step.
        return GitResources.getString( getID() );
    }

    @Override
    public String getID()
    {
        return "ui.submodules.add";
    }

    @Override
    public void performAction( final Collection<HierarchicalNode<?, ConfigurationManagementException>> collection ) throws ConfigurationManagementException
    {

        SubmoduleCreationDialog submoduleCreationDialog = new SubmoduleCreationDialog( fParent, fSubmoduleManager, fExceptionHandler, fApplicationInteractor );

        // The specification is read on the calling thread before the task is queued, so the
        // background add uses the values taken from the dialog.
        final SubmoduleSpecification subModuleSpecification = submoduleCreationDialog.getSubModuleSpecification();
        Callable<Void> createSubmodule = new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                try
                {
                    // Runs on the executor thread, with the path and remote taken from the
                    // captured specification.
                    fSubmoduleManager.add( subModuleSpecification.getPath(), subModuleSpecification.getRemote(), fApplicationInteractor );
                }
                catch ( ConfigurationManagementException | JGitInternalException e )
                {
                    // The future returned by submit is ignored, so catching here is the only way a
                    // failed add reaches the user; exceptions of other types are not handled here.
                    fExceptionHandler.handle( e );
                }
                return null;
            }
        };

        // Returns without waiting for the add to finish.
        CMExecutorService.getExecutor().submit( createSubmodule );
    }

    @Override
    public boolean canPerform( final Collection<HierarchicalNode<?, ConfigurationManagementException>> collection )
    {
        // Always enabled, and the selected nodes are never inspected.
        return true;
    }

    @Override
    public boolean isApplicable( final Collection<HierarchicalNode<?, ConfigurationManagementException>> collection )
    {
        return true;
    }

    @Override
    public Icon getIcon()
    {
        return null;
    }


    /**
     * Overrides only add, adding one step after the delegate's add: recording the remote URL under
     * the "Git" history key.
     */
    private static class HistoryAppendingSubmModuleManager extends SubmoduleManagerDecorator
    {
        private HistoryAppendingSubmModuleManager( final SubmoduleManager delegate )
        {
            super( delegate );
        }

        @Override
        public void add( final String path,
                         final String url,
                         final ApplicationInteractor applicationInteractor ) throws ConfigurationManagementException
        {
            // History is updated only after the delegate's add returns normally; if it throws, the
            // URL is not recorded.
            super.add( path, url, applicationInteractor );
            RepositoryPathHistoryProvider.getInstance().getHistory( "Git" )
                .addPath( url );
        }
    }
}
