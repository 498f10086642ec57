/*
 * Shows a video message as its snapshot image and opens VideoActivity with the cached video path
 * on tap. While sending, the snapshot is read from the local snapshot path. After a successful
 * send, both the snapshot and the video are looked up in CacheFiles by UUID and downloaded through
 * SDK callbacks when missing. The tap handler is attached only once the video file is in the
 * cache. Other statuses show neither a thumbnail nor a tap handler.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSnapshot;
import com.tencent.imsdk.TIMVideo;
import com.tencent.imsdk.TIMVideoElem;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.im.support.CacheFiles;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.im.ui.VideoActivity;
import net.evretro.pandapaint.utils.ResourceHelper;

public class VideoMessageItem extends ChatMessageItem {

    static {
        net.evretro.pandapaint.StringDecoder.decode("");
    }

    public VideoMessageItem(TIMMessage v) {
        this.message = v;
    }

    /**
     * A null bitmap, as returned when decoding fails, adds nothing. Each call adds a new
     * ImageView, so callers must clear the container first.
     */
    private void addSnapshot(ChatAdapter.ViewHolder holder, Bitmap snapshot, Context activity){
        if (snapshot == null){
            return;
        }
        ImageView image = new ImageView(activity);
        image.setImageBitmap(snapshot);
        bindContentLayout(holder).addView(image);
    }

    /**
     * The handler resolves the cache path from the UUID when tapped.
     */
    private void bindVideoClick(ChatAdapter.ViewHolder holder, final String videoUuid, final Context activity){
        bindContentLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo(CacheFiles.getPath(videoUuid),activity);
            }
        });
    }

    /**
     * A null context ends the call without starting VideoActivity.
     */
    private void openVideo(String videoPath, Context context) {
        if (context == null){
            return;
        }

        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(net.evretro.pandapaint.StringDecoder.decode(""), videoPath);
        context.startActivity(intent);
    }

    @Override
    public SpannableStringBuilder buildSummary(float textSize, boolean boo) {
        // Revoke text comes first, because bindRevokedState shows this summary for revoked rows.
        String revokeTxt = getRevokeText();
        if (revokeTxt != null) {
            return new SpannableStringBuilder(revokeTxt);
        }

        return new SpannableStringBuilder(ResourceHelper.getString(R.string.summary_video));
    }

    @Override
    public void bindContent(final ChatAdapter.ViewHolder holder, final Context activity, View.OnClickListener onClickListener) {
        resetContent(holder);
        if (bindRevokedState(holder)) {
            return;
        }
        // Expects element 0 to be a video element; any other element type makes the cast throw
        // ClassCastException.
        TIMVideoElem videoElem = (TIMVideoElem) message.getElement(0);

        switch (message.status()) {
            case Sending:
                // An outgoing video has no cached copy yet, so the snapshot comes from its local
                // path and no tap handler is bound.
                Bitmap sendingSnapshot = BitmapFactory.decodeFile(videoElem.getSnapshotPath(),new BitmapFactory.Options());
                addSnapshot(holder, sendingSnapshot, activity);
                break;
            case SendSucc:
                final TIMSnapshot snapshot = videoElem.getSnapshotInfo();

                // On a cache hit the snapshot is decoded at once. Otherwise it is downloaded to
                // its cache path and added in onSuccess, which runs after this bind has returned.
                if (CacheFiles.exists(snapshot.getUuid())){
                    Bitmap bitmap = BitmapFactory.decodeFile(CacheFiles.getPath(snapshot.getUuid()),new BitmapFactory.Options());
                    addSnapshot(holder, bitmap, activity);
                }else{
                    snapshot.getImage(CacheFiles.getPath(snapshot.getUuid()), new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            Log.e(net.evretro.pandapaint.StringDecoder.decode(""), net.evretro.pandapaint.StringDecoder.decode("")
                                    + code + net.evretro.pandapaint.StringDecoder.decode("") + desc);
                        }

                        @Override
                        public void onSuccess() {
                            addSnapshot(holder, BitmapFactory.decodeFile(CacheFiles.getPath(snapshot.getUuid()),new BitmapFactory.Options()), activity);
                        }
                    });
                }


                TIMVideo video = videoElem.getVideoInfo();
                final String uuid = video.getUuid();

                // The video is downloaded into the cache only when missing, and the tap handler is
                // bound once it is there, so tapping never opens a path that is not yet cached.
                if (!CacheFiles.exists(uuid)){
                    videoElem.getVideoInfo().getVideo(CacheFiles.getPath(uuid), new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            Log.e(net.evretro.pandapaint.StringDecoder.decode(""), net.evretro.pandapaint.StringDecoder.decode("")
                                    + code + net.evretro.pandapaint.StringDecoder.decode("") + desc);
                        }

                        @Override
                        public void onSuccess() {
                            bindVideoClick(holder, uuid, activity);
                        }
                    });
                }else{
                    bindVideoClick(holder, uuid, activity);
                }
                break;
            // Other statuses, including SendFail, show no thumbnail and bind no tap handler.
            default:
        }

        holder.leaveMessageView.setVisibility(View.GONE);
        holder.leaveMessageView.setVisibility(View.GONE);
        // Send status is bound after the content, so a failed send can still show the error icon
        // and its resend handler.
        bindSendStatus(holder, onClickListener);
    }
}
