/*
 * Builds the popup for a tapped danmaku. The constructor pulls the author from the DanmuItem
 * stored under tag 1. show inflates a layout with avatar, nickname and text, then picks which
 * action icons appear by comparing the work owner and the danmaku author with the logged-in user.
 * Both icons share one caller-supplied click listener, and the dialog object exists only after
 * show has built it.
 */
package net.evretro.pandapaint.danmaku;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.utils.GlideUtil;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class DanmuPopupDialog {

    private Activity activity;

    private BaseDanmaku host;

    private int ownerId;

    private BaseUser user;

    private AlertDialog dialog;

    public DanmuPopupDialog(@NonNull Activity activity, BaseDanmaku host, int ownerId) {
        this.activity = activity;
        this.host = host;
        this.ownerId = ownerId;

        // Tag key 1 matches the one set in DanmuPresenter.createDanmaku; without a tag, user stays
        // null and show displays nothing.
        DanmuItem item = (DanmuItem) host.getTag(1);
        if (item != null) {
            this.user = item.getBean().getUser();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * dialog is assigned only inside show, so this must be called after show has built the dialog.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show(View.OnClickListener listener) {
        // With no author there is nothing to display; dismiss does nothing unless a dialog was
        // built earlier.
        if (user == null) {
            dismiss();
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_danmu, null);
        ImageView ivHead = view.findViewById(R.id.iv_head);

        try {
            GlideUtil.getGlideFromActivity(activity)
                    .load(user.getAvatar())
                    .transform(new CircleCrop())
                    .into(ivHead);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

        TextView tvNick = view.findViewById(R.id.tv_name);
        tvNick.setText(user.getNick());

        TextView tvDanmu = view.findViewById(R.id.tv_text);
        tvDanmu.setText(host.text);

        ImageView ivDel = view.findViewById(R.id.iv_del);
        ImageView ivReport = view.findViewById(R.id.iv_report);

        // Three cases: the work owner gets delete, report and a tappable avatar; the danmaku's own
        // author gets delete only; everyone else gets report only, shifted by a 7 dp left margin.
        if (ownerId == AppState.loginUser.getId()) {

            ivDel.setVisibility(View.VISIBLE);
            ivReport.setVisibility(View.VISIBLE);

            ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FansHelper.openUserCenter(activity, user.getId());
                }
            });

        } else if (host.userId == AppState.loginUser.getId()) {
            ivDel.setVisibility(View.VISIBLE);
        } else {
            ivReport.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivReport.getLayoutParams();
            lp.leftMargin = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(7.0F);
        }

        // One listener serves both icons, so the caller must tell them apart itself, for example
        // by view id.
        ivDel.setOnClickListener(listener);
        ivReport.setOnClickListener(listener);

        dialog = new AlertDialog.Builder(activity, R.style.DialogThemeRoundCorner)
                .setView(view)
                .create();

        Window window = dialog.getWindow();
        // 背景不变暗
        if (window != null) {
            window.setDimAmount(0f);
        }

        dialog.show();
    }
}
