/*
 * Enumerates the optional capabilities an adapter reports through CMAdapter.isFeatureSupported;
 * TAG is kept but marked deprecated.
 */
package com.mathworks.cmlink.api;

public enum AdapterSupportedFeature {
    GET_REVISION,
    EXPORT,
    MOVE,
    RESOLVE,
    IS_LATEST,
    LATEST_REVISION,
    ALTERNATE_UPDATE,
    LOCK,
    FOLDERS_VERSIONED,
    FOLDERS_NOT_STORED,
    SINGLE_FILE_COMMITS_NOT_POSSIBLE,
    GET_CONFLICT_REVISION,
    LIST_REVISIONS,
    CUSTOM_COMMIT_COMMENT_DIALOG,
    @Deprecated
    TAG
}
