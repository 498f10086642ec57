/*
 * Empty interface with no methods declared.
 */
package com.xiaomi.push;

public interface ConnectionDebugger {


}
