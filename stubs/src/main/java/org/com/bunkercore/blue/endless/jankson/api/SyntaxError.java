// Stand-in for Jankson's relocated SyntaxError (small working replacement): only the members this project calls.
package org.com.bunkercore.blue.endless.jankson.api;

public class SyntaxError extends Exception {
}
