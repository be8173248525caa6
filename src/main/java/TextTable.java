/*
 * Reads a UTF-8 resource one character at a time into a table from each key to all its values in
 * file order, then hands back the first value, one value by index, or all of a key's values as a
 * new array.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The game's texts, read from a UTF-8 resource with one key=value a line. A key written on several
 * lines holds a list of values in file order. Lines without '=' are skipped.
 */
public class TextTable {
    private Hashtable values = new Hashtable();

    public TextTable(MIDlet midlet, String path) throws IOException {
        InputStream in = midlet.getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        StringBuffer line = new StringBuffer();
        int c;
        do {
            c = reader.read();
            // End of stream also ends a line, so a last line with no newline is kept; the empty
            // line left after a final newline has no '=' and is dropped by addLine.
            if (c == -1 || c == '\n') {
                addLine(line.toString());
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        } while (c != -1);
        reader.close();
    }

    private void addLine(String line) {
        int eq = line.indexOf('=');
        if (eq < 0) {
            return;
        }
        // Only the key is trimmed: "a = b=c" stores " b=c" under "a".
        String key = line.substring(0, eq).trim();
        Vector list = (Vector) this.values.get(key);
        if (list == null) {
            list = new Vector();
            this.values.put(key, list);
        }
        list.addElement(line.substring(eq + 1));
    }

    public String get(String key) {
        return getLine(key, 0);
    }

    public String getLine(String key, int i) {
        // An absent key throws NullPointerException, and an index past the key's values throws
        // ArrayIndexOutOfBoundsException.
        return (String) ((Vector) this.values.get(key)).elementAt(i);
    }

    public String[] getLines(String key) {
        Vector list = (Vector) this.values.get(key);
        String[] lines = new String[list.size()];
        list.copyInto(lines);
        return lines;
    }
}
