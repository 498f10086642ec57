/*
 * Holds a generic XML element tree (name, namespace, attributes, text, children) that renders to
 * an XML string and round-trips through a Bundle. toBundle nests the attributes in their own
 * Bundle and the children as an array of their Bundles; fromBundle rebuilds the tree recursively.
 * setText stores text escaped and getText unescapes it, while toXml writes the stored text as it
 * is.
 */
package com.xiaomi.push;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class XmlElement implements XmlSerializable {

    private String name;
    private String namespace;
    /**
     * Parallel arrays: index i of each forms one attribute, so attrValues must be at least as long
     * as attrNames.
     */
    private String[] attrNames = null;
    private String[] attrValues = null;

    private String text;
    private List<XmlElement> children = null;

    public XmlElement(String name, String namespace, String[] attrNames, String[] attrValues) {
        this.name = name;
        this.namespace = namespace;
        this.attrNames = attrNames;
        this.attrValues = attrValues;
    }

    public XmlElement(String name, String namespace, String[] attrNames, String[] attrValues, String text, List<XmlElement> children) {
        this.name = name;
        this.namespace = namespace;
        this.attrNames = attrNames;
        this.attrValues = attrValues;
        this.text = text;
        this.children = children;
    }

    public static XmlElement fromBundle(Bundle inBundle) {
        String inName = inBundle.getString("ext_ele_name");
        String inNamespace = inBundle.getString("ext_ns");
        String inText = inBundle.getString("ext_text");

        Bundle inAttributes = inBundle.getBundle("attributes");
        // The attributes Bundle must be present; toBundle always writes one, even when empty.
        Set<String> keys = inAttributes.keySet();

        // Attribute order follows the Bundle's key set, so it may differ from the order before
        // bundling.
        String[] inAttrNames = new String[keys.size()];
        String[] inAttrValues = new String[keys.size()];

        int i = 0;
        for (String str : keys) {
            inAttrNames[i] = str;
            inAttrValues[i] = inAttributes.getString(inAttrNames[i]);
            i++;
        }

        ArrayList<XmlElement> inChildren = null;
        // Without a children key the list stays null, which toXml treats as no children.
        if (inBundle.containsKey("children")) {
            Parcelable[] parcels = inBundle.getParcelableArray("children");
            inChildren = new ArrayList<>(parcels.length);
            Parcelable[] array = parcels;
            int len = array.length;
            for (int i1 = 0; i1 < len; i1++) {
                // Each entry is cast to Bundle, which toParcelable produces.
                inChildren.add(fromBundle((Bundle) array[i1]));
            }
        }

        return new XmlElement(inName, inNamespace, inAttrNames, inAttrValues, inText, inChildren);
    }

    public static Parcelable[] listToParcelables(List<XmlElement> elementList) {
        XmlElement[] elements = new XmlElement[elementList.size()];
        elementList.toArray(elements);
        return arrayToParcelables(elements);
    }

    public static Parcelable[] arrayToParcelables(XmlElement[] elements) {
        // Null in gives null out; a null entry inside the array would throw.
        if (elements == null) {
            return null;
        }
        Parcelable[] retElements = new Parcelable[elements.length];
        for (int i = 0; i < elements.length; i++) {
            retElements[i] = elements[i].toParcelable();
        }
        return retElements;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("ext_ele_name", this.name);
        bundle.putString("ext_ns", this.namespace);
        bundle.putString("ext_text", this.text);

        Bundle attributes = new Bundle();
        if (this.attrNames != null && this.attrNames.length > 0) {
            for (int i = 0; i < this.attrNames.length; i++) {
                attributes.putString(this.attrNames[i], this.attrValues[i]);
            }
        }
        bundle.putBundle("attributes", attributes);

        // An empty child list is not written, so a round trip turns it into null.
        if (this.children != null && this.children.size() > 0) {
            bundle.putParcelableArray("children", listToParcelables(this.children));
        }
        return bundle;
    }

    public Parcelable toParcelable() {
        return toBundle();
    }

    public String getName() {
        return this.name;
    }

    public void setText(String text) {
        this.text = text;
        // Null or empty text is stored as given, without escaping.
        if (!TextUtils.isEmpty(text)) {
            this.text = XmlUtils.escape(text);
        }
    }

    public String getAttribute(String name) {
        if (name == null) {
            // Null names are rejected; with duplicate names the first match wins, and an unknown
            // name gives null.
            throw new IllegalArgumentException();
        }

        if (this.attrNames != null) {
            for (int i = 0; i < this.attrNames.length; i++) {
                if (name.equals(this.attrNames[i])) {
                    return this.attrValues[i];
                }
            }
        }
        return null;
    }

    public String getText() {
        // Text from setText is held in escaped form, so it is unescaped on the way out; empty or
        // null comes back as is.
        if (!TextUtils.isEmpty(this.text)) {
            return XmlUtils.unescape(this.text);
        }
        return this.text;
    }

    @Override
    public String toXml() {
        StringBuilder builder = new StringBuilder();
        builder.append("<").append(this.name);

        if (!TextUtils.isEmpty(this.namespace)) {
            // The namespace goes into xmlns without escaping.
            builder.append(" ").append("xmlns=").append("\"").append(this.namespace).append("\"");
        }
        if (this.attrNames != null && this.attrNames.length > 0) {
            for (int i = 0; i < this.attrNames.length; i++) {
                // Attributes with null or empty values are left out entirely.
                if (!TextUtils.isEmpty(this.attrValues[i])) {
                    builder.append(" ").append(this.attrNames[i]).append("=\"").append(XmlUtils.escape(this.attrValues[i])).append("\"");
                }
            }
        }
        // Non-empty text takes precedence: an element n with text x and two children renders as
        // <n>x</n> with the children dropped; no text and no children gives <n/>.
        if (!TextUtils.isEmpty(this.text)) {
            builder.append(">").append(this.text).append("</").append(this.name).append(">");
        } else if (this.children == null || this.children.size() <= 0) {
            builder.append("/>");
        } else {
            builder.append(">");
            for (XmlElement xmlElement : this.children) {
                builder.append(xmlElement.toXml());
            }
            builder.append("</").append(this.name).append(">");
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return toXml();
    }
}
