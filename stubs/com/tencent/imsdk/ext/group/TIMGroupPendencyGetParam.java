// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMGroupPendencyGetParam: a page request for join requests: page size and where to start (0: the newest).
package com.tencent.imsdk.ext.group;

public class TIMGroupPendencyGetParam {
    private long numPerPage = 20;
    private long timestamp;

    public void setNumPerPage(long numPerPage) {
        this.numPerPage = numPerPage;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getNumPerPage() {
        return numPerPage;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
