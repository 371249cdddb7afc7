package nullness;

public @interface CanBeNull {
}
