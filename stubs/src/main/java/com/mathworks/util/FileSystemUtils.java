// Stand-in for MATLAB's com.mathworks.util library: access to the one FileSystemNotifier of the host.
package com.mathworks.util;

public final class FileSystemUtils {
    private static final FileSystemNotifier sNotifier = new FileSystemNotifier();

    private FileSystemUtils() {
    }

    public static FileSystemNotifier getFileSystemNotifier() {
        return sNotifier;
    }
}
