// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// The folder under the system temporary folder where comparison files go, made when first asked for.
package com.mathworks.toolbox.shared.computils.file;

import java.io.File;

public final class ComparisonsTempDirManager {
    private static final String DIRECTORY_NAME = "comparisonsTempDir_" + System.getProperty("user.name", "user");

    private ComparisonsTempDirManager() {
    }

    public static synchronized File getRootDir() {
        File root = new File(System.getProperty("java.io.tmpdir"), DIRECTORY_NAME);
        root.mkdirs();
        return root;
    }
}
