/*
 * Declares an empty public interface with no methods, usable as a marker.
 */
package com.xiaomi.push;

public interface PushMarker2 {
}
