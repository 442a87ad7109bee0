package com.mathworks.cmlink.implementations.git.ui.submodule.selected;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProviderBase;

import org.eclipse.jgit.api.Git;

/**
 * Class that provides adaptations of required types for applying operations to submodules that can provide a view
 * that the operation changes the submodule in some way.  Changes that affect the HEAD require special handling
 * to update the models of the system properly.
 */
public class SubmoduleButtonUtils
{
    /**
     * Builds a GitActionSet over the submodule's Git. It keeps the parent set's interactor, status
     * broadcaster, change detector and progress monitor, and replaces only the head provider.
     */
    public static GitActionSet adapt( final GitActionSet actionSet,
                                       final Git git ,
                                       final Runnable update )
    {
        return new GitActionSet( git,
                                    actionSet.getApplicationInteractor(),
                                    new HeadCommitInformationProviderBase( git )
                                    {
                                        @Override
                                        public void fireHeadChangeEvent() throws GitException
                                        {
                                            // The normal head-change handling runs first. update
                                            // runs only if that handling does not throw
                                            // GitException.
                                            super.fireHeadChangeEvent();
                                            update.run();
                                        }
                                    },
                                    actionSet.getStatusBroadcaster(),
                                    actionSet.getexternalChangeDetector(),
                                    actionSet.getProgressMonitor() );
    }
}
