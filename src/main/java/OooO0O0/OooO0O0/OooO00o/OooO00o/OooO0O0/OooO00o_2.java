package OooO0O0.OooO0O0.OooO00o.OooO00o.OooO0O0;

/**
 * StringDecoder's decoder. The project's strings are not decoded here: it returns the string it is given.
 */
public class OooO00o_2 {

    public String OooO00o(String s, String key) {
        return s;
    }
}
