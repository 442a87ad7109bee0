/*
 * Turns files into paths relative to the work tree of a JGit repository, in the cross-platform
 * form produced by FileUtil.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.Git;

public class GitPathInfo {
    private final Git fGit;

    public GitPathInfo(Git git) {
        fGit = git;
    }

    public String getRelativePath(File file) throws IOException {
        // The sandbox root is looked up from the repository on each call rather than stored.
        return FileUtil.makeRelativePathCrossPlatform(FileUtil.getRelativePath(getSandboxRoot(), file));
    }

    public File getSandboxRoot() {
        return fGit.getRepository().getWorkTree();
    }

}
