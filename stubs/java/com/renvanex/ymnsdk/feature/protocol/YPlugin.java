// Stand-in for the plugin host's API (com.renvanex.ymnsdk), which no registry serves: not rebuilt.
package com.renvanex.ymnsdk.feature.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a plugin class for the host. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface YPlugin {

    Entrance entrance();

    Policy strategy();

    enum Entrance { ACTIVITY }

    enum Policy { FORCE }
}
