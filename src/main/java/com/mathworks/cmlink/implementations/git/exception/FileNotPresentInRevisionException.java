package com.mathworks.cmlink.implementations.git.exception;

import com.mathworks.cmlink.implementations.git.GitRevision;
import com.mathworks.cmlink.implementations.git.resources.GitResources;

import java.io.File;

/**
 * Thrown when a file has no entry in the given revision. The message names the file's absolute
 * path and the revision string, so neither argument may be null.
 */
public class FileNotPresentInRevisionException extends GitException {
    public FileNotPresentInRevisionException(File file, GitRevision gitRevision) {
        super(GitResources.getString("exception.fileNotInRevision", file.getAbsolutePath(), gitRevision.getStringRepresentation()));
    }
}
