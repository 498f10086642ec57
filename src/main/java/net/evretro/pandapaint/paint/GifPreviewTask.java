/*
 * Shows one GIF preview frame per run and schedules the next one. With a valid GL context it takes
 * the frame at the view's shared preview index and makes it both the current and the selected
 * frame. It then notifies the listener, requests a render and posts a GifFrameAdvanceTask after
 * frameDelayMs. That task queues this same task again while playback continues.
 */
package net.evretro.pandapaint.paint;

import java.util.List;

import net.evretro.pandapaint.paint.model.DrawModel;

class GifPreviewTask implements Runnable {
    final PaintView paintView;
    final List frames;
    final int lastFrameId;
    final long frameDelayMs;

    GifPreviewTask(PaintView paintView, List frames, int lastFrameId, long frameDelayMs) {
        this.paintView = paintView;
        this.frames = frames;
        this.lastFrameId = lastFrameId;
        this.frameDelayMs = frameDelayMs;
    }

    @Override
    public void run() {
        if (paintView.checkGLContextValid()) {
            // The index wraps before it is read. Example: with 3 frames and index 3, index resets
            // to 0, frame 0 is shown and the post-increment leaves 1.
            if (paintView.mGifPreviewFrameIndex >= frames.size()) {
                paintView.mGifPreviewFrameIndex = 0;
            }

            DrawModel.GifFrameData.Builder nextFrame = (DrawModel.GifFrameData.Builder) frames.get(paintView.mGifPreviewFrameIndex++);
            paintView.mPaintParams.currentGifFrame = nextFrame;
            paintView.mGifMakeData.setSelectedFrameId(paintView.mPaintParams.currentGifFrame.getId());
            if (paintView.paintEventListener != null) {
                paintView.paintEventListener.onPanelOpened();
            }

            paintView.requestRender(null, -1);
            paintView.mGifPreviewHandler.postDelayed(new GifFrameAdvanceTask(GifPreviewTask.this, GifPreviewTask.this), frameDelayMs);
        }
    }
}
