/*
 * Where a created repository lives: a specifier for source control and a URL for a browser.
 */
package com.mathworks.cmlink.creation.api;

public interface RepositoryLocation
{
    String getSourceControlSpecifier();
    String getWebUrl();
}
