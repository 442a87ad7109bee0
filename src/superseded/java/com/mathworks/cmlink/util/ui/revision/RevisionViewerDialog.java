/*
 * Opens a window titled with the sandbox file's path that shows a RevisionViewer for that file's
 * revisions. The window is 800 by 600 by default, with a minimum size of 200 by 200.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.resources.CMResources;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RevisionViewerDialog extends MJFrame
{
    private static final Dimension DEFAULT_SIZE = new Dimension(800, 600);
    private static final Dimension MINIMUM_SIZE = new Dimension(200, 200);

    public RevisionViewerDialog(Collection<Revision> revisions, File sandboxFile, Frame parentFrame)
    {
        setName("revisionSelectorDialog");
        // The file's absolute path fills the parameter of the localized title string.
        String selectRevision = CMResources.getString("dialog.showSandboxRevisions", new String[]{sandboxFile.getAbsolutePath()});
        setTitle(selectRevision);
        setLayout(new BorderLayout());

        JPanel viewerPanel = new MJPanel(new BorderLayout());
        viewerPanel.setOpaque(true);
        viewerPanel.add(new RevisionViewer(revisions, sandboxFile).getComponent(), BorderLayout.CENTER);
        add(viewerPanel, BorderLayout.CENTER);

        setMinimumSize(MINIMUM_SIZE);
        setSize(DEFAULT_SIZE);
    }

    public static void show(final Collection<Revision> revisions,
                            final File sandboxFile,
                            final Frame parentFrame)
    {
        // Construction happens inside the Runnable so the frame and its components are built on
        // the event dispatch thread. show may be called from any thread, and it returns before the
        // window appears.
        Runnable creator = new Runnable()
        {
            @Override
            public void run()
            {
                new RevisionViewerDialog(revisions, sandboxFile, parentFrame).setVisible(true);
            }
        };
        SwingUtilities.invokeLater(creator);
    }
}
