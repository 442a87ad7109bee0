/*
 * A modal dialog in which the user enters or browses for a repository path and confirms it with OK
 * or Cancel. Edits go into fInputPathModel, and a listener copies each change into
 * fOutputPathModel, which the validation widget also uses and from which OK reads the result.
 * getPath shows the dialog, blocks until it is hidden, records a non-empty result in the history
 * for the customization's key, and returns it. Cancel resets the output model to the initial path
 * and hides the dialog without setting fResultPath.
 */
package com.mathworks.cmlink.util.ui.path;

import com.mathworks.cmlink.util.history.RepositoryPathHistory;
import com.mathworks.cmlink.util.history.RepositoryPathHistoryProvider;
import com.mathworks.cmlink.util.path.PathChangeListener;
import com.mathworks.cmlink.util.path.PathValidator;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.cmlink.util.ui.validation.PathValidationWidget;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.LayoutStyle;

/**
 * A UI that allows the user to select (via text entry, browsing, or both) a repository path from the
 * repository; may optionally obtain path via use of a dialog box for repository access, or (if
 * the repository supports it) allow repository creation from this user interface.
 */
public class RepositoryPathSelector
    extends MJDialog
{
    protected final RepositoryPathModel fInputPathModel;
    protected final RepositoryPathModel fOutputPathModel;
    private final RepositoryPathHistory fHistory;
    /**
     * Set only by OK, so after a cancel on the first showing getPath returns null.
     */
    private String fResultPath;
    private final JButton fOkButton;
    private final JButton fCancelButton;
    private final Component fValidateButton;
    private final PathValidationWidget fPathValidationWidget;

    private final Widget fPathSpecificationWidget;
    private final String fInitialPath;

    public RepositoryPathSelector(String initialPath,
                                  Frame parent,
                                  final RepositoryPathSelectorCustomization cmCustomization)
    {
        // The third argument makes the dialog modal, which is what lets getPath block on
        // setVisible(true).
        super(parent, "", true);
        this.setName("RepositoryPathSelectorDialog");

        fInputPathModel = new RepositoryPathModel();
        fOutputPathModel = new RepositoryPathModel();
        fHistory = RepositoryPathHistoryProvider.getInstance().getHistory(cmCustomization.getHistoryKey());

        fInputPathModel.addListener(new PathChangeListener() {
            public void pathChanged(String newPath, Object changeSource)
            {
                // Every input change is mirrored into the output model with a null change source,
                // so the output model holds the typed path unless a component writes to it
                // directly.
                fOutputPathModel.setPath(newPath, null);
            }
        });

        fOkButton = createOKButton(cmCustomization);
        fCancelButton = createCancelButton();
        final PathValidator pathValidator = cmCustomization.createPathValidator();
        fPathSpecificationWidget = new RepositoryPathSpecificationWidget(fInputPathModel, cmCustomization);
        fPathValidationWidget = new PathValidationWidget(fInputPathModel, fOutputPathModel, pathValidator, cmCustomization);
        fValidateButton = fPathValidationWidget.getValidationTrigger();

        layoutWidgets();

        // Null is normalised to an empty string, so fInitialPath is never null and Cancel always
        // has a value to restore.
        if(initialPath == null)
        {
            fInitialPath = "";
        }
        else
        {
            fInitialPath = initialPath;
        }

        if(!fInitialPath.isEmpty())
        {
            // This runs after the mirroring listener and the widgets are created, so the initial
            // path reaches the output model and any listener those widgets added; an empty path is
            // never pushed.
            fInputPathModel.setPath(fInitialPath, null);
        }
	    // pack runs last, so the dialog is sized for its widgets as they are with the initial path
	    // in place.
	    this.pack();
    }

    private JButton createOKButton(final RepositoryPathSelectorCustomization cmCustomization)
    {
        final JButton okButton = new MJButton(CMUtilResources.getString("ui.repoBrowser.ok"));
        okButton.setName("repoBrowser.okButton");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                getResultAndClose(cmCustomization);
            }
        });
        return okButton;
    }

    private JButton createCancelButton()
    {
        final JButton cancelButton = new MJButton(CMUtilResources.getString("ui.repoBrowser.cancel"));
        cancelButton.setName("repoBrowser.cancelButton");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fOutputPathModel.setPath(fInitialPath);
                getResultAndClose();
            }
        });
        return cancelButton;
    }

    private void getResultAndClose()
    {
        setVisible(false);
    }

    private void getResultAndClose(final RepositoryPathSelectorCustomization cmCustomization)
    {
        // The result is read and the hook is run while the dialog is still visible, so the hook
        // can use it as a parent for further dialogs.
        fResultPath = fOutputPathModel.getPath();
        cmCustomization.finalSelectedPathHook(fResultPath, this);
        getResultAndClose();
    }

    private void layoutWidgets()
    {
        GroupLayout layout = new GroupLayout(getContentPane());
        setLayout(layout);

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);


        // A single column; the validation widget can grow to any width, and the growable unrelated
        // gap pushes the Validate, OK and Cancel buttons to the right edge.
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup()
                          .addComponent(fPathSpecificationWidget.getComponent())
                          .addComponent(fPathValidationWidget.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                          .addGroup(layout.createSequentialGroup()
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                                        .addComponent(fValidateButton)
                                        .addComponent(fOkButton)
                                        .addComponent(fCancelButton))));

        // The specification widget is fixed at its preferred height, while the validation message
        // can shrink to zero or grow.
        layout.setVerticalGroup(layout.createSequentialGroup()
                                    .addComponent(fPathSpecificationWidget.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(fPathValidationWidget.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                                    .addGroup(layout.createParallelGroup()
                                                  .addComponent(fValidateButton)
                                                  .addComponent(fOkButton)
                                                  .addComponent(fCancelButton)));
    }

    public String getPath()
    {
        // For a modal dialog this call returns only once the dialog is hidden by OK or Cancel.
        setVisible(true);
        // Null results (after a cancel) and empty results are not added to the history.
        if(fResultPath != null && !fResultPath.isEmpty())
        {
            // add the selected path to the history.
            fHistory.addPath(fResultPath);
        }
        return fResultPath;
    }

    public void setVisible(boolean visible)
    {
        if(visible)
        {
            // Centring happens only when showing, so hiding through getResultAndClose does not
            // move the dialog.
            setLocationRelativeTo(getParent());
        }
        super.setVisible(visible);
    }
}
