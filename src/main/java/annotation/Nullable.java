package annotation;

public @interface Nullable {
}
