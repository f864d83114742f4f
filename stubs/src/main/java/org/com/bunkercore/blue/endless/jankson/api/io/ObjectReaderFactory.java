// Stand-in for Jankson's relocated ObjectReaderFactory (small working replacement): only the members this project calls.
package org.com.bunkercore.blue.endless.jankson.api.io;

public class ObjectReaderFactory {
}
