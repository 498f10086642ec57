/*
 * Marker type passed to ConnectionConfig's constructor; it declares no methods.
 */
package com.xiaomi.push;

public abstract interface ConnectionOptions
{
}
