/*
 * Plays a video whose path comes from the launching intent, in a player attached to
 * flVideoContainer, while keeping the screen on. initData creates and configures the player,
 * registers its event listener and starts playback with a loading dialog showing. The listener
 * hides the dialog or seeks back to the start on specific event codes. onPause and onResume pause
 * and resume the same player instance, and onDestroy stops and releases it.
 */
package net.evretro.pandapaint.activities;

import videoplayer.helper.core.player.assist.VideoPlayerAssist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.entity.DataSource;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;

public class PreviewVideoActivity extends BaseActivity {
    @BindView(R.id.flVideoContainer)
    FrameLayout flVideoContainer;

    private VideoPlayerAssist player;


    public void finish() {
        super.finish();
    }

    protected void initData(Bundle intent) {
        // Created only once, so a repeated initData call reuses the existing player.
        if (player == null) {
            player = VideoPlayerAssist.create(this);
        }
        player.bindContext(this);
        player.updateScreenOrientation(this, 3, false);
        player.setAutoPlay(true);
        player.putGroupValue(StringDecoder.decode(""), Boolean.FALSE);
        player.getGroupValue().putBoolean(StringDecoder.decode(""), true);
        player.attachContainer(flVideoContainer);
        player.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                // Event -99016 seeks back to position 0; event -99015 dismisses the dialog shown
                // at the end of this method.
                if (eventCode == -99016) {
                    player.seekTo(0, true);
                } else if (eventCode == -99015) {
                    dismissBaseLoadingDialog();
                }
            }
        });
        Intent intent1 = getIntent();
        if (intent1 != null) {
            String path = intent1.getStringExtra(StringDecoder.decode(""));
            // An absent intent or empty path skips play entirely, and the loading dialog below is
            // still shown.
            if (!TextUtils.isEmpty(path)) {
                DataSource dataSource = new DataSource(path, true);
                player.play(dataSource);
            }
        }
        showBaseLoadingDialog();
    }

    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.destroy();
        }
    }

    protected void onPause() {
        super.onPause();
        if (player != null) {
            // State 6 returns early in both onPause and onResume, leaving the player untouched.
            if (player.getState() == 6) {
                return;
            }
            // A player in a playback state is paused so onResume can continue it; any other state
            // is stopped instead.
            if (player.isInPlaybackState()) {
                player.pause();
            } else {
                player.stop();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        if (player != null) {
            if (player.getState() == 6) {
                return;
            }
            final boolean isBackground = player.isPaused();
            // Resumes only a player that is both in a playback state and paused, so one stopped in
            // onPause stays stopped.
            if (player.isInPlaybackState() && isBackground) {
                player.resume();
            }
        }
    }


    protected void setActiContentView() {
        // The flag keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_preview_video);
    }

    protected void initView() {

    }

    protected void bindListener() {

    }
}
