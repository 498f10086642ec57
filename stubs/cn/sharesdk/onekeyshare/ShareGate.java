// Stands in for the one-key share panel's share gate (cn.sharesdk.onekeyshare, not served; it has no
// counterpart in the library, so it has a plain name): told, when a platform is picked, whether the user may share;
// the share goes on only if so.
package cn.sharesdk.onekeyshare;

public interface ShareGate {

    void onPlatformPicked(boolean allowed);
}
