/*
 * A repository update carrying per-file "is latest" flags, returned exactly as passed to the
 * constructor.
 */
package com.mathworks.cmlink.management.cache.transaction;

import java.io.File;
import java.util.Map;

public class IsLatestUpdateTransaction implements RepositoryUpdateTransaction {
    private final Map<File, Boolean> fIsLatest;

    public IsLatestUpdateTransaction(Map<File, Boolean> isLatest) {
        fIsLatest = isLatest;
    }

    @Override
    public Map<File, Boolean> isLatesUpdates() {
        return fIsLatest;
    }
}
