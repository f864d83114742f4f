// Stand-in for Jankson's relocated JsonReaderOptions (small working replacement): only the members this project calls.
package org.com.bunkercore.blue.endless.jankson.api.io.json;

/** How JSON is read; UNSPECIFIED accepts everything JSON5 allows (comments, bare keys, trailing commas). */
public final class JsonReaderOptions {
    public static final JsonReaderOptions UNSPECIFIED = new JsonReaderOptions();

    private JsonReaderOptions() { }
}
