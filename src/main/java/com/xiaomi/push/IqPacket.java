/*
 * Models an iq stanza that travels between components as a Bundle and goes out as XML. The Bundle
 * constructor and toBundle carry the type under "ext_iq_type" on top of the base Packet fields.
 * toXml writes the id, to, from and chid attributes, any extension attributes and the type, then
 * inner XML, error XML and the child element. IqType is a fixed set of five string-backed
 * constants.
 */
package com.xiaomi.push;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class IqPacket extends Packet {

    /**
     * Defaults to GET; setType turns null into GET, but a Bundle with an unrecognised type leaves
     * it null.
     */
    private IqType type = IqType.GET;
    /**
     * Each entry becomes one extra escaped attribute on the iq tag; HashMap order means attribute
     * order is not fixed.
     */
    private final Map<String, String> extensions = new HashMap<>();

    public IqPacket() {
    }

    public IqPacket(Bundle bundle) {
        super(bundle);

        if (bundle.containsKey("ext_iq_type")) {
            this.type = IqType.fromString(bundle.getString("ext_iq_type"));
        }
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();

        if (this.type != null) {
            bundle.putString("ext_iq_type", this.type.toString());
        }
        return bundle;
    }

    @Override
    public String toXml() {
        StringBuilder builder = new StringBuilder();

        builder.append("<iq ");
        if (getPacketId() != null) {
            builder.append("id=\"" + getPacketId() + "\" ");
        }
        if (getTo() != null) {
            builder.append("to=\"").append(XmlUtils.escape(getTo())).append("\" ");
        }
        if (getFrom() != null) {
            builder.append("from=\"").append(XmlUtils.escape(getFrom())).append("\" ");
        }
        if (getChid() != null) {
            builder.append("chid=\"").append(XmlUtils.escape(getChid())).append("\" ");
        }
        for (Map.Entry<String, String> entry : this.extensions.entrySet()) {
            builder.append(XmlUtils.escape(entry.getKey())).append("=\"").append(XmlUtils.escape(entry.getValue())).append("\" ");
        }

        if (this.type == null) {
            // A null type is still written as get, though toBundle omits it.
            builder.append("type=\"get\">");
        } else {
            builder.append("type=\"");
            builder.append(getType());
            builder.append("\">");
        }

        String innerXml = getInnerXml();
        if (innerXml != null) {
            builder.append(innerXml);
        }
        builder.append(getErrorXml());
        XmlContent childElement = getChildElement();
        if (childElement != null) {
            builder.append(childElement.toXml());
        }
        builder.append("</iq>");
        return builder.toString();
    }

    public void setType(IqType type) {
        if (type == null) {
            type = IqType.GET;
        }
        this.type = type;
    }

    public IqType getType() {
        return this.type;
    }

    /**
     * Later keys overwrite earlier ones with the same name.
     */
    public synchronized void addExtensions(Map<String, String> env) {
        this.extensions.putAll(env);
    }

    /**
     * Returns null here, so toXml adds no inner XML unless this is overridden.
     */
    public String getInnerXml() {
        return null;
    }

    public static class IqType {
        public static final IqType GET = new IqType("get");
        public static final IqType SET = new IqType("set");
        public static final IqType RESULT = new IqType("result");
        public static final IqType ERROR = new IqType("error");
        public static final IqType COMMAND = new IqType("command");
        
        private String value;

        private IqType(String str) {
            this.value = str;
        }

        /**
         * Matching ignores case, so "RESULT" gives RESULT; null or any other string gives null.
         */
        public static IqType fromString(String str) {
            if (str == null) {
                return null;
            }
            String type = str.toLowerCase();
            if (GET.toString().equals(type)) {
                return GET;
            }
            if (SET.toString().equals(type)) {
                return SET;
            }
            if (ERROR.toString().equals(type)) {
                return ERROR;
            }
            if (RESULT.toString().equals(type)) {
                return RESULT;
            }
            if (COMMAND.toString().equals(type)) {
                return COMMAND;
            }
            return null;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }
}
