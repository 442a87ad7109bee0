/*
 * Computes JGit tree diffs for commits and returns maps keyed by the commit each diff was taken
 * against. Both public methods go through getDiffFor, which turns the two commit ids into tree
 * iterators. It then diffs the old tree against the new tree using the Git handle taken from the
 * action set.
 */
package com.mathworks.cmlink.implementations.git.ui.patch;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;

public class PatchGenerator
{
    protected final Git fGit;

    public PatchGenerator(GitActionSet actionSet)
    {
        fGit = actionSet.getGit();
    }

    public Map<ObjectId, Collection<DiffEntry>> getDiffsFrom(RevCommit commit) throws Exception
    {
        Map<ObjectId, Collection<DiffEntry>> result = new HashMap<ObjectId, Collection<DiffEntry>>();

        ObjectId newVersionId = commit.toObjectId();
        int parentCount = commit.getParentCount();
        // A root commit has no parent, so it is diffed against an empty tree under a null key, and
        // every file shows as added.
        if (parentCount == 0)
        {
            result.put(null, getDiffFor(newVersionId, null));
        }
        else
        {
            // There is one entry per parent: a merge with two parents yields two keys, each
            // mapping to the changes relative to that parent.
            for (int i = 0; i < parentCount; i++)
            {
                ObjectId oldVersionId = commit.getParent(i).toObjectId();
                result.put(oldVersionId, getDiffFor(newVersionId, oldVersionId));
            }
        }
        return result;
    }

    public Map<ObjectId, Collection<DiffEntry>> getDiffsFrom(RevCommit commit, RevCommit secondaryCommit) throws Exception
    {
        Map<ObjectId, Collection<DiffEntry>> map = new HashMap<ObjectId, Collection<DiffEntry>>();
        // With no secondary commit the map stays empty, and PatchViewerWidget reads that as no
        // comparison.
        if (secondaryCommit == null)
        {
            return map;
        }
        ObjectId newVersionId = commit.toObjectId(), oldVersionId = secondaryCommit.toObjectId();
        Collection<DiffEntry> diffs = getDiffFor(newVersionId, oldVersionId);
        map.put(oldVersionId, diffs);
        return map;
    }

    protected Collection<DiffEntry> getDiffFor(ObjectId newVersionId, ObjectId oldVersionId) throws Exception
    {
        return fGit.diff().setNewTree(getTreeFor(newVersionId)).setOldTree(getTreeFor(oldVersionId)).call();
    }

    private AbstractTreeIterator getTreeFor(ObjectId commitId) throws Exception
    {
        CanonicalTreeParser result = new CanonicalTreeParser();
        // A null id leaves the parser unpositioned, which acts as an empty tree. Otherwise the
        // commit is peeled to its tree with the ^{tree} revision suffix.
        if (commitId != null)
        {
            Repository repo = fGit.getRepository();
            ObjectId treeId = repo.resolve(commitId.getName() + "^{tree}");
            result.resetRoot(repo.newObjectReader(), treeId);
        }
        return result;
    }
}
