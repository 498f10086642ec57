/*
 * A full-size white overlay built in code: an error image in the centre and a 16sp message 10dp
 * below it. The message comes from setData. dispatchTouchEvent consumes every touch, so nothing
 * inside or behind the view reacts.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.AndroidUtils;

public class ServerMaintainView extends RelativeLayout {

    private TextView mDesTextView;

    private String mWords;

    public ServerMaintainView(Context context) {
        super(context);
        initView(context);
    }

    public ServerMaintainView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns true without calling super, so touch events sent here are neither passed to
        // children nor handed to onTouchEvent.
        return true;
    }

    private void initView(Context context) {
        setBackgroundColor(context.getResources().getColor(R.color.white));
        // Sets its own MATCH_PARENT params; params passed to a parent's addView would replace
        // them.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        ImageView imageView = new ImageView(context);
        // The id lets the message be placed BELOW the image.
        imageView.setId(R.id.imageView);
        imageView.setImageResource(R.drawable.data_error);
        RelativeLayout.LayoutParams ilayoutParams
                = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        ilayoutParams.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(ilayoutParams);
        addView(imageView);

        // 设置提示文字
        mDesTextView = new TextView(context);
        RelativeLayout.LayoutParams textLayoutParams
                = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(BELOW,imageView.getId());
        textLayoutParams.addRule(CENTER_IN_PARENT);
        // 10dp space between the image and the message.
        textLayoutParams.topMargin = AndroidUtils.dpToPx(10.0F);
        mDesTextView.setLayoutParams(textLayoutParams);
        mDesTextView.setTextSize(16.0F);
        addView(mDesTextView);

        // mWords is still null during construction, so the message is empty until setData is
        // called.
        setText();
    }

    private void setText() {
        if (mDesTextView != null) {
            mDesTextView.setText(mWords);
        }
    }

    /**
     * Stores the message and shows it at once; it also stays in mWords.
     */
    public void setData(String words) {
        mWords = words;
        setText();
    }
}
