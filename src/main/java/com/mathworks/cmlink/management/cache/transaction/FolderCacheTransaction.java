/*
 * A file-state update for one folder tree; it replaces everything the cache holds under that root
 * with the newly queried states.
 */
package com.mathworks.cmlink.management.cache.transaction;

import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public class FolderCacheTransaction implements FileUpdateTransaction {
    private final Map<File, InternalFileState> fStates;
    private final File fRoot;

    /**
     * The root is used only to decide which old entries to invalidate.
     */
    public FolderCacheTransaction(Map<File, InternalFileState> fileStates, File root) {
        fStates = fileStates;
        fRoot = root;
    }

    @Override
    public Map<File, InternalFileState> newStates() {
        return fStates;
    }

    @Override
    public Collection<File> getInvalidatedEntries(Collection<File> snapshot) {
        return ListTransformer.transform(snapshot, new SafeListFilter<File>() {
            @Override
            public boolean accept(File file) {
                // Path.startsWith compares whole name elements after making both paths absolute,
                // so with root /a/b the entries /a/b and /a/b/c match but /a/bc does not.
                return file.getAbsoluteFile().toPath().startsWith(fRoot.getAbsoluteFile().toPath());
            }
        });
    }
}
