package com.mathworks.cmlink.implementations.git.ui.stash;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.ui.patch.PatchGenerator;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

/**
 * Picks a single parent of a commit and returns the diff of the commit against that parent, keyed
 * by the parent's id.
 */
class StashPatchGenerator extends PatchGenerator {

    StashPatchGenerator(final GitActionSet actionUtilities) {
        super(actionUtilities);
    }

    @Override
    public Map<ObjectId, Collection<DiffEntry>> getDiffsFrom(RevCommit referenceCommit) throws Exception {
        // Diff the stash commit against the first of its parents that is not a stage node,
        // i.e. a parent none of whose own parents are among the stash commit's parents.
        final ObjectId reference = referenceCommit.toObjectId();
        final Map<ObjectId, Collection<DiffEntry>> result = new HashMap<ObjectId, Collection<DiffEntry>>();
        // A LinkedHashSet keeps the parents in commit order and drops a repeated parent, so the
        // first qualifying parent in that order wins.
        final Collection<RevCommit> parents = new LinkedHashSet<RevCommit>(Arrays.asList(referenceCommit.getParents()));

        // The result holds at most one entry and is empty when every parent counts as a stage
        // node.
        for (final RevCommit parent : parents) {
            if (!isStageNode(parent, parents)) {
                final ObjectId parentId = parent.toObjectId();
                final Collection<DiffEntry> diffs = getDiffFor(reference, parentId);
                result.put(parentId, diffs);
                break; // we only need one.
            }
        }

        return result;
    }

    /**
     * A node counts as a stage node when one of its own parents is also in parents. Commits match
     * by object id. The node is parsed again because a parent taken from getParents() may not have
     * its own parents loaded.
     */
    private boolean isStageNode(final RevCommit node, final Collection<RevCommit> parents) {
        try {
            // As an alternative, instead of parsing, we could compare against the ancestry of all parents.
            final RevCommit parsed = fGit.getRepository().parseCommit(node.toObjectId());
            for (final RevCommit parsedParent : parsed.getParents()) {
                if (parents.contains(parsedParent)) {
                    return true;
                }
            }
        } catch (final Exception e) {
            // A node that cannot be parsed counts as a stage node, so it is never chosen as the
            // diff base.
            return true;
        }

        return false;
    }

}
