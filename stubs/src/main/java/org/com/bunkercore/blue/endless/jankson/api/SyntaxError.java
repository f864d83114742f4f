// Stand-in for Jankson's relocated SyntaxError (small working replacement): only the members this project calls.
package org.com.bunkercore.blue.endless.jankson.api;

/** Bad JSON5 text, with the line and column where reading failed. */
public class SyntaxError extends Exception {
    private final int line;
    private final int column;

    public SyntaxError(String message, int line, int column) {
        super(message);
        this.line = line;
        this.column = column;
    }

    public int getLine() { return line; }

    public int getColumn() { return column; }
}
