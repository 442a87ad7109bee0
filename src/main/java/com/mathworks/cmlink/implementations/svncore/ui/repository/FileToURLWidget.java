/*
 * Offers a label and a Browse button that let the user pick a local folder and put its file URL
 * into a shared path model. Clicking the button opens a directories-only chooser over the parent
 * of the given root component. When the chooser ends with approval, the chosen folder's absolute
 * path is converted by FileToURLConverter and written to the model with the widget as sender. Only
 * the outer panel is exposed for embedding.
 */
package com.mathworks.cmlink.implementations.svncore.ui.repository;

import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svncore.ui.pathspecification.FileToURLConverter;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class FileToURLWidget implements Widget
{
    /**
     * The only component returned by getComponent; the label and button sit in an inner panel
     * placed at its west edge.
     */
    private final JPanel fOuterPanel;
    private final RepositoryPathModel fPathModel;
    /**
     * Not the chooser's parent itself: the chooser is shown over this component's parent, looked
     * up at click time.
     */
    private final Component fRootComponent;

    public FileToURLWidget(RepositoryPathModel pathModel, Component rootComponent)
    {
        fPathModel = pathModel;
        fRootComponent = rootComponent;

        final MJLabel label = new MJLabel(SVNResources.getString("ui.repoBrowser.generateURLFromFolder"));
        // The empty array supplies no message arguments for the Browse label.
        final JButton button = new MJButton(CMUtilResources.getString("ui.repoBrowser.button.browse", new Object[0]));

        fOuterPanel = new MJPanel(new BorderLayout());
        final JPanel innerPanel = new MJPanel(new BorderLayout());
        innerPanel.add(label, BorderLayout.CENTER);
        innerPanel.add(button, BorderLayout.EAST);
        // Putting the inner panel at WEST keeps label and button at their preferred width instead
        // of stretching across the row.
        fOuterPanel.add(innerPanel, BorderLayout.WEST);

        // Delegates to buttonClicked so the chooser logic lives in one private method.
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                buttonClicked();
            }

        });
    }

    private void buttonClicked()
    {
        final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
        fileChooser.setDialogTitle(SVNResources.getString("ui.repoBrowser.selectRepositoryFolder"));
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Looked up on each click, so it follows the widget's current container; getParent returns
        // null if the root component has not been added anywhere.
        final Component parent = fRootComponent.getParent();
        // The return value is not used; the outcome is read back through getState below.
        fileChooser.showOpenDialog(parent);

        // Cancelling or closing the chooser leaves the path model unchanged.
        if (fileChooser.getState() == JFileChooser.APPROVE_OPTION)
        {
            String path = FileToURLConverter.toURL(fileChooser.getSelectedFile().getAbsolutePath());
            // Passing this as sender lets model listeners tell a change from this widget apart
            // from other sources.
            fPathModel.setPath(path, this);
        }
    }

    public Component getComponent()
    {
        return fOuterPanel;
    }
}
