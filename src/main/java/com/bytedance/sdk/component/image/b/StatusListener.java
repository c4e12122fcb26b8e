/*
 * Empty interface: it declares no methods for implementers to provide.
 */
package com.bytedance.sdk.component.image.b;

public interface StatusListener {
}
