/*
 * Maps a branch name to its fetched commit id as a hex string.
 */
package com.mathworks.cmlink.implementations.git.customizations;

import com.mathworks.cmlink.implementations.git.exception.GitException;

public interface FetchHeads {
    String getHexFormatForBranch(final String branchName) throws GitException;
}
