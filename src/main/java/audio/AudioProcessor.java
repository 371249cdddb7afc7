/*
 * Interface with a single dispose method for implementations to provide.
 */
package audio;

public interface AudioProcessor {
    void dispose();
}
