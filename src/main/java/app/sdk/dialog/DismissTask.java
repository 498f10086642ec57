/*
 * Dismisses the owning popup's dialog if one exists and ignores any exception that dismiss throws.
 */
package app.sdk.dialog;

final class DismissTask implements Runnable {

    final LoadingPopup owner;

    DismissTask(LoadingPopup owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.dialog != null) {
            try {
                owner.dialog.dismiss();
            } catch (Exception ignored) {}
        }
    }
}
