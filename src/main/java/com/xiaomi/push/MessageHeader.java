package com.xiaomi.push;

import java.io.Serializable;

/**
 * Routing header of an envelope.
 */
public class MessageHeader implements Serializable {
    public int version;
    public String id;
}
