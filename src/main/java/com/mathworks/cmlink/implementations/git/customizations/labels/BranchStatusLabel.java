/*
 * Label that shows the branch action's status string; the base class listeners refresh it on head
 * and status events.
 */
package com.mathworks.cmlink.implementations.git.customizations.labels;

import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.implementations.git.customizations.BranchAction;
import com.mathworks.cmlink.implementations.git.event.StatusChangeBroadcaster;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProvider;

public class BranchStatusLabel extends BranchInfoLabel
{
    public BranchStatusLabel(CustomizationWidgetFactory customizationWidgetFactory,
                             BranchAction branchAction,
                             HeadCommitInformationProvider headChangeBroadcaster,
                             StatusChangeBroadcaster statusChangeBroadcaster)
    {
        super(customizationWidgetFactory, branchAction, headChangeBroadcaster, statusChangeBroadcaster);
    }

    /**
     * It must not depend on subclass fields, because the base constructor calls it before this
     * class's constructor body runs.
     */
    protected String getText()
    {
        return fBranchAction.getStatus();
    }
}
