/*
 * Contract for an object that renders itself as an XML string through toXml.
 */
package com.xiaomi.push;

public interface XmlContent {
    String toXml();
}
