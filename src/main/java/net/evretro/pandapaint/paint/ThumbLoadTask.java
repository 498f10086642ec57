/*
 * Makes one frame thumbnail away from the UI thread, using the PaintView's event queue. It does
 * nothing if the PaintView's GL context is invalid or the holder has been rebound to another
 * frame. Otherwise it passes the bitmap to a ThumbSetTask on the view's handler.
 */
package net.evretro.pandapaint.paint;

import android.graphics.Bitmap;

class ThumbLoadTask implements Runnable {

    final GifMakeView.FrameAdapter adapter;
    final GifMakeView.FrameViewHolder holder;
    final int frameId;
    final int position;

    ThumbLoadTask(GifMakeView.FrameAdapter adapter, GifMakeView.FrameViewHolder holder,
                  int frameId, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.frameId = frameId;
        this.position = position;
    }

    @Override
    public void run() {
        if(adapter.gifMakeView.mPaintView.checkGLContextValid()
                && adapter.matchesFrameId(holder.itemView, this.frameId)){
            // The bitmap is made for the position captured at bind time, while the check above
            // uses the frame id.
            final Bitmap bitmap = adapter.gifMakeView.mPaintView.genGifFrameThumbBitmap(position);
            adapter.gifMakeView.mHandler.post(new ThumbSetTask(this, bitmap));
        }
    }
}
