/*
 * Runs after the imported layers have saved. It turns fix-draft mode off, resets resources for the
 * current load mode and loads the draft again.
 */
package net.evretro.pandapaint.paint;

class ResetDraftTask implements Runnable {
    final SaveErrorCallback outer;

    ResetDraftTask(SaveErrorCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.outer.outer.outer.outer.paintView.paintVariables.setFixDraft(false);
        PaintView view = outer.outer.outer.outer.outer.outer.paintView;
        view.resetResource(view.paintVariables.getLoadMode());
        outer.outer.outer.outer.outer.outer.paintView.loadDraft();
    }
}
