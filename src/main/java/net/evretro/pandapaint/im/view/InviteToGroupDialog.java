/*
 * A dialog that either invites users to a group (the default shareType 2001) or shares a color
 * card, and that cannot be cancelled by the user. Both constructors run setupDialog and then
 * setupRecyclerView. The order matters: setupDialog looks up the RecyclerView and computes
 * dialogWidth, and limitVisibleCount then uses that width to cut the avatar row. The count text is
 * filled in before the cut, so it shows the full number of members. The cancel and send buttons
 * only report to InviteCallback.
 */
package net.evretro.pandapaint.im.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ruffian.library.widget.REditText;
import com.ruffian.library.widget.RFrameLayout;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.im.adapter.InviteToGroupDialogAdapter;
import net.evretro.pandapaint.im.model.PtwGroupDetailInfoModel;
import net.evretro.pandapaint.model.BaseColorModel;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;

/**
 * 功能：邀请用户加入群的弹窗
 */
public class InviteToGroupDialog implements View.OnClickListener {
    private Context context;
    private AlertDialog dialog;
    private RecyclerView memberRecyclerView;
    private TextView totalCountText;
    private TextView shareTitleText;
    private REditText messageEdit;
    private TextView cancelButton;
    private TextView sendButton;
    private InviteToGroupDialogAdapter memberAdapter;
    /**
     * Replaced by the caller's list in each constructor, and possibly by a subList view of it once
     * the row is trimmed.
     */
    private List<BaseUser> members = new ArrayList<>();
    private int maxVisibleCount = 3;
    private InviteCallback callback;
    /**
     * A pixel width: 300 is only the starting value, which setupDialog replaces when the window
     * exists.
     */
    private int dialogWidth = 300;
    /**
     * 2001 selects the group-invite branch in setupDialog; any other value shows the color card.
     */
    private int shareType = 2001;
    private BaseColorModel colorModel;
    private PtwGroupDetailInfoModel groupModel;

    /**
     * Also nulls the dialog, so show does nothing once it has been dismissed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Keeps the default shareType 2001, so this constructor always builds the group-invite layout.
     */
    public InviteToGroupDialog(Context context, PtwGroupDetailInfoModel groupModel, List<BaseUser> members, InviteCallback callback) {
        this.context = context;
        this.callback = callback;
        this.members = members;
        this.groupModel = groupModel;
        setupDialog();
        setupRecyclerView();
    }

    /**
     * With a shareType other than 2001, the dialog shows the color card title, or hides the
     * description when colorModel is null.
     */
    public InviteToGroupDialog(Context context, int shareType, BaseColorModel colorModel, List<BaseUser> members, InviteCallback callback) {
        this.context = context;
        this.callback = callback;
        this.members = members;
        this.shareType = shareType;
        this.colorModel = colorModel;
        setupDialog();
        setupRecyclerView();
    }

    /**
     * 功能一：限制显示数量
     */
    private void limitVisibleCount() {
        // 列表长度计算方式
        maxVisibleCount = (dialogWidth - DensityUtils2.dp2px(-20)) / DensityUtils2.dp2px(43);
        // dp2px(-20) is negative, so subtracting it adds 20dp to the width, and each avatar slot
        // counts as 43dp. At density 3, a width of 900px gives (900 + 60) / 129 = 7 slots. subList
        // returns a view backed by the caller's list.
        if (members.size() > maxVisibleCount) {
            members = members.subList(0, maxVisibleCount);
        }
    }

    /**
     * 功能二：创建 RecyclerView 适配器
     */
    private void setupRecyclerView() {
        // A horizontal layout with scrolling turned off both ways, so only the trimmed avatars
        // that fit are shown.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            /**
             * 禁用横向滑动
             */
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            /**
             * 禁用纵向滑动
             */
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        // Must run before the adapter is built, so the adapter gets the trimmed list.
        limitVisibleCount();
        memberAdapter = new InviteToGroupDialogAdapter(context, members);
        memberRecyclerView.setLayoutManager(layoutManager);
        memberRecyclerView.setAdapter(memberAdapter);
        // 增加间距
        memberRecyclerView.addItemDecoration(new SpaceItemDecoration(SmartUtil.dp2px(8)));
    }

    /**
     * 功能三：自定义 ItemDecoration
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each item, the last one included, gets only a right-hand gap of spacing pixels.
            outRect.left = 0;
            outRect.right = spacing;
            outRect.bottom = 0;
            outRect.top = 0;
        }
    }

    /**
     * 功能四：通过 LayoutInflater 加载布局文件
     */
    private void setupDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_invite_fans_to_group, null, false);
        dialog = new AlertDialog.Builder(context, R.style.DialogThemeRoundCorner)
                .setCancelable(false)
                .setView(view)
                .create();
        if (dialog.getWindow() != null) {
            int padding = SmartUtil.dp2px(37);
            // The width is the smaller of the canvas width minus 37dp on each side and 300dp. At
            // density 3 with a canvasWidth of 1080, that is min(1080 - 222, 900) = 858px.
            dialogWidth = Math.min(AppState.canvasWidth - padding * 2, SmartUtil.dp2px(300));
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().getDecorView().setPadding(SmartUtil.dp2px(12), 0, SmartUtil.dp2px(12), 0);
        }

        memberRecyclerView = view.findViewById(R.id.member_recyclerview);
        totalCountText = view.findViewById(R.id.total_count_tv);
        shareTitleText = view.findViewById(R.id.share_title);
        messageEdit = view.findViewById(R.id.et_msg);
        cancelButton = view.findViewById(R.id.tv_cancel);
        sendButton = view.findViewById(R.id.tv_send);

        RFrameLayout rFrameLayout = view.findViewById(R.id.icon);
        TextView shareDesTextView = view.findViewById(R.id.share_des);
        ImageView shareIconImageView = view.findViewById(R.id.share_icon);

        // Uses members.size() before limitVisibleCount runs, so the total covers every member, not
        // only the ones shown.
        totalCountText.setText(String.format(StringDecoder.decode(""), members.size()));
        if (shareType == 2001) {
            if (groupModel != null) {
                shareTitleText.setText(groupModel.getGroupName());
            }
        } else {
            shareTitleText.setText(ResourceHelper.getString(R.string.share_color_card));

            if (colorModel != null) {
                shareDesTextView.setText(colorModel.getTitle());
            } else {
                shareDesTextView.setVisibility(View.GONE);
            }
            rFrameLayout.setBackgroundColor(Color.parseColor(StringDecoder.decode("")));

            // If Glide cannot be obtained for this context, the error is printed and the icon
            // keeps its layout default.
            try {
                GlideUtil.getGlideFromContext(context).
                        load(R.drawable.ic_share_base_color).
                        into(shareIconImageView);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }

        // Gives the content area a rounded, outlined background whose color comes from the theme's
        // dialog_line attribute.
        view.findViewById(R.id.invite_content_layout).setBackground(ThemeDrawables.createSolidStrokeDrawable(
                SmartUtil.dp2px(7), 0, 1,
                ThemeUtils.resolveAttrFromContext(context, R.attr.dialog_line).data));

        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    /**
     * 功能五：处理按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // Neither branch dismisses the dialog; closing it is left to the callback or to a caller
        // of dismiss.
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            if (callback != null) callback.onCancel();

        } else if (id == R.id.tv_send) {
            if (callback != null) {
                // A null text becomes an empty remark, so onSend never receives null.
                callback.onSend(messageEdit.getText() == null ? "" : messageEdit.getText().toString());
            }
        }
    }

    /**
     * 功能六：回调接口
     */
    public interface InviteCallback {
        void onCancel();

        void onSend(String remark);
    }
}
