/*
 * Describes one named input that a repository creator needs, with a Type that decides how a value
 * is checked. Each Type constant supplies its own emptiness test and optional flag. The text kinds
 * cast the value to String, PASSWORD casts it to char[], CHOICE only checks for null, and
 * SEPARATOR is never empty and always optional.
 */
package com.mathworks.cmlink.creation.api;

public interface InputData<T>
{
    enum Type
    {
        OPTIONAL_TEXT
            {
                @Override
                public boolean isEmpty(Object value)
                {
                    // The value must be a String or null; any other object makes the cast throw
                    // ClassCastException.
                    return (value == null) || ((String) value).isEmpty();
                }
                @Override
                public boolean isOptional()
                {
                    return true;
                }
            },
        TEXT
            {
                @Override
                public boolean isEmpty(Object value)
                {
                    return (value == null) || ((String) value).isEmpty();
                }
                @Override
                public boolean isOptional()
                {
                    return false;
                }
            },
        PASSWORD
            {
                @Override
                public boolean isEmpty(Object value)
                {
                    // A zero-length array counts as empty in the same way as null.
                    return (value == null) || ((char[]) value).length < 1;
                }
                @Override
                public boolean isOptional()
                {
                    return false;
                }
            },
        CHOICE
            {
                @Override
                public boolean isEmpty(Object value)
                {
                    return value == null;
                }
                @Override
                public boolean isOptional()
                {
                    return false;
                }
            },
        SEPARATOR
            {
                @Override
                public boolean isEmpty(Object value)
                {
                    // Separators hold no input, so they are never reported as empty.
                    return false;
                }
                @Override
                public boolean isOptional()
                {
                    return true;
                }
            };

        public abstract boolean isEmpty(Object value);
        public abstract boolean isOptional();
    }

    String getName();
    Type getType();
    Object getValue();
}
