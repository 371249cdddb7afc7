/*
 * Interface whose only method, dispose, each implementation must supply.
 */
package audio;

public interface TrackProcessor {
    void dispose();
}
