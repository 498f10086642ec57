package com.xiaomi.push;

import java.io.Serializable;

/**
 * Base of every message an envelope carries; ThriftSerializer writes and fills its fields.
 */
public abstract class PushMessage<T extends PushMessage<T, F>, F> implements Serializable {
}
