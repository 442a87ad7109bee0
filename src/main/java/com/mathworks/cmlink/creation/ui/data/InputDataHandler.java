package com.mathworks.cmlink.creation.ui.data;

import com.mathworks.cmlink.creation.api.InputData;

import javax.swing.JComponent;

/**
 * A handler for input data.
 *
 * @param <T> the data that this handler is able to handle
 */
public interface InputDataHandler<T> {
    /**
     * Builds an editor component that writes user edits into dataModel.
     */
    public JComponent create(InputData<T> inputData, InputDataModel dataModel);
}
