/*
 * Button that fetches one submodule's remote changes. Each click queues a task on the shared CM
 * executor. The task asks the submodule manager to fetch the submodule, passing the action set's
 * application interactor. A ConfigurationManagementException from the fetch goes to the action
 * set's exception handler instead of reaching the Swing thread.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.selected;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.resources.GitIcons;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.submodule.Submodule;
import com.mathworks.cmlink.implementations.git.submodule.SubmoduleManager;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.mwswing.MJButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button for fetching latest changes to a given {@link Submodule}.
 */
public class SubmoduleFetchButton extends MJButton
{
    private final GitActionSet fGitActionSet;
    private final SubmoduleManager fSubmoduleManager;
    /**
     * Component name set on the button so it can be found by name.
     */
    public static final String NAME = "SUBMODULE FETCH";

    public SubmoduleFetchButton( final Submodule submodule,
                                 final GitActionSet gitActionSet,
                                 final SubmoduleManager subModuleManager )
    {
        super( GitResources.getString( "customization.fetch" ) );
        setName( NAME );
        setIcon( GitIcons.getFetchIcon() );
        fGitActionSet = gitActionSet;
        fSubmoduleManager = subModuleManager;

        addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( final ActionEvent e )
            {
                // The fetch runs off the Swing thread, so the click returns at once; several
                // clicks queue several fetches.
                CMExecutorService.getExecutor().execute( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            fSubmoduleManager.fetch( submodule, gitActionSet.getApplicationInteractor() );
                        }
                        catch ( ConfigurationManagementException e )
                        {
                            // The handler comes from the action set passed to the constructor, and
                            // other exception types are not caught here.
                            gitActionSet.provideExceptionHandler().handle( e );
                        }
                    }
                } );
            }
        } );
    }

}
