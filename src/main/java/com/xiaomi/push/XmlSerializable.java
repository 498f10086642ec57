/*
 * Sub-interface of XmlContent that adds no methods of its own.
 */
package com.xiaomi.push;

public interface XmlSerializable extends XmlContent {
}
