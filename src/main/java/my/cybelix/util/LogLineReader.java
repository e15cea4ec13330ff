/*
 * Hands out a StringBuilder's text one "\n"-terminated line per readLine call and returns null
 * once it is consumed. Example: "a\nb" gives "a", "b", then null, and a trailing "\n" adds no
 * empty line.
 */
package my.cybelix.util;

final class LogLineReader {
    private static final int NEWLINE_LENGTH = 1;
    private StringBuilder buffer;
    private int position;

    public LogLineReader(StringBuilder buffer) {
        this.buffer = buffer;
    }

    public final String readLine() {
        String line = null;
        if (position < buffer.length()) {
            int newLinePos = buffer.indexOf("\n", position);
            if (newLinePos >= 0) {
                line = buffer.substring(position, newLinePos);
                position = newLinePos + NEWLINE_LENGTH;
            } else if (position < buffer.length()) {
                line = buffer.substring(position);
                position = buffer.length();
            }
        }
        return line;
    }
}
