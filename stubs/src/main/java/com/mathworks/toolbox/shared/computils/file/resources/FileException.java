// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// A file operation failure whose message comes from the FileResources bundle.
package com.mathworks.toolbox.shared.computils.file.resources;

import java.io.IOException;

public class FileException extends IOException {
    public FileException(String key, Throwable cause, String... args) {
        super(FileResources.getString(key, (Object[]) args), cause);
    }

    public FileException(String key, String... args) {
        this(key, null, args);
    }
}
