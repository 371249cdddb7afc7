/*
 * Empty marker annotation; default retention keeps it out of reflection.
 */
package annotation;

public @interface TestVisible {
}
