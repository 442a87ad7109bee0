/*
 * Lays out one row per model key, in the order getKeys returns them: separator keys become
 * horizontal rules, and every other key gets a label showing its name plus an editor from the
 * handler registered for its type. Editors write straight into the model, so the form holds no
 * values of its own. The panel is built once, in the constructor, and getComponent returns that
 * instance.
 */
package com.mathworks.cmlink.creation.ui.data;

import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

public class InputDataForm implements ComponentBuilder {
    private final InputDataModel fInputDataModel;
    private final InputDataHandlerFactory fInputDataHandlerFactory = InputDataHandlerFactory.getInstance();
    private final JComponent fRoot;

    public InputDataForm(InputDataModel inputDataModel) {
        fInputDataModel = inputDataModel;
        fRoot = createFormPanel();
    }

    public JComponent getComponent() {
        return fRoot;
    }

    private JComponent createFormPanel() {
        JComponent mainPanel = new MJPanel();
        GroupLayout groupLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(groupLayout);
        groupLayout.setAutoCreateGaps(true);

        GroupLayout.ParallelGroup horizontalPG = groupLayout.createParallelGroup();
        GroupLayout.SequentialGroup verticalPG = groupLayout.createSequentialGroup();
        GroupLayout.ParallelGroup labelsPG = groupLayout.createParallelGroup();
        GroupLayout.ParallelGroup fieldsPG = groupLayout.createParallelGroup();

        // Each non-separator key adds its label and editor to the shared label and field columns,
        // and its own row to the vertical sequence. A separator adds itself directly to both axes,
        // so it spans the whole width and sits between rows.
        for (InputData inputData : fInputDataModel.getKeys()) {
            if(inputData.getType() == InputData.Type.SEPARATOR) {
                final JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
                horizontalPG.addComponent(separator);
                verticalPG.addComponent(separator);
            } else {
                final InputDataHandler handler = fInputDataHandlerFactory.getHandlerFor(inputData.getType());
                final JComponent componentForData = handler.create(inputData, fInputDataModel);
                componentForData.setName(inputData.getName());
                JLabel label = new MJLabel();
                label.setName(inputData.getName() + "_label");
                label.setName(inputData.getName() + "_label");
                label.setText(inputData.getName());
                labelsPG.addComponent(label);
                fieldsPG.addComponent(componentForData);

                // Fixing the editor at its preferred size keeps each row only as tall as its
                // contents, and CENTER lines the label up with the editor vertically.
                verticalPG.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER).
                        addComponent(label).addComponent(componentForData, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                );
            }

        }

        // Horizontally the form is the label column followed by the field column, in parallel with
        // the separators so that they stretch across both columns.
        horizontalPG.addGroup(groupLayout.createSequentialGroup().
                addGroup(labelsPG).
                addGroup(fieldsPG)
        );

        groupLayout.setHorizontalGroup(horizontalPG);
        groupLayout.setVerticalGroup(verticalPG);

        return mainPanel;
    }
}
