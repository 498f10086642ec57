// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupPendencyMeta: where the next page of join requests starts (0: no more).
package com.tencent.imsdk.ext.group;

public class TIMGroupPendencyMeta {
    private final long nextStartTimestamp;

    public TIMGroupPendencyMeta(long nextStartTimestamp) {
        this.nextStartTimestamp = nextStartTimestamp;
    }

    public long getNextStartTimestamp() {
        return nextStartTimestamp;
    }
}
