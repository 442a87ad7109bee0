// Stand-in for MATLAB's Comparison Tool (com.mathworks.comparisons): a line diff of two text
// files in unified form ("-" left only, "+" right only, three lines of context).
package com.mathworks.comparisons.main;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class LineDiff {
    private static final int CONTEXT = 3;
    private static final long MAX_TABLE_CELLS = 16_000_000L;

    private LineDiff() {
    }

    static void append(StringBuilder out, File left, File right) throws IOException {
        byte[] leftBytes = Files.readAllBytes(left.toPath());
        byte[] rightBytes = Files.readAllBytes(right.toPath());
        if (Arrays.equals(leftBytes, rightBytes)) {
            out.append("  the files are identical\n");
            return;
        }
        if (isBinary(leftBytes) || isBinary(rightBytes)) {
            out.append("  binary files differ\n");
            return;
        }
        List<String> a = lines(leftBytes);
        List<String> b = lines(rightBytes);
        List<char[]> script = editScript(a, b);
        appendHunks(out, script);
    }

    private static boolean isBinary(byte[] bytes) {
        for (int i = 0; i < Math.min(bytes.length, 8000); i++) {
            if (bytes[i] == 0) {
                return true;
            }
        }
        return false;
    }

    private static List<String> lines(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8);
        List<String> lines = new ArrayList<String>(Arrays.asList(text.split("\r?\n", -1)));
        if (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }

    // One entry per output line: {kind} + text, kind ' ' (both), '-' (left only), '+' (right only).
    private static List<char[]> editScript(List<String> a, List<String> b) {
        int prefix = 0;
        while (prefix < a.size() && prefix < b.size() && a.get(prefix).equals(b.get(prefix))) {
            prefix++;
        }
        int suffix = 0;
        while (suffix < a.size() - prefix && suffix < b.size() - prefix
                && a.get(a.size() - 1 - suffix).equals(b.get(b.size() - 1 - suffix))) {
            suffix++;
        }
        List<char[]> script = new ArrayList<char[]>();
        for (int i = 0; i < prefix; i++) {
            script.add(entry(' ', a.get(i)));
        }
        List<String> midA = a.subList(prefix, a.size() - suffix);
        List<String> midB = b.subList(prefix, b.size() - suffix);
        if ((long) midA.size() * midB.size() > MAX_TABLE_CELLS) {
            for (String line : midA) {
                script.add(entry('-', line));
            }
            for (String line : midB) {
                script.add(entry('+', line));
            }
        } else {
            appendLcsScript(script, midA, midB);
        }
        for (int i = a.size() - suffix; i < a.size(); i++) {
            script.add(entry(' ', a.get(i)));
        }
        return script;
    }

    private static void appendLcsScript(List<char[]> script, List<String> a, List<String> b) {
        int n = a.size();
        int m = b.size();
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = a.get(i).equals(b.get(j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        int i = 0;
        int j = 0;
        while (i < n || j < m) {
            if (i < n && j < m && a.get(i).equals(b.get(j))) {
                script.add(entry(' ', a.get(i++)));
                j++;
            } else if (j >= m || (i < n && lcs[i + 1][j] >= lcs[i][j + 1])) {
                script.add(entry('-', a.get(i++)));
            } else {
                script.add(entry('+', b.get(j++)));
            }
        }
    }

    private static char[] entry(char kind, String line) {
        char[] entry = new char[line.length() + 1];
        entry[0] = kind;
        line.getChars(0, line.length(), entry, 1);
        return entry;
    }

    private static void appendHunks(StringBuilder out, List<char[]> script) {
        int index = 0;
        while (index < script.size()) {
            if (script.get(index)[0] == ' ') {
                index++;
                continue;
            }
            int start = Math.max(0, index - CONTEXT);
            int end = index;
            int unchangedRun = 0;
            while (end < script.size() && unchangedRun <= 2 * CONTEXT) {
                unchangedRun = script.get(end)[0] == ' ' ? unchangedRun + 1 : 0;
                end++;
            }
            end -= Math.max(0, unchangedRun - CONTEXT);
            appendHunk(out, script, start, end);
            index = end;
        }
    }

    private static void appendHunk(StringBuilder out, List<char[]> script, int start, int end) {
        int leftLine = 1;
        int rightLine = 1;
        for (int k = 0; k < start; k++) {
            char kind = script.get(k)[0];
            leftLine += kind == '+' ? 0 : 1;
            rightLine += kind == '-' ? 0 : 1;
        }
        int leftCount = 0;
        int rightCount = 0;
        for (int k = start; k < end; k++) {
            char kind = script.get(k)[0];
            leftCount += kind == '+' ? 0 : 1;
            rightCount += kind == '-' ? 0 : 1;
        }
        out.append("  @@ -").append(leftLine).append(',').append(leftCount)
                .append(" +").append(rightLine).append(',').append(rightCount).append(" @@\n");
        for (int k = start; k < end; k++) {
            char[] entry = script.get(k);
            out.append("  ").append(entry[0]).append(entry, 1, entry.length - 1).append('\n');
        }
    }
}
