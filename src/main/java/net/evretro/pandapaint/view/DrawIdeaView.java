/*
 * Renders one drawing idea as a single rounded tag inside a flow layout: an icon, the idea's name
 * and, when asked, a trailing label and arrow that react to taps. setDrawIdea clears earlier
 * children and builds the tag through addTag. setIsFromDrawIdea and setListner only store values
 * that the click handler reads at tap time, so they can be called before or after setDrawIdea. A
 * tap on the label or arrow goes to the listener when this view was reached from the same idea;
 * otherwise it opens the idea's detail activity.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.DrawIdeaDetailActivity;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;

import org.apmem.tools.layouts.FlowLayout;

public class DrawIdeaView extends FlowLayout {
    private Context mContext;
    /**
     * Each constructor calls init, so this flag makes the setup run once per instance.
     */
    private boolean bInit = false;
    private DrawIdeaListener listner;
    private boolean fromDrawIdea = false; // 标示如果是从绘图提醒界面跳转来的, 看看是否是当前的绘图提醒
    /**
     * Minimum height of the tag row, 40dp converted to pixels once in init.
     */
    private int mItemHeight;

    /**
     * Stays -1 until setIsFromDrawIdea is called; the click handler compares it with the tapped
     * idea's id.
     */
    private int drawIdeaId = -1;

    private boolean fromWorkDetail = false; // 标示是该控件为显示在作品/作品描述上的绘图内容

    public DrawIdeaView(Context context) {
        super(context);
        this.init();
    }

    public DrawIdeaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public DrawIdeaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    private void init() {
        if (this.bInit) {
            return;
        }
        this.bInit = true;
        this.mContext = this.getContext();
        setOrientation(FlowLayout.HORIZONTAL);
        this.mItemHeight = SmartUtil.dp2px(40f);
    }

    /**
     * Attaches the tap handler to one child view; fields are read when the tap happens, not when
     * the handler is attached.
     */
    private void setOnClickListener(View v, DrawIdea drawIdea) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three conditions must hold to call the listener. Example: fromDrawIdea true,
                // drawIdeaId 5, tapped idea id 5 and a listener set calls onDrawIdeaClicked; a
                // tapped id of 7 falls through and launches the detail activity for 7 with false.
                if (DrawIdeaView.this.fromDrawIdea && drawIdea.getId() == DrawIdeaView.this.drawIdeaId
                        && DrawIdeaView.this.listner != null) {
                    //从绘图提醒跳转来且点击的是同一个, 交给监听处理
                    DrawIdeaView.this.listner.onDrawIdeaClicked();
                    return;
                }

                // 现在不是从绘图提醒跳转或者不是同一个提醒了
                DrawIdeaDetailActivity.launch(DrawIdeaView.this.mContext, drawIdea.getId(), false);
            }
        });
    }

    public void setDrawIdea(DrawIdea drawIdea, boolean showGo, boolean fromWorkDetail) {
        // Clearing first makes repeated calls replace the tag instead of adding a second one; a
        // null idea leaves the view empty.
        this.removeAllViews();
        this.fromWorkDetail = fromWorkDetail;
        if (drawIdea == null) {
            return;
        }

        addTag(drawIdea, showGo);
    }

    public void setIsFromDrawIdea(boolean bFrom, int drawIdeaId) {
        this.fromDrawIdea = bFrom;
        this.drawIdeaId = drawIdeaId;
    }


    /**
     * Builds the hierarchy outer FrameLayout, then a horizontal LinearLayout, then icon, name and
     * the optional label and arrow, and appends it to this flow layout only at the end.
     */
    private void addTag(final DrawIdea drawIdea, boolean showGo) {
        if (drawIdea == null) {
            return;
        }
        //-----------最外层-----------------
        FrameLayout fl = new FrameLayout(this.mContext);
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        fl.setPadding(0, 0, 0, 0);
        fl.setLayoutParams(flParams);
        fl.setBackground(
          ThemeDrawables.createSolidRoundedDrawable(
            SmartUtil.dp2px(4f),
            Color.parseColor(StringDecoder.decode(""))
          )
        );

        //------------linearlayout------------------------------
        LinearLayout ll = new LinearLayout(this.mContext);
        FrameLayout.LayoutParams llParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The row is added before its params are set; the later setLayoutParams call still applies
        // them.
        fl.addView(ll);

        ll.setOrientation(LinearLayout.HORIZONTAL);
        llParams.gravity = Gravity.CENTER_VERTICAL;
        // Keeps the row at least mItemHeight tall even when the text is shorter.
        ll.setMinimumHeight(this.mItemHeight);
        ll.setLayoutParams(llParams);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setPadding(SmartUtil.dp2px(2f), 0, SmartUtil.dp2px(7f), 0);

        // The inner background color comes from a theme attribute, so it follows the active theme.
        final int bgColor = ThemeUtils.resolveAttrFromContext(this.mContext, R.attr.tag_bg_color0).data;
        ll.setBackground(
          ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(4f), bgColor)
        );

        final int tagTextColor = this.mContext.getResources().getColor(R.color.tag_txt_color1);

        Drawable dr = this.mContext.getResources().getDrawable(R.drawable.ic_detail_draw_idea);
        ImageView img = new ImageView(this.mContext);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.CENTER_VERTICAL;

        imgParams.rightMargin = SmartUtil.dp2px(10f);
        imgParams.leftMargin = SmartUtil.dp2px(10f);


        ll.addView(img);
        img.setImageDrawable(dr);
        img.setLayoutParams(imgParams);

        //取得tag的名字, 是字符串
        TextView drawIdeaName = new TextView(this.mContext);
        drawIdeaName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        drawIdeaName.setTextColor(tagTextColor);
        drawIdeaName.setIncludeFontPadding(false);
        // Weight 1 lets the name take the spare width, which pushes the label and arrow to the
        // right end of the row.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT, 1);

        nameParams.rightMargin = DensityUtils2.dp2px(3f);
        nameParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        drawIdeaName.setLayoutParams(nameParams);

        drawIdeaName.setText(drawIdea.getName());
        ll.addView(drawIdeaName);

        // Only this branch adds click handlers, so with showGo false the tag does not respond to
        // taps.
        if (showGo) {
            final int txtColor3 = ThemeUtils.resolveAttrFromContext(this.mContext, R.attr.time_text_color).data;

            TextView tagTime = new TextView(this.mContext);
            tagTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tagTime.setTextColor(txtColor3);
            LinearLayout.LayoutParams tagTimeParams = new LinearLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);

            tagTimeParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

            tagTime.setLayoutParams(tagTimeParams);
            tagTime.setText(StringDecoder.decode(""));
            ll.addView(tagTime);

            //icon
            Drawable arrowDr = this.mContext.getResources().getDrawable(R.drawable.go_next);
            ImageView arrow = new ImageView(this.mContext);
            arrow.setImageDrawable(arrowDr);
            ll.addView(arrow);
            // The arrow is tinted with the same theme color as the label beside it.
            ThemeUtils.tintImageView(arrow, ThemeUtils.resolveAttrFromContext(this.mContext, R.attr.time_text_color).data);

            // Only the label and the arrow get handlers; taps on the icon or the name do nothing.
            this.setOnClickListener(tagTime, drawIdea);
            this.setOnClickListener(arrow, drawIdea);
        }

        this.addView(fl);
    }


    /**
     * Replaces any earlier listener; null sends every tap to the detail activity.
     */
    public void setListner(DrawIdeaListener listner) {
        this.listner = listner;
    }

    public interface DrawIdeaListener {
        void onDrawIdeaClicked();
    }
}
