/*
 * Base for repository location creators: subclasses pass their required inputs to the constructor,
 * and callers store values for them with chainable setInformation and read them back by key.
 */
package com.mathworks.cmlink.creation.api.util;

import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractRepositoryLocationCreator implements RepositoryLocationCreator
{
    private final List<InputData<?>> fInputData;
    /**
     * ConcurrentHashMap rejects nulls, so a null data or value in setInformation throws
     * NullPointerException; a key never set reads back as null.
     */
    private final Map<InputData, Object> fInformationMap = new ConcurrentHashMap<InputData, Object>();

    protected AbstractRepositoryLocationCreator(InputData<?>... datas)
    {
        fInputData = Arrays.asList(datas);
    }

    public Collection<InputData<?>> listRequiredInputs()
    {
        return new ArrayList<InputData<?>>(fInputData);
    }

    public <T> RepositoryLocationCreator setInformation(InputData<T> data, T value)
    {
        fInformationMap.put(data, value);
        return this;
    }

    public <T> T getInformation(InputData<T> data)
    {
        return (T)fInformationMap.get(data);
    }
}
