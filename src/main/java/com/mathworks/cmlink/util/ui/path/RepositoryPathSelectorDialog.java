/*
 * Modal dialog that lets the user choose a repository path, optionally validate it, and return it
 * through getPath, which blocks until the dialog is hidden. It uses two path models. The
 * specification widget edits the input model, and every input change is copied into the output
 * model, which is also given to the validation widget. OK reads the output model, runs the
 * customization hook and records the path. Cancel restores the starting path in the output model
 * and leaves the stored result unchanged. getPath adds non-empty accepted paths to the history for
 * the customization's key.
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
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.LayoutStyle;

@ThreadCheck(access = OnlyEDT.class)
public class RepositoryPathSelectorDialog extends MJDialog 
{
    final protected RepositoryPathModel fInputPathModel;
    final protected RepositoryPathModel fOutputPathModel;
    /**
     * Set only by OK; it stays null if the dialog is cancelled without OK having been pressed
     * earlier.
     */
    private String fResultPath;
    
    private final JButton fOkButton;
    private final JButton fCancelButton;
    private final String fInitialPath;
    private final PathValidationWidget fPathValidationWidget;
    private final Component fValidateButton;
    private final RepositoryPathHistory fHistory;
    private final Widget fPathSpecificationWidget;
    
    public RepositoryPathSelectorDialog(String initialPath, final Window parent, final RepositoryPathSelectorCustomization cmCustomization)
    {
        // Application modal, so setVisible(true) in getPath blocks until the dialog is hidden.
        super(parent, ModalityType.APPLICATION_MODAL);
        this.setName("RepositoryPathSelectorDialog");
        fInputPathModel = new RepositoryPathModel();
        fOutputPathModel = new RepositoryPathModel();
        
        fHistory=RepositoryPathHistoryProvider.getInstance().getHistory(cmCustomization.getHistoryKey());
        
        // Mirrors every input change into the output model, passing a null changer.
        fInputPathModel.addListener(new PathChangeListener()
        {
            @Override
            public void pathChanged(String newPath, Object updater)
            {
                fOutputPathModel.setPath(newPath, null);
            }
        });

        fOkButton = createOKButton(cmCustomization);
        fCancelButton = createCancelButton();

        PathValidator validator = cmCustomization.createPathValidator();

        fPathSpecificationWidget = new RepositoryPathSpecificationWidget(fInputPathModel, cmCustomization);
        
        fPathValidationWidget = new PathValidationWidget(fInputPathModel, fOutputPathModel, validator, cmCustomization);
        fValidateButton = fPathValidationWidget.getValidationTrigger();

        layoutWidgets();
        // A null starting path is treated as empty, so Cancel never writes null into the output
        // model.
        if(initialPath == null)
        {
            initialPath = "";
        }
        fInitialPath = initialPath;

        // Seeding the input model also fills the output model through the mirroring listener; an
        // empty start leaves both untouched.
        if (!initialPath.isEmpty())
        {
            fInputPathModel.setPath(initialPath, null);
        }
        
        pack();
    }

    private JButton createOKButton(final RepositoryPathSelectorCustomization cmCustomization)
    {
        final JButton okButton = new MJButton(CMUtilResources.getString("ui.repoBrowser.ok"));
        okButton.setName("repoBrowser.okButton");
        okButton.addActionListener(new ActionListener()
        {
            @Override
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
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Cancel puts the starting path back in the output model but does not set
                // fResultPath.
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

    /**
     * The hook runs before the dialog is hidden and receives the dialog, so it can act while the
     * dialog is still showing.
     */
    private void getResultAndClose(RepositoryPathSelectorCustomization cmCustomization)
    {
        fResultPath = fOutputPathModel.getPath();
        cmCustomization.finalSelectedPathHook(fResultPath,this);
        getResultAndClose();
    }


    private void layoutWidgets()
    {
        GroupLayout layout = new GroupLayout(getContentPane());

        setLayout(layout);

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // One column: specification widget, a validation area that may stretch, and a row of
        // buttons pushed right by an unbounded gap.
        layout.setHorizontalGroup(layout.createSequentialGroup()
        .addGroup(
             layout.createParallelGroup()
                 .addComponent(fPathSpecificationWidget.getComponent())
                 .addComponent(fPathValidationWidget.getComponent(), 0,
                     GroupLayout.PREFERRED_SIZE,Integer.MAX_VALUE)
                 .addGroup(
                     layout.createSequentialGroup()
                      .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
                          GroupLayout.DEFAULT_SIZE,Integer.MAX_VALUE)
                       .addComponent(fValidateButton)
                       .addComponent(fOkButton)
                       .addComponent(fCancelButton)
                   )
            )
        );

        // Vertically the specification widget keeps its preferred height, while the validation
        // area can shrink to zero or grow to take any extra height.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(fPathSpecificationWidget.getComponent(), GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE)
            .addComponent(fPathValidationWidget.getComponent(), 0, GroupLayout.PREFERRED_SIZE,
                Integer.MAX_VALUE)
            .addGroup(layout.createParallelGroup()
                  .addComponent(fValidateButton)
                  .addComponent(fOkButton)
                  .addComponent(fCancelButton)
            )
        );     
    }
    
    /**
     * Shows the dialog and waits for it to close. A non-empty result is added to history and
     * returned; after Cancel the result is null, or the earlier result if OK was pressed before.
     */
    public String getPath()
    {
        setVisible(true);
        if(fResultPath != null && !fResultPath.isEmpty())
        {
        	fHistory.addPath(fResultPath);
        }
        return fResultPath;
    }

    @Override
    public void setVisible(boolean visible)
    {
        if(visible)
        {
            // Centred on the parent each time the dialog is shown.
            setLocationRelativeTo(getParent());
        }
        super.setVisible(visible);
    }
}
