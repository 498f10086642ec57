/*
 * Event that wraps one TIMGroupTipsElem from the Tencent IM SDK.
 */
package net.evretro.pandapaint.event;

import com.tencent.imsdk.TIMGroupTipsElem;

public class GroupTipsHolder {

    public TIMGroupTipsElem elem;

    public GroupTipsHolder(TIMGroupTipsElem elem) {
        this.elem = elem;
    }
}
