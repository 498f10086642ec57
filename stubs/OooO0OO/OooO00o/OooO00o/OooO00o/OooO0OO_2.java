// Stands in for DanmakuFlameMaster (master.flame.danmaku and its shortened packages OooO0OO.OooO00o.OooO00o.*, not
// served): bullet comments that fly across a view.
// OooO0OO_2 is its DrawHandler; the callers use only its Callback (OooO0o), which the view calls.
package OooO0OO.OooO00o.OooO00o.OooO00o;

import OooO0OO.OooO00o.OooO00o.OooO0O0.OooO00o.OooOO0;

public class OooO0OO_2 {

    public interface OooO0o {
        /** The view has its comments and can start. */
        void prepared();

        /** The clock moved on. */
        void updateTimer(OooOO0 timer);

        /** A comment came into sight. */
        void danmakuShown(OooO0OO.OooO00o.OooO00o.OooO0O0.OooO00o.OooO0o danmaku);

        /** Every comment there is has flown by. */
        void drawingFinished();
    }
}
