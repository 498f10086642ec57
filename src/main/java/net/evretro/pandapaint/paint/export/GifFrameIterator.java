/*
 * Produces animation frames one at a time by having a PaintView render each frame on its GL thread
 * while the calling thread blocks until that render ends. Each next() posts a job, waits on the
 * shared lock, then advances frameIndex, which hasNext and size compare against; finish() hands
 * control back to the view. The three flags go unchanged into every genGifFrameBitmap call.
 */
package net.evretro.pandapaint.paint.export;

import android.graphics.Bitmap;

import net.evretro.pandapaint.paint.PaintView;

public class GifFrameIterator implements FrameProcessor<Bitmap> {
    private PaintView paintView;
    private Bitmap frameBitmap;
    private final Object lock = new Object();
    private boolean skipExtraFrame;
    private int frameIndex = 0;
    private boolean firstGenFlag;
    private boolean secondGenFlag;

    public GifFrameIterator(PaintView paintView2, boolean firstGenFlag, boolean secondGenFlag, boolean skipExtraFrame) {
        this.paintView = paintView2;
        this.firstGenFlag = firstGenFlag;
        this.secondGenFlag = secondGenFlag;
        this.skipExtraFrame = skipExtraFrame;
    }

    @Override
    public Bitmap next() {
        // If the posted job runs on another thread, it cannot enter its body until wait() below
        // releases this lock, so its notifyAll cannot fire before this thread is waiting.
        synchronized (this.lock) {
            this.frameBitmap = null;
            // 在GL线程生成当前帧，生成完后唤醒等待的线程
            this.paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (GifFrameIterator.this.lock) {
                        // With no valid GL context frameBitmap stays null; the waiter is still
                        // woken and the index still advances, so the caller receives null for that
                        // frame.
                        if (GifFrameIterator.this.paintView.checkGLContextValid()) {
                            GifFrameIterator gifFrameIterator = GifFrameIterator.this;
                            gifFrameIterator.frameBitmap = gifFrameIterator.paintView.genGifFrameBitmap(gifFrameIterator.frameIndex, GifFrameIterator.this.firstGenFlag, GifFrameIterator.this.secondGenFlag, GifFrameIterator.this.skipExtraFrame);
                        }
                        GifFrameIterator.this.lock.notifyAll();
                    }
                }
            });
            try {
                this.lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.frameIndex++;
            return this.frameBitmap;
        }
    }

    @Override
    public void accept(Bitmap bitmap) {
    }

    @Override
    public void prepare() {
    }

    @Override
    public void finish() {
        this.paintView.finishGenGifFrame();
    }

    @Override
    public boolean hasNext() {
        return this.frameIndex < size();
    }

    @Override
    public int size() {
        int size = this.paintView.getGifMakeData().getFrameBuilders().size();
        // Example: 4 frame builders give 5 frames, indices 0 to 4, unless skipExtraFrame is set,
        // which gives 4.
        return !this.skipExtraFrame ? size + 1 : size;
    }
}
