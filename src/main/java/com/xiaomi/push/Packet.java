package com.xiaomi.push;

import android.os.Bundle;

/**
 * A stanza of the XML connection: id, addresses, channel id and an error, carried in a Bundle
 * between the service and its clients.
 */
public abstract class Packet {
    private String packetId;
    private String to;
    private String from;
    private String chid;
    private String error;

    public Packet() {
    }

    public Packet(Bundle bundle) {
        this.packetId = bundle.getString("ext_pkt_id");
        this.to = bundle.getString("ext_to");
        this.from = bundle.getString("ext_from");
        this.chid = bundle.getString("ext_chid");
        this.error = bundle.getString("ext_err");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("ext_pkt_id", packetId);
        bundle.putString("ext_to", to);
        bundle.putString("ext_from", from);
        bundle.putString("ext_chid", chid);
        bundle.putString("ext_err", error);
        return bundle;
    }

    public abstract String toXml();

    public String toXML() {
        return toXml();
    }

    public String getPacketId() {
        return packetId;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public String getChid() {
        return chid;
    }

    /**
     * The error element, or "" without an error.
     */
    public String getErrorXml() {
        return error == null ? "" : "<error>" + XmlUtils.escape(error) + "</error>";
    }

    public XmlContent getChildElement() {
        return null;
    }
}
