/*
 * Runs the settings screen: it wires each row of the settings layout to another activity or an
 * action, keeps the push and night-mode switches in step with stored preferences, and offers
 * logout, language choice and app sharing. The overridden hooks split the work: setActiContentView
 * inflates the layout and registers with EventBus, initView looks up the views and builds the
 * theme applier, initData decides whether the factory row shows, and bindListener attaches
 * handlers and sets the initial switch states. bindListener reads views that initView assigns, so
 * initView has to run first. Night mode flows both ways: toggling the theme switch posts a
 * UiModeEvent, and onUiModeChange re-syncs the switch and brightness row without re-firing the
 * listener. A BoolFlag event updates the shared AppState.isSyncing flag and the factory row, and
 * onDestroy undoes the EventBus registration.
 */
package net.evretro.pandapaint.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.os.LocaleListCompat;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.Locale;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.database.DeepLinkHandler;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.database.PushManager;
import net.evretro.pandapaint.event.BoolFlag;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.StatisticsData;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.theme.UiMode;
import net.evretro.pandapaint.theme.event.UiModeEvent;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.PrefsUtil;
import net.evretro.pandapaint.utils.SettingsStore;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.view.CustomSeekbar;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed as the first argument to PrefsUtil.getBoolean when bindListener reads the stored push
     * state; the write in the push listener passes its own decoded strings instead of this field.
     */
    public static final String pushKey = StringDecoder.decode("");

    /**
     * Static so any Activity can trigger it. It tears down the session in sequence: it saves the
     * login user with 0, drops the push alias, resets a per-user int to -1, logs the user object
     * out, logs out of IM and releases the profile. It then starts MainActivity with CLEAR_TOP.
     * Both branches build the same intent, and the only difference is that anotherAccount adds a
     * boolean extra set to true.
     */
    public static void logoutAndRestart(Activity activity, boolean anotherAccount) {
        PaintLocalDao.getInstance().saveLoginUser(AppState.loginUser, 0);

        // A failure to unset the push alias is swallowed so the remaining logout steps still run.
        try {
            PushManager.getInstance().unsetAlias();
        } catch (Exception e) {

        }
        // The key is the user id plus a suffix; it is built before loginOut on the next line, so
        // the id comes from the user still marked logged in.
        PrefsHelper.setInt(AppState.loginUser.getId() + StringDecoder.decode(""), -1);
        AppState.loginUser.loginOut();
        //通知im
        IMManager.getInstance().logout();
        ProfileManager.getInstance().release();


        if (!anotherAccount) {
            Intent i = new Intent(activity, MainActivity.class);
            // With CLEAR_TOP, if MainActivity is already in the task, every activity above it,
            // including this screen, is finished instead of a new copy being stacked on top.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
        } else {
            //执行换账号逻辑
            Intent i = new Intent(activity, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra(StringDecoder.decode(""), true);
            activity.startActivity(i);
        }
    }

    private TopBar topBar;


    private View logoutLayout;
    private View changeAccountLayout;
    private View profileLayout;
    private View accountLayout;
    private View privateLayout;
    private SwitchCompat pushSwitch;
    private View themeSettingNav;
    private View draftSettingNav;
    private View paintSettingNav;
    private View languageSetting;
    private TextView hintText;
    private View clearCacheLayout;
    private TextView clearCacheText;
    private View rateNav;
    private View communicateNav;
    private View shareLayout;
    private View aboutNav;
    private View lightLayout;
    private CustomSeekbar lightSeekBar;
    private SwitchCompat themeSwitch;
    /**
     * Kept as a field so onUiModeChange can detach it and reattach the same instance around
     * programmatic setChecked calls.
     */
    private CompoundButton.OnCheckedChangeListener themeCheckListener;
    /**
     * Visible only while AppState.isSyncing is true, set in initData and setFactory.
     */
    private View factoryView;


    /**
     * Returns early while lightLayout or themeSwitch is still unassigned. Otherwise NIGHT shows
     * the brightness row and checks the switch, and any other mode hides the row and unchecks it.
     * setChecked is only called when the state actually differs, so a matching event leaves the
     * switch untouched.
     */
    @Override
    public void onUiModeChange(final UiModeEvent uiModeEvent) {
        super.onUiModeChange(uiModeEvent);
        addOrDeleteMaskIfNeed();
        if (lightLayout == null || themeSwitch == null) {
            return;
        }
        if (uiModeEvent.mode == UiMode.NIGHT) {
            lightLayout.setVisibility(View.VISIBLE);
            if (!themeSwitch.isChecked()) {
                themeSwitch.setOnCheckedChangeListener(null);//之所以加这段代码是为了下面函回调时  不再走 themeSwitch.CheckedChangeListener
                themeSwitch.setChecked(true);
                themeSwitch.setOnCheckedChangeListener(themeCheckListener);
            }
        } else {
            lightLayout.setVisibility(View.GONE);
            if (themeSwitch.isChecked()) {
                themeSwitch.setOnCheckedChangeListener(null);//之所以加这段代码是为了下面函回调时  不再走 themeSwitch.CheckedChangeListener
                themeSwitch.setChecked(false);
                themeSwitch.setOnCheckedChangeListener(themeCheckListener);
            }
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_setting);
        // Registration happens with the layout so setFactory can receive BoolFlag events; it is
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread because it changes view visibility. The event's flag overwrites
     * the shared AppState.isSyncing, which initData also reads, so the factory row follows the
     * latest event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setFactory(BoolFlag e) {
        AppState.isSyncing = e.flag ;
        factoryView.setVisibility(AppState.isSyncing ? View.VISIBLE : View.GONE);
    }


    // overlays a snapshot of the current window and fades it out
    private void fadeOutScreenshot() {
        // The decor view is rendered into its drawing cache, and that bitmap becomes the overlay
        // image covering the whole window.
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.buildDrawingCache();
        Bitmap bmp = decorView.getDrawingCache();
        final ImageView imageView = new ImageView(this);
        // A clickable overlay consumes taps during the 500 ms animation, so touches do not reach
        // the views underneath while the theme changes.
        imageView.setClickable(true);
        imageView.setImageBitmap(bmp);
        decorView.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Animates the property named by the decoded string on the overlay from 1.0 to 0.0 over
        // 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, StringDecoder.decode(""),
                1.0f, 0.0f);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the bitmap reference is cleared, the decor view's drawing cache is
                // turned off and the overlay is removed, so the live screen is interactive again.
                imageView.setImageBitmap(null);
                decorView.setDrawingCacheEnabled(false);
                decorView.removeView(imageView);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.rl_top_content);
        logoutLayout = findViewById(R.id.layout_logout);
        themeSwitch = findViewById(R.id.theme_switch);
        profileLayout = findViewById(R.id.layout_profile);
        accountLayout = findViewById(R.id.layout_account);
        changeAccountLayout = findViewById(R.id.layout_change_account);
        privateLayout = findViewById(R.id.layout_private);
        themeSettingNav = findViewById(R.id.nav_themeSetting);
        paintSettingNav = findViewById(R.id.nav_paintSetting);
        languageSetting=findViewById(R.id.language_setting);
        hintText = findViewById(R.id.textView_132);
        draftSettingNav = findViewById(R.id.nav_draftSetting);
        pushSwitch = findViewById(R.id.switch_push);
        clearCacheLayout = findViewById(R.id.clear_cacheParent);
        clearCacheText = findViewById(R.id.textView_clear_cache);
        rateNav = findViewById(R.id.nav_rate);
        communicateNav = findViewById(R.id.nav_communicate);
        // The communicate row stays visible only when the stored int equals 1; the default is 1,
        // so a missing preference still shows it and any other stored value hides it.
        if (PrefsHelper.getInt(StringDecoder.decode(""), 1) != 1) {
            communicateNav.setVisibility(View.GONE);
        }
        shareLayout = findViewById(R.id.sharetofriend);
        aboutNav = findViewById(R.id.about);
        lightSeekBar = findViewById(R.id.pic_and_canvas_lignt_sb);
        // The brightness seek bar spans 0 to 255 and starts at AppState.defaultSize, which
        // onStopTrackingTouch writes back.
        lightSeekBar.setMax(255);
        lightSeekBar.setProgress(AppState.defaultSize);
        lightLayout = findViewById(R.id.pic_and_canvas_light_layout);
        factoryView=findViewById(R.id.factory);

        // Registers which theme attribute tints each view's background, text, image, top bar, seek
        // bar and switches; the built result is kept in the inherited mColorful.
        ThemeApplier.ThemeBuilder themeBuilder = new ThemeApplier.ThemeBuilder(this);
        themeBuilder.addViewTintById(R.id.rootview, R.attr.bg_color);
        themeBuilder.addViewTintById(R.id.layout_profile, R.attr.item_clor);
        themeBuilder.addViewTintById(R.id.layout_account, R.attr.item_clor);
        themeBuilder.addViewTintById(R.id.layout_change_account, R.attr.item_clor);
        themeBuilder.addViewTintById(R.id.layout_private, R.attr.item_clor);
        themeBuilder.addTextColorsByIds(R.attr.item_text_color, R.id.profile_tv, R.id.account_tv, R.id.change_account_tv, R.id.private_tv,
                R.id.app_theme_text, R.id.textView_120, R.id.textView_130, R.id.textView_111, R.id.textView_112,
                R.id.textView_113, R.id.textView_114, R.id.textView_115, R.id.textView_116, R.id.textView_117, R.id.textView_theme_setting,
                R.id.logout_tv, R.id.textView_clear_cache, R.id.pic_and_canvas_light, R.id.textView_131, R.id.textView_132);
        themeBuilder.addViewTintsByIds(R.attr.item_clor, R.id.app_theme, R.id.nav_themeSetting, R.id.nav_paintSetting, R.id.nav_draftSetting, R.id.push_layout, R.id.clear_cacheParent, R.id.nav_communicate, R.id.nav_rate, R.id.sharetofriend, R.id.about,R.id.factory,R.id.layout_logout,R.id.language_setting);
        themeBuilder.addImageTintsByIds(R.attr.setting_arrow_color, R.id.profile_iv, R.id.change_account_iv, R.id.account_iv, R.id.private_iv, R.id.imageView20, R.id.imageView30, R.id.imageView8, R.id.imageView9, R.id.imageView_theme_setting, R.id.imageView10, R.id.about_iv,R.id.factory_iv,R.id.imageView31);
        themeBuilder.addTopBar(topBar);
        themeBuilder.addSeekbars(R.attr.colorAccent, lightSeekBar);
        themeBuilder.addSwitches(pushSwitch, themeSwitch);

        mColorful = themeBuilder.build();

    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        // The channel-like string is read from the application's manifest meta-data. If the
        // package lookup fails, the exception is only logged and packname stays null.
        initEmpty();
        changeAccountLayout.setVisibility(View.GONE);
        String packname = null;
        try {
            PackageManager packageManager = getPackageManager();
            if (packageManager != null) {
                ApplicationInfo localApplicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (localApplicationInfo != null && localApplicationInfo.metaData != null) {
                    packname = localApplicationInfo.metaData.getString(StringDecoder.decode(""));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The flag is sticky here: if AppState.isSyncing is already true it stays true whatever
        // the meta-data holds; if it is false it becomes true only when the meta-data string
        // equals the decoded value, and a null packname leaves it false.
        if ( (packname != null && packname.equals(StringDecoder.decode(""))) ||AppState.isSyncing) {
            AppState.isSyncing = true;
        } else
            AppState.isSyncing = false;
        factoryView.setVisibility(AppState.isSyncing ? View.VISIBLE : View.GONE);
    }

    private void initEmpty() {
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void bindListener() {
        topBar.setNavigationClickListener(null);
        logoutLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        changeAccountLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        themeSettingNav.setOnClickListener(this);
        paintSettingNav.setOnClickListener(this);
        languageSetting.setOnClickListener(this);
        draftSettingNav.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        rateNav.setOnClickListener(this);
        communicateNav.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        aboutNav.setOnClickListener(this);
        factoryView.setOnClickListener(this);

        boolean openStatus = PrefsUtil.getBoolean(this, pushKey, StringDecoder.decode(""));

        // The stored state is applied before the listener is attached, so restoring it on screen
        // start does not call PushManager or rewrite the preference.
        pushSwitch.setChecked(openStatus);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle calls PushManager and then stores the new checked state, which is
                // what the next bindListener reads back.
                if (isChecked)
                    PushManager.getInstance().disablePush();
                else
                    PushManager.getInstance().enablePush();
                PrefsUtil.putBoolean(SettingActivity.this, StringDecoder.decode(""), StringDecoder.decode(""), isChecked);

            }
        });


        int i = PrefsHelper.getUiMode();
        // The theme switch is checked only when the stored UI mode ordinal equals NIGHT. It is set
        // before themeCheckListener is attached, so opening the screen triggers no fade and posts
        // no event.
        themeSwitch.setChecked(i == UiMode.NIGHT.ordinal());
        if (themeSwitch.isChecked()) {
            lightLayout.setVisibility(View.VISIBLE);
        } else {
            lightLayout.setVisibility(View.GONE);
        }
        // A user toggle runs fadeOutScreenshot first, so the old look covers the screen while the
        // new mode is applied. Then it picks the mode, saves it with PrefsHelper.setUiMode, posts
        // a UiModeEvent and shows or hides the brightness row.
        themeCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {


                fadeOutScreenshot();

                int uiMode = PrefsHelper.getInt(StringDecoder.decode(""), UiMode.DAY.ordinal());
                // An out-of-range stored ordinal falls back to DAY. With n UiMode values, anything
                // below 0 or above n - 1 becomes DAY.ordinal().
                if (uiMode < 0 || uiMode > (UiMode.values().length - 1)) {
                    uiMode = UiMode.DAY.ordinal();
                }
                UiMode mode;
                if (isChecked) {
                    mode = UiMode.NIGHT;
                } else {
                    // Unchecking does not force DAY; it uses the mode stored under the decoded
                    // key, after the range check above.
                    mode = UiMode.values()[uiMode];
                }

                PrefsHelper.setUiMode(mode);

                EventBus.getDefault().post(new UiModeEvent(mode));
                if (isChecked) {
                    lightLayout.setVisibility(View.VISIBLE);

                } else {
                    lightLayout.setVisibility(View.GONE);
                }

            }
        };
        themeSwitch.setOnCheckedChangeListener(
                themeCheckListener
        );
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the end of a drag is persisted, so one release writes once. The value goes to
            // preferences and to AppState.defaultSize, which initView uses for the next initial
            // progress.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PrefsHelper.setInt(StringDecoder.decode(""), seekBar.getProgress());
                AppState.defaultSize = seekBar.getProgress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action. Profile and account manager start with request codes 100
        // and 101, but onActivityResult only delegates to the superclass.
        switch (v.getId()) {
            case R.id.layout_profile:
                Intent intent = new Intent(this, ProfileActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.layout_account:
                Intent intent2 = new Intent(this, SecurityActivity.class);
                startActivity(intent2);
                break;
            case R.id.layout_change_account:
                Intent intents = new Intent(this, AccountManagerActivity.class);
                startActivityForResult(intents, 101);
                break;
            case R.id.layout_private:
                Intent privateIntent = new Intent(this, PrivateSettingActivity.class);
                startActivity(privateIntent);
                break;
            case R.id.layout_logout:
                logoutAndRestart(this,false);
                break;
            case R.id.nav_draftSetting:
                Intent drafts = new Intent(this, DraftSettingActivity.class);
                startActivity(drafts);
                break;
            case R.id.nav_themeSetting:
                Intent themeSetting = new Intent(this, ThemeSettingActivity.class);
                startActivity(themeSetting);

                break;
            case R.id.language_setting:
                showLanguageDialog();
                break;
            case R.id.nav_paintSetting:
                Intent paintSetting = new Intent(this, PaintSettingActivity.class);
                startActivity(paintSetting);
                break;
            case R.id.clear_cacheParent:
                StorageSpaceActivity.start(mActivity);
                break;
            case R.id.nav_rate:
                try {
                    // The URI is the decoded prefix with the package name appended, opened with
                    // the decoded action in a new task. The statistics event is recorded only
                    // after startActivity returns, and any exception, such as no app handling the
                    // intent, shows an error toast instead.
                    Uri uri = Uri.parse(StringDecoder.decode("")
                            + getPackageName());
                    Intent it = new Intent(StringDecoder.decode(""), uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    StatisticsData.event(StringDecoder.decode(""));
                } catch (Exception e) {
                    net.evretro.pandapaint.utils.ToastHelper.show(StringDecoder.decode(""),net.evretro.pandapaint.utils.ToastHelper.ToastType.ERROR);
                    e.printStackTrace();
                }
                break;
            case R.id.nav_communicate:
                // The decoded path is appended to StringConstants.baseUrl and handed to
                // DeepLinkHandler, and a statistics event is recorded after the call.
                DeepLinkHandler.handleUriString(this,StringConstants.baseUrl + StringDecoder.decode(""), StringDecoder.decode(""));
                StatisticsData.event(StringDecoder.decode(""));
                break;
            case R.id.sharetofriend:
                shareApp();
                break;
            case R.id.about:
                Intent about = new Intent(this, AboutActivity.class);
                startActivity(about);
                break;
            case R.id.factory:
                Intent factory = new Intent(this, FactoryActivity.class);
                startActivity(factory);
            default:
                break;
        }
    }

    // shares the app through the one-key share panel
    private void shareApp() {
        // Builds the share panel with SSO disabled during authorization. The title doubles as the
        // site name, and StringConstants.shareUrl serves as the title URL, the page URL and the
        // site URL.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        String shareTitle = StringDecoder.decode("");
        String shareText = StringDecoder.decode("");

        oks.setTitle(shareTitle);
        oks.setTitleUrl(StringConstants.shareUrl);
        oks.setText(shareText);
        oks.setImageUrl(StringDecoder.decode(""));
        oks.setUrl(StringConstants.shareUrl);
        oks.setSite(shareTitle);
        oks.setSiteUrl(StringConstants.shareUrl);
        oks.show(this, true, false);

    }
    /**
     * Writes the choice to SettingsStore, reads it back and applies it app-wide through AppCompat.
     * Stored 0 gives the empty locale list, which means the system language; 1 gives
     * Locale.CHINESE; any other value gives Locale.ENGLISH. For example, applyLanguage(1) calls
     * setApplicationLocales(LocaleListCompat.create(Locale.CHINESE)).
     */
    private void applyLanguage(int mode){
        SettingsStore.getInstance(this).setStoredInt(mode);
        int stored = SettingsStore.getInstance(this).getStoredInt();
        AppCompatDelegate.setApplicationLocales(stored == 0 ? LocaleListCompat.getEmptyLocaleList()
                : LocaleListCompat.create(stored == 1 ? Locale.CHINESE : Locale.ENGLISH));
    }
    /**
     * The language layout is inflated without a parent and given an 8 dp rounded background in the
     * theme's dialog_bg_color. One listener serves all three rows and maps them to codes 0, 1 and
     * 2 for applyLanguage.
     */
    private void showLanguageDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        final ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.languages_layout, null);
        View sysView = view.findViewById(R.id.lan_sys);
        View zhView = view.findViewById(R.id.lan_zh);
        View enView = view.findViewById(R.id.lan_en);
        view.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8.0f), ThemeUtils.resolveAttrFromContext(this, R.attr.dialog_bg_color).data));
        builder.setCustomView(view);
        builder.setDefaultMargins(false);

        final CommonDialog dialog = builder.build();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the locale is applied, so it does not stay over
                // the screen while the language changes. Clicks on other ids only dismiss it.
                dialog.dismiss();
                switch (v.getId()){
                    case R.id.lan_en:
                        applyLanguage(2);
                        break;
                    case R.id.lan_zh:
                        applyLanguage(1);
                        break;
                    case R.id.lan_sys:
                        applyLanguage(0);
                        break;
                }
            }
        };
        sysView.setOnClickListener(listener);
        zhView.setOnClickListener(listener);
        enView.setOnClickListener(listener);
        dialog.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in setActiContentView, so this activity stops receiving BoolFlag
        // events after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the profile (100) and account manager (101) screens are not handled here;
        // they only reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
