package nullness;

public @interface NotNullable {
}
