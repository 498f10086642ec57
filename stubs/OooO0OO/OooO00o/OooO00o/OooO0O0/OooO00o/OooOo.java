// Stands in for DanmakuFlameMaster (master.flame.danmaku and its shortened packages OooO0OO.OooO00o.OooO00o.*, not
// served): bullet comments that fly across a view.
// OooOo is its IDanmakus: a set of comments in time order.
package OooO0OO.OooO00o.OooO00o.OooO0O0.OooO00o;

public interface OooOo extends Iterable<OooO0o> {
    /** The first (earliest) comment, null when empty. */
    OooO0o OooO00o();

    void add(OooO0o danmaku);

    int size();
}
