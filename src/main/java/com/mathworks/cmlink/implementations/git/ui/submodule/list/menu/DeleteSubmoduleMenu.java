/*
 * Removes the submodules behind the selected tree nodes. performAction maps each node to its
 * submodule path and asks the user once to confirm the whole set. If the user confirms, it queues
 * one removal task per path on the shared CM executor. Each task reports its own failure to the
 * exception handler, so one failed removal does not stop the others, and cancelling the
 * confirmation removes nothing.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.list.menu;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.submodule.Submodule;
import com.mathworks.cmlink.implementations.git.submodule.SubmoduleManager;
import com.mathworks.cmlink.implementations.git.ui.submodule.specification.SubmoduleDeleteUiSupport;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;

public class DeleteSubmoduleMenu implements HierarchicalNodeMenuItem<Submodule, ConfigurationManagementException>
{
    private final SubmoduleManager fSubmoduleManager;
    private final ExceptionHandler fExceptionHandler;
    private final JComponent fParent; // The parent for deletion-confirmation dialogs.


    public DeleteSubmoduleMenu( final SubmoduleManager submoduleManager,
                                final ExceptionHandler exceptionHandler,
                                final JComponent parent )
    {
        fSubmoduleManager = submoduleManager;
        fExceptionHandler = exceptionHandler;
        fParent = parent;
    }

    @Override
    public Class<Submodule> getValueType()
    {
        return Submodule.class;
    }

    @Override
    public boolean needsSwing()
    {
        return false;
    }


    @Override
    public String getName()
    {
        return GitResources.getString( getID() );
    }

    @Override
    public String getID()
    {
        return "ui.submodules.delete";
    }

    @Override
    public void performAction( final Collection<HierarchicalNode<?, ConfigurationManagementException>> collection ) throws ConfigurationManagementException
    {
        // The cast assumes every selected node holds a Submodule, matching the value type this
        // item declares; two selected nodes give two paths.
        final Collection<String> paths = ListTransformer.transform( new SafeTransformer<HierarchicalNode<?, ConfigurationManagementException>, String>()
        {
            @Override
            public String transform( final HierarchicalNode<?, ConfigurationManagementException> node )
            {
                return ( (Submodule) node.getContents() ).getPath();
            }
        }, collection );

        // Confirmation happens before any task is queued, so a refusal returns with no repository
        // change.
        if ( !SubmoduleDeleteUiSupport.confirmWithUser( paths, fParent ) )
        {
            return;
        }

        for ( final String path : paths )
        {
            // The loop variable is captured per iteration, so each task removes exactly one
            // submodule; when the tasks run relative to each other depends on the executor.
            CMExecutorService.getExecutor().submit( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        fSubmoduleManager.remove( path );
                    }
                    catch ( ConfigurationManagementException e )
                    {
                        // Only ConfigurationManagementException is handled here, and the task
                        // returns normally after reporting it.
                        fExceptionHandler.handle( e );
                    }
                }
            });
        }
    }

    @Override
    public boolean canPerform( final Collection<HierarchicalNode<?, ConfigurationManagementException>> collection )
    {
        // Always enabled; the collection is not examined, even when empty.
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
}
