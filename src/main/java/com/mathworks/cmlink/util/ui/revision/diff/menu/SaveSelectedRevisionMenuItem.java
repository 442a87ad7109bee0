/*
 * Menu item that saves the diff's target revision itself for a file. It uses the shared save flow
 * and is offered for changed and added nodes.
 */
package com.mathworks.cmlink.util.ui.revision.diff.menu;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSet;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

import java.io.File;

public class SaveSelectedRevisionMenuItem extends SaveRevisionMenuItem {
    public static String ID = "revision.difftree.menu.saveRevision";

    private final Revision fRevision;

    public SaveSelectedRevisionMenuItem(InternalCMAdapter cmAdapter,
                                        final ChangeSet changeSet,
                                        final Revision revision,
                                        final ApplicationInteractor applicationInteractor) {
        super(ID, cmAdapter, changeSet, revision, applicationInteractor,
                ChangeType.CHANGED, ChangeType.ADDED);
        this.fRevision = revision;
    }

    /**
     * Ignores the file and path arguments: every qualifying node saves the same target revision
     * given at construction, with no repository lookup.
     */
    @Override
    protected Revision getRevisionToSave(File file, String s) {
        return fRevision;
    }

}
