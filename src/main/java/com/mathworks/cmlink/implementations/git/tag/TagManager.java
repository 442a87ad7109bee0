/*
 * Contract for turning a start-point string into a commit and creating a tag from BranchParameters
 * and a comment; resolveCommit declares the broader ConfigurationManagementException.
 */
package com.mathworks.cmlink.implementations.git.tag;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.branch.BranchParameters;
import com.mathworks.cmlink.implementations.git.exception.GitException;

import org.eclipse.jgit.revwalk.RevCommit;

public interface TagManager {
    RevCommit resolveCommit(String startPoint) throws ConfigurationManagementException;

    void createTag(BranchParameters tagParameters, String comment) throws GitException;
}
