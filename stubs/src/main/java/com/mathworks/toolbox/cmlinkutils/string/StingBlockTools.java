// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Formats blocks of text: a box drawn around them, or a prefix on every line.
package com.mathworks.toolbox.cmlinkutils.string;

public class StingBlockTools {
    private StingBlockTools() {
    }

    public static String placeInBox(String text) {
        String[] lines = text.split("\\r?\\n", -1);
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, line.length());
        }
        String edge = "+" + repeat('-', width + 2) + "+";
        StringBuilder builder = new StringBuilder(edge).append('\n');
        for (String line : lines) {
            builder.append("| ").append(line).append(repeat(' ', width - line.length())).append(" |\n");
        }
        return builder.append(edge).toString();
    }

    public static String padLeft(String text, String padding) {
        StringBuilder builder = new StringBuilder();
        String[] lines = text.split("\\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i == lines.length - 1 && lines[i].isEmpty()) {
                break;
            }
            builder.append(padding).append(lines[i]).append('\n');
        }
        return builder.toString();
    }

    private static String repeat(char c, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }
}
