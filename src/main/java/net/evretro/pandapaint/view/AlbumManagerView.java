/*
 * A bottom dialog for an album, offering edit, add-work and report actions and a choice between
 * two layout types. setAlbum must be called before the dialog creates its view, because bindViews
 * reads the album's owner. setLayoutType and setOnSelectListener are optional. onAttach stores the
 * host activity, which is used for theming and for launching screens. The layout choice reaches
 * the caller only through OnLayoutSelectListener, while the other actions start an activity and
 * close the dialog.
 */
package net.evretro.pandapaint.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.ReportActivity;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.album.view.PaintAlbumAddActivity;
import net.evretro.pandapaint.album.view.PaintAlbumManagerActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;

// 作品集管理菜单
public class AlbumManagerView extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Null until onAttach; theme color lookups and every launch in onClick use it.
     */
    private Activity activity;
    private LinearLayout verticalLayout, horiLayout;
    /**
     * A value of 1 highlights the horizontal option; any other value, including the default 0,
     * highlights the vertical one.
     */
    private int layoutType;
    private OnLayoutSelectListener listener;
    private TextView tvEdit, tvAddWork, tvReport, tvHori, tvVertical;
    private ImageView ivHori, ivVertical;
    private View rootView;
    private PaintAlbum album;

    private void applyThemeColors() {
        // setLayoutType can run before onCreateView, when these views are still null; the guard
        // makes that call a no-op, and onCreateView applies the colors once the views are bound.
        if (verticalLayout == null || horiLayout == null || tvHori == null || tvVertical == null) {
            return;
        }
        // By default vertical gets the theme accent and horizontal a fixed parsed color;
        // layoutType 1 swaps the two roles.
        int verColor = ThemeUtils.resolveAttrFromContext(activity, R.attr.colorAccent).data;
        int horColor = Color.parseColor(StringDecoder.decode(""));
        if (layoutType == 1) {
            verColor = Color.parseColor(StringDecoder.decode(""));
            horColor = ThemeUtils.resolveAttrFromContext(activity, R.attr.colorAccent).data;
        }
        ThemeUtils.tintImageView(ivHori, horColor);
        tvHori.setTextColor(horColor);
        // The outline uses the option's own color, so the border always matches that option's icon
        // and text; the sizes are given in dp and converted to pixels.
        Drawable horiDrawable = ThemeDrawables.createSolidStrokeDrawable(DensityUtils2.dp2px(5f), 0, DensityUtils2.dp2px(1.4f), horColor);
        horiLayout.setBackground(horiDrawable);

        ThemeUtils.tintImageView(ivVertical, verColor);
        tvVertical.setTextColor(verColor);
        Drawable verticalDrawable = ThemeDrawables.createSolidStrokeDrawable(DensityUtils2.dp2px(5f), 0, DensityUtils2.dp2px(1.4f), verColor);
        verticalLayout.setBackground(verticalDrawable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        activity = (Activity) context;

    }

    private void setClickListeners() {
        tvEdit.setOnClickListener(this);
        tvAddWork.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        horiLayout.setOnClickListener(this);
        verticalLayout.setOnClickListener(this);
    }

    private void startEnterAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_enter);
        rootView.startAnimation(animation);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The platform accepts window features only before the dialog's content is set, so this
        // has to come first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.mystyle;
        params.gravity = Gravity.BOTTOM;

        // Passing the content view as parent with attachToRoot false gives the root proper layout
        // params without attaching it; DialogFragment adds the returned view itself.
        rootView = inflater.inflate(
                R.layout.dialog_album_manager,
                window.findViewById(android.R.id.content),
                false);

        float radius = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(10.0F);
        // The eight values are x/y radius pairs per corner, so only the top edge is rounded and
        // the bottom sits flat against the screen.
        Drawable drawable = ThemeDrawables.createRoundedDrawable(
                new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, // top-left, top-right, bottom-right, bottom-left
                ThemeUtils.resolveAttrFromContext(activity, R.attr.dialog_bg_color).data
        );

        rootView.setBackground(drawable);

        // A transparent window background lets the rounded root background show through at its
        // corners, and MATCH_PARENT width makes the sheet span the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // bindViews must run before setClickListeners and applyThemeColors, because both
        // dereference the views it looks up.
        bindViews(rootView);
        setClickListeners();

        applyThemeColors();
        startEnterAnimation();

        return rootView;
    }

    private void bindViews(View rootView) {
        tvEdit = rootView.findViewById(R.id.tv_edit);
        tvAddWork = rootView.findViewById(R.id.tv_add_work);
        tvReport = rootView.findViewById(R.id.tv_report);
        horiLayout = rootView.findViewById(R.id.view_hori);
        ivHori = rootView.findViewById(R.id.iv_hori);
        tvHori = rootView.findViewById(R.id.tv_hori);
        verticalLayout = rootView.findViewById(R.id.view_vertical);
        ivVertical = rootView.findViewById(R.id.iv_vertical);
        tvVertical = rootView.findViewById(R.id.tv_vertical);
        // Only the report visibility set here lasts: it is hidden when the album's user id equals
        // the logged-in user's id and shown to everyone else.
        if (album.getUserId() == AppState.loginUser.getId()) {
            tvEdit.setVisibility(View.VISIBLE);
            tvAddWork.setVisibility(View.VISIBLE);
            tvReport.setVisibility(View.GONE);
        } else {
            tvEdit.setVisibility(View.GONE);
            tvAddWork.setVisibility(View.GONE);
            tvReport.setVisibility(View.VISIBLE);
        }
        tvEdit.setVisibility(View.GONE);
        tvAddWork.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each action dismisses the dialog after launching its screen. The two layout options
        // dismiss only when a listener is set, so without one the dialog stays open.
        switch (v.getId()) {
            case R.id.tv_edit:
                PaintAlbumAddActivity.start3(activity, album, PaintAlbumAddActivity.REQUEST_CODE_ADD, 2);
                dismiss();
                break;
            case R.id.tv_add_work:
                PaintAlbumManagerActivity.startForResult(activity, album.getId());
                dismiss();
                break;
            case R.id.tv_report:
                // The report screen receives the album owner's real name and the album id.
                ReportActivity.startForType(activity, 9,
                        album.getUser().getRealName(), album.getId(), true);
                dismiss();
                break;
            case R.id.view_hori:
                if (listener != null) {
                    listener.onSelect(1);
                    dismiss();
                }
                break;
            case R.id.view_vertical:
                if (listener != null) {
                    listener.onSelect(2);
                    dismiss();
                }
                break;
        }
    }

    public void setAlbum(PaintAlbum album) {
        this.album = album;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;

        // This recolors the options at once if the views exist; otherwise the stored value is used
        // when onCreateView runs.
        applyThemeColors();
    }

    public void setOnSelectListener(OnLayoutSelectListener listener2) {
        this.listener = listener2;
    }

    public interface OnLayoutSelectListener {
        /**
         * 1：横向
         * 2：纵向
         */
        void onSelect(int type);
    }
}
