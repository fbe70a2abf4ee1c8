package com.android.internal.util;

/**
 * Run-time stand-in for the framework's hidden Predicate, which Fresco 0.10.0 implements and which
 * newer Android releases (and so Robolectric's SDK 35) no longer ship.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
