// Stands in for DanmakuFlameMaster (master.flame.danmaku and its shortened packages OooO0OO.OooO00o.OooO00o.*, not
// served): bullet comments that fly across a view.
// OooO is its Danmakus: comments kept in time order.
package master.flame.danmaku.danmaku.model.android;

import OooO0OO.OooO00o.OooO00o.OooO0O0.OooO00o.OooO0o;
import OooO0OO.OooO00o.OooO00o.OooO0O0.OooO00o.OooOo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OooO implements OooOo {
    private final List<OooO0o> items = new ArrayList<>();

    @Override
    public OooO0o OooO00o() {
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public void add(OooO0o danmaku) {
        int i = items.size();
        while (i > 0 && items.get(i - 1).getTime() > danmaku.getTime()) {
            i--;
        }
        items.add(i, danmaku);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Iterator<OooO0o> iterator() {
        return items.iterator();
    }
}
