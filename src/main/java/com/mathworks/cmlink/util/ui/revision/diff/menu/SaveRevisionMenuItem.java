/*
 * Shared save flow for diff-tree menu items. It converts the raw path to a local file, asks the
 * user for a destination on the Swing event thread, then fetches and writes the revision on a
 * background executor. Subclasses choose which revision through getRevisionToSave and which change
 * types qualify through the constructor. Every save uses the change set, adapter and interactor
 * given here.
 */
package com.mathworks.cmlink.util.ui.revision.diff.menu;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSet;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.ui.revision.ExportUtil;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

import java.io.File;

import javax.swing.SwingUtilities;

public abstract class SaveRevisionMenuItem extends RevisionMenuItem {
    private final ApplicationInteractor fApplicationInteractor;
    private final ChangeSet fChangeSet;
    private final InternalCMAdapter fCmAdapter;
    private final Revision fRevision;

    public SaveRevisionMenuItem(String id, final InternalCMAdapter cmAdapter,
                                final ChangeSet changeSet,
                                final Revision revision,
                                final ApplicationInteractor applicationInteractor,
                                ChangeType... types) {
        super(id, types);
        fApplicationInteractor = applicationInteractor;
        fChangeSet = changeSet;
        fCmAdapter = cmAdapter;
        this.fRevision = revision;
    }

    /**
     * Called on the executor thread, not on the event thread, and only once a destination has been
     * chosen.
     */
    protected abstract Revision getRevisionToSave(File file, final String rawPath) throws ConfigurationManagementException;

    @Override
    protected void performAction(final String rawPath) throws ConfigurationManagementException {
        // Conversion happens on the caller's thread before any dialog opens, so a failure here
        // propagates to the menu's caller instead of the exception handler.
        final File file = fChangeSet.convert(rawPath);
        // The file chooser is a Swing dialog, so it is posted to the event thread, and
        // performAction returns before the user answers.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                final File saveFile = ExportUtil.askUserToSaveFile(file, fApplicationInteractor.getParentFrame());
                // A null destination ends the action with nothing fetched or written.
                if (saveFile == null) {
                    return;
                }
                // Fetching and writing the revision run on the shared executor, so the event
                // thread stays free while they work.
                CMExecutorService.getExecutor().execute(new Runnable() {
                    public void run() {
                        try {
                            final Revision revision = getRevisionToSave(file, rawPath);
                            ExportUtil.save(file, revision, saveFile, fCmAdapter);
                        } catch (ConfigurationManagementException e) {
                            fApplicationInteractor.getExceptionHandler().handle(e, fCmAdapter.getShortSystemName());
                        }
                    }
                });
            }
        });
    }
}
