// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Deletes files and whole folders, failing with an IOException on anything that stays behind.
package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileDeleter {
    private FileDeleter() {
    }

    // A folder is deleted with everything inside it; a file or folder that does not exist is no error.
    public static void deleteFile(File file) throws IOException {
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        if (!file.delete() && (file.exists() || Files.isSymbolicLink(file.toPath()))) {
            throw new FileException("exception.file.delete.cant", file.getAbsolutePath());
        }
    }

    public static void deleteDirectoryIfItExists(File directory) throws IOException {
        if (directory.isDirectory()) {
            deleteFile(directory);
        }
    }
}
