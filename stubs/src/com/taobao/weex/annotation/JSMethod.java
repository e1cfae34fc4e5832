// Stand-in for the Weex SDK (not served here): marks a module or component method JS can call.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {

    /** True: runs on the main thread; false: on the JS thread. */
    boolean uiThread() default true;
}
