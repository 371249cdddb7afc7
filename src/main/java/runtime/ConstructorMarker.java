package runtime;

public final class ConstructorMarker {
}
