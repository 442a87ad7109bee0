// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Path building, relative paths, file names and extensions, small file reads and copies.
package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class FileUtil {
    // Folder names that the usual cloud-storage clients keep in sync.
    private static final List<String> sCloudFolderNames = Arrays.asList(
            "dropbox", "google drive", "googledrive", "my drive", "icloud drive", "iclouddrive", "mobile documents");

    private FileUtil() {
    }

    // An extension is the last dot and what follows it, e.g. ".m"; a name that starts with its only dot has none.
    public static final class FileParts {
        private final String fName;
        private final String fExtension;

        private FileParts(String name, String extension) {
            fName = name;
            fExtension = extension;
        }

        public String getName() {
            return fName;
        }

        public String getExtension() {
            return fExtension;
        }
    }

    public static FileParts splitName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot <= 0) {
            return new FileParts(fileName, null);
        }
        return new FileParts(fileName.substring(0, dot), fileName.substring(dot));
    }

    public static String getFileExtension(File file) {
        return splitName(file.getName()).getExtension();
    }

    public static File fullFile(File parent, String... parts) {
        File result = parent;
        for (String part : parts) {
            result = new File(result, part);
        }
        return result;
    }

    public static File fullFile(String... parts) {
        return fullFile(new File(parts[0]), Arrays.copyOfRange(parts, 1, parts.length));
    }

    // The path of file relative to root, in the platform's form; ".." steps when file is not inside root.
    public static String getRelativePath(File root, File file) throws IOException {
        return root.getCanonicalFile().toPath().relativize(file.getCanonicalFile().toPath()).toString();
    }

    public static String relativize(File from, File to) {
        Path fromPath = from.getAbsoluteFile().toPath().normalize();
        return fromPath.relativize(to.getAbsoluteFile().toPath().normalize()).toString();
    }

    public static String makeRelativePathCrossPlatform(String relativePath) {
        return relativePath.replace('\\', '/');
    }

    public static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void copy(File source, File destination) throws IOException {
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void makeDirIfItDoesNotExist(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            throw new FileException("exception.file.directory.cantCreate", directory.getAbsolutePath());
        }
    }

    // True for a file inside a folder synced by a cloud-storage client (Dropbox, OneDrive, Google Drive, iCloud).
    public static boolean isCloudFolder(File file) {
        for (File current = file.getAbsoluteFile(); current != null; current = current.getParentFile()) {
            String name = current.getName().toLowerCase(Locale.ROOT);
            if (name.startsWith("onedrive") || sCloudFolderNames.contains(name)) {
                return true;
            }
        }
        return false;
    }

    // A map key that ignores the case of its path where the file system does (Windows, macOS); on a case-sensitive
    // file system it is the plain file, so that it equals the plain File of the same path.
    public static File createCaseInsensitiveFile(File file) {
        if (file == null || file instanceof CaseInsensitiveFile || !(PlatformInfo.isWindows() || PlatformInfo.isMacintosh())) {
            return file;
        }
        return new CaseInsensitiveFile(file.getPath());
    }

    private static final class CaseInsensitiveFile extends File {
        private CaseInsensitiveFile(String path) {
            super(path);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof File && getPath().equalsIgnoreCase(((File) other).getPath());
        }

        @Override
        public int hashCode() {
            return getPath().toLowerCase(Locale.ROOT).hashCode() ^ 1234321;
        }

        @Override
        public int compareTo(File other) {
            return getPath().compareToIgnoreCase(other.getPath());
        }
    }
}
