package embedding;

/**
 * A component of the hosting app, handed to a plug-in.
 */
public interface AppComponent<T> {
}
