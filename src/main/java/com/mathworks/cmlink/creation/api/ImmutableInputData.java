/*
 * Keeps a name, type and value set at construction and hands them back unchanged, giving a plain
 * immutable InputData.
 */
package com.mathworks.cmlink.creation.api;

public class ImmutableInputData<T> implements InputData<T>
{
    private final String fName;
    private final InputData.Type fType;
    /**
     * Stored as Object; for ACCESS_TYPE it holds the list of choices.
     */
    private final Object fValue;

    public ImmutableInputData(String name, Type type, Object value)
    {
        fName = name;
        fType = type;
        fValue = value;
    }

    @Override
    public String getName()
    {
        return fName;
    }

    @Override
    public Type getType()
    {
        return fType;
    }

    @Override
    public Object getValue()
    {
        return fValue;
    }
}
