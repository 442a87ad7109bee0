/*
 * Builds the right-click menu for a diff tree. It hands a fixed array of three revision menu items
 * to the base provider, and all of them share the same adapter, change set and target revision.
 * The two save items also take the application interactor, which supplies the parent frame for
 * their save dialog and the handler that reports their failures. The show-modifications item does
 * not take it.
 */
package com.mathworks.cmlink.util.ui.revision.diff.menu;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSet;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;

/**
 * Provides the list of right click menu options for the nodes of a change set tree.
 */
public class DiffTreeMenuProvider extends BasicHierarchicalNodeMenuProvider<ConfigurationManagementException> {
    public DiffTreeMenuProvider(final InternalCMAdapter cmAdapter,
                                final ChangeSet changeSet,
                                final Revision targetRevision,
                                final ApplicationInteractor applicationInteractor) {
        // The items reach the base provider in array order: view modifications, save the selected
        // revision, then save the previous revision.
        super(new HierarchicalNodeMenuItem[]{
                new ShowModificationsMenuItem(cmAdapter, changeSet, targetRevision),
                new SaveSelectedRevisionMenuItem(cmAdapter, changeSet, targetRevision, applicationInteractor),
                new SavePreviousRevisionMenuItem(cmAdapter, changeSet, targetRevision, applicationInteractor),
        });
    }

}
