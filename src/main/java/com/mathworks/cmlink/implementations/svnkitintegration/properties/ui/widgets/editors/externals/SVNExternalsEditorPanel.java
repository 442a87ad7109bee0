/*
 * Builds the editing panel for an SVN externals property: a titled, scrolling text editor over the
 * property value, with an add-external button and the change confirmation widget beneath it. One
 * Mutable<String> value model, seeded from the entry's current value, is shared by the
 * confirmation widget, the text editor and the AddExternalButton. The button also gets the
 * PropertyManager, so an entry added through its dialog is written into the same value that the
 * editor and confirmation widget hold. layoutWidget arranges the parts once, during construction.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.MutableString;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.PropertyChangeConfirmationWidget;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.PropertyManager;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.StringEditorWidget;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.AddExternalButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.cmlinkutils.types.Mutable;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class SVNExternalsEditorPanel implements ComponentBuilder
{
    private final JPanel fRoot;
    private final PropertyChangeConfirmationWidget fConfirmationWidget;
    private final JComponent fStringEditorWidget;
    private final JLabel fLabel;
    private final JComponent fAddExternalButton;

    public SVNExternalsEditorPanel(final SVNPropertyEntry entry,
                                   final SVNPropertyEditor propertyEditor,
                                   final ApplicationInteractor applicationInteractor,
                                   final RemoteInfo remoteInfo)
    {
        final PropertyManager proman = new PropertyManager(entry, propertyEditor);

        final Mutable<String> fValueModel = new MutableString();
        // Seeded before the widgets are made, so each widget starts from the property's current
        // value.
        fValueModel.set(proman.getEntry().getValue());
        fConfirmationWidget = new PropertyChangeConfirmationWidget(proman, fValueModel, applicationInteractor);
        // Only the scroll pane is kept, so later access to the editor's content goes through the
        // shared value model.
        fStringEditorWidget = new MJScrollPane( new StringEditorWidget(fValueModel).getComponent() );
        fLabel = new MJLabel( SVNResources.getString("svnprop.ui.external.entries.title") + ":" );
        // The remote info is used only here, passed through the button to the dialog it opens.
        fAddExternalButton = new AddExternalButton(applicationInteractor, remoteInfo, fValueModel, proman).getComponent();
        fRoot = new MJPanel();
        layoutWidget();
    }

    private void layoutWidget()
    {
        final GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        layout.setAutoCreateGaps(true);

        // Horizontally, the label and editor span the full width. The bottom row puts the add
        // button on the left and the confirmation widget on the right, with an unrelated gap
        // between them that may stretch up to Short.MAX_VALUE, so the gap absorbs the free width
        // and pushes the confirmation widget to the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(fLabel)
                .addComponent(fStringEditorWidget)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(fAddExternalButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(fConfirmationWidget.getComponent())));

        // Vertically, the button row sits at preferred height under the editor, leaving the editor
        // as the part free to grow.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(fLabel)
                .addComponent(fStringEditorWidget)
                .addGroup(layout.createParallelGroup()
                .addComponent(fAddExternalButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fConfirmationWidget.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)));
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }
}
