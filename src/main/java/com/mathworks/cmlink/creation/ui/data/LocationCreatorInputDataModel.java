/*
 * Adapts a RepositoryLocationCreator to the InputDataModel interface: values are stored in and
 * read from the creator, and the keys are the inputs it lists as required.
 */
package com.mathworks.cmlink.creation.ui.data;

import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationCreatorInputDataModel implements InputDataModel {
    private final RepositoryLocationCreator fLocationCreator;
    /**
     * A copy-on-write list lets listeners be added while a notification loop runs without
     * disturbing that loop.
     */
    private final CopyOnWriteArrayList<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    public LocationCreatorInputDataModel(RepositoryLocationCreator locationCreator) {
        this.fLocationCreator = locationCreator;
    }

    @Override
    public <T> void setInformation(InputData<T> key, T value) {
        fLocationCreator.setInformation(key, value);

        // Listeners receive the value read back from the creator after storing, not the argument,
        // so they see whatever the creator actually kept.
        final Object information = getInformation(key);

        for (Listener listener : fListeners) {
            listener.dataChanged(key, information);
        }
    }

    @Override
    public <T> T getInformation(InputData<T> key) {
        return fLocationCreator.getInformation(key);
    }

    @Override
    public Collection<InputData> getKeys() {
        return new ArrayList<InputData>(fLocationCreator.listRequiredInputs());
    }

    @Override
    public void addListener(Listener listener) {
        fListeners.add(listener);
    }
}
