package vl;

public @interface m_2 {
}
