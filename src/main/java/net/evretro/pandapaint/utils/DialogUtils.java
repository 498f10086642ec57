/*
 * Builds and shows the app's dialogs: dropdown popups anchored to a view for choosing comment
 * order and filtering works, a bottom sheet for choosing a profile photo through a PhotoPicker, a
 * progress dialog set up through a chained options object, VIP prompts that open
 * VipCenterActivity, and a handler for denied permissions built on EasyPermissions. Each method
 * inflates a fresh layout, adds click listeners that call back to the caller and then dismiss,
 * marks the current selection, and shows the result. Nothing is kept between calls.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.VipCenterActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.view.PopupDialog;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class DialogUtils {
    /**
     * 评论排序显示弹窗
     *
     * @param context                 上下文
     * @param sortCommentForAllBiJson 多人创作项目评论排序
     * @param view                    显示锚点
     * @param listener                点击监听
     */
    public static void showCommentOrderDialog(Context context, int sortCommentForAllBiJson, View view, CommentOrderListener listener) {
        // The layout is inflated with no parent, so its root layout params are ignored; the popup
        // size is set explicitly to 140 by 110 dp.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_comment_order, null);
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(context);
        builder.setContentView(contentView);
        builder.setSize(AndroidUtils.dpToPx(140.0F), AndroidUtils.dpToPx(110.0F));
        PopupDialog popup = builder.build();
        TextView tvTime = contentView.findViewById(R.id.tv_time);
        TextView tvTimeDesc = contentView.findViewById(R.id.tv_time_desc);
        TextView tvHot = contentView.findViewById(R.id.tv_hot);
        // A single listener serves all three rows and picks the callback by which view was
        // clicked. Any view other than the two time rows counts as the hot choice. The popup is
        // dismissed after the click even when listener is null.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(tvTime)) {
                    if (listener != null) {
                        listener.onTimeClick();
                    }
                } else if (v.equals(tvTimeDesc)) {
                    if (listener != null) {
                        listener.onTimeDescClick();
                    }
                } else {
                    // 默认热度
                    if (listener != null) {
                        listener.onHotClick();
                    }
                }
                popup.dismiss();
            }
        };
        tvTime.setOnClickListener(clickListener);
        tvTimeDesc.setOnClickListener(clickListener);
        tvHot.setOnClickListener(clickListener);
        // 1-获取时间排序，2-获取热度排序，3-时间逆序
        if (sortCommentForAllBiJson == 1) {
            tvTime.setText(tvTime.getText() + StringDecoder.decode(""));
        } else if (sortCommentForAllBiJson == 2) {
            tvHot.setText(tvHot.getText() + StringDecoder.decode(""));
        } else if (sortCommentForAllBiJson == 3) {
            tvTimeDesc.setText(tvTimeDesc.getText() + StringDecoder.decode(""));
        }
        popup.showAsDropDown(view);
    }

    public interface CommentOrderListener {
        void onTimeClick();

        void onTimeDescClick();

        void onHotClick();
    }

    /**
     * 检查权限
     *
     * @param activity   上下文 Activity类型
     * @param permission 权限数组
     * @param errorTips  error时候的提示
     */
    public static void checkPermissions(Activity activity, List<String> permission, String errorTips) {
        checkPermissionsWithFallback(activity, permission, errorTips, null);
    }

    /**
     * 检查权限
     *
     * @param activity   上下文
     * @param permission 权限数组
     * @param errorTips  error时候提示
     * @param fallback   权限错误兜底处理方法
     */
    public static void checkPermissionsWithFallback(Activity activity, List<String> permission, String errorTips, Runnable fallback) {
        // 权限被永久拒绝时引导用户去设置页开启
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, permission)) {
            AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(activity);
            builder.setTitle(ResourceHelper.getString(R.string.request_permission));
            builder.setRationale(errorTips);
            builder.build().show();
        } else {
            if (fallback != null) {
                fallback.run();
            } else {
                ToastHelper.showToast(ResourceHelper.getString(R.string.request_permission_fail), ToastHelper.ToastType.ERROR);
            }
        }
    }

    /**
     * Showing options dialog for user to pick a profile head photo.
     */
    public static void showHeadPicker(Activity context, PhotoPicker photoPicker) {
        showHeadPickerDialog(context,photoPicker,false);
    }

    /**
     * Showing options dialog for user to pick a profile head photo.
     */
    public static void showHeadPickerDialog(Activity context, PhotoPicker photoPicker,boolean hideCamera) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_head, null);
        // With hideCamera set, the camera row and its divider are hidden and the camera row never
        // gets a listener.
        if (hideCamera) {
            view.findViewById(R.id.textView_camera).setVisibility(View.GONE);
            view.findViewById(R.id.line1).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.textView_camera).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The camera opens only when PermissionUtils reports the permission as
                            // available, but the sheet is dismissed in either case.
                            if (PermissionUtils.requestCameraPermission(context)) {
                                photoPicker.openCamera();
                            }
                            bottomSheetDialog.dismiss();
                        }
                    }
            );
        }

        view.findViewById(R.id.textView_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoPicker.pickImage();
                bottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.textView_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Unset fields keep their Java defaults, a null message and both flags false, so a default
     * instance gives a dialog that cannot be cancelled. Each setter returns this so calls can be
     * chained.
     */
    public static class ProgressOptions {
        String message;
        boolean cancelable;
        boolean canceledOnTouchOutside;

        public ProgressOptions setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressOptions setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public ProgressOptions setMessage(String message) {
            this.message = message;
            return this;
        }
    }


    /**
     * 显示进度弹窗
     *
     * @param context context
     * @param options 进度弹窗参数
     */
    public static ProgressDialog createProgressDialog(Context context, ProgressOptions options) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(options.message);
        progressDialog.setCancelable(options.cancelable);
        progressDialog.setCanceledOnTouchOutside(options.canceledOnTouchOutside);
        // The dialog is already showing when it is returned, and the caller must keep the
        // reference in order to dismiss it.
        progressDialog.show();
        return progressDialog;
    }

    /**
     * vip升级提示弹窗
     *
     * @param context 上下文
     */
    public static void showVipUpgradeDialog(Context context) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        View dialogMessage = LayoutInflater.from(context)
                .inflate(R.layout.create_im_group_dialog_layout, null);
        builder.setCustomView(dialogMessage);
        builder.setCanceledOnTouchOutside(false);
        builder.setUseItemTextColor(false);
        builder.setCancelButton(R.string.got_it, null);
        //vip等级小于3时才显示开通按钮
        if (AppState.loginUser.getVipLevel() < 3) {
            builder.setConfirmButton(R.string.open_up_membership, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipCenterActivity.start(context);
                }
            });
        }
        CommonDialog vipUpgradeDialog = builder.build();
        vipUpgradeDialog.show();
    }

    /**
     * vip提示弹窗
     *
     * @param context 上下文
     * @param hint    提示语
     */
    public static void showVipHint(Context context, String hint) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        View dialogMessage = LayoutInflater.from(context).inflate(R.layout.vip_hint_layout, null);
        TextView hintWordTv = dialogMessage.findViewById(R.id.hint_word_tv);
        hintWordTv.setText(hint);
        builder.setCustomView(dialogMessage);
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelButton(R.string.got_it, null);
        // Unlike showVipUpgradeDialog, this dialog shows the membership button at every VIP level.
        builder.setConfirmButton(R.string.open_up_membership, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipCenterActivity.start(context);
            }
        });
        CommonDialog vipUpgradeDialog = builder.build();
        vipUpgradeDialog.show();
    }

    /**
     * 作品列表作品筛选弹窗
     *
     * @param context       上下文
     * @param currentFilter 当前筛选条件
     * @param view          锚点
     * @param listener      点击回调
     */
    public static void showWorkFilterDialog(Context context, int currentFilter, View view, View.OnClickListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_work_filter, null);
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(context);
        builder.setContentView(contentView);
        // The size is fixed at 130 by 150 dp, using DensityUtils2 for the conversion.
        builder.setSize(DensityUtils2.dpToPx(130.0F), DensityUtils2.dpToPx(150.0F));
        PopupDialog popup = builder.build();
        TextView tvFilterAll = contentView.findViewById(R.id.tv_filter_all);
        TextView tvFilterWork = contentView.findViewById(R.id.tv_filter_work);
        TextView tvFilterShuoshuo = contentView.findViewById(R.id.tv_filter_shuoshuo);

        ImageView ivOk1 = contentView.findViewById(R.id.iv_ok1);
        ImageView ivOk2 = contentView.findViewById(R.id.iv_ok2);
        ImageView ivOk3 = contentView.findViewById(R.id.iv_ok3);
        //1-查看全部，2-作品，3-说说
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                popup.dismiss();
            }
        };
        tvFilterAll.setOnClickListener(clickListener);
        tvFilterWork.setOnClickListener(clickListener);
        tvFilterShuoshuo.setOnClickListener(clickListener);
        // The active filter is highlighted with a decoded colour and its check icon. Any value
        // outside 1 to 3 leaves every row plain.
        if (currentFilter == 1) {
            tvFilterAll.setTextColor(Color.parseColor(StringDecoder.decode("")));
            ivOk1.setVisibility(View.VISIBLE);
        } else if (currentFilter == 2) {
            tvFilterWork.setTextColor(Color.parseColor(StringDecoder.decode("")));
            ivOk2.setVisibility(View.VISIBLE);
        } else if (currentFilter == 3) {
            tvFilterShuoshuo.setTextColor(Color.parseColor(StringDecoder.decode("")));
            ivOk3.setVisibility(View.VISIBLE);
        }
        popup.showAsDropDown(view);
    }
}
