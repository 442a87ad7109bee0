/*
 * Implements branch operations directly on one JGit Git handle: listing local and remote branches,
 * resolving branch names to commit ids, reading merge configuration, and checking out, creating,
 * deleting and merging branches, plus pointing origin at a URL. Every operation reaches the
 * repository, its config and its ref database through that single handle. Failures from JGit calls
 * are rethrown as GitException. Branch names are compared in short form, with refs/heads/ removed
 * by ImmutableBranchPointer.removeStubs, while merge configuration and remote names keep full ref
 * names. merge resolves its source through getCommitIdForBranch, and switchBranch checks
 * getCurrentBranch before checking out.
 */
package com.mathworks.cmlink.implementations.git.branch;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProviderBase;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.merge.MergeType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.merge.MergeStrategy;

public class BasicBranchManager implements BranchManager {
    private final Git fGit;

    public BasicBranchManager(Git git) {
        fGit = git;
    }

    @Override
    public Collection<BranchPointer> getLocalBranches() throws GitException {
        try {
            // The default list mode returns local branches only, and with remote set to false
            // convertToBranchPointers keeps every entry, detached ones included.
            return convertToBranchPointers(fGit.branchList().call(), false);
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    @Override
    public Collection<BranchPointer> getRemoteBranches() throws GitException {
        try {
            // REMOTE mode lists refs under refs/remotes; any pointer that comes out detached is
            // dropped by convertToBranchPointers.
            return convertToBranchPointers(fGit.branchList().setListMode(ListBranchCommand.ListMode.REMOTE).call(), true);
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    /**
     * Wraps each Ref in an ImmutableBranchPointer, where a ref named exactly HEAD becomes a
     * detached pointer named after its target. Detached pointers are kept in local lists but never
     * added to remote lists.
     */
    private static Collection<BranchPointer> convertToBranchPointers(final Iterable<Ref> branches, final boolean remote) {
        Collection<BranchPointer> localBranches = new ArrayList<BranchPointer>();
        for (Ref branch : branches) {
            BranchPointer pointer = ImmutableBranchPointer.createFor(branch, remote);
            if (!pointer.isDetached() || !remote) {
                localBranches.add(pointer);
            }
        }
        return localBranches;
    }

    @Override
    public String getCommitForHead() throws ConfigurationManagementException {
        // ObjectId.name() gives the commit's full 40-character hexadecimal SHA-1, not a branch
        // name.
        ObjectId id = new HeadCommitInformationProviderBase(fGit).getHead().toObjectId();
        return id.name();
    }

    @Override
    public String getCommitForBranch(final String branch) throws GitException {
        // Delegates to getCommitIdForBranch, so an unknown branch fails there with its localized
        // GitException.
        return getCommitIdForBranch(branch).getName();
    }

    @Override
    public ObjectId getCommitIdForBranch(final String branch) throws GitException {
        try {
            // ALL mode covers local and remote refs. Each ref is compared with only refs/heads/
            // removed, so a local branch matches by its short name (refs/heads/main matches
            // "main") while a remote one must be given in full, such as refs/remotes/origin/main.
            // The first match in list order wins.
            for (Ref localBranch : fGit.branchList().setListMode(ListBranchCommand.ListMode.ALL).call()) {
                if (ImmutableBranchPointer.removeStubs(localBranch.getName()).equals(branch)) {
                    return localBranch.getObjectId();
                }
            }
        } catch (Exception e) {
            throw new GitException(e);
        }
        // Reached only when no ref matched; exceptions from listing are wrapped separately by the
        // catch above.
        throw new GitException(GitResources.getString("ui.branchError.specific", branch));
    }

    @Override
    public String getMergeBranch(final String sourceBranch) throws GitException {
        // Reads branch.<sourceBranch>.merge from the repository config, which is null when the key
        // is absent; the source branch itself is then used.
        String remoteBranch = queryConfig("branch", sourceBranch, "merge");
        // Example: source "dev" with no config gives "refs/heads/dev", while a configured
        // "refs/heads/main" is returned unchanged.
        return conditionallyPrepend("refs/heads/", remoteBranch == null ? sourceBranch : remoteBranch);
    }

    /**
     * Adds the prefix only when it is missing, so full ref names are not prefixed twice.
     */
    private static String conditionallyPrepend(final String prepend, final String existing) {
        return existing.startsWith(prepend) ? existing : prepend + existing;
    }

    private String queryConfig(final String section, final String subSection, final String name) {
        return fGit.getRepository().getConfig().getString(section, subSection, name);
    }

    @Override
    public void switchBranch(final String branch) throws GitException {
        // Checking out the branch that is already current is refused with a localized message
        // before JGit is called; the comparison uses the current branch's short name.
        if (getCurrentBranch().getName().equals(branch)) {
            throw new GitException(GitResources.getString("exception.branch.alreadyCheckedOut", branch));
        }
        try {
            fGit.checkout().setName(branch).call();
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    @Override
    public void createBranch(final BranchParameters branchParameters) throws GitException {
        // Surrounding whitespace is trimmed first, so only inner spaces are rejected by
        // assertBranchNameAllowed.
        final String branchName = branchParameters.getName().trim();
        assertBranchNameAllowed(branchName);
        try {
            // Resolving the start point first turns a malformed revision into a message that names
            // it; resolve returns null rather than throwing for a well-formed name that does not
            // exist, which leaves that case to branchCreate.
            fGit.getRepository().resolve(branchParameters.getStartPoint());
        } catch (Exception e) {
            throw new GitException(e, GitResources.getString("exception.branch.invalidCommit", branchParameters.getStartPoint()));
        }
        try {
            // TRACK records upstream configuration for the new branch from its start point;
            // NOTRACK records none.
            fGit.branchCreate().setName(branchName).setStartPoint(branchParameters.getStartPoint())
                    .setUpstreamMode(branchParameters.isTracking() ? CreateBranchCommand.SetupUpstreamMode.TRACK : CreateBranchCommand.SetupUpstreamMode.NOTRACK)
                    .call();
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    @Override
    public void deleteBranch(final String branchName) throws GitException {
        try {
            // Forced deletion removes the branch even when its commits are not merged elsewhere.
            fGit.branchDelete().setBranchNames(branchName).setForce(true).call();
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    /**
     * Only the space character is checked here; other names Git rejects are left to JGit.
     */
    private static void assertBranchNameAllowed(final String branchName) throws GitException {
        if (branchName.contains(" ")) {
            throw new GitException(GitResources.getString("exception.branch.noSpacesAllowedInName"));
        }
    }

    @Override
    public BranchPointer getCurrentBranch() throws GitException {
        try {
            // getBranch gives the short branch name, or the commit id in hex when HEAD is
            // detached; a null result is passed on as null.
            String branch = fGit.getRepository().getBranch();
            return branch == null ? null : new ImmutableBranchPointer(branch, false, isHeadDetached());
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /**
     * HEAD counts as detached when it exists but holds a commit id directly instead of pointing at
     * another ref.
     */
    private boolean isHeadDetached() throws IOException {
        Ref headRef = fGit.getRepository().getRefDatabase().getRef("HEAD");
        return headRef != null && !headRef.isSymbolic();
    }

    @Override
    public String getBranchStatus() {
        // Returns JGit's readable description of the repository state, which reflects an
        // unfinished merge or rebase.
        return fGit.getRepository().getRepositoryState().getDescription();
    }

    @Override
    public void merge(final String sourceBranch, final MergeType mergeType) throws GitException {
        // A merge type with no JGit strategy is refused before any lookup, and the message names
        // its command-line form.
        final MergeStrategy mergeStrategy = mergeType.getJGitMergeStrategy();
        if (mergeStrategy == null) {
            throw new GitException(GitResources.getString("exception.merge.notSupportedByJGit", mergeType.getCommandLineName()));
        }
        // This lookup sits outside the try, so an unknown branch surfaces with its own message
        // rather than being wrapped again.
        ObjectId target = getCommitIdForBranch(sourceBranch);
        try {
            MergeResult mergeResult = fGit.merge().include(target).setStrategy(mergeStrategy).call();
            // The GitException thrown here is itself caught by the catch below and wrapped in
            // another GitException.
            if (!mergeResult.getMergeStatus().isSuccessful()) {
                throw new GitException(GitResources.getString("exception.merge"));
            }
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    @Override
    public void setOrigin(final String url) throws GitException {
        StoredConfig config = fGit.getRepository().getConfig();
        // Overwrites the origin URL and fetch refspec in memory only; nothing reaches disk until
        // save.
        config.setString("remote", "origin", "url", url);
        // The forced refspec maps each remote branch to refs/remotes/origin/<name>, which is where
        // RemoteInfo.matchOrigin looks.
        config.setString("remote", "origin", "fetch", "+refs/heads/*:refs/remotes/origin/*");
        try {
            config.save();
            // Fetch runs only after the config is saved, so it fetches from the new origin.
            fGit.fetch().call();
        } catch (Exception e) {
            throw new GitException(e);
        }
    }
}
