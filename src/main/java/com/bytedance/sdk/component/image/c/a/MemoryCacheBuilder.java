/*
 * Its factory method returns a new builder that has no settings or state.
 */
package com.bytedance.sdk.component.image.c.a;

public class MemoryCacheBuilder {
    public static MemoryCacheBuilder create() {
        return new MemoryCacheBuilder();
    }
}
