package registry;

/**
 * Listener contracts that the hosting app implements and hands to an ActivityBinder.
 */
public final class PluginListeners {

    public interface ResultListener {
    }

    public interface LifecycleListener {
    }

    public interface IntentListener {
    }

    public interface PermissionsListener {
    }

    public interface LeaveHintListener {
    }
}
