/*
 * Pairs a repository specifier with the local sandbox root it maps to.
 */
package com.mathworks.cmlink.util.internalapi;

import java.io.File;

public interface SandboxMapping {
    public String getRepositorySpecifier();
    public File getSandboxRoot();
}
