// Stand-in for Jankson's relocated Comment (small working replacement): only the members this project calls.
package org.com.bunkercore.blue.endless.jankson.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Text written as a comment above the annotated field. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface Comment {
    String value();
}
