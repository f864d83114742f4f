// Stand-in for Jankson's relocated JsonReaderOptions (small working replacement): only the members this project calls.
package org.com.bunkercore.blue.endless.jankson.api.io.json;

public class JsonReaderOptions {
}
