/*
 * Immutable choice of revision target: either the latest revision (HEAD) or one specific Revision.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation;

import com.mathworks.cmlink.api.Revision;

public class SelectedTargetRevision
{
    private final boolean fIsLatest;
    private final Revision fSelectedRevision;

    public SelectedTargetRevision(boolean isLatest, Revision selectedRevision)
    {
        fIsLatest = isLatest;
        fSelectedRevision = selectedRevision;
    }

    public boolean isLatest()
    {
        return fIsLatest;
    }

    public Revision getSpecificRevision()
    {
        return fSelectedRevision;
    }

    /**
     * A HEAD target carries no revision, so callers check isLatest before calling
     * getSpecificRevision.
     */
    public static SelectedTargetRevision headRevision()
    {
        return new SelectedTargetRevision(true, null);
    }
}
