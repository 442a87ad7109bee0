/*
 * Reports whether any non-optional key's value counts as empty by its type's own test, and returns
 * false when there are no keys.
 */
package com.mathworks.cmlink.creation.ui.data;

import com.mathworks.cmlink.creation.api.InputData;

public class InputDataModelUtil {
    public static boolean hasEmptyData(InputDataModel inputDataModel) {
        for (InputData inputData : inputDataModel.getKeys()) {
            final Object information = inputDataModel.getInformation(inputData);
            final InputData.Type type = inputData.getType();
            if(!type.isOptional() &&  type.isEmpty(information)) {
                return true;
            }
        }

        return false;
    }
}
