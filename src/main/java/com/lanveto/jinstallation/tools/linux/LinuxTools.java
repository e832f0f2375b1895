package com.lanveto.jinstallation.tools.linux;

public class LinuxTools {

    /**
     * Breaks text at the last space that keeps a line within width, keeping the text's own
     * spacing. Every line after the first starts with prefix; the first only when prefixFirstLine
     * is true. A word longer than a line is left whole.
     */
    public static String lineWrap(int width, boolean prefixFirstLine, String text, String prefix) {
        StringBuilder wrapped = new StringBuilder();
        String line = prefixFirstLine ? prefix + text : text;
        while (line.length() > width) {
            int indent = line.length() - line.stripLeading().length();
            int breakAt = line.lastIndexOf(' ', width);
            if (breakAt <= indent) {
                breakAt = line.indexOf(' ', width);
            }
            if (breakAt <= indent) {
                break;
            }
            wrapped.append(line, 0, breakAt).append("\n");
            line = prefix + line.substring(breakAt + 1);
        }
        return wrapped.append(line).toString();
    }
}
