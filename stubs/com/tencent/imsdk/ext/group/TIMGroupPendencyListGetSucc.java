// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupPendencyListGetSucc: one page of join requests.
package com.tencent.imsdk.ext.group;

import java.util.List;

public class TIMGroupPendencyListGetSucc {
    private final TIMGroupPendencyMeta meta;
    private final List<TIMGroupPendencyItem> pendencies;

    public TIMGroupPendencyListGetSucc(TIMGroupPendencyMeta meta, List<TIMGroupPendencyItem> pendencies) {
        this.meta = meta;
        this.pendencies = pendencies;
    }

    public TIMGroupPendencyMeta getPendencyMeta() {
        return meta;
    }

    public List<TIMGroupPendencyItem> getPendencies() {
        return pendencies;
    }
}
