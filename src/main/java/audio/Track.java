/*
 * Empty marker interface; it declares no methods at all.
 */
package audio;

public interface Track {
}
