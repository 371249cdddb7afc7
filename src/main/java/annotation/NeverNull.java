/*
 * Memberless marker annotation; without @Retention it is invisible at run time.
 */
package annotation;

public @interface NeverNull {
}
