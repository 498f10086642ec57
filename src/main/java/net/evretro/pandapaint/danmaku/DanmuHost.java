/*
 * Contract for a view that plays danmaku for a work at a position: it exposes its source, accepts
 * new entries, reports count changes to a listener, and can be delayed or paused.
 */
package net.evretro.pandapaint.danmaku;

import net.evretro.pandapaint.net.bean.DanmuBean;

public interface DanmuHost {

    void setWorkPosition(int position);

    int getPosition();

    DanmuSource getSource();

    void addDanmu(DanmuBean danmu);

    void setCountListener(OnCountChangedListener listener);

    void setDelay(int delay);

    void setPaused(boolean paused);
}
