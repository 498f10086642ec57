// Stands in for DanmakuFlameMaster (master.flame.danmaku: controller, danmaku.model, danmaku.parser, ui.widget; not
// served): bullet comments that fly across a view.
// IDanmakus: a set of comments in time order.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus extends Iterable<BaseDanmaku> {
    /** The first (earliest) comment, null when empty. */
    BaseDanmaku first();

    void add(BaseDanmaku danmaku);

    int size();
}
