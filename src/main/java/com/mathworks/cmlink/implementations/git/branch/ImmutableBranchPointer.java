/*
 * Holds a branch name and its remote, detached and virtual flags, all fixed at construction. Names
 * lose a leading refs/heads/ through removeStubs, which BasicBranchManager also uses to compare
 * branch names, while remote names keep refs/remotes/. createFor turns a JGit Ref into a pointer
 * and treats a ref named HEAD as a detached head. Equality makes any two detached pointers equal
 * regardless of their names.
 */
package com.mathworks.cmlink.implementations.git.branch;

import com.mathworks.cmlink.implementations.git.resources.GitResources;

import org.eclipse.jgit.lib.Ref;

public class ImmutableBranchPointer implements BranchPointer {
    private final String fName;
    private final boolean fDetachedHead;
    private final boolean fRemote;
    private final boolean fVirtual;

    public ImmutableBranchPointer(final String name, final boolean isRemote, final boolean isDetachedHead, final boolean isVirtual) {
        // Example: "refs/heads/dev" is stored as "dev", while "refs/remotes/origin/dev" is kept
        // whole.
        fName = removeStubs(name);
        fDetachedHead = isDetachedHead;
        fRemote = isRemote;
        fVirtual = isVirtual;
    }

    public ImmutableBranchPointer(final String name, final boolean isRemote, final boolean isDetachedHead) {
        this(name, isRemote, isDetachedHead, false);
    }

    public static ImmutableBranchPointer createFor(final Ref branch, final boolean isRemote) {
        // A ref named HEAD gives a local, detached pointer named after its target; for a
        // non-symbolic HEAD, getTarget returns the ref itself, so the name stays HEAD.
        return branch.getName().equals("HEAD") ? new ImmutableBranchPointer(branch.getTarget().getName(), false, true) :
                new ImmutableBranchPointer(branch.getName(), isRemote, false);
    }

    @Override
    public String getName() {
        return fName;
    }

    public static String removeStubs(final String name) {
        return deStub(name, "refs/heads/");
    }

    /**
     * The stub is removed only when it is a prefix; a name containing it elsewhere is returned
     * unchanged.
     */
    private static String deStub(final String name, final String stub) {
        String deStubbed = name;
        if (name.startsWith(stub)) {
            deStubbed = name.substring(stub.length());
        }
        return deStubbed;
    }

    @Override
    public boolean isRemote() {
        return fRemote;
    }

    @Override
    public boolean isDetached() {
        return fDetachedHead;
    }

    @Override
    public String toString() {
        // Every detached pointer displays the same localized text instead of its name.
        return isDetached() ? GitResources.getString("ui.detachedHeadInstance") : fName;
    }

    @Override
    public boolean isVirtual() {
        return fVirtual;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ImmutableBranchPointer that = (ImmutableBranchPointer) o;

        // Two detached pointers are equal whatever their names or other flags, and this check
        // comes before any other field is compared.
        if (fDetachedHead && that.fDetachedHead) {
            return true;
        }
        if (fRemote != that.fRemote) {
            return false;
        }
        if (fVirtual != that.fVirtual) {
            return false;
        }
        return fName != null ? fName.equals(that.fName) : that.fName == null;
    }

    @Override
    public int hashCode() {
        int result = fName != null ? fName.hashCode() : 0;
        result = 31 * result + (fDetachedHead ? 1 : 0);
        result = 31 * result + (fRemote ? 1 : 0);
        result = 31 * result + (fVirtual ? 1 : 0);
        return result;
    }
}
