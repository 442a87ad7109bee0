/*
 * Read-only view of a branch: its name and its detached, remote and virtual flags.
 */
package com.mathworks.cmlink.implementations.git.branch;

public interface BranchPointer {

    String getName();

    boolean isDetached();

    boolean isRemote();

    boolean isVirtual();

}
