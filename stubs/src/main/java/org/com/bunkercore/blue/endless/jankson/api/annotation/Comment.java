// Stand-in for Jankson's relocated Comment (small working replacement): only the members this project calls.
package org.com.bunkercore.blue.endless.jankson.api.annotation;

public @interface Comment {
}
