// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Moves files and folders on disk, creating the destination's parent folders; a case-only
// rename goes through a temporary name so it also works on case-insensitive file systems.
package com.mathworks.toolbox.cmlinkutils.file;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class BasicFileMover implements FileMover {
    @Override
    public void moveFile(File source, File destination) throws FileException {
        try {
            Path from = source.toPath();
            Path to = destination.toPath();
            File parent = destination.getAbsoluteFile().getParentFile();
            if (parent != null) {
                Files.createDirectories(parent.toPath());
            }
            if (isCaseOnlyRename(source, destination)) {
                Path temporary = Files.createTempFile(parent.toPath(), ".move", ".tmp");
                Files.delete(temporary);
                Files.move(from, temporary);
                Files.move(temporary, to);
            } else {
                Files.move(from, to);
            }
        } catch (IOException exception) {
            throw new FileException("exception.file.move.cant", exception,
                    source.getAbsolutePath(), destination.getAbsolutePath());
        }
    }

    private static boolean isCaseOnlyRename(File source, File destination) {
        String from = source.getAbsolutePath();
        String to = destination.getAbsolutePath();
        return !from.equals(to) && from.equalsIgnoreCase(to);
    }
}
