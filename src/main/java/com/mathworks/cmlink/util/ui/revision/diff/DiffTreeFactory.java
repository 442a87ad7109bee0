/*
 * Converts a change set into a path tree of its changed paths. Each change set entry becomes a
 * ChangePath that carries its path, change type and file flag. The resulting list is sorted by raw
 * path and passed to PathEntryTree.generateFor, together with a synthetic root entry.
 */
package com.mathworks.cmlink.util.ui.revision.diff;

import com.mathworks.cmlink.util.change.ChangePath;
import com.mathworks.cmlink.util.change.ChangeSerializer;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSet;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSetEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiffTreeFactory {

    private final String fItemDelimiter = "\n";
    private final ChangeSerializer fChangeSerializer = new ChangeSerializer();

    /**
     * This method is package-private and is called by DiffTreeViewProvider. It uses only local
     * state, so one factory can be reused for many change sets.
     */
    PathEntryTree<String> generate(ChangeSet aChangeSet) {
        final List<PathEntry<String>> allChanges = ListTransformer.transform(aChangeSet.getChanges(),

                                                             new SafeTransformer<ChangeSetEntry, PathEntry<String>>() {
                                                                 @Override
                                                                 public PathEntry<String> transform(ChangeSetEntry aSetEntry) {
                                                                     return new ChangePath(aSetEntry.getPath(),
                                                                                           aSetEntry.getChangeType(),
                                                                                           aSetEntry.isFile());
                                                                 }
                                                             });
        // Paths are sorted with String.compareTo, which compares by character value, so the order
        // is case-sensitive. For example, "a/b" sorts before "a/c", and "B" sorts before "a". This
        // gives generateFor the same input order for the same change set.
        Collections.sort(allChanges, new Comparator<PathEntry<String>>() {
            @Override
            public int compare(PathEntry<String> a,
                               PathEntry<String> b) {
                return a.getRawPath().compareTo(b.getRawPath());
            }
        });
        // The root is a ChangePath with a null change type and isFile set to false.
        // DiffTreeEntryNode.isLeaf therefore treats it as a branch, and the icon provider gives it
        // no change-status icon.
        return PathEntryTree.generateFor(allChanges,
                                         new ChangePath("",
                                                        null,
                                                        false));
    }
}
