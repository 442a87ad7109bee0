/*
 * Builds a panel for editing one SVN property's value as free text. The constructor wraps the
 * entry and editor in a PropertyManager and seeds a single Mutable<String> value model with the
 * entry's current value. It hands that same model to both the text editor widget and the
 * confirmation widget, so the two work on one shared value. layoutWidget then stacks a value
 * label, the scrolling editor and the confirmation widget, and getComponent returns the finished
 * panel.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.cmlinkutils.types.Mutable;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TextPropertyEditor implements ComponentBuilder
{
    private final JPanel fRoot;
    private final StringEditorWidget fEditComponent;
    private final PropertyChangeConfirmationWidget fConfirmationWidget;
    private final JLabel fLabel;

    public TextPropertyEditor(final SVNPropertyEntry entry,
                              final SVNPropertyEditor propertyEditor,
                              final ApplicationInteractor applicationInteractor)
    {
        final PropertyManager proman = new PropertyManager(entry, propertyEditor);

        // The model is seeded before any widget is built, so each widget starts from the
        // property's current value.
        final Mutable<String> fValueModel = new MutableString();
        fValueModel.set(proman.getEntry().getValue());

        fConfirmationWidget = new PropertyChangeConfirmationWidget(proman, fValueModel, applicationInteractor);

        fEditComponent = new StringEditorWidget(fValueModel);

        fLabel = new MJLabel( SVNResources.getString("svnprop.ui.header.value") + ": " );

        fRoot = new MJPanel();

        // Layout runs last because it needs every component field already assigned.
        layoutWidget();
    }

    private void layoutWidget()
    {
        // Only the editor is wrapped in a scroll pane, so long values scroll instead of enlarging
        // the panel.
        javax.swing.JScrollPane fJScrollPane = new MJScrollPane( fEditComponent.getComponent() );

        final GroupLayout layout = new GroupLayout( fRoot );
        fRoot.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup( layout.createParallelGroup()
                           .addComponent( fLabel )
                           .addComponent( fJScrollPane )
                           .addComponent( fConfirmationWidget.getComponent() ));
        // The label and confirmation widget are fixed at their preferred heights, which leaves the
        // scroll pane as the one row that can take extra vertical space.
        layout.setVerticalGroup( layout.createSequentialGroup()
                             .addComponent( fLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE )
                             .addComponent(fJScrollPane)
                             .addComponent(fConfirmationWidget.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }
}
