/*
 * Top-level frame that shows a RevisionViewer for a fixed collection of revisions, titled with the
 * sandbox's absolute path. It builds a new RevisionSelectionModel from the revisions and centers
 * the viewer in a panel. It sets an 800 by 600 default and a 200 by 200 minimum size, and attaches
 * a preference manager whose handle is released in dispose.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.resources.CMResources;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.ComponentPreferenceUtils;
import com.mathworks.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Collection;

import javax.swing.JPanel;

public class RevisionViewerDialog extends MJFrame {

    public RevisionViewerDialog(Collection<Revision> revisions, File sandbox, InternalCMAdapter adapter, ApplicationInteractor interactor) {
        setName("revisionSelectorDialog");
        // The sandbox's absolute path is substituted into the localized title.
        setTitle(CMResources.getString("dialog.showSandboxRevisions", new String[]{sandbox.getAbsolutePath()}));
        setLayout(new BorderLayout());
        JPanel mainMJPanel = new MJPanel(new BorderLayout());
        mainMJPanel.setOpaque(true);

        // The model belongs to this dialog alone, so its selection is shared only by the table and
        // information panel inside it.
        RevisionSelectionModel model = new RevisionSelectionModel(revisions);
        mainMJPanel.add(new RevisionViewer(model, adapter, interactor).getComponent(), BorderLayout.CENTER);
        add(mainMJPanel, BorderLayout.CENTER);

        setMinimumSize(MINIMUM_SIZE);
        setSize(DEFAULT_SIZE);
        fColorManager = ComponentPreferenceUtils.manage(this);
    }

    @Override
    public void dispose() {
        // Disposes the frame first, then the manager returned by ComponentPreferenceUtils.manage.
        super.dispose();
        fColorManager.dispose();
    }

    private static final Dimension DEFAULT_SIZE = new Dimension(800, 600);
    private static final Dimension MINIMUM_SIZE = new Dimension(200, 200);

    private final Disposable fColorManager;
}
