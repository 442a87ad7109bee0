// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Searches the start of a binary file for a string, such as the name of a library it refers to.
package com.mathworks.toolbox.cmlinkutils.file.search;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class BinaryRefExtractor {
    private final File fFile;

    public BinaryRefExtractor(File file) {
        fFile = file;
    }

    // True if the text's bytes (UTF-8) occur within the first maxBytes bytes of the file.
    public boolean isRefFound(String reference, int maxBytes) throws IOException {
        byte[] pattern = reference.getBytes(StandardCharsets.UTF_8);
        byte[] content = readStart(maxBytes);
        if (pattern.length == 0) {
            return true;
        }
        for (int start = 0; start + pattern.length <= content.length; start++) {
            int i = 0;
            while (i < pattern.length && content[start + i] == pattern[i]) {
                i++;
            }
            if (i == pattern.length) {
                return true;
            }
        }
        return false;
    }

    private byte[] readStart(int maxBytes) throws IOException {
        try (InputStream stream = new FileInputStream(fFile)) {
            byte[] buffer = new byte[Math.max(0, maxBytes)];
            int total = 0;
            int read;
            while (total < buffer.length && (read = stream.read(buffer, total, buffer.length - total)) > 0) {
                total += read;
            }
            byte[] content = new byte[total];
            System.arraycopy(buffer, 0, content, 0, total);
            return content;
        }
    }
}
