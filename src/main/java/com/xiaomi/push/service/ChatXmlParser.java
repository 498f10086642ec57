/*
 * Turns an XML pull stream into a tree of XmlElement nodes, each holding the tag name, namespace,
 * attribute names, unescaped attribute values, trimmed text and child elements. parseFirstElement
 * skips events until the first start tag or the end of the document and then hands off to
 * parseElement. parseElement consumes events up to the matching end tag. registerChatListener
 * registers this instance with the ProviderRegistry under the keys "all" and "xm:chat".
 */
package com.xiaomi.push.service;

import com.xiaomi.push.ProviderRegistry;
import com.xiaomi.push.PushMarker2;
import com.xiaomi.push.XmlElement;
import com.xiaomi.push.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChatXmlParser implements PushMarker2 {

    // 递归解析当前起始标签及其子元素
    public static XmlElement parseElement(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        // When the parser is not on a start tag, this returns null without advancing the parser.
        if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
            return null;
        }

        String name = xmlPullParser.getName();
        String namespace = xmlPullParser.getNamespace();
        List list = null;
        String[] strArr = null;
        String trim = null;
        String[] strArr2 = null;
        if (xmlPullParser.getAttributeCount() > 0) {
            // The attribute arrays stay null when the tag has no attributes; names and values
            // share the same index.
            strArr = new String[xmlPullParser.getAttributeCount()];
            strArr2 = new String[xmlPullParser.getAttributeCount()];
            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                strArr[i] = xmlPullParser.getAttributeName(i);
                strArr2[i] = XmlUtils.unescape(xmlPullParser.getAttributeValue(i));
            }
        }
        while (true) {
            // A nested start tag recurses, and the inner call consumes its own end tag, so this
            // loop only stops at this element's end tag.
            int next = xmlPullParser.next();
            if (next != XmlPullParser.END_TAG) {
                if (next == XmlPullParser.TEXT) {
                    // Only the last text event is kept; for <a>x<b/>y</a> the text of a becomes
                    // "y".
                    trim = xmlPullParser.getText().trim();
                } else if (next == XmlPullParser.START_TAG) {
                    // The child list is created lazily, so an element with no children carries a
                    // null list rather than an empty one.
                    if (list == null) {
                        list = new ArrayList();
                    }
                    XmlElement parseElement = parseElement(xmlPullParser);
                    if (parseElement != null) {
                        list.add(parseElement);
                    }
                }
            } else {
                return new XmlElement(name, namespace, strArr, strArr2, trim, list);
            }
        }
    }

    public void registerChatListener() {
        ProviderRegistry.getInstance().addProvider("all", "xm:chat", this);
    }

    public XmlElement parseFirstElement(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        int eventType = xmlPullParser.getEventType();
        // In XmlPullParser, 1 is END_DOCUMENT and 2 is START_TAG, so the loop stops at whichever
        // comes first.
        while (eventType != 1 && eventType != 2) {
            eventType = xmlPullParser.next();
        }

        if (eventType == XmlPullParser.START_TAG) {
            return parseElement(xmlPullParser);
        }

        // Reaching the end of the document without any start tag yields null.
        return null;
    }
}
