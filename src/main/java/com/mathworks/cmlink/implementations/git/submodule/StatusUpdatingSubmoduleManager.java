/*
 * Wraps another submodule manager and tells the status broadcaster after each successful add or
 * remove, since either one changes the index.
 */
package com.mathworks.cmlink.implementations.git.submodule;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.StatusBroadcaster;

public class StatusUpdatingSubmoduleManager extends SubmoduleManagerDecorator
{
    private final StatusBroadcaster fStatusBroadcaster;

    public StatusUpdatingSubmoduleManager(final SubmoduleManager manager, final StatusBroadcaster statusBroadcaster)
    {
        super(manager);
        fStatusBroadcaster = statusBroadcaster;
    }

    @Override
    public void add(
        final String localPath, final String uri, final ApplicationInteractor interactor) throws ConfigurationManagementException
    {
        super.add(localPath, uri, interactor);
        // Not reached when the add throws, so a failed add sends no status change.
        fStatusBroadcaster.statusChanged();
    }

    @Override
    public void remove(final String submoduleName) throws ConfigurationManagementException
    {
        super.remove(submoduleName);
        fStatusBroadcaster.statusChanged();
    }
}
