package runtime;

public @interface DebugSource {
    String[] value();
}
