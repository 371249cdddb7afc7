package vl;

public @interface l_2 {
}
