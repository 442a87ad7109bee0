// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Reads one side out of a file holding Git conflict markers (<<<<<<< mine ||||||| base ======= theirs >>>>>>>).
package com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction;

import com.mathworks.toolbox.cmlinkutils.tasks.MutableCancellationStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConflictMarkerExtractor {
    private enum Side {
        MINE,
        THEIRS
    }

    private enum Section {
        COMMON,
        MINE,
        BASE,
        THEIRS
    }

    private ConflictMarkerExtractor() {
    }

    // Supplies the stream of bytes to write for a file.
    public interface InputStreamFactory {
        InputStream create(File file) throws IOException;
    }

    // The file as it was in the working copy: the text outside conflicts and the "mine" side of each.
    public static class DefaultMineInputStreamFactory implements InputStreamFactory {
        @Override
        public InputStream create(File file) throws IOException {
            return new ByteArrayInputStream(extract(Files.readAllBytes(file.toPath()), Side.MINE));
        }
    }

    // The file as the incoming change had it: the text outside conflicts and the "theirs" side of each.
    public static class DefaultTheirsInputStreamFactory implements InputStreamFactory {
        @Override
        public InputStream create(File file) throws IOException {
            return new ByteArrayInputStream(extract(Files.readAllBytes(file.toPath()), Side.THEIRS));
        }
    }

    // Writes the factory's stream for the source into the target; stops with an InterruptedIOException if cancelled.
    public static void extractToFile(File source, File target, InputStreamFactory factory,
                                     MutableCancellationStatus cancellationStatus) throws IOException {
        try (InputStream input = factory.create(source); OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) {
                if (cancellationStatus.isCancelled()) {
                    throw new InterruptedIOException("Extraction from " + source + " was cancelled");
                }
                output.write(buffer, 0, read);
            }
        }
    }

    // Line by line, keeping each line's own ending; a file without markers comes back unchanged.
    private static byte[] extract(byte[] content, Side side) {
        ByteArrayOutputStream result = new ByteArrayOutputStream(content.length);
        Section section = Section.COMMON;
        int start = 0;
        while (start < content.length) {
            int end = start;
            while (end < content.length && content[end] != '\n') {
                end++;
            }
            int next = end < content.length ? end + 1 : end;
            String line = new String(content, start, end - start, StandardCharsets.ISO_8859_1);
            Section after = nextSection(section, line);
            if (after == section && keeps(section, side)) {
                result.write(content, start, next - start);
            }
            section = after;
            start = next;
        }
        return result.toByteArray();
    }

    private static Section nextSection(Section section, String line) {
        if (section == Section.COMMON && isMarker(line, '<')) {
            return Section.MINE;
        }
        if (section == Section.MINE && isMarker(line, '|')) {
            return Section.BASE;
        }
        if ((section == Section.MINE || section == Section.BASE) && isMarker(line, '=')) {
            return Section.THEIRS;
        }
        if (section == Section.THEIRS && isMarker(line, '>')) {
            return Section.COMMON;
        }
        return section;
    }

    private static boolean keeps(Section section, Side side) {
        return section == Section.COMMON
                || section == Section.MINE && side == Side.MINE
                || section == Section.THEIRS && side == Side.THEIRS;
    }

    // Seven marker characters, then the end of the line or (except for =======) a space and a label.
    private static boolean isMarker(String line, char c) {
        String text = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
        if (text.length() < 7) {
            return false;
        }
        for (int i = 0; i < 7; i++) {
            if (text.charAt(i) != c) {
                return false;
            }
        }
        return text.length() == 7 || c != '=' && text.charAt(7) == ' ';
    }
}
