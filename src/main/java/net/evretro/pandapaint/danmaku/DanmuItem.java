/*
 * Pairs a danmaku bean with an int. DanmuPresenter stores one as tag 1 on each rendered danmaku,
 * passing the bound work id as the position, and DanmuPopupDialog reads it back to find the
 * author.
 */
package net.evretro.pandapaint.danmaku;

import net.evretro.pandapaint.net.bean.DanmuBean;

public class DanmuItem {

    private DanmuBean bean;

    private int position;

    public DanmuItem(DanmuBean bean, int position) {
        this.bean = bean;
        this.position = position;
    }

    public DanmuBean getBean() {
        return bean;
    }

    public int getPosition() {
        return position;
    }
}
