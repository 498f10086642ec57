/*
 * A compound layout that inflates the voice-sending panel and runs the microphone's frame
 * animation: showRecording starts it, while showCancel and release stop it.
 */
package net.evretro.pandapaint.im.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.evretro.pandapaint.R;

public class VoiceSendingView extends RelativeLayout  {

    private AnimationDrawable frameAnimation;

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.voice_sending, this);
        ImageView iv = findViewById(R.id.microphone);
        iv.setBackgroundResource(R.drawable.animation_voice);
        // The cast works because the background set just above is the frame animation resource, so
        // every method depends on this constructor having run.
        frameAnimation = (AnimationDrawable) iv.getBackground();
    }

    public void release() {
        frameAnimation.stop();
    }

    public void showCancel() {
        frameAnimation.stop();
    }

    public void showRecording() {
        frameAnimation.start();
    }
}
