/*
 * A field annotation with no members; runtime retention lets reflection find it on a field while
 * the program runs.
 */
package com.prilevel.androidtools.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Exclude {
}
