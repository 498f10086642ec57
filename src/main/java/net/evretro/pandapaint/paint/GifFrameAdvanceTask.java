/*
 * Runs after each GIF preview frame. While the GIF data reports playing, it queues retryTask, the
 * preview task, again to show the next frame. Once playback stops, it switches layers to the
 * selected frame only if that frame differs from lastFrameId.
 */
package net.evretro.pandapaint.paint;

class GifFrameAdvanceTask implements Runnable {
    final GifPreviewTask outer;
    final Runnable retryTask;

    GifFrameAdvanceTask(GifPreviewTask outer, Runnable retryTask) {
        this.outer = outer;
        this.retryTask = retryTask;
    }

    @Override
    public void run() {
        int currentFrameId;
        if (!outer.paintView.mGifMakeData.isPlaying()) {
            currentFrameId = outer.paintView.mGifMakeData.getSelectedFrameId();
            if (currentFrameId != outer.lastFrameId) {
                outer.paintView.changeLayersInfoBySelFrameId(currentFrameId);
            }
        } else {
            outer.paintView.queueEvent(retryTask);
        }

    }
}
