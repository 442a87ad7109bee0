/*
 * Menu item that saves the revision before the diff's target revision for a file. It reuses the
 * save flow of SaveRevisionMenuItem and supplies only how that revision is chosen.
 */
package com.mathworks.cmlink.util.ui.revision.diff.menu;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSet;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.ui.revision.ExportUtil;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

import java.io.File;

public class SavePreviousRevisionMenuItem extends SaveRevisionMenuItem {
    /**
     * Resource key for the menu label, also returned as the item's ID.
     */
    public static String ID = "revision.difftree.menu.savePreviousRevision";
    private final Revision fRevision;
    private final InternalCMAdapter fCMAdapter;

    public SavePreviousRevisionMenuItem(InternalCMAdapter cmAdapter,
                                        final ChangeSet changeSet,
                                        final Revision revision,
                                        final ApplicationInteractor applicationInteractor) {
        // Offered only for changed and deleted nodes, so RevisionMenuItem filters out added nodes
        // before performAction.
        super(ID, cmAdapter, changeSet, revision, applicationInteractor,
                ChangeType.CHANGED, ChangeType.DELETED);
        this.fRevision = revision;
        fCMAdapter = cmAdapter;
    }

    /**
     * Runs on the executor thread after the user has picked a destination. It delegates to
     * ExportUtil.getPreviousRevisionFor with the target revision given at construction, and any
     * ConfigurationManagementException it throws goes to the interactor's exception handler.
     */
    @Override
    protected Revision getRevisionToSave(File file, final String rawPath) throws ConfigurationManagementException {
        return ExportUtil.getPreviousRevisionFor(file, fCMAdapter, fRevision, rawPath);
    }

}
