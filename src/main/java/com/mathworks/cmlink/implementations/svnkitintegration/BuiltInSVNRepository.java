/*
 * Decorates a connecting SVNKit repository. The constructor passes a CMRepositoryWrapper to the
 * decorator base and registers the interactor's progress indicator, status broadcaster and
 * terminator on the connecting repository. That repository is also kept for direct calls: custom
 * actions, revision listing and repository creation all forward to it.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.implementations.svncore.SVNCoreFileLocation;
import com.mathworks.cmlink.implementations.svnkitintegration.actions.CustomizedControls;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.ConnectingSVNKitRepository;
import com.mathworks.cmlink.util.adapter.wrappers.CMRepositoryWrapper;
import com.mathworks.cmlink.util.adapter.wrappers.r11b.StatusBroadcasterAdapter;
import com.mathworks.cmlink.util.events.CMRepositoryDecorator;

import java.io.File;
import java.util.Collection;

public class BuiltInSVNRepository extends CMRepositoryDecorator
{
    private final ConnectingSVNKitRepository fConnectingSVNKitRepository;

    public BuiltInSVNRepository(final ConnectingSVNKitRepository connectingSVNRepository, final ApplicationInteractor interactor)
    {
        // super must come first; the wrapper and the stored field refer to the same connecting
        // repository.
        super(new CMRepositoryWrapper(connectingSVNRepository));
        connectingSVNRepository.registerProgressIndicator(interactor.getProgressIndicator());
        connectingSVNRepository.registerStatusListener(new StatusBroadcasterAdapter(interactor.getStatusBroadcaster()));
        connectingSVNRepository.setTerminator(interactor.getTerminator());
        fConnectingSVNKitRepository = connectingSVNRepository;
    }

    /**
     * Only the SVN controls are built here; unlike BuiltInSVNAdapter, this method does not call
     * the base decorator's buildCustomActions.
     */
    public void buildCustomActions(final CustomizationWidgetFactory creator)
    {
        CustomizedControls.create(fConnectingSVNKitRepository, creator);
    }

    /**
     * Forwards directly to the connecting repository, bypassing the wrapper chain in the base
     * class.
     */
    public Collection<Revision> getRevisionsFor(final SVNCoreFileLocation fileLocation) throws ConfigurationManagementException
    {
        return fConnectingSVNKitRepository.getRevisionsFor(fileLocation);
    }

    public String createRepository(final File workingRoot) throws ConfigurationManagementException
    {
        return fConnectingSVNKitRepository.createRepository(workingRoot);
    }
}
