// Stand-in for Jankson's relocated JsonWriterOptions (small working replacement): only the members this project calls.
package org.com.bunkercore.blue.endless.jankson.api.io.json;

import blue.endless.jankson.JsonGrammar;

/** How JSON is written; DEFAULTS is JSON5 with comments and indentation. */
public final class JsonWriterOptions {
    public static final JsonWriterOptions DEFAULTS = new JsonWriterOptions(JsonGrammar.JSON5);

    private final JsonGrammar grammar;

    private JsonWriterOptions(JsonGrammar grammar) { this.grammar = grammar; }

    /** The grammar of the jankson library the text is written with. */
    public JsonGrammar grammar() { return grammar; }
}
