// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, whose root the callers name by the shortened package
// OooO0o0.OooO0O0.OooO00o.OooO00o; not served): asks a URL for the newest version, offers it, downloads and installs it.
// OooO0OO_2 is its UpdateConfig: the defaults every UpdateBuilder starts from (strategy, parser).
package OooO0o0.OooO0O0.OooO00o.OooO00o;

import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.Oooo0;
import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.UpdateParser;
import org.lzh.framework.updatepluginlib.util.OooO00o_2;

public class OooO0OO_2 {
    private static final OooO0OO_2 config = new OooO0OO_2();

    Oooo0 strategy = new Oooo0() {
        @Override
        public boolean OooO00o() {
            return true;
        }

        @Override
        public boolean OooO0O0(OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2 update) {
            return true;
        }

        @Override
        public boolean OooO0OO() {
            return true;
        }
    };
    UpdateParser parser;

    /** The global config; from here on the library follows the app's activities. */
    public static OooO0OO_2 OooO0o0() {
        OooO00o_2.OooO00o();
        return config;
    }

    public OooO0OO_2 OooOOo(Oooo0 strategy) {
        this.strategy = strategy;
        return this;
    }

    public OooO0OO_2 OooOOo0(UpdateParser parser) {
        this.parser = parser;
        return this;
    }
}
