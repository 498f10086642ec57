// Stands in for the video player helper whose package the callers name videoplayer.helper.core (not in the tree,
// not served; built on PlayerBase): the actions its controller's buttons ask of the screen.
package videoplayer.helper.core.player.assist;

public interface PlayerActionCallback {
    /** The full-screen button: switch between portrait and landscape. */
    void onToggleScreen();

    void onShare();

    void onBack();
}
