/*
 * Shows the current drawing's layers in a reversed vertical list, with a fixed canvas-background
 * row, an add-layer button and either a multi-player picker or a touguangtai switch. setData binds
 * the LayerManager, PaintView and DrawInfo and builds the LayerIemAdapter on the first call,
 * rebinding it on later calls; showViewState then picks whose layer group is listed and whether it
 * may be edited, using isInMyControl against the control list. Most taps and the EventBus events
 * received while attached are forwarded to the LayerManagerEventListener. Layer selection,
 * visibility toggles in the players dialog and the network requests to apply for or release
 * control are handled here. Every list refresh goes through one runnable that waits until the
 * RecyclerView is idle.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.PaintActivity;
import net.evretro.pandapaint.adapters.CustomTouchHelperCallback;
import net.evretro.pandapaint.adapters.LayerIemAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.event.DimensionHolder;
import net.evretro.pandapaint.event.LayerItem;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.adapter.PlayerLayersAdapter;
import net.evretro.pandapaint.paint.api.PhotoRequests;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.layer.LayerManager;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.ControlLayerInfo;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.Member;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This view presents a vertical image list of layers of current project
 */
public class LayerManagerView extends FrameLayout implements View.OnClickListener,MemberControlChecker {

    /**
     * Created lazily by attachItemTouchHelper and reused afterwards; it is attached to the list
     * only while the shown layer group is under this user's control.
     */
    private ItemTouchHelper mItemTouchHelper;

    private View touguangtai_layout;
    private ImageView touguangtai_iv;

    private View canvas_bg;
    private View close_control_divider;

    private View mp_players;

    private ImageView addView;

    private TextView close_control;
    private TextView mp_player_nick;
    private LayerManager layerManager;
    private LayerManagerEventListener layerManagerEventListener;
    private LayerIemAdapter layerIemAdapter;
    /**
     * The list's default animator, kept so setData can put it back after turning item animations
     * off.
     */
    private RecyclerView.ItemAnimator mItemAnimator;
    /**
     * Both handlers use the looper of the thread that builds the view; handler restores the item
     * animator after a delay, and uiHandler re-posts the refresh runnable until the list is idle.
     */
    private Handler handler = new Handler();
    private Handler uiHandler = new Handler();
    private RecyclerView recyclerview;

    private View control_player_pp;
    private View control_player_p;
    private TextView control_player_tv;

    private DrawInfo mDrawInfo;

    private View bg_switch;
    private View addViewParent;

    /**
     * Layers of the multi-player groups, looked up by layer id; the players dialog calls get with
     * a member's layer id.
     */
    private SparseArray<Layer> mBottomLayers;

    /**
     * Copy of the members given to setData, or null when none were given, in which case the
     * players dialog never opens.
     */
    private ArrayList<Member> mMembers;
    /**
     * Which user controls which layer group; isInMyControl consults it before falling back to the
     * member's own id.
     */
    private ArrayList<ControlLayerInfo> mControlLayerInfos;

    /**
     * Member whose layer group is listed; stays null when no member's layer id matched the paint
     * view's own key, and showViewState then leaves the list editable and the control bar hidden.
     */
    private Member mCurMpMember;
    /**
     * ViewHolder over the fixed background row, so it can reuse the layer row's child views.
     */
    private LayerIemAdapter.ViewHolder canvas_bgVh;

    private View contentView;

    private int mRoomId;
    /**
     * Key of the layer group shown in the list; it starts as the paint view's MINE_KEY and then
     * follows the shown member's layer id.
     */
    private int mCurMpKey;
    private PaintView mPaintView;

    private View clickview;
    private int mOwnerId;

    /**
     * Must run after layerIemAdapter exists, because the callback captures the adapter on the
     * first call; later calls only re-decide attachment. Passing null to attachToRecyclerView
     * detaches the helper, so dragging to reorder is off while the shown layers belong to someone
     * else.
     */
    private void attachItemTouchHelper() {
        if(mItemTouchHelper == null) {
            CustomTouchHelperCallback customTouchHelperCallback = new CustomTouchHelperCallback(layerIemAdapter, false);
            mItemTouchHelper = new ItemTouchHelper(customTouchHelperCallback);
        }
        if(isInMyControl(mCurMpMember)) {
            mItemTouchHelper.attachToRecyclerView(recyclerview);
        }else {
            mItemTouchHelper.attachToRecyclerView(null);
        }
    }

    public LayerManagerView(@NonNull Context context) {
        super(context);
    }

    public LayerManagerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerManagerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public LayerManagerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run after initView, which assigns every view used here; any of them still null would
     * throw.
     */
    private void bindListener() {
        addView.setOnClickListener(this);
        mp_players.setOnClickListener(this);
        canvas_bg.setOnClickListener(this);
        bg_switch.setOnClickListener(this);

        close_control.setOnClickListener(this);
        touguangtai_layout.setOnClickListener(this);
    }

    /**
     * Finds and styles every child view once; all other methods rely on the fields set here.
     */
    private void initView(View v) {
        recyclerview = (RecyclerView) v.findViewById(R.id.recyclerview);

        //set recyclerView

        HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .color(ThemeUtils.resolveAttrFromContext(getContext(),R.attr.big_divider).data)
                .size(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(1))
                .build();
        recyclerview.addItemDecoration(itemDecoration);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // With a reversed layout, adapter position 0 is drawn at the bottom and later items stack
        // upward.
        linearLayoutManager.setReverseLayout(true);
        recyclerview.setLayoutManager(linearLayoutManager);
        // Captured before anything replaces it, so setData can restore it after its brief
        // no-animation refresh.
        mItemAnimator = recyclerview.getItemAnimator();

        addView = (ImageView) v.findViewById(R.id.imageView_addLayer);
        mp_player_nick = (TextView) v.findViewById(R.id.mp_player_nick);
        addViewParent = v.findViewById(R.id.imageView_addLayer_parent);
        // Corner radius in pixels. Each array below holds eight radius values, and the pieces
        // above and below the list round different entries, so together they share one 8dp curve.
        float radiusPixel = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(8);
        addViewParent.setBackground(ThemeDrawables.createRoundedDrawable(new float[]{radiusPixel,radiusPixel,0,0,0,0,0,0}, ThemeUtils.resolveAttrFromContext(getContext(),R.attr.add_layer_bg_color).data));
        mp_players = v.findViewById(R.id.mp_players);
        canvas_bg = v.findViewById(R.id.canvas_bg);
        canvas_bg.setBackground(ThemeDrawables.createRoundedDrawable(new float[]{0,0,0,0,0,0,radiusPixel,radiusPixel}, ThemeUtils.resolveAttrFromContext(getContext(),R.attr.add_layer_bg_color).data));
        contentView = findViewById(R.id.content);
        // changeSize needs contentView, which is found just above; it sizes the panel from the
        // canvas height.
        changeSize();
        clickview = findViewById(R.id.clickview);
        // The background row reuses the layer row's ViewHolder, and the labels and flags that only
        // apply to real layers are hidden.
        canvas_bgVh = new LayerIemAdapter.ViewHolder(canvas_bg);
        canvas_bgVh.nameText.setText(R.string.canvas_bg);
        canvas_bgVh.blendTypeText.setVisibility(GONE);
        canvas_bgVh.alphaLockFlag.setVisibility(GONE);
        canvas_bgVh.lockFlag.setVisibility(GONE);
        canvas_bgVh.clipMaskIcon.setVisibility(GONE);
        canvas_bgVh.opacityText.setVisibility(GONE);
        // bg_switch is the background row's visibility toggle; setData and onClick keep its
        // selected state equal to "background shown".
        bg_switch = canvas_bgVh.visibilityToggle;
        contentView.setBackground(ThemeDrawables.createRoundedDrawable(new float[]{radiusPixel,radiusPixel,0,0,0,0,radiusPixel,radiusPixel}, ThemeUtils.resolveAttrFromContext(getContext(),R.attr.bg_draw_top).data));
        control_player_pp = findViewById(R.id.control_player_pp);
        control_player_pp.setBackground(ThemeDrawables.createRoundedDrawable(new float[]{radiusPixel,radiusPixel,0,0,0,0,0,0}, ThemeUtils.resolveAttrFromContext(getContext(),R.attr.add_layer_bg_color).data));
        control_player_p = findViewById(R.id.control_player_p);
        int radius = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(5);
        control_player_p.setBackground(ThemeDrawables.createSolidRoundedDrawable(radius, ThemeUtils.resolveAttrFromContext(getContext(),R.attr.replied_comment_bg).data));
        control_player_tv = (TextView) findViewById(R.id.control_player_tv);
        close_control = (TextView) findViewById(R.id.close_control);
        close_control.setBackground(ThemeDrawables.createRoundedDrawable(new float[]{0,0,0,0,0,0,radiusPixel,radiusPixel}, ThemeUtils.resolveAttrFromContext(getContext(),R.attr.add_layer_bg_color).data));
        close_control_divider = findViewById(R.id.close_control_divider);
        touguangtai_layout = findViewById(R.id.touguangtai_layout);
        touguangtai_iv = (ImageView) findViewById(R.id.touguangtai_iv);
        // The icon's look follows its selected state, which setData and switchTouguangtai keep
        // equal to the touguangtai setting.
        touguangtai_iv.setImageDrawable(ThemeDrawables.createTwoStateDrawable(getContext(), R.mipmap.touguangtai_on, R.mipmap.touguangtai_off,
                ThemeUtils.resolveAttrFromContext(getContext(), R.attr.colorAccent).data, ThemeUtils.resolveAttrFromContext(getContext(), R.attr.item_text_color).data, new int[]{android.R.attr.state_selected}, new int[]{}));
    }

    public View getClickview() {
        return clickview;
    }

    /**
     * initView has to run before bindListener, since listeners are set on the views initView
     * finds.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView(this);
        bindListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_addLayer:
                // Adding a layer and toggling the background are ignored while the shown layer
                // group is controlled by someone else.
                if(!isInMyControl(mCurMpMember)) {
                    return;
                }
                if (null != layerManagerEventListener) {
                    layerManagerEventListener.onAddLayer();
                }
                break;
            case R.id.layerVisible:
                if(!isInMyControl(mCurMpMember)) {
                    return;
                }
                // Needs a listener and the auto-save builder. Example: getBgIsHide false gives
                // newBgIsHideState true, so the switch is unselected and the listener receives
                // true; the builder itself is not changed here.
                if (null != layerManagerEventListener && mDrawInfo != null && mDrawInfo.getAutoSaveDrawDataBuilder() != null) {
                    boolean newBgIsHideState = !mDrawInfo.getAutoSaveDrawDataBuilder().getBgIsHide();
                    bg_switch.setSelected(!newBgIsHideState);
                    layerManagerEventListener.onBgVisibilityChanged(newBgIsHideState);
                }
                break;
            case R.id.canvas_bg:
                if (null != layerManagerEventListener) {
                    layerManagerEventListener.onCanvasBgClicked();
                }
                break;
            case R.id.close_control:
                // The runnable checks mCurMpMember again, since it can change between showing the
                // dialog and pressing confirm.
                showControlDialog(mCurMpMember, 2, new Runnable() {
                    @Override
                    public void run() {
                        if(mCurMpMember != null) {
                            PhotoRequests.releaseControl(mRoomId, mCurMpMember.getLayerId(), AppState.loginUser.getId());
                        }
                    }
                });
                break;
            case R.id.mp_players:
                showPlayersDialog();
                break;
            case R.id.touguangtai_layout:
                // Turning the switch on shows an intro first, unless the stored flag says it was
                // already seen; the no-more-hint checkbox stores that flag, and the switch flips
                // only when confirm is pressed. Turning it off flips at once.
                if(!touguangtai_iv.isSelected()) {
                    boolean showed = PrefsHelper.getBoolean4(StringDecoder.decode(""), false);
                    if (!showed) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
                        builder.setTitle(R.string.touguangtai_name);
                        builder.setMessage(R.string.touguangtai_intro);
                        builder.setCancelable(false);
                        builder.setAutoDismiss(true);
                        builder.setCheckBox(R.string.no_more_hint, new Runnable() {
                            @Override
                            public void run() {
                                PrefsHelper.setBoolean(StringDecoder.decode(""), true);
                            }
                        });
                        builder.setConfirmButton(R.string.got_it, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switchTouguangtai();
                            }
                        });
                        builder.build().show();
                    } else {
                        switchTouguangtai();
                    }
                }else {
                    switchTouguangtai();
                }
                break;
        }
    }

    /**
     * Type 1 builds the request-control text and any other value the close-control text. The
     * runnable runs only on confirm and cancel does nothing; a null member shows no dialog.
     */
    private void showControlDialog(Member member, int type, Runnable r) {
        if(member == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View layout = inflater.inflate(R.layout.req_control_dialog, null);

        TextView req_control_tv = (TextView) layout.findViewById(R.id.req_control_tv);

        String tip_res = ResourceHelper.getString(type == 1 ? R.string.req_control : R.string.sure_close_control);
        // The coloured span starts where the marker sits in the unformatted template and runs for
        // the inserted name's length. Example: a marker at index 4 and a 3-character nickname give
        // a span from 4 to 7, which holds only if formatting leaves the text before the marker
        // unchanged.
        int indexOf = tip_res.indexOf(StringDecoder.decode(""));
        String str2 = String.format(ResourceHelper.getString(R.string.mp_layer_no_player), member.getLayerId());
        // Without a nickname, the fallback label formats the layer id into the no-player string,
        // and its length sets the span's end.
        int length1 = member.getNick() != null ? member.getNick().length() : str2.length();
        int str2EndI = indexOf + length1;
        SpannableString builder1 = new SpannableString(String.format(tip_res, member.getNick() != null ? member.getNick() : str2));
        builder1.setSpan(new ForegroundColorSpan(ThemeUtils.resolveAttrFromContext(getContext(),R.attr.colorAccent).data), indexOf, str2EndI, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        req_control_tv.setText(builder1);

        CommonDialog.Builder builder =  new CommonDialog.Builder(getContext());
        builder.setMessageGravity(Gravity.CENTER);
        builder.setCustomView(layout);
        builder.setConfirmButton(R.string.sure, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(r != null) {
                            r.run();
                        }
                    }
                });
        builder.setCancelButton(R.string.cancel, null);
        builder.build().show();
    }

    /**
     * Needs the member list. The popup drops below mp_players and is as wide as the panel's
     * content view.
     */
    private void showPlayersDialog() {
        if(mMembers == null) {
            return;
        }

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.mp_players_dialog_layout, null);

        //building the dialog
        PopupDialog.PopupDialogBuilder popupDialogBuilder = new PopupDialog.PopupDialogBuilder(context);
        popupDialogBuilder.setContentView(layout);
        popupDialogBuilder.setSize(contentView.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT);
        PopupDialog dialog = popupDialogBuilder.build();

        dialog.showAsDropDown(mp_players);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Passing this view as the MemberControlChecker lets the rows judge control with the same
        // rule as isInMyControl.
        PlayerLayersAdapter adapter = new PlayerLayersAdapter(context, mMembers, mBottomLayers, mCurMpKey, mOwnerId, LayerManagerView.this);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clickable row view carries its Member as a tag; a click without one is
                // ignored.
                final Member tag = (Member) v.getTag();
                if(tag == null) {
                    return;
                }
                tag.getId();
                int tag_layerId = tag.getLayerId();
                switch(v.getId()) {
                    case R.id.player_layers_item_layout:
                            // Shows the first member whose layer id matches the tapped row, after
                            // dismissing the popup.
                            for (Member member : mMembers){
                                if(member.getLayerId() == tag_layerId) {
                                    dialog.dismiss();
                                    showViewState(member);
                                    break;
                                }
                            }
                        break;
                    case R.id.hide_show:
                        // Flips that player's layer locally, marks the button, and posts a kind 2
                        // LayerItem, which onShowLayerSetting passes on to the listener.
                        Layer layer = mBottomLayers.get(tag_layerId);
                        if(layer != null) {
                            boolean newVisible = !layer.isVisible();
                            layer.setVisible2(newVisible);
                            v.setSelected(newVisible);
                            EventBus.getDefault().post(new LayerItem(2, layer, true));
                        }
                        break;
                    case R.id.control_flag:
                        // A group already under this user's control does nothing. Otherwise a
                        // confirmation asks to apply for control, and the request is sent only on
                        // confirm; its result is not handled here.
                        if(isInMyControl(tag)) {
                            return;
                        }
                        dialog.dismiss();
                        showControlDialog(tag, 1, new Runnable() {
                            @Override
                            public void run() {
                                PhotoRequests.applyControl(mRoomId, tag.getLayerId(), AppState.loginUser.getId());
                            }
                        });
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Kind 1 is a layer tap: tapping the current layer opens its settings, while tapping another
     * makes it current under MINE_KEY and refreshes the list. Kind 2 reports a visibility change,
     * and other kinds are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowLayerSetting(LayerItem eventObject) {
        if(eventObject.kind == 1) {
            if(eventObject.layer == layerManager.getCurrentLayer(mPaintView.MINE_KEY)) {
                if(layerManagerEventListener != null) {

                    layerManagerEventListener.onShowCurrentLayerSetting(
                            eventObject.layer);
                }
            }else {
                    layerManager.setCurrentLayer(mPaintView.MINE_KEY, eventObject.layer);
                    refreshData();
                    if(layerManagerEventListener != null) {
                                layerManagerEventListener.onLayerChanged(eventObject.layer);
                            }

                }
        }else if(eventObject.kind == 2) {
            if(layerManagerEventListener != null) {

                // The record flag is the opposite of the layer's visibility when the event
                // arrives. Example from the players dialog: hiding a layer sets it invisible
                // first, so record is true and visible carries the posted true.
                layerManagerEventListener.onLayerVisibilityChanged(eventObject.layer, !
                                eventObject.layer.isVisible(),
                        eventObject.visible);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwapLayer(DimensionHolder sizeHolder) {
        if(layerManagerEventListener != null) {
            layerManagerEventListener.onLayerSwapped(sizeHolder.width, sizeHolder.height);
        }
    }

    /**
     * data changed event processor
     */
    Runnable dataSetChangedRunnable = new Runnable() {
        @Override
        public void run() {

            if(recyclerview != null && layerIemAdapter != null){
                if(!recyclerview.isComputingLayout() && recyclerview.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    layerIemAdapter.notifyDataSetChanged();
                }else{
                    uiHandler.post(this);
                }
            }
        }
    };

    /**
     * refresh data
     */
    public void refreshData() {
        // Runs on the caller's thread right away; only the retries are posted.
        dataSetChangedRunnable.run();
    }

    /**
     * Binds the layer data and the multi-player state to this view.
     */
    public void setData(LayerManager layerManager, PaintView paintView, DrawInfo drawInfo, SparseArray<Layer> player_layers, final int roomId, ArrayList<Member> members, int OwnerId, ArrayList<ControlLayerInfo> controlMembers) {
        // Any of the three required objects missing aborts before any state changes.
        if (layerManager == null || paintView == null || drawInfo == null) {
            return;
        }
        this.mPaintView = paintView;
        this.mCurMpKey = paintView.MINE_KEY;
        this.mBottomLayers = player_layers;
        this.mOwnerId = OwnerId;
        mControlLayerInfos = controlMembers;

        this.mRoomId = roomId;
        // Members are copied into a new list. The loop has no break, so the last member whose
        // layer id equals MINE_KEY becomes current; when members is null, mCurMpMember keeps what
        // an earlier call set.
        if(members != null) {
            mMembers = new ArrayList<Member>();
            mMembers.addAll(members);
            for(int index=0; index < members.size(); index++){
                Member m = members.get(index);
                if(m.getLayerId() == mCurMpKey) {
                    this.mCurMpMember = m;
                }
            }
        }else{
            mMembers = null;
        }
        this.mDrawInfo = drawInfo;
        this.layerManager = layerManager;

        DrawModel.DrawData.Builder autoSaveDrawDataBuilder = mDrawInfo.getAutoSaveDrawDataBuilder();
        // The switch is selected when the background is shown, so getBgIsHide true leaves it
        // unselected.
        if (null != autoSaveDrawDataBuilder) {
            boolean hidden = autoSaveDrawDataBuilder.getBgIsHide();
            boolean newHidden = !hidden;
            bg_switch.setSelected(newHidden);
            canvas_bgVh.layerImage.setBackgroundColor(autoSaveDrawDataBuilder.getBgColor());
        }

        int layer_preview_size = ResourceHelper.getDimensionPixelSize(R.dimen.layer_preview_size);

        // The preview's content width follows the canvas aspect ratio, with the height fixed at
        // the preview size. Example: 120 px and a 1080x1920 canvas give 120*1080/1920 = 67.5,
        // truncated to 67.
        int contentWidth = (int) (layer_preview_size * 1.0f * layerManager.getWidth() / layerManager.getHeight());

        ViewGroup.LayoutParams layoutParams = canvas_bgVh.layerImage.getLayoutParams();
        layoutParams.width = layer_preview_size;
        layoutParams.height = layer_preview_size;

        canvas_bgVh.rootView.getLayoutParams().height = ResourceHelper.getDimensionPixelSize(R.dimen.layer_preview_item_size);
        canvas_bgVh.layerImage.setContentWidth(contentWidth);
        canvas_bgVh.layerImage.setContentHeight(layer_preview_size);
        PaintActivity context = (PaintActivity) getContext();

        // The first call creates the adapter with stable ids and attaches the drag helper. Later
        // calls rebind the same adapter and clear its loaded layer ids before refreshing.
        if (layerIemAdapter == null) {
            layerIemAdapter = new LayerIemAdapter(context, layerManager, paintView, recyclerview, mCurMpKey, mBottomLayers);
            layerIemAdapter.setHasStableIds(true);
            layerIemAdapter.setItemSize(layer_preview_size);
            recyclerview.setAdapter(layerIemAdapter);
            attachItemTouchHelper();
        } else {
            layerIemAdapter.setLayerManager(layerManager);
            layerIemAdapter.setPaintView(paintView);
            layerIemAdapter.clearLoadedLayerIds();
            layerIemAdapter.setExternalLayers(mBottomLayers);
            refreshData();
            // item animations stay off briefly while the whole list is refreshed
            recyclerview.setItemAnimator(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerview.setItemAnimator(mItemAnimator);
                }
            }, 50);
        }

        // More than one layer group means multi-player mode: the players button replaces the
        // touguangtai switch. Only in single mode is the switch's state read from the auto-save
        // builder.
        boolean hasPlayer = layerManager.getLayerGroups().size() > 1;

        if(hasPlayer) {
            mp_players.setVisibility(View.VISIBLE);
            touguangtai_layout.setVisibility(View.GONE);
        }else{
            mp_players.setVisibility(View.GONE);
            touguangtai_layout.setVisibility(View.VISIBLE);
            touguangtai_iv.setSelected(mDrawInfo.getAutoSaveDrawDataBuilder().getTouguangtaiOn());
        }

        // Runs last because it needs the adapter created above; it chooses the shown group and
        // whether it is editable.
        showViewState(mCurMpMember);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The EventBus subscription lasts only while the view is attached, so events posted while
        // detached never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void setBgColor(int newColor) {
        // Guards calls made before inflation, when canvas_bg is still null.
        if (canvas_bg != null) {
            canvas_bg.setBackgroundColor(newColor);
        }
    }

    public void setLayerManagerEventListener(LayerManagerEventListener layerManagerEventListener) {
        this.layerManagerEventListener = layerManagerEventListener;
    }

    /**
     * Callbacks through which the host applies the changes this panel requests.
     */
    public interface LayerManagerEventListener {


        void onLayerVisibilityChanged(Layer layer, boolean record, boolean visible);

        void onLayerChanged(Layer layer);

        void onLayerSwapped(int layerId1, int layerId2);

        void onAddLayer();

        void onBgVisibilityChanged(boolean visible);

        void onCanvasBgClicked();

        void onTouguangtaiChanged(boolean isOn);

        void onMpLayerShown(int layerId);

        void onShowCurrentLayerSetting(Layer layer);

    }

    public void forceRefreshData() {
        if(layerIemAdapter != null) {
            // Clears the adapter's loaded layer ids before refreshing, the same reset setData does
            // when it rebinds.
            layerIemAdapter.clearLoadedLayerIds();
        }
        refreshData();
    }

    /**
     * Sizes the panel from the canvas height, clamped between 300dp and 600dp, with a fixed width.
     * The params are changed in place, so the new size applies at the next layout pass.
     */
    public void changeSize() {

        if(contentView != null) {

            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            int min_height = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(300);
            int max_height = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(600);
            int dimensionPixelSize = ResourceHelper.getDimensionPixelSize(R.dimen.layer_manager_bgview_height);
            // Eleven twentieths of the canvas height plus a fixed extra. Example: canvasHeight
            // 1600 and an extra of 100 give 880 + 100 = 980 px; at density 2 the bounds are 600 to
            // 1200, so 980 stays.
            int newHeight = (int) (AppState.canvasHeight / 20.0f * 11) + dimensionPixelSize;

            layoutParams.height = newHeight;

            if(layoutParams.height > max_height) {
                layoutParams.height = max_height;
            }else if(layoutParams.height < min_height) {
                layoutParams.height = min_height;
            }

            layoutParams.width = ResourceHelper.getDimensionPixelSize(R.dimen.layer_manager_view_width);
        }
    }

    /**
     * hide or show layer manager view
     * @param value
     */
    public void hideOrShow(int value) {
        //same value ,no need todo
        if(getVisibility() != value) {
            // Acts only when the visibility really changes. Any non-visible value, INVISIBLE or
            // GONE, turns thumbnails off.
            setVisibility(value);
            if(value != View.VISIBLE) {
                if (null != layerIemAdapter) {
                    layerIemAdapter.setThumbnailsEnabled(false);

                }
            }else {
                if(null != layerIemAdapter) {
                    layerIemAdapter.setThumbnailsEnabled(true);
                }
            }
            if(recyclerview != null) {
                // Stopping the scroll lets a pending refresh runnable find the list idle.
                recyclerview.stopScroll();
            }
        }
    }

    @Override
    public boolean isInMyControl(Member member){
        // A null member counts as controlled. Otherwise the first control entry for the member's
        // layer decides; without one, the member's own id must equal the logged-in user's id.
        if(member == null) {
            return true;
        }
        if(mControlLayerInfos != null) {
            for (ControlLayerInfo controlLayerInfo:mControlLayerInfos) {
                if(controlLayerInfo.getLayerId() == member.getLayerId()) {
                    return controlLayerInfo.getUserId() == AppState.loginUser.getId();
                }
            }
        }
        return member.getMemberId() == AppState.loginUser.getId();
    }

    private void showViewState(final Member newMpMember) {
        // With no current member, the argument is ignored and the view stays in single-user mode:
        // editable, with no control bar.
        if(mCurMpMember == null) {
            close_control.setVisibility(GONE);
            control_player_pp.setVisibility(GONE);
            close_control_divider.setVisibility(GONE);
            layerIemAdapter.setEditable(true);
            return;
        }
        // Switching member changes mCurMpKey, the adapter's group, its editability and the drag
        // helper together, so they always describe the same group.
        mCurMpMember = newMpMember;
        mCurMpKey = mCurMpMember.getLayerId();
        boolean in_my_control = isInMyControl(mCurMpMember);

        layerIemAdapter.setGroupIndex(mCurMpKey);
        layerIemAdapter.setEditable(in_my_control);
        refreshData();
        attachItemTouchHelper();

        // Corners stay rounded by 8dp unless the control bar is shown, when they are squared.
        int radius = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(8);
        String nick;
        if(mCurMpMember.getNick() == null) {
            nick = String.format(ResourceHelper.getString(R.string.mp_layer_no_player), mCurMpMember.getLayerId());
        }else{
            nick = mCurMpMember.getNick();
        }
        // The close-control bar shows only while this user controls a layer group that belongs to
        // another member.
        boolean showClose = false;
        if(in_my_control) {
            addView.setVisibility(VISIBLE);

            mp_player_nick.setVisibility(GONE);
            if(mCurMpMember.getMemberId() != AppState.loginUser.getId()) {
                showClose = true;
                radius = 0;
                String fromHtml = ResourceHelper.getString(R.string.is_control_canvas);


                // Colours the nickname inside the formatted text, using the same marker-and-length
                // method as showControlDialog.
                int indexOf = fromHtml.indexOf(StringDecoder.decode(""));
                int length1 = indexOf + nick.length();

                SpannableString builder = new SpannableString(String.format(fromHtml, nick));
                builder.setSpan(new ForegroundColorSpan(ThemeUtils.resolveAttrFromContext(getContext(),R.attr.colorAccent).data), indexOf, length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                control_player_tv.setText(builder);
            }
        }else{
            addView.setVisibility(GONE);
            mp_player_nick.setVisibility(VISIBLE);
            mp_player_nick.setText(nick);

        }
        if (null != layerManagerEventListener) {
            // Tells the host which layer group is now shown, whether or not it is editable.
            layerManagerEventListener.onMpLayerShown(mCurMpKey);
        }

        control_player_pp.setVisibility(showClose?VISIBLE:GONE);
        close_control.setVisibility(showClose?VISIBLE:GONE);
        close_control_divider.setVisibility(showClose?VISIBLE:GONE);

        // Corners change only when the backgrounds are GradientDrawables; other drawables keep
        // their shape.
        Drawable background = addViewParent.getBackground();
        if (background instanceof GradientDrawable)
            ((GradientDrawable) background).setCornerRadius(radius);
        background = canvas_bg.getBackground();
        if (background instanceof GradientDrawable)
            ((GradientDrawable) background).setCornerRadius(radius);

    }

    /**
     * Nothing happens without a listener. The listener gets the new state before the icon flips,
     * so the two stay equal.
     */
    private void switchTouguangtai() {
        if(layerManagerEventListener != null) {
            layerManagerEventListener.onTouguangtaiChanged(!touguangtai_iv.isSelected());
            touguangtai_iv.setSelected(!touguangtai_iv.isSelected());
        }
    }
}
