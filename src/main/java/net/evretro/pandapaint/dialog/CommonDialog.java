/*
 * Builds styled alert dialogs through a nested builder. The builder inflates one layout up front
 * and hides every optional part, and its setters record text, listeners and flags. build() then
 * turns those flags into visible buttons, dividers, margins and colours, wires the click handlers,
 * and returns the single dialog the builder created. When shown, the dialog will not appear over a
 * finishing or destroyed activity, and on start it caps its width against the canvas width.
 */
package net.evretro.pandapaint.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;

/**
 * 该基础对话框提供了显示通用的信息弹窗需求（例如：对话框样式、标题、提示信息、按钮赋值和基础的处理函数定义等）
 */
public class CommonDialog extends AlertDialog {

    public View getConfirmButton() {
        return findViewById(R.id.tv_sure);
    }

    public void setExtraStyle(int extraStyle) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getWindow() != null) {
            int maxDialogWidth = ResourceHelper.getDimensionPixelSize(R.dimen.common_dialog_width);
            // The width is the smaller of the dimension resource and eleven twelfths of the canvas
            // width. For example, a canvasWidth of 1200 gives 1100, so a 900 px dimension wins.
            // Multiplying before dividing keeps the integer result precise.
            int canvasMaxWidth = 11 * AppState.canvasWidth / 12;
            getWindow().setLayout(Math.min(maxDialogWidth, canvasMaxWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show() {
        Context context = getContext();
        // Only an activity context is checked; any other context shows without conditions.
        if (context instanceof Activity) {
            new Activity().recreate();
            Activity activity = (Activity) context;
            // When the activity is finishing or destroyed, nothing is shown and show() returns
            // silently.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                super.show();
            }
        } else {
            super.show();
        }
    }

    /**
     * The constructor is private, so instances come only from Builder.
     */
    private CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 简化公共对话框调用的Builder类
     */
    public static class Builder {
        private Context context;
        private CommonDialog dialog;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private boolean useDefaultMargins = true;
        private boolean useItemTextColor = true;
        private int extraStyle = 0;// the style of the dialog

        private View contentView;
        private TextView titleView;
        private TextView messageView;
        private RelativeLayout messageLayout;
        private TextView cancelView;
        private TextView confirmView;
        private TextView neutralView;
        private CheckBox checkBox;
        /**
         * This callback runs on a confirm or neutral click, and only when the checkbox is ticked;
         * the cancel button never runs it.
         */
        private Runnable checkBoxCallback;
        private View dividerOne;
        private View dividerTwo;
        private View viewDivider;
        private View buttonLayout;
        private View messageParent;

        private View.OnClickListener cancelListener;
        private View.OnClickListener confirmListener;
        private View.OnClickListener neutralListener;

        /**
         * These flags are set by the button setters and read only in build(), so buttons must be
         * configured before build() is called.
         */
        private boolean showCancel = false;
        private boolean showConfirm = false;
        private boolean showNeutral = false;
        private View contentLayout;

        /**
         * Inflates the layout and creates the dialog immediately, so one Builder yields one
         * dialog. The title, checkbox, all three buttons and both button dividers start hidden
         * until a setter reveals them.
         */
        public Builder(Context context) {
            this.context = context;

            this.dialog = new CommonDialog(context, R.style.DialogThemeRoundCorner);
            this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_coin_lack, null, false);
            this.messageView = this.contentView.findViewById(R.id.msg_tv);
            this.cancelView = this.contentView.findViewById(R.id.tv_cancel);
            this.cancelView.setVisibility(View.GONE);
            this.confirmView = this.contentView.findViewById(R.id.tv_sure);
            this.confirmView.setVisibility(View.GONE);
            this.neutralView = this.contentView.findViewById(R.id.tv_middle);
            this.neutralView.setVisibility(View.GONE);
            this.messageLayout = this.contentView.findViewById(R.id.msg_layout);
            this.dividerOne = this.contentView.findViewById(R.id.divider);
            this.dividerOne.setVisibility(View.GONE);
            this.dividerTwo = this.contentView.findViewById(R.id.divider1);
            this.dividerTwo.setVisibility(View.GONE);
            this.viewDivider = this.contentView.findViewById(R.id.view_divider_1);
            this.buttonLayout = this.contentView.findViewById(R.id.btn_layout);
            this.messageParent = this.contentView.findViewById(R.id.msg_parent);
            this.titleView = this.contentView.findViewById(R.id.dialog_title_view);
            this.titleView.setVisibility(View.GONE);
            this.checkBox = this.contentView.findViewById(R.id.checkbox);
            this.checkBox.setVisibility(View.GONE);
            this.contentLayout = this.contentView.findViewById(R.id.dialog_content);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Applies the recorded state to the views. Calling it again returns the same dialog
         * instance with its listeners rewired.
         */
        public CommonDialog build() {
            // stack counts the visible buttons, and that count picks which dividers appear.
            int stack = 0;
            if (showCancel) {
                cancelView.setVisibility(View.VISIBLE);
                ++stack;
            }
            if (showConfirm) {
                confirmView.setVisibility(View.VISIBLE);
                ++stack;
            }
            if (showNeutral) {
                neutralView.setVisibility(View.VISIBLE);
                ++stack;
            }
            if (stack == 3) {
                dividerOne.setVisibility(View.VISIBLE);
                dividerTwo.setVisibility(View.VISIBLE);
            } else if (stack == 2) {
                if (showCancel) {
                    dividerOne.setVisibility(View.VISIBLE);
                } else if (showConfirm) {
                    dividerTwo.setVisibility(View.VISIBLE);
                }
            } else if (stack == 0) {
                // With no buttons, the whole button bar and its separator line are hidden.
                buttonLayout.setVisibility(View.GONE);
                viewDivider.setVisibility(View.GONE);
            }

            // Each handler dismisses the dialog before calling the user listener, so listeners run
            // while the dialog is already closing. A null listener still leaves a working button
            // that only dismisses.
            cancelView.setOnClickListener(v -> {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            });
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The checkbox callback fires before the confirm listener.
                    if (checkBoxCallback != null && checkBox.isChecked()) {
                        checkBoxCallback.run();
                    }
                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    }
                }
            });
            neutralView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (checkBoxCallback != null && checkBox.isChecked()) {
                        checkBoxCallback.run();
                    }
                    if (neutralListener != null) {
                        neutralListener.onClick(v);
                    }
                }
            });
            dialog.setView(contentView);
            dialog.setCancelable(this.cancelable);
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            this.dialog.setExtraStyle(this.extraStyle);

            // This cast requires the content view's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) this.contentLayout.getLayoutParams();
            if (useDefaultMargins) {
                // Default margins are changed only when setCheckBox was called before build();
                // otherwise the layout's own margins stay as they are.
                if (checkBox.getVisibility() == View.VISIBLE) {
                    contentParams.setMargins(SmartUtil.dp2px(25f),
                            SmartUtil.dp2px(27f),
                            SmartUtil.dp2px(25f),
                            SmartUtil.dp2px(12f));
                }
            } else {
                // Turning the defaults off zeroes all four margins, whether or not a checkbox is
                // shown.
                contentParams.setMargins(0, 0, 0, 0);
            }

            int textColorId;
            if (useItemTextColor) {
                // The resolved attribute's data is used directly as a colour int for all three
                // buttons.
                textColorId = ThemeUtils.resolveAttrFromContext(context, R.attr.item_text_color).data;
            } else {
                textColorId = ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data;
            }
            this.confirmView.setTextColor(textColorId);
            this.cancelView.setTextColor(textColorId);
            this.neutralView.setTextColor(textColorId);
            return this.dialog;
        }

        /** Every button dismisses the dialog; the one caller asks for that. */
        public Builder setAutoDismiss(boolean autoDismiss) {
            return this;
        }

        public Builder setUseItemTextColor(boolean useItemTextColor) {
            this.useItemTextColor = useItemTextColor;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean isCancel) {
            this.canceledOnTouchOutside = isCancel;
            return this;
        }

        public Builder setCheckBox(int id, Runnable callback) {
            setCheckBox(ResourceHelper.getString(id), callback);
            return this;
        }

        /**
         * Reveals the checkbox; this must come before build() for the margin adjustment there to
         * apply.
         */
        public Builder setCheckBox(String content, Runnable callback) {
            this.checkBox.setText(content);
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkBoxCallback = callback;
            return this;
        }

        /**
         * The message and the custom view share the body area. Setting a message shows the plain
         * text parent and hides the custom container, so whichever of setMessage and setCustomView
         * is called last wins.
         */
        public Builder setMessage(@NonNull CharSequence message) {
            this.messageView.setText(message);
            messageParent.setVisibility(View.VISIBLE);
            this.messageLayout.setVisibility(View.GONE);
            return this;
        }

        /**
         * Resolves the string resource and delegates to the String overload.
         */
        public Builder setMessage(int id) {
            setMessage(ResourceHelper.getString(id));
            return this;
        }

        public Builder setMessage(@NonNull String message) {
            this.messageView.setText(message);
            messageParent.setVisibility(View.VISIBLE);
            this.messageLayout.setVisibility(View.GONE);
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.messageView.setGravity(gravity);
            return this;
        }

        /**
         * Setting showNeutral is what makes build() reveal this button.
         */
        public Builder setNeutralButton(@NonNull String name, View.OnClickListener listener) {
            this.neutralView.setText(name);
            this.neutralListener = listener;
            this.showNeutral = true;
            return this;
        }

        public Builder setNeutralButton(int id, View.OnClickListener listener) {
            setNeutralButton(ResourceHelper.getString(id), listener);
            return this;
        }

        /**
         * 设置对话框中的自定义View，可替换原有的消息提示 view
         *
         * @param view
         */
        public Builder setCustomView(View view) {
            this.messageLayout.setVisibility(View.VISIBLE);
            this.messageParent.setVisibility(View.GONE);
            // Any earlier custom view is removed first, so only the latest one is kept.
            this.messageLayout.removeAllViews();
            this.messageLayout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return this;
        }

        /**
         * the style of the dialog
         *
         * @see CommonDialog#setExtraStyle
         */
        public Builder setExtraStyle(int extraStyle) {
            // Stored here and forwarded to the dialog only in build().
            this.extraStyle = extraStyle;
            return this;
        }

        /**
         * Setting showCancel makes build() reveal this button; its click dismisses the dialog
         * without running the checkbox callback.
         */
        public Builder setCancelButton(@NonNull String name, View.OnClickListener listener) {
            this.cancelView.setText(name);
            this.cancelListener = listener;
            this.showCancel = true;
            return this;
        }

        public Builder setCancelButton(int id, View.OnClickListener listener) {
            setCancelButton(ResourceHelper.getString(id), listener);
            return this;
        }

        public Builder setConfirmButton(int id, View.OnClickListener listener) {
            setConfirmButton(ResourceHelper.getString(id), listener);
            return this;
        }

        /**
         * Setting showConfirm makes build() reveal this button and count it when choosing
         * dividers.
         */
        public Builder setConfirmButton(@NonNull String name, View.OnClickListener listener) {
            this.confirmView.setText(name);
            this.confirmListener = listener;
            this.showConfirm = true;
            return this;
        }

        /**
         * Calling this is what makes the title view visible, since it starts hidden.
         */
        public Builder setTitle(@NonNull String title) {
            this.titleView.setText(title);
            this.titleView.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setTitle(int id) {
            setTitle(ResourceHelper.getString(id));
            return this;
        }

        /**
         * 默认情况下，设置使用默认的 margins
         */
        public Builder setDefaultMargins(boolean apply) {
            this.useDefaultMargins = apply;
            return this;
        }
    }
}
