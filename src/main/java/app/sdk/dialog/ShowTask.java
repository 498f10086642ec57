/*
 * Builds the popup's dialog on the first run and then shows it unless it is already showing.
 */
package app.sdk.dialog;

final class ShowTask implements Runnable {

    final LoadingPopup owner;

    ShowTask(LoadingPopup owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.dialog == null) {
            LoadingPopup popup = owner;
            owner.dialog = popup.new LoadingDialog(popup.context);
            // Cancelable is copied only when the dialog is created, so later changes to
            // owner.cancelable don't reach an existing dialog.
            owner.dialog.setCancelable(owner.cancelable);
        }
        try {
            if (!owner.dialog.isShowing()) {
                owner.dialog.show();
            }
        } catch (Exception ignored) {}
    }
}
