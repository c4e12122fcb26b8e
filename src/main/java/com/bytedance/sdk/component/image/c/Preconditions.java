/*
 * Null checks that return the argument unchanged, or else throw NullPointerException with the
 * given message or a default one.
 */
package com.bytedance.sdk.component.image.c;

public class Preconditions {
    public static <T> T checkNotNull(T arg) {
        return checkNotNull(arg, "Argument must not be null");
    }

    public static <T> T checkNotNull(T arg, String message) {
        if (arg == null) {
            throw new NullPointerException(message);
        }
        return arg;
    }
}
