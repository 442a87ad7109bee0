// Stand-in for MATLAB's com.mathworks.util library: file helpers.
package com.mathworks.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public final class FileUtils {
    private static final List<Path> sDeleteOnExit = new ArrayList<Path>();
    private static boolean sHookInstalled = false;

    private FileUtils() {
    }

    // A new, empty folder in the system temp folder whose name starts with prefix; when
    // deleteOnExit is true it is deleted with its contents when the program ends.
    public static File createUniqueTempDir(String prefix, boolean deleteOnExit) throws IOException {
        Path dir = Files.createTempDirectory(prefix);
        if (deleteOnExit) {
            scheduleDelete(dir);
        }
        return dir.toFile();
    }

    private static synchronized void scheduleDelete(Path dir) {
        sDeleteOnExit.add(dir);
        if (!sHookInstalled) {
            Runtime.getRuntime().addShutdownHook(new Thread(FileUtils::deleteScheduled, "FileUtils temp cleanup"));
            sHookInstalled = true;
        }
    }

    private static synchronized void deleteScheduled() {
        for (Path dir : sDeleteOnExit) {
            try (Stream<Path> paths = Files.walk(dir)) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException e) {
                // Already gone or unreadable: nothing more to do at exit.
            }
        }
    }
}
