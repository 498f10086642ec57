/*
 * Renders a voice clip held in a single sound element. Tapping a bubble runs playVoice. It maps
 * the clip to a file in the voice directory and reuses that file when its size matches the
 * element's data size; otherwise it downloads the clip first. playVoiceFile then plays the file
 * through the shared AudioPlayer and drives the bubble's frame animation. There is one binder for
 * the chat list and one for the paint-room chat, and the paint-room binder also sizes the bubble
 * by duration.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

import java.io.File;
import java.io.FileInputStream;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.paint.adapter.PaintChatAdapter;
import net.evretro.pandapaint.im.support.AudioPlayer;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ResourceHelper;

public class VoiceMessage extends ChatMessageItem {

    static {
        StringDecoder.decode("");
    }

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    private void playVoice(final AnimationDrawable animationDrawable) {
        final TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        // The local name is the last segment of the element path, split on a decoded separator; an
        // empty segment falls back to the element's UUID.
        String[] strSplit = elem.getPath().split(StringDecoder.decode(""));
        String path;
        String fileName = strSplit[strSplit.length - 1];//获取文件名
        if (!TextUtils.isEmpty(fileName)) {
            path = FileHelper.getVoiceDir() + File.separator + fileName;//创建语音文件路径
        } else {
            //文件名为空时使用 UUID 作为文件名
            path = FileHelper.getVoiceDir() + File.separator + elem.getUuid();
        }
        final File audioFile = new File(path);
        com.vondear.rxtools.RxFileTool.createOrExistsFile(audioFile);
        // It counts as cached only when the local length equals the element's data size; a partial
        // or stale file is fetched again.
        if (audioFile.exists() && audioFile.length() == elem.getDataSize()) {
            //语音在本地，可以直接播放
            playVoiceFile(animationDrawable, audioFile);
        } else {
            elem.getSoundToFile(path, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    // On download failure the file is deleted, so a later tap does not treat it as
                    // cached.
                    com.vondear.rxtools.RxFileTool.deleteFile(audioFile);
                }

                @Override
                public void onSuccess() {
                    playVoiceFile(animationDrawable, audioFile);
                }
            });
        }
    }

    private void playVoiceFile(final AnimationDrawable animationDrawable, File audioFile) {
        try {
            FileInputStream fis = new FileInputStream(audioFile);
            AudioPlayer.getInstance().play(fis);
            animationDrawable.start();
            // When playback stops, the animation halts and rewinds to its first frame. An
            // exception while opening or playing the file is swallowed without feedback.
            AudioPlayer.getInstance().setOnStopListener(new AudioPlayer.OnStopListener() {
                @Override
                public void onStop() {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);

                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public SpannableStringBuilder buildSummary(float paintRate, boolean emoji) {

        // A revoke text, when present, replaces the voice label.
        String badgeText = getRevokeText();
        if (badgeText != null){
            return new SpannableStringBuilder(badgeText);
        }
        return new SpannableStringBuilder(ResourceHelper.getString(R.string.summary_voice));
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, Context context, View.OnClickListener listener) {

        if (bindRevokedState(holder)) return;

        // Self-sent messages use the right-side layout, text colour and animation drawable; others
        // use the left-side ones.
        LinearLayout voiceLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate((message.isSelf() ? R.layout.msg_item_voice_right : R.layout.msg_item_voice_left) //根据isSelf()设置左右
                        , null);

        TextView textView = (TextView) voiceLayout.findViewById(R.id.msg_text);
        textView.setTextColor(context.getResources().getColor(message.isSelf()  ? R.color.msg_right : R.color.msg_left));
        textView.setPadding(0, 0, 0, 0);

        TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        // The duration is followed by a decoded suffix.
        textView.setText(elem.getDuration() + StringDecoder.decode(""));

        ImageView voiceImg = (ImageView) voiceLayout.findViewById(R.id.voice_img);
        voiceImg.setBackgroundResource(message.isSelf() ? R.drawable.right_voice : R.drawable.left_voice);//根据isSelf()设置语音播放动画

        // The drawable is read after setBackgroundResource, so the click handler animates this
        // bubble's own frames.
        final AnimationDrawable voiceAnim = (AnimationDrawable) voiceImg.getBackground();

        resetContent(holder);
        bindContentLayout(holder).addView(voiceLayout);

        bindContentLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(voiceAnim);
            }
        });
        bindSendStatus(holder, listener);
    }

    @Override
    public void bindPaintContent(PaintChatAdapter.PaintChatViewHolder holder, Context context, View.OnClickListener listener, int currentUserId, String online) {

        holder.voiceLayout.setVisibility(View.VISIBLE);
        holder.textView.setTextColor(ThemeUtils.resolveAttrFromContext(context, R.attr.words_text_color).data);
        TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        long duration = elem.getDuration();
        holder.voiceLength.setText(duration + StringDecoder.decode(""));
        final AnimationDrawable voiceAnim = (AnimationDrawable) holder.voiceIcon.getBackground();
        holder.voiceBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(voiceAnim);
            }
        });

        // Width grows with the fourth root of the duration. 0 or 1 second gives 45dp, 16 gives
        // 90dp, and 81 would give 135dp but is capped at 100dp.
        ViewGroup.LayoutParams layoutParams = holder.voiceBg.getLayoutParams();
        int oneSecond = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(45.0f);
        int maxSecond = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(100.0f);
        double seconds = Math.pow(Math.max(duration, 1), 0.25);
        layoutParams.width = (int) Math.min(seconds * oneSecond, maxSecond);

        String nameText = getSenderDisplayName(message);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // When the sender id equals currentUserId, the room-owner text is prepended and an image
        // span draws the badge bitmap over it.
        if (String.valueOf(currentUserId).equals(message.getSender())) {
            String tag = context.getResources().getString(R.string.room_owner);
            builder.append(tag);
            builder.setSpan(new ImageSpan(context, getBadgeBitmap(), ImageSpan.ALIGN_BASELINE), 0, tag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        builder.append(nameText).append(sharedLabel);
        holder.textView.setText(builder);
        bindPaintSendStatus(holder, listener);
    }


    public VoiceMessage(long duration, String path) {
        // This constructor builds an outgoing message: a new TIMMessage with one sound element, so
        // getElement(0) in the other methods finds the clip.
        this.message = new TIMMessage();
        TIMSoundElem voiceElem = new TIMSoundElem();
        voiceElem.setPath(path);
        voiceElem.setDuration(duration);
        this.message.addElement(voiceElem);
    }
}
