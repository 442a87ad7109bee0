/*
 * Menu item that opens a comparison of a changed file between the diff's target revision and the
 * revision before it. The comparison uses a MATLAB file differencer built on the adapter.
 */
package com.mathworks.cmlink.util.ui.revision.diff.menu;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSet;
import com.mathworks.cmlink.util.differencing.matlab.MatlabFileRevisionDifferencer;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.ui.revision.ExportUtil;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

import java.io.File;
import java.util.Arrays;

public class ShowModificationsMenuItem extends RevisionMenuItem {
    private final InternalCMAdapter fCmAdapter;
    private final Revision fRevision;
    private final ChangeSet fChangeSet;
    public static String ID = "revision.difftree.menu.viewModifications";

    ShowModificationsMenuItem(InternalCMAdapter cmAdapter,
                              final ChangeSet changeSet,
                              final Revision revision) {
        // Only CHANGED nodes qualify, so added and deleted nodes never reach performAction.
        super(ID, ChangeType.CHANGED);
        fCmAdapter = cmAdapter;
        fRevision = revision;
        fChangeSet = changeSet;
    }

    /**
     * Runs entirely on the caller's thread, unlike the save items. The revision lookup and
     * comparison therefore happen before this returns, and their exceptions propagate to the
     * caller.
     */
    @Override
    protected void performAction(String rawPath) throws ConfigurationManagementException {
        File file = fChangeSet.convert(rawPath);
        // A new differencer is created for each node.
        FileRevisionDifferencer differ = new MatlabFileRevisionDifferencer(fCmAdapter);
        final Revision previousRevision = ExportUtil.getPreviousRevisionFor(file, fCmAdapter, fRevision, rawPath);
        // The revisions are passed with the target first and the previous one second.
        differ.performComparison(Arrays.asList(fRevision, previousRevision), fCmAdapter, file);
    }
}
