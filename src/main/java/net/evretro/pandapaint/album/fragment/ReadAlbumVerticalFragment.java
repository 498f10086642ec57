/*
 * Shows an album's works in a vertical RecyclerView and controls each visible item's danmaku
 * overlay as the list scrolls, pauses or resumes. Scroll callbacks recompute which adapter
 * position counts as current and stop holders that scrolled off-screen. The DanmuHost methods
 * route new danmaku, the danmaku source and the position to the host screen. Every playback helper
 * returns early unless the enabled flag is set, so that flag gates all play, pause, resume and
 * stop work started from here.
 */
package net.evretro.pandapaint.album.fragment;

import master.flame.danmaku.controller.IDanmakuView;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.danmaku.WorkDanmuSource;
import net.evretro.pandapaint.danmaku.DanmuHost;
import net.evretro.pandapaint.danmaku.OnCountChangedListener;
import net.evretro.pandapaint.danmaku.DanmuSource;
import net.evretro.pandapaint.callback.IntCallback;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.ReadAlbumActivity;
import net.evretro.pandapaint.album.adapter.ReadAlbumAdapter;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.album.model.PaintAlbumWork;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.net.bean.DanmuBean;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.PrefsHelper;

/**
 ************************************************************
 * 画册阅读器，垂直布局
 ************************************************************
 **/

public class ReadAlbumVerticalFragment extends BaseFragment implements DanmuHost {
    /**
     * Album, works and user are read from the arguments bundle in initData and handed to the
     * adapter.
     */
    private PaintAlbum album;
    private List<PaintAlbumWork> works;
    /**
     * Adapter position treated as current. Position 0 maps to the album itself and position n to
     * works[n - 1] (see getSource).
     */
    private int currentPosition = 0;

    /**
     * Gate for all playback helpers. It starts from a stored preference (default true) and is
     * overwritten by setPaused.
     */
    private boolean enabled;

    private BaseUser user;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ReadAlbumAdapter adapter;
    private OnCountChangedListener pageListener;
    private IntCallback itemClickListener;
    private IDanmakuView.OnDanmakuClickListener displayCallback;

    /**
     * The three values go into the bundle under keys that initData reads back, while the danmaku
     * click callback is kept in a field rather than in the arguments.
     */
    public static ReadAlbumVerticalFragment newInstance(PaintAlbum album, ArrayList<PaintAlbumWork> works, BaseUser user, IDanmakuView.OnDanmakuClickListener displayCallback) {
        Bundle args = new Bundle();
        args.putParcelable(ReadAlbumActivity.EXTRA_ALBUM, album);
        args.putParcelableArrayList(ReadAlbumActivity.EXTRA_WORK_ID, works);
        args.putParcelable(ReadAlbumActivity.EXTRA_READ_MODE, user);
        ReadAlbumVerticalFragment fragment = new ReadAlbumVerticalFragment();
        fragment.setArguments(args);
        fragment.setDisplayCallback(displayCallback);
        return fragment;
    }

    /**
     * The hide branch calls stopDanmaku on every adapter holder directly instead of through
     * stopHolder, so it still runs after setPaused(false) has cleared the enabled flag.
     */
    private void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            updatePlayback(true);
        } else {
            List<ReadAlbumAdapter.ViewHolder> holders = adapter.getHolders();
            for (ReadAlbumAdapter.ViewHolder holder : holders) {
                holder.stopDanmaku();
            }
        }
    }

    /**
     * The divider is transparent, so it only adds a dp_12 gap between items.
     */
    private void addDivider() {
        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.dp_12)
                .build();
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Scratch objects reused on every scroll callback to avoid allocating per frame.
     */
    private Rect visibleRect = new Rect();
    private List<ReadAlbumAdapter.ViewHolder> visibleHolders = new ArrayList<>();

    /**
     * Picks the current item and stops the danmaku of every adapter holder that is not on screen.
     * The visible list is filled during the loop and cleared at the end, so it is empty between
     * calls.
     */
    private void updateVisibleItems() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        List<ReadAlbumAdapter.ViewHolder> holders = adapter.getHolders();

        boolean findPosition = false;
        for (int i = first; i <= last; i++) {
            View child = layoutManager.findViewByPosition(i);
            if (child == null) continue;
            child.getGlobalVisibleRect(visibleRect);
            ReadAlbumAdapter.ViewHolder holder = (ReadAlbumAdapter.ViewHolder) recyclerView.getChildViewHolder(child);
            if (holder != null) visibleHolders.add(holder);
            // the current item is the first one covering the screen center
            if (!findPosition) {
                // The rectangle is in global screen coordinates, so it is tested against the
                // canvas centre: with a 1080x1920 canvas the point is (540, 960).
                if (visibleRect.contains(AppState.canvasWidth / 2, AppState.canvasHeight / 2)) {
                    currentPosition = i;
                    findPosition = true;
                }
            }
        }
        // If no visible item covers the centre point, the first visible position is used.
        if (!findPosition) currentPosition = first;

        for (int i = 0; i < holders.size(); i++) {
            ReadAlbumAdapter.ViewHolder holder = holders.get(i);
            if (!visibleHolders.contains(holder)) {
                stopHolder(holder);
            }
        }
        visibleHolders.clear();
    }

    /**
     * Sends the danmaku to the holder at the current position. If that item has no laid-out view,
     * the danmaku is silently dropped.
     */
    @Override
    public void addDanmu(DanmuBean danmu) {
        View child = layoutManager.findViewByPosition(currentPosition);
        if (child == null) return;
        ReadAlbumAdapter.ViewHolder holder = (ReadAlbumAdapter.ViewHolder) recyclerView.getChildViewHolder(child);
        holder.sendDanmaku(danmu);
    }

    @Override
    public DanmuSource getSource() {
        // The offset of one skips the album item at position 0: currentPosition 3 returns
        // works.get(2), and 0 returns an album-level source built from the album id.
        if (currentPosition > 0)
            return works.get(currentPosition - 1);
        return new WorkDanmuSource(album.getId());
    }

    @Override
    public int getPosition() {
        return currentPosition;
    }

    /**
     * A position of -1 refreshes playback for all visible items. Any other position starts only
     * that item's holder, and does nothing if its view is not laid out.
     */
    @Override
    public void setDelay(int position) {
        if(!enabled){
            return;
        }
        if (position == -1) {
            updatePlayback(true);
        } else {
            View child = layoutManager.findViewByPosition(position);
            if (child == null) return;
            ReadAlbumAdapter.ViewHolder holder = (ReadAlbumAdapter.ViewHolder) recyclerView.getChildViewHolder(child);
            if (holder != null) playHolder(holder);
        }
    }

    @Override
    public void setCountListener(OnCountChangedListener listener) {
        pageListener = listener;
    }

    /**
     * Sets the current position at once instead of waiting for the next scroll callback to
     * recompute it.
     */
    @Override
    public void setWorkPosition(int position) {
        recyclerView.scrollToPosition(position);
        this.currentPosition = position;
    }

    @Override
    public void setPaused(boolean pause){
        // The passed flag becomes the playback gate. True then resumes or starts visible items,
        // and false stops all holders.
        this.enabled=pause;
        onVisibilityChanged(pause);
    }

    @Override
    protected void setListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Items play only once scrolling has settled and are paused while the list is
                // dragged or flinging.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updatePlayback(true);
                } else {
                    updatePlayback(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (pageListener != null) {
                    int position = layoutManager.findFirstVisibleItemPosition();
                    // Reports -1 while the first visible position is 0 (the album item) and 1 for
                    // any later position.
                    pageListener.onCountChanged(position == 0 ? -1 : 1);
                }
                updateVisibleItems();
            }
        });

        adapter.setDanmakuClickListener(displayCallback);
    }

    @Override
    protected void initViews(View v) {
        recyclerView = v.findViewById(R.id.recyclerView);
        addDivider();
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Reads a stored boolean under a decoded key, defaulting to true when nothing is stored.
        enabled= PrefsHelper.getBoolean(StringDecoder.decode(""),true);

        adapter = new ReadAlbumAdapter(getContext());
        // Forwards work clicks to whatever listener is set later through setItemClickListener, so
        // that setter may be called after this point.
        adapter.setWorkClickListener(new IntCallback() {
            @Override
            public void onResult(int data) {
                if (itemClickListener != null) itemClickListener.onResult(data);
            }
        });
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        // Without arguments the fields stay null and the adapter receives null items, album and
        // user.
        if (args != null) {
            album = args.getParcelable(ReadAlbumActivity.EXTRA_ALBUM);
            works = args.getParcelableArrayList(ReadAlbumActivity.EXTRA_WORK_ID);
            user = args.getParcelable(ReadAlbumActivity.EXTRA_READ_MODE);
        }
        adapter.setItems(works);
        adapter.setAlbum(album);
        adapter.setUser(user);
        recyclerView.setAdapter(adapter);

        // Posted so the visible range is read after the RecyclerView has had a chance to lay out
        // its items, since positions are not known before that.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                updatePlayback(true);
            }
        });
    }

    @Override
    public void onReload() {
        super.onReload();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_read_album_vertical, container, false);
    }

    @Override
    protected void onThemeChanged(Resources.Theme t, int themeType) {

    }

    public void pauseHolder(ReadAlbumAdapter.ViewHolder holder) {
        if (!enabled) return;
        if (holder != null)
            holder.pauseDanmaku();
    }

    public void resumeHolder(ReadAlbumAdapter.ViewHolder holder) {
        if (!enabled) return;
        if (holder != null)
            holder.resumeDanmaku();
    }

    public void setDisplayCallback(IDanmakuView.OnDanmakuClickListener displayCallback) {
        this.displayCallback = displayCallback;
    }

    public void setItemClickListener(IntCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Starting an item's playback calls releaseDanmaku on its holder.
     */
    public void playHolder(ReadAlbumAdapter.ViewHolder holder) {
        if (!enabled) return;
        if (holder != null) {
            holder.releaseDanmaku();
        }
    }

    /**
     * True resumes holders that are already playing and starts the others only inside the margin
     * band. False pauses every visible holder.
     */
    public void updatePlayback(boolean anchorDanmaku) {
        if (!enabled) return;
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            View inner = layoutManager.findViewByPosition(i);
            if (inner == null) continue;
            ReadAlbumAdapter.ViewHolder holder = (ReadAlbumAdapter.ViewHolder) recyclerView.getChildViewHolder(inner);
            if (holder == null) continue;
            if (anchorDanmaku) {
                if (holder.isDanmakuPlaying()) {
                    resumeHolder(holder);
                } else {
                    // only start items that are roughly inside the visible area
                    if (inner.getY() >= -SmartUtil.dp2px(60.0F) && inner.getY() < recyclerView.getMeasuredHeight() - SmartUtil.dp2px(30.0F)) {
                        playHolder(holder);
                    }
                }
            } else {
                pauseHolder(holder);
            }
        }
    }

    public void stopHolder(ReadAlbumAdapter.ViewHolder holder) {
        if (!enabled) return;
        if (holder != null)
            holder.stopDanmaku();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment lifecycle reuses the scroll logic: pausing on onPause and resuming or
        // starting visible items on onResume.
        updatePlayback(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePlayback(true);
    }
}
