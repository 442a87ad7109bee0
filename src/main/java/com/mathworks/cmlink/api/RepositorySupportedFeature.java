/*
 * Two flags a repository answers through isFeatureSupported: a repository browser and folder
 * conversion.
 */
package com.mathworks.cmlink.api;

public enum RepositorySupportedFeature {
    REPOSITORY_BROWSER,
    CONVERT_FOLDER_TO_SANDBOX
}
