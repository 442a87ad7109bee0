/*
 * Holds a repository specifier and sandbox root fixed at construction and returns both as given,
 * with no null checks; String and File are immutable, so neither value can change afterwards.
 */
package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.util.internalapi.SandboxMapping;

import java.io.File;

public class ImmutableSandboxMapping implements SandboxMapping {

    private final String fRepositorySpecifier;
    private final File fSandboxRoot;

    public ImmutableSandboxMapping(String repositorySpecifier, File sandboxRoot) {
        fRepositorySpecifier = repositorySpecifier;
        fSandboxRoot = sandboxRoot;
    }

    public String getRepositorySpecifier() {
        return fRepositorySpecifier;
    }

    public File getSandboxRoot() {
        return fSandboxRoot;
    }
}
