/*
 * Shows the about screen: the app version, a badge when a newer version code is stored in
 * preferences, links to an intro page and the privacy policy, and a manual update check. One
 * UpdateChecker instance carries the update flow. The activity forwards permission results and
 * activity results to it so the flow can continue after the system returns. Ten quick taps on the
 * logo post a BoolFlag(true) event on the default EventBus, unless a sync is running. Views come
 * from ButterKnife bindings, except the top bar, which initView looks up directly.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;

import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.event.BoolFlag;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.PrivacyPolicyDialog;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.UpdateChecker;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

public class AboutActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, View.OnClickListener {
    @BindView(R.id.textView_version)
    TextView textView_version;
    @BindView(R.id.tv_intro)
    TextView tvIntro;
    @BindView(R.id.tv_new_version)
    TextView tvNewVersion;
    @BindView(R.id.tv_privacy)
    TextView tvPrivacy;
    @BindView(R.id.textView_check_version)
    View textView_check_version;
    @BindView(R.id.imageView_logo)
    AppCompatImageView imageView_logo;

    /**
     * Shared by the check-version click and the permission and activity-result callbacks, so all
     * of them act on the same update flow.
     */
    private UpdateChecker updateChecker = new UpdateChecker();

    /**
     * Taps needed to fire the logo event; clickCount counts up toward it and goes back to 0 when
     * the event fires or when taps come too slowly.
     */
    private int unlockClickCount = 10;
    private int clickCount = 0;
    /**
     * Longest allowed gap in milliseconds between logo taps; lastClickTime holds the previous
     * tap's time for this check.
     */
    private int clickIntervalMs = 500;
    private long lastClickTime = 0;

    /**
     * EasyPermissions calls this for denied requests once onRequestPermissionsResult hands them
     * over; the update checker decides how to ask for install permission.
     */
    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        updateChecker.requestInstallPermission(i, list, this);
    }

    @Override
    protected void bindListener() {
        imageView_logo.setOnClickListener(this);

        textView_check_version.setOnClickListener(view -> {
            // A manual check: show the result as a toast, and set respectIgnore to false before
            // checking.
            updateChecker.setShowResultToast(true);
            updateChecker.setRespectIgnore(false);
            updateChecker.checkUpdate(this);

        });

        tvIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.launchWithOptions(AboutActivity.this, null,
                        StringConstants.introUrl, true);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        final String version = AndroidUtils.getVersionName(this);
        textView_version.setText(StringDecoder.decode("") + version);

        final int versionCode = AndroidUtils.getVersionCode(this);
        // Latest known version code from preferences, defaulting to 0, so with nothing stored the
        // badge below never shows.
        final int latestVersionCode = PrefsHelper.getInt2(StringDecoder.decode(""), 0);

        // The versionCode > 0 guard keeps the badge hidden when the app's own code can't be read
        // as positive; installed 12 with stored 15 shows it, while stored 12 does not.
        if (versionCode > 0 && versionCode < latestVersionCode) {
            tvNewVersion.setVisibility(View.VISIBLE);
        }

        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this);
        // Needed so the policy links in the text respond to taps.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacy.setText(dialog.appendPolicyLinks(" "));
    }

    @Override
    protected void initView() {
        TopBar topBar = findViewById(R.id.topBar);
        topBar.setTitle(getString(R.string.activity_about));
        topBar.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        updateChecker.onPermissionsResult(i, list, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the update checker resume after an activity it started returns.
        updateChecker.onActivityResult(requestCode, resultCode, data, this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_logo: {
                // Quick successive taps on the logo toggle a hidden switch
                clickCount++;
                // The tenth tap fires without an interval check; the gap test below runs only for
                // taps 2 through 9.
                if (clickCount == unlockClickCount) {
                    // During a sync the count resets and only an info toast shows, so no event is
                    // posted.
                    if (AppState.isSyncing) {
                        clickCount = 0;
                        ToastHelper.show(StringDecoder.decode(""),
                                ToastHelper.ToastType.INFO);
                        return;
                    }

                    clickCount = 0;
                    EventBus.getDefault().post(new BoolFlag(true));
                    ToastHelper.show(StringDecoder.decode(""),
                            ToastHelper.ToastType.INFO);
                } else if (clickCount < unlockClickCount) {
                    // The first tap only records the time. Later taps reset the count when the gap
                    // exceeds 500 ms: taps at 0, 300 and 900 ms give counts 1, 2, then 0, and the
                    // next tap starts again at 1.
                    if (clickCount == 1) {
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        long now = System.currentTimeMillis();
                        if (now - lastClickTime > clickIntervalMs) {
                            clickCount = 0;
                        }
                        lastClickTime = now;
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_about);
    }
}
