/*
 * Hosts the GIF frame editor strip: a horizontal RecyclerView of frame thumbnails, with buttons
 * that forward user actions to the GifFrameManager's listener, plus a frame-rate popup and a
 * "more" menu. setData must supply the PaintView and GifFrameManager before frames are bound,
 * because the adapter reads the frame list from the manager and creates thumbnails through the
 * PaintView. A thumbnail is produced by a ThumbLoadTask queued on the PaintView and delivered by a
 * ThumbSetTask on mHandler. Drag-reordering through ItemTouchHelper rewrites the frame list as the
 * item moves, then reports the overall start and end positions once the drag ends.
 */
package net.evretro.pandapaint.paint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jpeng.jptabbar.DensityUtils;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.WebViewActivity;
import net.evretro.pandapaint.adapters.CustomTouchHelperCallback;
import net.evretro.pandapaint.adapters.ItemTouchCallback;
import net.evretro.pandapaint.paint.model.DrawModel.GifFrameData;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.view.paint.CustomLinearManager;
import net.evretro.pandapaint.view.paint.LayerImageView;

public class GifMakeView extends LinearLayout implements View.OnClickListener{

    /**
     * Created with the view, so it posts to the looper of the thread that built the view;
     * refreshRunnable uses it to retry a deferred refresh.
     */
    private Handler uiHandler = new Handler();

    /**
     * The frame list, selected frame id, frame rate, cover position and listener all come from
     * here; it stays null until setData.
     */
    private GifFrameManager gifMakeData;
    PaintView mPaintView;

    private RecyclerView gif_rv;
    private FrameAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;

    private View more_btn;
    private View play_btn;
    private View add_btn;
    private View delete_btn;

    private GifRateSettingView gifRateSettingView;

    /**
     * Created in setData; ThumbLoadTask posts its finished thumbnails here, so setData must run
     * before any frame is bound.
     */
    Handler mHandler;

    /**
     * Holds every holder the adapter has created, including ones not currently bound, so a
     * refreshThumb request can flag all of them.
     */
    private ArrayList<FrameViewHolder> mViewHolders = new ArrayList<>();

    /**
     * The true argument goes to CustomTouchHelperCallback along with the adapter, which receives
     * the move and clear callbacks below.
     */
    private void attachItemTouchHelper(){
        ItemTouchHelper.Callback callback =
                new CustomTouchHelperCallback(mAdapter,true);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(gif_rv);
    }

    /**
     * The RecyclerView's default animator, kept so it can be switched on only while a drag is in
     * progress.
     */
    private RecyclerView.ItemAnimator originAnimator;

    public View getAdd_btn() {
        return add_btn;
    }

    public View getDelete_btn() {
        return delete_btn;
    }

    public RecyclerView getGif_rv() {
        return gif_rv;
    }

    public View getPlay_btn() {
        return play_btn;
    }

    /**
     * Refreshes without scrolling to the selected frame.
     */
    public void notifyDataSetChanged(boolean refreshThumb){
        notifyDataSetChanged(false,refreshThumb);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            // Each button only forwards to a listener callback, and only when both the manager and
            // its listener exist; the callback invoked for each id is fixed here.
            case R.id.close_btn:{
                if(gifMakeData != null && gifMakeData.getListener() != null){
                    gifMakeData.getListener().onPlayingChanged();
                }
                break;
            }
            case R.id.more_btn: {
                if(gifMoreLayout.getVisibility() == VISIBLE) {
                    gifMoreLayout.setVisibility(GONE);
                } else {
                    gifMoreLayout.setVisibility(VISIBLE);
                }
                break;
            }
            // Only opens the popup when it is hidden, and saves the current rate first so a cancel
            // can restore it and a confirm can tell whether it changed.
            case R.id.rate_btn: {
                if(gifRateSettingView.getVisibility() == GONE){
                    this.mLastFrameRate = this.gifMakeData.getFrameRate();
                    gifRateSettingView.show(this.mLastFrameRate);
                }
                break;
            }
            case R.id.add_btn:{
                if(gifMakeData != null && gifMakeData.getListener() != null){
                    gifMakeData.getListener().onPlayStart();
                }
                break;
            }
            // While playing, a tap deselects the button and calls onFrameRateChanged; otherwise
            // playback is started (button selected, onFrameListChanged) only when there are at
            // least two frames, so a tap with 0 or 1 frames does nothing.
            case R.id.play_btn:{
                if(gifMakeData != null && gifMakeData.getListener() != null){
                    if(gifMakeData.isPlaying()){
                        play_btn.setSelected(false);
                        gifMakeData.getListener().onFrameRateChanged();
                    }else {
                        if(gifMakeData.getFrameBuilders().size() >= 2){
                            play_btn.setSelected(true);
                            gifMakeData.getListener().onFrameListChanged();
                        }
                    }
                }
                break;
            }
            case R.id.help_btn: {
                WebViewActivity.launch(this.getContext(),
                        StringDecoder.decode(""),
                        StringDecoder.decode(""));
                break;
            }
            case R.id.delete_btn:{
                if(gifMakeData != null && gifMakeData.getListener() != null){
                    gifMakeData.getListener().onLayersChanged();
                }
                break;
            }
            // Makes the selected frame the cover. With frames of ids [4, 9, 2] and selected id 9,
            // coverPos becomes 1; if no frame matches, the cover falls back to position 0.
            case R.id.setGifCover: {
                if (gifMakeData != null) {
                    List<GifFrameData.Builder> list = gifMakeData.getFrameBuilders();
                    int coverPos = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getId() == gifMakeData.getSelectedFrameId()) {
                            coverPos = i;
                            break;
                        }
                    }
                    gifMakeData.getFrameData().setCoverPos(coverPos);
                    // Full thumbnail refresh, so every cover badge is redrawn.
                    this.notifyDataSetChanged(false);
                }
                gifMoreLayout.setVisibility(GONE);
                break;
            }
            // The menu is hidden before the callback, even when there is no manager or listener.
            case R.id.layerToFrames: {
                gifMoreLayout.setVisibility(GONE);
                if(gifMakeData != null && gifMakeData.getListener() != null){
                    gifMakeData.getListener().onFrameRemoved();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public GifMakeView(Context context) {
        super(context);
    }

    public GifMakeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GifMakeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final Context context = getContext();
        int radius = SmartUtil.dp2px(8);
        View content = findViewById(R.id.content);
        // Corner values are 8dp for the first four entries and 0 for the last four.
        content.setBackground(ThemeDrawables.createRoundedDrawable(
                new float[]{radius,radius,radius,radius,0,0,0,0},
                ThemeUtils.resolveAttrFromContext(context, R.attr.bg_draw_top).data));
        findViewById(R.id.close_btn).setOnClickListener(this);
        delete_btn = findViewById(R.id.delete_btn);
        delete_btn.setOnClickListener(this);
        more_btn = findViewById(R.id.more_btn);
        more_btn.setOnClickListener(this);
        findViewById(R.id.rate_btn).setOnClickListener(this);
        add_btn = findViewById(R.id.add_btn);
        add_btn.setOnClickListener(this);
        play_btn = findViewById(R.id.play_btn);
        play_btn.setOnClickListener(this);
        final int iconToolColor = ThemeUtils.resolveAttrFromContext(context, R.attr.paint_icon_tink).data;
        // The selected state drives the play/pause icon, so play_btn.setSelected calls elsewhere
        // switch the image.
        play_btn.setBackground(ThemeDrawables.createTwoStateDrawable(context,
                R.mipmap.gif_pause, R.mipmap.gif_play,
                iconToolColor, iconToolColor,
                new int[]{android.R.attr.state_selected},new int[0]));
        findViewById(R.id.help_btn).setOnClickListener(this);
        gif_rv = (RecyclerView)findViewById(R.id.gif_rv);
        mAdapter = new FrameAdapter(context);
        // Stable ids come from getItemId, which returns each frame's id, so ids must be unique
        // across frames.
        mAdapter.setHasStableIds(true);
        gif_rv.setLayoutManager(new CustomLinearManager(context,LinearLayoutManager.HORIZONTAL,false));
        gif_rv.setAdapter(mAdapter);

        originAnimator = gif_rv.getItemAnimator();
        // With no animator, full notifyDataSetChanged refreshes are not animated; onItemSelected
        // puts the original animator back for the length of a drag, and onItemClear removes it
        // again.
        gif_rv.setItemAnimator(null);

        attachItemTouchHelper();

        gifRateSettingView = (GifRateSettingView)findViewById(R.id.gif_rate_setting_view);
        this.gifRateSettingView.setGifRateSettingViewEvent(new GifRateSettingView.RateSettingListener() {
            @Override
            public void onRateCancel() {
                gifMakeData.setFrameRate(mLastFrameRate);
            }

            @Override
            public void onRateConfirmed(int value) {
                gifMakeData.setFrameRate(value);
                if (value != mLastFrameRate && gifMakeData.getListener() != null) {
                    gifMakeData.getListener().onFrameRateChanged();
                }
            }

            @Override
            public void onRateChanged(int intValue) {
                gifMakeData.setFrameRate(intValue);
            }
        });
        // The "more" menu and its two entries are found here, after the other controls.
        this.gifMoreLayout = this.findViewById(R.id.gifMoreLayout);
        this.setGifCover = this.findViewById(R.id.setGifCover);
        this.setGifCover.setOnClickListener(this);
        this.layerToFrames = this.findViewById(R.id.layerToFrames);
        this.layerToFrames.setOnClickListener(this);

        setGifCover.setBackground(this.createPaintIconToolBg(this.getContext()));
        layerToFrames.setBackground(this.createPaintIconToolBg(this.getContext()));
    }

    /**
     * StateListDrawable uses the first state set that matches, so pressed and selected both get
     * the highlighted look, and the empty set, which matches anything, has to stay last as the
     * fallback.
     */
    private StateListDrawable createPaintIconToolBg(Context context) {
        StateListDrawable drawables = new StateListDrawable();
        GradientDrawable drawableChecked = new GradientDrawable();
        drawableChecked.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.bg_draw_top_sel).data);
        drawableChecked.setStroke(1,ThemeUtils.resolveAttrFromContext(context, R.attr.all_line_gray).data);
        drawableChecked.setCornerRadius(DensityUtils.dp2px(context, 4));
        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.bg_draw_top).data);
        drawableNormal.setStroke(1,ThemeUtils.resolveAttrFromContext(context, R.attr.all_line_gray).data);
        drawableNormal.setCornerRadius(DensityUtils.dp2px(context, 4));
        //pressed
        int pressed = android.R.attr.state_pressed;
        //selected
        int selected = android.R.attr.state_selected;
        drawables.addState(new int[]{pressed}, drawableChecked);
        drawables.addState(new int[]{selected}, drawableChecked);
        drawables.addState(new int[]{}, drawableNormal);
        return drawables;
    }

    /**
     * Resets the play button to its not-playing state once a preview has finished.
     */
    public void previewGifComplete(){
        play_btn.setSelected(false);
    }

    public void setData(PaintView paintView, GifFrameManager engine) {
        this.gifMakeData = engine;
        this.mPaintView = paintView;
        this.mHandler = new Handler();
    }

    /**
     * selectedInCenter scrolls to the selected frame (position 0 if no id matches); refreshThumb
     * marks every created holder so onBindViewHolder regenerates its thumbnail. Does nothing
     * before onFinishInflate has created the adapter.
     */
    public void notifyDataSetChanged(boolean selectedInCenter, boolean refreshThumb){
        if(mAdapter != null) {
            if(selectedInCenter){
                //滚动到选中帧的位置
                int selectPosition = 0;
                for(int i=0; i<mAdapter.getItemCount(); i++){
                    GifFrameData.Builder data = gifMakeData.getFrameBuilders().get(i);
                    if(data.getId() == gifMakeData.getSelectedFrameId()) {
                        selectPosition = i;
                        break;
                    }
                }
                gif_rv.scrollToPosition(selectPosition);
            }
            if(refreshThumb){
                //设置全部刷一下缩略图标志
                for(FrameViewHolder holder : mViewHolders){
                    holder.needsThumb = true;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds GifFrameManager's frame builders to thumbnail items and receives drag callbacks as the
     * ItemTouchCallback.
     */
    class FrameAdapter extends  RecyclerView.Adapter<FrameViewHolder>
            implements View.OnClickListener,ItemTouchCallback {
        /**
         * ThumbLoadTask and ThumbSetTask reach the outer view's PaintView and handler through this
         * field.
         */
        final GifMakeView gifMakeView = GifMakeView.this;
        private Context context;

        public FrameAdapter(Context context) {
            this.context = context;
        }

        /**
         * Used by the thumbnail tasks to check that a recycled item still shows the frame they
         * were made for; an untagged view never matches.
         */
        final boolean matchesFrameId(View itemView, int id){
            GifFrameData.Builder data = (GifFrameData.Builder) itemView.getTag();
            return data != null && data.getId() == id;
        }

        @NonNull
        @Override
        public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.gif_make_item_view,parent,false);
            FrameViewHolder holder = new FrameViewHolder(itemView,context);
            holder.itemView.setOnClickListener(this);
            // Never removed from the list, so holders stay reachable for a later refreshThumb.
            mViewHolders.add(holder);
            return holder;
        }

        /**
         * The holder tinted during the current drag; its tint is cleared when a new drag starts or
         * the drag ends.
         */
        private FrameViewHolder selectedHolder;

        @Override
        public void onItemSelected(RecyclerView.ViewHolder viewHolder, int actionState) {
            if(viewHolder != null){
                FrameViewHolder holder = (FrameViewHolder) viewHolder;
                if(actionState == ItemTouchHelper.ACTION_STATE_DRAG){
                    if(selectedHolder != null){
                        selectedHolder.frameForeView.setBackgroundColor(0x00000000);
                    }
                    selectedHolder = holder;
                    // A semi-transparent dark overlay marks the item being dragged.
                    selectedHolder.frameForeView.setBackgroundColor(0x21000000);
                    gif_rv.setItemAnimator(originAnimator);
                }
            }
        }

        @Override
        public void onItemClear() {
            if(selectedHolder != null){
                selectedHolder.frameForeView.setBackgroundColor(0x00000000);
            }
            gif_rv.setItemAnimator(null);
            dragging = false;
            if(gifMakeData != null){
                // Sends the drag's first source position and last target position in a single
                // call, not each intermediate step.
                gifMakeData.getListener().onFrameSwapped(fromPos,toPos);
            }
            fromPos = -1;
            toPos = -1;
            // Runs a full refresh now, or later if the list is still laying out or scrolling.
            postRefresh();
        }

        /**
         * dragging marks whether fromPos has been captured for the current drag; onItemClear
         * resets all three.
         */
        private boolean dragging = false;
        private int fromPos = -1;
        private int toPos = -1;

        /**
         * Shifts the slots between the two positions by one and writes the moved builder at
         * toPosition. Moving index 1 to 3 in [A,B,C,D] writes C into 1, D into 2 and B into 3,
         * giving [A,C,D,B]. Each slot is read before the loop overwrites it.
         */
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Only the first move of a drag records fromPos; later moves only update toPos,
            // because ItemTouchHelper reports a drag as a series of one-slot moves.
            if(!dragging){
                dragging = true;
                fromPos = fromPosition;
            }
            toPos = toPosition;
            List<GifFrameData.Builder> datas = gifMakeData.getFrameBuilders();
            GifFrameData.Builder data = datas.get(fromPosition);
            if(fromPosition < toPosition){
                for(int i = fromPosition+1; i<=toPosition; i++ ){
                    gifMakeData.getFrameData().setDatas( i - 1, datas.get(i) );
                }
            }else {
                for(int i = fromPosition-1; i >= toPosition; i--){
                    gifMakeData.getFrameData().setDatas( i + 1, datas.get(i) );
                }
            }
            gifMakeData.getFrameData().setDatas( toPosition, data);

            notifyItemMoved(fromPosition,toPosition);
            return true;
        }

        @Override
        public void onBindViewHolder(@NonNull final FrameViewHolder holder, int position) {
            // The builder this holder showed before, compared by reference to decide whether a new
            // thumbnail is needed.
            final GifFrameData.Builder data1 = (GifFrameData.Builder) holder.itemView.getTag();
            List<GifFrameData.Builder> datas = gifMakeData.getFrameBuilders();
            final GifFrameData.Builder data = datas.get(position);
            holder.itemView.setTag(data);

            final int frameId = data.getId();
            final int tPosition = position;

            // A new thumbnail is requested when the holder now shows a different builder or has
            // been flagged; rebinding the same builder without the flag keeps the current image.
            if(data1 != data || holder.needsThumb){
                // The task re-checks the frame id when it runs, because the holder may have been
                // rebound to another frame by then.
                mPaintView.queueEvent(new ThumbLoadTask(this, holder, frameId, tPosition));
            }

            holder.selectedView.setSelected(data.getId() == gifMakeData.getSelectedFrameId());
            // The number shown starts at 1.
            holder.indexView.setText(""+(position+1));
            if (gifMakeData.getFrameData().getCoverPos() == position) {
                holder.coverView2.setVisibility(View.VISIBLE);
            } else {
                holder.coverView2.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 before setData or while the frame list is null, so the adapter can be
            // attached early.
            int s = 0;
            if(gifMakeData != null && gifMakeData.getFrameBuilders() != null){
                s = gifMakeData.getFrameBuilders().size();
            }
            return s;
        }

        @Override
        public long getItemId(int position) {
            List<GifFrameData.Builder> datas = gifMakeData.getFrameBuilders();
            GifFrameData.Builder data = datas.get(position);
            return data.getId();
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // A tap on an item passes that item's tagged builder to the listener's onFrameAdded.
            if(id == R.id.gif_make_item_view){
                GifFrameData.Builder data = (GifFrameData.Builder)v.getTag();
                if(data != null && gifMakeData != null && gifMakeData.getListener() != null){
                    gifMakeData.getListener().onFrameAdded(data);
                }
            }
        }

        //布局计算或滚动中时延后再刷新
        private Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // If the list is computing layout or is not idle, the runnable posts itself again
                // and repeats until the list settles, then does a full refresh with thumbnails.
                if(gif_rv.isComputingLayout() || (gif_rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)){
                    uiHandler.post(this);
                }else {
                    GifMakeView.this.notifyDataSetChanged(true);
                }
            }
        };

        private void postRefresh(){
            refreshRunnable.run();
        }
    }

    /**
     * needsThumb starts true, so a newly created holder always loads a thumbnail on its first
     * bind.
     */
    static class FrameViewHolder extends RecyclerView.ViewHolder{

        public LayerImageView bgView;
        public TextView indexView;
        public ImageView thumbView;
        public View selectedView;
        public View frameForeView;
        public TextView coverView2;

        public boolean needsThumb = true;

        public FrameViewHolder(@NonNull View itemView, @NonNull Context context) {
            super(itemView);
            bgView = (LayerImageView)itemView.findViewById(R.id.bg_view);
            indexView = (TextView)itemView.findViewById(R.id.index);
            indexView.setBackground(ThemeDrawables.createSolidStrokeDrawable(
                    Color.TRANSPARENT,Color.WHITE, SmartUtil.dp2px(1),
                    ThemeUtils.resolveAttrFromContext(context, R.attr.all_line_gray).data));
            selectedView = itemView.findViewById(R.id.selected_view);
            selectedView.setBackground(ThemeDrawables.createStrokeStateDrawable(
                    SmartUtil.dp2px(2), ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data,
                    Color.TRANSPARENT));
            thumbView = (ImageView)itemView.findViewById(R.id.thumb_view);
            // Flips the thumbnail image vertically.
            thumbView.setScaleY(-1);
            frameForeView = itemView.findViewById(R.id.frame_foreview);
            coverView2 = (TextView)itemView.findViewById(R.id.coverTv);
        }
    }

    private View gifMoreLayout;
    private View setGifCover;
    /**
     * Frame rate saved when the rate popup opens; onRateCancel restores it and onRateConfirmed
     * compares against it.
     */
    private int mLastFrameRate;
    private View layerToFrames;
}
