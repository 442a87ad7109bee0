/*
 * Immutable RepositoryLocation pairing a source control specifier with a web URL, built only
 * through its two static factory methods.
 */
package com.mathworks.cmlink.creation.api;

public class ImmutableRepositoryLocation implements RepositoryLocation
{
    private final String fSpecifier;
    private final String fWebUrl;

    private ImmutableRepositoryLocation(String specifier, String webUrl)
    {
        fSpecifier = specifier;
        fWebUrl = webUrl;
    }

    @Override
    public String getSourceControlSpecifier()
    {
        return fSpecifier;
    }

    @Override
    public String getWebUrl()
    {
        return fWebUrl;
    }

    /**
     * Uses the one URL as both the specifier and the web URL, for cases where they are the same
     * address.
     */
    public static RepositoryLocation newJointLocation(String url)
    {
        return new ImmutableRepositoryLocation(url, url);
    }

    public static RepositoryLocation newLocation(String specifier, String webUrl)
    {
        return new ImmutableRepositoryLocation(specifier, webUrl);
    }
}
