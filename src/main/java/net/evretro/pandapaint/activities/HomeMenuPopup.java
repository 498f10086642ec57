/*
 * A popup menu drawn over a screenshot, with buttons for single drawing, settings, login and
 * drafts, plus title, date, description and QR code filled from a cached dictionary item. show
 * must be called first: it sizes the window, inflates the layout, binds every view, registers this
 * object as the click listener for the four buttons, and displays the popup. It then fills the
 * texts and image and shows either the settings or the login button group. refreshLoginState can
 * be called again later to switch groups. Every click is routed through one login check before it
 * is dispatched by view id.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionButton;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.utils.GlideUtil;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class HomeMenuPopup extends PopupWindow implements View.OnClickListener {
    private LinearLayout contentLayout;
    private FloatingActionButton singleDrawButton;
    private FloatingActionButton settingButton;
    private FloatingActionButton loginButton;
    private FloatingActionButton draftButton;
    private View settingLayout;
    private View loginLayout;
    private ImageView qrcodeImage;
    private TextView qrcodeDesc;
    private TextView titleText;
    private TextView dateText;
    private TextView descText;

    Activity activity;
    private int popupWidth;
    private int popupHeight;

    public HomeMenuPopup(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Does nothing when no dictionary item is cached, so the views keep their inflated content.
     * Null fields become empty strings rather than leaving old text.
     */
    private void loadDictionary() {
        Dictionary.DictionaryItem cached = Dictionary.DictionaryStore.get();
        if (cached != null) {
            titleText.setText(cached.getTitle() == null ? "" : cached.getTitle());
            dateText.setText(cached.getDate() == null ? "" : cached.getDate());
            descText.setText(cached.getDesc() == null ? "" : cached.getDesc());
            qrcodeDesc.setText(cached.getQrcodeDesc() == null ? "" : cached.getQrcodeDesc());

            // The texts are set before the image request, so a Glide failure here only loses the
            // QR image and is printed rather than thrown.
            try {
                RequestOptions qrOptions = new RequestOptions().fitCenter();
                GlideUtil.getGlideFromActivity(activity).load(cached.getQrcodeUrl()).apply(qrOptions).into(qrcodeImage);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads popupWidth and popupHeight, so it must run after show has stored them.
     */
    private void applySize() {
        setAnimationStyle(R.style.PopupAnimation);
        setWidth(popupWidth);
        setHeight(popupHeight);
    }

    public void refreshLoginState() {
        // settingLayout stays null until show binds the views, so a call made before show returns
        // without effect.
        if (settingLayout == null) {
            return;
        }
        if (AppState.loginUser.hasLogin()) {
            settingLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            try {
                // The avatar is fit-centred and then circle-cropped into the settings button,
                // which stands in for a settings icon while logged in.
                RequestOptions avatarOptions = ((RequestOptions) new RequestOptions().fitCenter())
                        .transform(new CircleCrop());
                GlideUtil.getGlideFromActivity(activity).load(AppState.loginUser.getAvatar())
                        .apply(avatarOptions).into(settingButton);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            return;
        }
        // Logged out, only the login group is visible and no avatar request is made.
        settingLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each call inflates a new layout and rebinds every view field, so the fields always point at
     * the most recent content view.
     */
    public void show(View anchor, Bitmap screenshot, int width, int height) {
        popupWidth = width;
        popupHeight = height;
        applySize();

        RelativeLayout root = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.weihu_view, null);
        setContentView(root);

        contentLayout = root.findViewById(R.id.rl_content);
        singleDrawButton = root.findViewById(R.id.button_single_draw);
        settingButton = root.findViewById(R.id.button_setting);
        loginButton = root.findViewById(R.id.button_login);
        draftButton = root.findViewById(R.id.button_draft);
        settingLayout = root.findViewById(R.id.button_setting_layout);
        loginLayout = root.findViewById(R.id.button_login_layout);
        qrcodeImage = root.findViewById(R.id.qrcode_img);
        qrcodeDesc = root.findViewById(R.id.qrcode_desc);
        titleText = root.findViewById(R.id.title);
        dateText = root.findViewById(R.id.date);
        descText = root.findViewById(R.id.desc);

        singleDrawButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        draftButton.setOnClickListener(this);

        // The supplied screenshot becomes the popup background, scaled with the activity's
        // resources.
        setBackgroundDrawable(new BitmapDrawable(activity.getResources(), screenshot));
        setOutsideTouchable(true);
        setFocusable(false);
        setClippingEnabled(false);

        // Shown at the top of the anchor's window with no offset. The content is filled only after
        // the views exist and the window is showing.
        showAtLocation(anchor, Gravity.TOP, 0, 0);
        loadDictionary();
        refreshLoginState();
    }

    @Override
    public void onClick(View v) {
        // The login check comes before the id switch. While logged out, every button, including
        // single draw and drafts, goes to the login screen.
        if (AppState.loginUser.hasLogin()) {
            switch (v.getId()) {
                case R.id.button_draft: {
                    DraftActivity.startDraftActivity(activity);
                    return;
                }
                case R.id.button_login: {
                    LoginGuard.redirectToLogin(activity);
                    return;
                }
                case R.id.button_setting: {
                    Intent intent = new Intent(activity, SettingActivity.class);
                    activity.startActivity(intent);
                    return;
                }
                case R.id.button_single_draw: {
                    // Starts the paint screen with load mode 1, no fixed draft, active id -1, an
                    // empty active name and a null second argument.
                    PaintVariables paintVariables = new PaintVariables();
                    paintVariables.setLoadMode(1)
                            .setFixDraft(false)
                            .setActiveId(-1)
                            .setActiveName("");
                    PaintActivity.startPaintActivity(activity, null, paintVariables);
                    return;
                }
                default:
                    return;
            }
        } else {
            LoginGuard.redirectToLogin(activity);
            return;
        }
    }
}
