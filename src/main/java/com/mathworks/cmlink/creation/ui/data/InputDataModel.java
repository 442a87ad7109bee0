/*
 * Key-value store for form inputs, keyed by InputData descriptors, with listeners that can be
 * notified of value changes.
 */
package com.mathworks.cmlink.creation.ui.data;

import com.mathworks.cmlink.creation.api.InputData;

import java.util.Collection;

public interface InputDataModel {
    <T> void setInformation(InputData<T> key, T value);
    <T> T getInformation(InputData<T> key);
    Collection<InputData> getKeys();
    void addListener(Listener listener);

    public static interface Listener {
        void dataChanged(InputData<?> inputData, Object value);
    }
}
