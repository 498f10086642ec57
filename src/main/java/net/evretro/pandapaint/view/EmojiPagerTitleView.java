/*
 * An image view that can serve as a tab title in the pager indicator; all four state callbacks are
 * empty, so the image looks the same whether selected, deselected, entering or leaving.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class EmojiPagerTitleView extends AppCompatImageView implements IPagerTitleView {

    public EmojiPagerTitleView(Context context) {
        super(context);
    }

    public EmojiPagerTitleView(Context context, AttributeSet attrs) {
        // Delegates with a default style attribute of 0.
        this(context, attrs, 0);
    }

    public EmojiPagerTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }
}
