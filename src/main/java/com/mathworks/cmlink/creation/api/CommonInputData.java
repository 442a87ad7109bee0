/*
 * Holds shared, fixed input descriptors that repository creators can offer as the fields a user
 * fills in. Each descriptor pairs a label looked up from the creation resources with an
 * InputData.Type, and that type decides whether a value counts as empty or optional. Only
 * ACCESS_TYPE carries a value: the list of Access constants to choose from.
 */
package com.mathworks.cmlink.creation.api;

import com.mathworks.cmlink.creation.api.resources.RepositoryCreationResources;

import java.util.Arrays;
import java.util.Locale;

public final class CommonInputData
{
    /**
     * The private constructor stops the class from being created elsewhere, since it only holds
     * constants.
     */
    private CommonInputData() {}

    public final static InputData<String> DESCRIPTION =
        new ImmutableInputData<>(RepositoryCreationResources.getString("creation.description"),
                                 InputData.Type.OPTIONAL_TEXT,
                                 null);
    public final static InputData<String> USER_NAME =
            new ImmutableInputData<>(RepositoryCreationResources.getString("creation.username"),
                                     InputData.Type.TEXT,
                                     null);
    public final static InputData<String> ACCESS_TOKEN =
            new ImmutableInputData<>(RepositoryCreationResources.getString("creation.pat"),
                                     InputData.Type.TEXT,
                                     null);
    public final static InputData<char[]> PASSWORD =
        new ImmutableInputData<char[]>(RepositoryCreationResources.getString("creation.password"),
                                 InputData.Type.PASSWORD,
                                 null);
    /**
     * Uses the same creation.pat label as ACCESS_TOKEN but is typed char[] with PASSWORD, so
     * emptiness is judged by array length, not string length.
     */
    public final static InputData<char[]> PERSONAL_ACCESS_TOKEN =
            new ImmutableInputData<char[]>(RepositoryCreationResources.getString("creation.pat"),
                                           InputData.Type.PASSWORD,
                                           null);
    public final static InputData<String> REPOSITORY_NAME =
        new ImmutableInputData<>(RepositoryCreationResources.getString("creation.repositoryName"),
                                 InputData.Type.TEXT,
                                 null);
    public final static InputData<Access> ACCESS_TYPE =
        new ImmutableInputData<>(RepositoryCreationResources.getString("creation.access"),
                                 InputData.Type.CHOICE,
                                 Arrays.asList(Access.values()));
    /**
     * Raw-typed separator with no name and no value; its type is never empty and always optional,
     * so it never demands input.
     */
    public final static InputData SEPARATOR = new ImmutableInputData<>(null, InputData.Type.SEPARATOR, null);

    public enum Access
    {
        PUBLIC(),
        PRIVATE();

        @Override
        public String toString()
        {
            // The label key is built from the constant name, e.g. PRIVATE looks up
            // creation.access.private; Locale.US keeps the lowercasing the same under any default
            // locale.
            return RepositoryCreationResources.getString("creation.access." + this.name().toLowerCase(Locale.US));
        }
    }
}
