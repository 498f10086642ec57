/*
 * Lets the user pick one of seven UI modes, five of them reserved for VIP users, and switches to
 * the chosen one with a cross-fade. initView checks the radio button that matches the stored mode
 * and registers every themed view with a ThemeApplier builder. A row click saves the new mode,
 * fades a snapshot of the old screen away and posts a UiModeEvent over EventBus. VIP status is
 * rechecked in onResume, which hides or shows the open-VIP buttons. The activity is registered
 * with EventBus in setActiContentView and unregistered in onDestroy.
 */
package net.evretro.pandapaint.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.BindView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.RadioButtonTintSetter;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.UiMode;
import net.evretro.pandapaint.theme.event.UiModeEvent;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;

public class ThemeSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key under which onClick stores the ordinal of the last chosen mode other than
     * NIGHT; the key text comes from StringDecoder.
     */
    public static final String PREF_KEY_THEME = StringDecoder.decode("");
    //view
    @BindView(R.id.rootview)
    View rootview;
    @BindView(R.id.rl_top_content)
    TopBar topBar;
    @BindView(R.id.rl_default)
    RelativeLayout rl_default;
    @BindView(R.id.rl_night)
    RelativeLayout rl_night;
    @BindView(R.id.rl_pink)
    RelativeLayout rl_pink;
    @BindView(R.id.rl_blue)
    RelativeLayout rl_blue;
    @BindView(R.id.rl_green)
    RelativeLayout rl_green;
    @BindView(R.id.rl_danqing)
    RelativeLayout rl_danqing;
    @BindView(R.id.rl_qiuhao)
    RelativeLayout rl_qiuhao;

    /**
     * The radios follow the mode mapping used in initView: 1 DEFAULT, 2 NIGHT, 3 DANQING, 4
     * QIUHAO, 5 PINK, 6 BLUE, 7 GREEN. This order differs from the order of the row fields above.
     */
    @BindView(R.id.radioButton_1)
    AppCompatRadioButton radioButton_1;
    @BindView(R.id.radioButton_2)
    AppCompatRadioButton radioButton_2;
    @BindView(R.id.radioButton_3)
    AppCompatRadioButton radioButton_3;
    @BindView(R.id.radioButton_4)
    AppCompatRadioButton radioButton_4;
    @BindView(R.id.radioButton_5)
    AppCompatRadioButton radioButton_5;
    @BindView(R.id.radioButton_6)
    AppCompatRadioButton radioButton_6;
    @BindView(R.id.radioButton_7)
    AppCompatRadioButton radioButton_7;

    //vip
    @BindView(R.id.open_vip_1)
    Button open_vip_1;
    @BindView(R.id.open_vip_2)
    Button open_vip_2;
    @BindView(R.id.open_vip_3)
    Button open_vip_3;
    @BindView(R.id.open_vip_4)
    Button open_vip_4;
    @BindView(R.id.open_vip_5)
    Button open_vip_5;

    /**
     * Registering here means UiModeEvent callbacks can arrive as soon as the layout is set;
     * onDestroy is the matching unregister.
     */
    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_theme_setting);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Nothing to load here; all state is read in initView and onResume.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Takes a bitmap of the decor view and lays it over the whole window as a clickable ImageView,
     * so taps are swallowed while it fades. The overlay fills the window because the layout params
     * are MATCH_PARENT in both directions.
     */
    private void applyThemeTransition() {
        // Our root view, which we're going to capture
        final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        // Turn on the cache for root view and obtain a bitmap of it
        rootView.buildDrawingCache();
        final Bitmap bitmap = rootView.getDrawingCache();
        // Create an overlay ImageView that contains our bitmap
        final ImageView finalView = new ImageView(ThemeSettingActivity.this);
        finalView.setClickable(true); // Eat touch events
        finalView.setImageBitmap(bitmap);
        // Finally, add the overlay over the root view, to hide it.
        rootView.addView(finalView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // Now that the new colors have been applied, animate the overlay holding the
        // old bitmap from 1 to 0 and remove it when done
        final ObjectAnimator overlayAnim = ObjectAnimator.ofFloat(finalView, StringDecoder.decode(""), 1.0f, 0.0f);
        // The property named by the decoded string goes from 1 to 0 over 500 ms.
        overlayAnim.setDuration(500L);
        overlayAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Clearing the bitmap and turning off the drawing cache drop the snapshot before the
            // overlay is taken out of the hierarchy.
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the animation ends, remove the overlay
                finalView.setImageBitmap(null);
                rootView.setDrawingCacheEnabled(false);
                rootView.removeView(finalView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        overlayAnim.start();
    }

    @Override
    protected void initView() {
        // Button backgrounds are built from the current theme first; onUiModeChange rebuilds them
        // after each switch.
        updateVipButtonBackgrounds();

        //get theme
        int ui_mode = PrefsHelper.getUiMode();
        // Compares the stored ordinal with each mode in turn; for example, NIGHT checks
        // radioButton_2. An ordinal that matches none of the seven leaves every radio unchecked.
        if (ui_mode == UiMode.DEFAULT.ordinal()) {
            radioButton_1.setChecked(true);
        } else if (ui_mode == UiMode.NIGHT.ordinal()) {
            radioButton_2.setChecked(true);
        } else if (ui_mode == UiMode.DANQING.ordinal()) {
            radioButton_3.setChecked(true);
        } else if (ui_mode == UiMode.QIUHAO.ordinal()) {
            radioButton_4.setChecked(true);
        } else if (ui_mode == UiMode.PINK.ordinal()) {
            radioButton_5.setChecked(true);
        } else if (ui_mode == UiMode.BLUE.ordinal()) {
            radioButton_6.setChecked(true);
        } else if (ui_mode == UiMode.GREEN.ordinal()) {
            radioButton_7.setChecked(true);
        }

        // Runs after the check so the VIP-only radios get their enabled state from the current VIP
        // status.
        updateVipState();

        // Each radio gets its own tint setter. The setter is applied once now with the current
        // theme and is also handed to the builder below along with the other themed views.
        RadioButtonTintSetter radioButtonTintSetter1 = new RadioButtonTintSetter(radioButton_1, 0);
        radioButtonTintSetter1.applyTheme(getTheme(), 0);
        RadioButtonTintSetter radioButtonTintSetter2 = new RadioButtonTintSetter(radioButton_2, 0);
        radioButtonTintSetter2.applyTheme(getTheme(), 0);
        RadioButtonTintSetter radioButtonTintSetter3 = new RadioButtonTintSetter(radioButton_3, 0);
        radioButtonTintSetter3.applyTheme(getTheme(), 0);
        RadioButtonTintSetter radioButtonTintSetter4 = new RadioButtonTintSetter(radioButton_4, 0);
        radioButtonTintSetter4.applyTheme(getTheme(), 0);
        RadioButtonTintSetter radioButtonTintSetter5 = new RadioButtonTintSetter(radioButton_5, 0);
        radioButtonTintSetter5.applyTheme(getTheme(), 0);
        RadioButtonTintSetter radioButtonTintSetter6 = new RadioButtonTintSetter(radioButton_6, 0);
        radioButtonTintSetter6.applyTheme(getTheme(), 0);
        RadioButtonTintSetter radioButtonTintSetter7 = new RadioButtonTintSetter(radioButton_7, 0);
        radioButtonTintSetter7.applyTheme(getTheme(), 0);

        // Collects background tints, text colors, the top bar and the seven radio setters, each
        // tied to a theme attribute; the built result is kept in mColorful.
        ThemeApplier.ThemeBuilder builder = new ThemeApplier.ThemeBuilder(this);
        builder.addViewTintById(R.id.rootview, R.attr.item_clor);
        builder.addViewTintById(R.id.horizontal_divider1, R.attr.all_line_gray);
        builder.addViewTintById(R.id.horizontal_divider2, R.attr.all_line_gray);
        builder.addViewTintById(R.id.horizontal_divider3, R.attr.all_line_gray);
        builder.addViewTintById(R.id.horizontal_divider4, R.attr.all_line_gray);
        builder.addViewTintById(R.id.horizontal_divider5, R.attr.all_line_gray);
        builder.addViewTintById(R.id.horizontal_divider6, R.attr.all_line_gray);
        builder.addViewTintById(R.id.horizontal_divider7, R.attr.all_line_gray);


        builder.addTextColorsByIds(R.attr.item_text_color,
                R.id.textView_change_theme,
                R.id.textView_title_1, R.id.textView_title_2, R.id.textView_title_3,
                R.id.textView_title_4, R.id.textView_title_5, R.id.textView_title_6,
                R.id.textView_title_7
        );

        builder.addTopBar(topBar);
        builder.addSetters(radioButtonTintSetter1, radioButtonTintSetter2, radioButtonTintSetter3,
                radioButtonTintSetter4, radioButtonTintSetter5, radioButtonTintSetter6, radioButtonTintSetter7);

        mColorful = builder.build();


    }

    @Override
    protected void bindListener() {
        // Only the seven theme rows are wired here. The open-VIP buttons get this listener in
        // updateVipState, and only when the user is not VIP.
        rl_default.setOnClickListener(this);
        rl_night.setOnClickListener(this);
        rl_pink.setOnClickListener(this);
        rl_blue.setOnClickListener(this);
        rl_green.setOnClickListener(this);
        rl_danqing.setOnClickListener(this);
        rl_qiuhao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // selectedUiMode starts equal to the current mode. A click that picks nothing new leaves
        // the two equal and skips the save below; examples are a VIP-only row tapped by a non-VIP
        // user, an open-VIP button, or the row already selected. mode starts as DEFAULT but is
        // only used once the two differ.
        int curUiMode = PrefsHelper.getUiMode();
        int selectedUiMode = curUiMode;
        UiMode mode = UiMode.DEFAULT;
        switch (v.getId()) {
            case R.id.rl_default:
                uncheckAllRadios();
                radioButton_1.setChecked(true);
                mode = UiMode.DEFAULT;
                selectedUiMode = mode.ordinal();
                break;
            case R.id.rl_night:
                uncheckAllRadios();
                radioButton_2.setChecked(true);
                mode = UiMode.NIGHT;
                selectedUiMode = mode.ordinal();
                break;
            case R.id.rl_pink:
                // VIP status is checked again here because the row stays clickable even when
                // updateVipState has disabled its radio.
                if (VipUtils.isVip()) {
                    uncheckAllRadios();
                    radioButton_5.setChecked(true);
                    mode = UiMode.PINK;
                    selectedUiMode = mode.ordinal();
                }
                break;
            case R.id.rl_blue:
                if (VipUtils.isVip()) {
                    uncheckAllRadios();
                    radioButton_6.setChecked(true);
                    mode = UiMode.BLUE;
                    selectedUiMode = mode.ordinal();
                }
                break;
            case R.id.rl_green:
                if (VipUtils.isVip()) {
                    uncheckAllRadios();
                    radioButton_7.setChecked(true);
                    mode = UiMode.GREEN;
                    selectedUiMode = mode.ordinal();
                }
                break;
            case R.id.rl_danqing:
                if (VipUtils.isVip()) {
                    uncheckAllRadios();
                    radioButton_3.setChecked(true);
                    mode = UiMode.DANQING;
                    selectedUiMode = mode.ordinal();
                }
                break;
            case R.id.rl_qiuhao:
                if (VipUtils.isVip()) {
                    uncheckAllRadios();
                    radioButton_4.setChecked(true);
                    mode = UiMode.QIUHAO;
                    selectedUiMode = mode.ordinal();
                }
                break;

            // These buttons only open the VIP screen; selectedUiMode is left unchanged, so no
            // theme work follows.
            case R.id.open_vip_1:
            case R.id.open_vip_2:
            case R.id.open_vip_3:
            case R.id.open_vip_4:
            case R.id.open_vip_5:
                //open vip
                VipCenterActivity.start(this);
                break;

            default:
                break;
        }

        // 如果没有修改，则什么也不做
        if (selectedUiMode != curUiMode) {
            // Example: the current mode is DEFAULT and the user taps rl_night. The ordinals
            // differ, so NIGHT is saved as the UI mode and PREF_KEY_THEME keeps its old value. The
            // fade then runs and a UiModeEvent carrying NIGHT is posted.
            PrefsHelper.setUiMode(mode);
            // NIGHT is skipped, so PREF_KEY_THEME keeps the ordinal of the last non-night mode
            // chosen here.
            if (mode != UiMode.NIGHT) {
                PrefsHelper.setInt(PREF_KEY_THEME, mode.ordinal());
            }

            // The snapshot is taken before the event is posted, so the overlay shows what was on
            // screen before any subscriber reacts.
            applyThemeTransition();
            //通知其他页面变色
            EventBus.getDefault().post(new UiModeEvent(mode));
        }
    }

    /**
     * Clears all seven radios so that only the one checked afterwards stays on.
     */
    private void uncheckAllRadios() {
        radioButton_1.setChecked(false);
        radioButton_2.setChecked(false);
        radioButton_3.setChecked(false);
        radioButton_4.setChecked(false);
        radioButton_5.setChecked(false);
        radioButton_6.setChecked(false);
        radioButton_7.setChecked(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        // Rechecks VIP status each time the screen returns to the foreground, for example after
        // VipCenterActivity was opened from an open-VIP button.
        super.onResume();
        updateVipState();
    }

    /**
     * For VIP users, enables radios 3 to 7 and hides the five open-VIP buttons. For everyone else,
     * it disables those radios, shows the buttons and routes their clicks to onClick. Radios 1 and
     * 2 are never changed here, so DEFAULT and NIGHT stay available to all users.
     */
    private void updateVipState() {
        if (VipUtils.isVip()) {
            radioButton_3.setEnabled(true);
            radioButton_4.setEnabled(true);
            radioButton_5.setEnabled(true);
            radioButton_6.setEnabled(true);
            radioButton_7.setEnabled(true);


            open_vip_1.setVisibility(View.GONE);
            open_vip_2.setVisibility(View.GONE);
            open_vip_3.setVisibility(View.GONE);
            open_vip_4.setVisibility(View.GONE);
            open_vip_5.setVisibility(View.GONE);
        } else {
            radioButton_3.setEnabled(false);
            radioButton_4.setEnabled(false);
            radioButton_5.setEnabled(false);
            radioButton_6.setEnabled(false);
            radioButton_7.setEnabled(false);


            open_vip_1.setVisibility(View.VISIBLE);
            open_vip_2.setVisibility(View.VISIBLE);
            open_vip_3.setVisibility(View.VISIBLE);
            open_vip_4.setVisibility(View.VISIBLE);
            open_vip_5.setVisibility(View.VISIBLE);

            open_vip_1.setOnClickListener(this);
            open_vip_2.setOnClickListener(this);
            open_vip_3.setOnClickListener(this);
            open_vip_4.setOnClickListener(this);
            open_vip_5.setOnClickListener(this);
        }
    }

    /**
     * After the base handling, the button backgrounds are rebuilt, since they are theme-derived
     * drawables that the builder in initView does not manage.
     */
    @Override
    public void onUiModeChange(UiModeEvent event) {
        super.onUiModeChange(event);

        updateVipButtonBackgrounds();
    }

    /**
     * Each button gets its own drawable from createAccentStateDrawable, built against this
     * activity's current theme.
     */
    private void updateVipButtonBackgrounds() {
        open_vip_1.setBackgroundDrawable(ThemeDrawables.createAccentStateDrawable(this));
        open_vip_2.setBackgroundDrawable(ThemeDrawables.createAccentStateDrawable(this));
        open_vip_3.setBackgroundDrawable(ThemeDrawables.createAccentStateDrawable(this));
        open_vip_4.setBackgroundDrawable(ThemeDrawables.createAccentStateDrawable(this));
        open_vip_5.setBackgroundDrawable(ThemeDrawables.createAccentStateDrawable(this));
    }
}
