/*
 * Serves as an image-only title in a MagicIndicator navigator. Selecting it paints the divider
 * colour behind the image and deselecting it clears that colour; enter and leave progress is
 * ignored.
 */
package net.evretro.pandapaint.im.view.face;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import net.evretro.pandapaint.R;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class EmojiPagerView extends AppCompatImageView implements IPagerTitleView {

    public EmojiPagerView(Context context) {
        super(context, null);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.divider));
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        // Colour 0 is fully transparent, which removes the highlight set in onSelected.
        setBackgroundColor(0);
    }
}
