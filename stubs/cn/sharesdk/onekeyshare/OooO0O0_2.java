// Stands in for the one-key share panel's share gate (cn.sharesdk.onekeyshare, not served; kept under the
// shortened name its caller uses): told, when a platform is picked, whether the user may share; the share goes on
// only if so.
package cn.sharesdk.onekeyshare;

public interface OooO0O0_2 {

    void OooO00o(boolean allowed);
}
