/*
 * Marker annotation with no members, kept in class files only.
 */
package annotation;

public @interface MaybeNull {
}
