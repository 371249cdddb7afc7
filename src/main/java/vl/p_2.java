/*
 * Declares an annotation type with no elements and no retention set.
 */
package vl;

public @interface p_2 {
}
