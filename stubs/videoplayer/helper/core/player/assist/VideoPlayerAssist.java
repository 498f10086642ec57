// Stands in for the video player helper whose package the callers name videoplayer.helper.core (not in the tree,
// not served; the same helper is named player.video.core's VideoPlayerController and media.video.player's
// VideoPlayerHelper elsewhere, and those callers now use this one). It plays a PlayerBase DataSource on the host's
// MediaPlayer into a TextureView that it puts into a container, sized to fit (mode 3) or fill (mode 4) it; reports
// render start and completion to the OnPlayerEventListener; and shows an optional controller (back, title, share,
// play/pause, seek bar, time, full screen) whose buttons go to the PlayerActionCallback.
package videoplayer.helper.core.player.assist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.taurus.playerbase.config.PlayerConfig;
import com.kk.taurus.playerbase.record.PlayRecordManager;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.GroupValue;

import java.util.Locale;

public class VideoPlayerAssist {
    public static final int STATE_END = -2;
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_PLAYBACK_COMPLETE = 6;

    /** Aspect modes: keep the video's ratio inside the container, or cover the container with it. */
    public static final int ASPECT_FIT = 3;
    public static final int ASPECT_FILL = 4;

    private static final String TAG = "VideoPlayerAssist";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GroupValue groupValue = new GroupValue();
    private Activity activity;
    private final RenderFrame root;
    private TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private DataSource dataSource;
    private int state = STATE_IDLE;
    private boolean autoPlay = true;
    private int aspect = ASPECT_FIT;
    private boolean landscape;
    private int videoWidth;
    private int videoHeight;
    private OnPlayerEventListener eventListener;
    private PlayerActionCallback actionCallback;
    private BroadcastReceiver networkReceiver;

    private boolean controllerEnabled;
    private View controller;
    private TextView titleView;
    private TextView playButton;
    private TextView timeView;
    private TextView screenButton;
    private SeekBar seekBar;
    private boolean seeking;

    private final Runnable hideController = () -> {
        if (controller != null) {
            controller.setVisibility(View.GONE);
        }
    };

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (state == STATE_STARTED) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public static VideoPlayerAssist create(Activity activity) {
        return new VideoPlayerAssist(activity);
    }

    private VideoPlayerAssist(Activity activity) {
        this.activity = activity;
        root = new RenderFrame(activity);
        root.setBackgroundColor(Color.BLACK);
        root.setOnClickListener(v -> toggleController());
        newTextureView();
    }

    public void bindContext(Activity activity) {
        this.activity = activity;
    }

    /** The aspect mode (ASPECT_FIT or ASPECT_FILL) and whether the screen is in landscape (full screen). */
    public void updateScreenOrientation(Activity activity, int aspect, boolean landscape) {
        this.activity = activity;
        this.aspect = aspect;
        this.landscape = landscape;
        if (screenButton != null) {
            screenButton.setText(landscape ? "\u2199" : "\u2197");
        }
        root.requestLayout();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setControllerEnabled(boolean enabled) {
        controllerEnabled = enabled;
        if (enabled && controller == null) {
            controller = buildController();
            root.addView(controller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            controller.setVisibility(View.GONE);
        } else if (!enabled && controller != null) {
            root.removeView(controller);
            controller = null;
        }
    }

    public void putGroupValue(String key, Object value) {
        groupValue.putObject(key, value);
    }

    public GroupValue getGroupValue() {
        return groupValue;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        eventListener = listener;
    }

    public void setActionCallback(PlayerActionCallback callback) {
        actionCallback = callback;
    }

    public void attachContainer(ViewGroup container) {
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent == container) {
            return;
        }
        if (parent != null) {
            parent.removeView(root);
        }
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Moves the video into another container; with newRender the video view is made anew there. */
    public void switchContainer(ViewGroup container, boolean newRender) {
        if (newRender) {
            newTextureView();
        }
        attachContainer(container);
    }

    public void play(DataSource source) {
        dataSource = source;
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            state = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            root.requestLayout();
            if (PlayerConfig.isPlayRecordOpen()) {
                int pos = PlayRecordManager.get(source.getData());
                if (pos > 0) {
                    mp.seekTo(pos);
                }
            }
            if (autoPlay) {
                start();
            }
            updateProgress();
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            root.requestLayout();
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                dispatch(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START);
            }
            return false;
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            state = STATE_PLAYBACK_COMPLETE;
            PlayRecordManager.reset(source.getData());
            updateProgress();
            dispatch(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "playback error " + what + "/" + extra + " for " + source.getData());
            state = STATE_ERROR;
            return true;
        });
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        if (titleView != null) {
            titleView.setText(source.getTitle());
        }
        try {
            mediaPlayer.setDataSource(source.getData());
            state = STATE_INITIALIZED;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "can't play " + source.getData(), e);
            state = STATE_ERROR;
        }
        listenToNetwork(!source.isLocal() && PlayerConfig.isNetworkEventsOn());
    }

    private void start() {
        mediaPlayer.start();
        state = STATE_STARTED;
        handler.removeCallbacks(progressTicker);
        handler.post(progressTicker);
        updatePlayButton();
    }

    /** Goes to ms; plays on from there when start, else stays as it is (paused or at its end). */
    public void seekTo(int ms, boolean start) {
        if (!isInPlaybackState()) {
            return;
        }
        mediaPlayer.seekTo(ms);
        if (start) {
            start();
        } else {
            updateProgress();
        }
    }

    public int getState() {
        return state;
    }

    public boolean isInPlaybackState() {
        return mediaPlayer != null && (state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED
                || state == STATE_PLAYBACK_COMPLETE);
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public void pause() {
        if (state == STATE_STARTED) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
            record();
            updatePlayButton();
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            start();
        }
    }

    public void stop() {
        if (isInPlaybackState()) {
            record();
            mediaPlayer.stop();
            state = STATE_STOPPED;
            updatePlayButton();
        }
    }

    public void destroy() {
        releasePlayer();
        listenToNetwork(false);
        handler.removeCallbacksAndMessages(null);
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        state = STATE_END;
    }

    private void record() {
        if (dataSource != null && PlayerConfig.isPlayRecordOpen() && state != STATE_PLAYBACK_COMPLETE) {
            PlayRecordManager.record(dataSource.getData(), mediaPlayer.getCurrentPosition());
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTicker);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
    }

    private void dispatch(int code) {
        if (eventListener != null) {
            eventListener.onPlayerEvent(code, new Bundle());
        }
    }

    /** A stream that failed for want of network is played again, from where it was, when the network is back. */
    private void listenToNetwork(boolean listen) {
        Context app = activity.getApplicationContext();
        if (listen && networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    boolean up = cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
                    if (up && state == STATE_ERROR && dataSource != null) {
                        play(dataSource);
                    }
                }
            };
            app.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (!listen && networkReceiver != null) {
            app.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void newTextureView() {
        if (textureView != null) {
            root.removeView(textureView);
        }
        textureView = new TextureView(root.getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                surface = new Surface(st);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
        root.addView(textureView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    // region controller
    private TextView button(Context context, String label, View.OnClickListener click) {
        TextView b = new TextView(context);
        b.setText(label);
        b.setTextColor(Color.WHITE);
        b.setTextSize(18);
        b.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        b.setPadding(pad, pad, pad, pad);
        b.setOnClickListener(click);
        return b;
    }

    private View buildController() {
        Context context = root.getContext();
        FrameLayout frame = new FrameLayout(context);

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(0x66000000);
        top.addView(button(context, "\u2190", v -> {
            if (actionCallback != null) {
                actionCallback.onBack();
            }
        }));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        if (dataSource != null) {
            titleView.setText(dataSource.getTitle());
        }
        top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        top.addView(button(context, "\u21aa", v -> {
            if (actionCallback != null) {
                actionCallback.onShare();
            }
        }));
        frame.addView(top, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x66000000);
        playButton = button(context, "\u25b6", v -> {
            if (state == STATE_STARTED) {
                pause();
            } else if (state == STATE_PAUSED || state == STATE_PREPARED) {
                start();
            } else if (state == STATE_PLAYBACK_COMPLETE) {
                seekTo(0, true);
            } else if (dataSource != null) {
                play(dataSource);
            }
            showController();
        });
        bottom.addView(playButton);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    timeView.setText(format(progress) + " / " + format(bar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
                handler.removeCallbacks(hideController);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                seekTo(bar.getProgress(), state == STATE_STARTED);
                showController();
            }
        });
        bottom.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        bottom.addView(timeView);
        screenButton = button(context, landscape ? "\u2199" : "\u2197", v -> {
            if (actionCallback != null) {
                actionCallback.onToggleScreen();
            }
        });
        bottom.addView(screenButton);
        frame.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        updatePlayButton();
        return frame;
    }

    private void toggleController() {
        if (!controllerEnabled || controller == null) {
            return;
        }
        if (controller.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(hideController);
            controller.setVisibility(View.GONE);
        } else {
            showController();
        }
    }

    private void showController() {
        if (controller == null) {
            return;
        }
        controller.setVisibility(View.VISIBLE);
        updateProgress();
        handler.removeCallbacks(hideController);
        handler.postDelayed(hideController, 3000);
    }

    private void updatePlayButton() {
        if (playButton != null) {
            playButton.setText(state == STATE_STARTED ? "\u275a\u275a" : "\u25b6");
        }
    }

    private void updateProgress() {
        if (seekBar == null || seeking || !isInPlaybackState()) {
            return;
        }
        int duration = Math.max(0, mediaPlayer.getDuration());
        int position = state == STATE_PLAYBACK_COMPLETE ? duration : mediaPlayer.getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        timeView.setText(format(position) + " / " + format(duration));
    }

    private static String format(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
    // endregion

    /** The frame that sizes the video view to fit or fill it, keeping the video's ratio. */
    private class RenderFrame extends FrameLayout {
        RenderFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (textureView == null || videoWidth <= 0 || videoHeight <= 0) {
                return;
            }
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            float scale = aspect == ASPECT_FILL
                    ? Math.max(w / (float) videoWidth, h / (float) videoHeight)
                    : Math.min(w / (float) videoWidth, h / (float) videoHeight);
            int tw = Math.round(videoWidth * scale);
            int th = Math.round(videoHeight * scale);
            textureView.measure(MeasureSpec.makeMeasureSpec(tw, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(th, MeasureSpec.EXACTLY));
        }
    }
}
