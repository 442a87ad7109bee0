// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Lays out rows of "label  component" in a panel with a GroupLayout: labels in one column, components
// stretched in the next. Subclasses make the label for a (resource) key.
package com.mathworks.toolbox.cmlinkutils.widgets.layout;

import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;

public abstract class AbstractLabeledComponentLayoutBuilder {
    private final List<JLabel> fLabels = new ArrayList<JLabel>();
    private final List<Component> fComponents = new ArrayList<Component>();

    protected abstract JLabel createLabel(String key);

    public AbstractLabeledComponentLayoutBuilder add(String key, Component component) {
        return add(createLabel(key), component);
    }

    public AbstractLabeledComponentLayoutBuilder add(JLabel label, Component component) {
        label.setLabelFor(component);
        fLabels.add(label);
        fComponents.add(component);
        return this;
    }

    public AbstractLabeledComponentLayoutBuilder add(String key, ComponentBuilder builder) {
        return add(key, builder.getComponent());
    }

    public void setPanelLayout(Container panel) {
        setPanelLayout(panel, true);
    }

    // With containerGaps, the rows keep the look and feel's gap to the panel's edges.
    public void setPanelLayout(Container panel, boolean containerGaps) {
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(containerGaps);

        GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup componentColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rows = layout.createSequentialGroup();
        for (int i = 0; i < fLabels.size(); i++) {
            JLabel label = fLabels.get(i);
            Component component = fComponents.get(i);
            labelColumn.addComponent(label);
            componentColumn.addComponent(component, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
            rows.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(label)
                    .addComponent(component, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE));
        }
        layout.setHorizontalGroup(layout.createSequentialGroup().addGroup(labelColumn).addGroup(componentColumn));
        layout.setVerticalGroup(rows);
    }
}
