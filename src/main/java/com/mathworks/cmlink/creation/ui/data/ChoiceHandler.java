/*
 * Builds a drop-down for a choice input whose options come from the input's value, and keeps the
 * model's entry equal to the selected option.
 */
package com.mathworks.cmlink.creation.ui.data;

import com.mathworks.cmlink.creation.api.InputData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ChoiceHandler implements InputDataHandler {
    @Override
    public JComponent create(final InputData inputData, final InputDataModel dataModel) {
        // The input's value must be a Collection of the options, or the cast fails; its iteration
        // order becomes the order of the list.
        Object[] values = ((Collection) inputData.getValue()).toArray();
        final JComboBox jComboBox = new JComboBox(values);
        jComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object selectedItem = jComboBox.getSelectedItem();
                dataModel.setInformation(inputData, selectedItem);
            }
        });

        // push the initial selection into the model
        dataModel.setInformation(inputData, jComboBox.getSelectedItem());
        return jComboBox;
    }
}
