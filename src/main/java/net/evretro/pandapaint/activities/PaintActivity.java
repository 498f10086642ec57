package net.evretro.pandapaint.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smartrefresh.layout.OooO0o0.OooOo;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.adapters.TopPaletteViewAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.BaseColorModel;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.paint.BottomMenuView;
import net.evretro.pandapaint.paint.BrushFastSetttingView;
import net.evretro.pandapaint.paint.FilterSettingView;
import net.evretro.pandapaint.paint.GifMakeView;
import net.evretro.pandapaint.paint.PaintChatView;
import net.evretro.pandapaint.paint.PaintParentView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.ScaleIndicator;
import net.evretro.pandapaint.paint.adapter.JoinedUserAdapter;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.view.BrushSettingView;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.CustomSeekbar;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PaintColorIndicatorView;
import net.evretro.pandapaint.view.PaintTextView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.SelectPenView;
import net.evretro.pandapaint.view.paint.ExportPictureView;

import pub.devrel.easypermissions.EasyPermissions;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener, LayerManagerView.LayerManagerEventListener, LayerSettingView.LayerSettingListener, CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener, EasyPermissions.PermissionCallbacks, ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback, ExportPictureView.ShareCallback {

    // State of the layer-control badge shown in a multiplayer room
    static class ControlTag {
        public String label;
        public int colorIndex;
        public boolean visible;
        public boolean locked;
        public int controlType;
        public boolean enabled;
        public int opacity;
        public int blendMode;
    }

    public static DrawInfo currentDrawInfo;
    private static final String keyDefault = StringDecoder.decode("");
    private static final String keyA;
    private static final String exportDialogTag;
    private static final String keyC;
    private static final String keyD;
    private static final String canvasRateDialogTag;
    private static final String draftInfoDialogTag;
    private static final String keyG;
    private View rootLayout;
    private View topBar;
    private RecyclerView joinedUserList;
    JoinedUserAdapter joinedUserAdapter;
    private PaintParentView paintParentView;
    private PaintColorIndicatorView colorIndicatorView;
    PaintView paintView;
    private View undoButton;
    private View redoButton;
    private ImageView undoIcon;
    private View layerButton;
    private ImageView redoIcon;
    private View settingButton;
    private View menuButton;
    private View backButton;
    private View saveButton;
    private View shareButton;
    private View eraserButton;
    private View penButton;
    private View colorButton;
    private View brushSettingView;
    private View toolPanel;
    private View contentView;
    private View colorPanel;
    private View fourthToolView;
    private TextView hintTextView;
    private View transformButton;
    private View selectButton;
    private View fillButton;
    private ImageView penIcon;
    private ImageView eraserIcon;
    private View eclipseView;
    private View lineStyleButtonA;
    private View lineStyleButtonB;
    private View exportButton2;
    private View rulerButton;
    private View flipButton;
    private View textButton;
    private View moveButton;
    private View cropButton;
    private View pickerButton;
    private ImageView lockIcon;
    private ImageView mirrorIcon;
    private EditText chatInput;
    private BrushSettingView brushSettingPanel;
    private PaintTextView paintTextView;
    private View gifButton;
    private View chatButton;
    private View userListButton;
    private View exitRoomButton;
    private View extendTimeButton;
    private View inviteButton;
    private View referenceButton;
    private ImageView avatarImage;
    private TopPaletteViewAdapter topPaletteAdapter;
    private int currentMode;
    private View loadingView;
    PlacePhotoView placePhotoView;
    private View maskView;
    private View guideView;
    private ScaleIndicator scaleIndicator;
    private BrushFastSetttingView brushFastSettingView;
    private LinkedHashMap<String, Integer> colorCacheMap;
    private LinkedHashMap<String, Integer> otherPaletteColors;
    private CanvasRateView canvasRateView;
    private int lastColor;
    private SelectPenView selectPenView;
    private View controlView;
    private PaintChatView paintChatView;
    private TextView controlLabel;
    private ImageView controlFlagIcon;
    private TextView roomTitleText;
    private TextView roomTimeText;
    private GifMakeView gifMakeView;
    private String drawFilePath;
    private Handler mainHandler;
    private long lastClickTime;
    int drawMode;
    private View bottomBar;
    private View sideBar;
    private RelativeLayout canvasContainer;
    private RecyclerView paletteList;
    private ViewStub gifMakeStub;
    private Bitmap thumbnailBitmap;
    private ProgressDialog progressDialog;
    private LayerManagerView layerManagerView;
    private Bitmap referenceBitmap;
    private DrawIdea drawIdea;
    private View fullscreenButton;
    private ImageView fullscreenIcon;
    private ImageView previewImage;
    private RecyclerView recentColorList;
    private View lockButton;
    private View mirrorButton;
    private View rotateButton;
    private View resetButton;
    private boolean isInitialized;
    private FilterSettingView filterSettingView;
    private CustomSeekbar alphaSeekbar;
    private TextView scaleText;
    private ImageView referenceImage;
    private View filterButton;
    private View exportButton;
    private View importButton;
    private View paletteButton;
    private BottomMenuView bottomMenuView;
    public final String activityTag = StringDecoder.decode("");
    private int pageIndex = 1;
    private int selectedLayerId = -1;
    private String inputText = "";
    private int lastToolType = -1;
    private int retryCount = 0;
    private boolean isSaving = false;
    // Message 1 asks the layer list to reload its data
    final Handler layerRefreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1 && PaintActivity.this.layerManagerView != null) {
                PaintActivity.this.layerManagerView.refreshData();
            }
            return false;
        }
    });
    private boolean isExporting = false;
    boolean isDrawing = false;
    private boolean isPaused = false;
    private boolean isRoomExpired = false;
    private boolean isFullscreen = false;
    private boolean isLocked = false;
    private boolean isMirrored = false;
    private boolean hasExited = false;
    private final Object saveLock = new Object();
    private boolean isSocketConnected = false;
    ArrayList<String> pendingMessages = new ArrayList<>();
    private boolean hasShownGuide = false;
    boolean isGifMode = false;
    private Runnable hideScaleIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            if (PaintActivity.this.scaleIndicator != null) {
                PaintActivity.this.scaleIndicator.setVisibility(View.GONE);
            }
        }
    };

    static {
        StringDecoder.decode("");
        StringDecoder.decode("");
        keyA = StringDecoder.decode("");
        exportDialogTag = StringDecoder.decode("");
        keyC = StringDecoder.decode("");
        keyD = StringDecoder.decode("");
        canvasRateDialogTag = StringDecoder.decode("");
        draftInfoDialogTag = StringDecoder.decode("");
        keyG = StringDecoder.decode("");
    }

    private boolean isLayerHidden = false;

    private void setLineTypeSelection(DrawModel.DrawLine.LineType which) {
        lineStyleButtonA.setSelected(false);
        eclipseView.setSelected(false);
        lineStyleButtonB.setSelected(false);
        exportButton2.setSelected(false);
        fourthToolView.setSelected(false);
        flipButton.setSelected(false);
        switch (which.getNumber()) {
            case 1:
                lineStyleButtonA.setSelected(true);
                break;
            case 2:
                lineStyleButtonB.setSelected(true);
                break;
            case 3:
                eclipseView.setSelected(true);
                break;
            case 4:
                exportButton2.setSelected(true);
                break;
            case 5:
            case 6:
                fourthToolView.setSelected(true);
                break;
            case 7:
                flipButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    private int spinnerSelection = 0;

    private void showAddColorDialog(final int colorValue) {
        final ArrayList<BaseColorModel> cards = ColorPaletteManager.getInstance().getUserCards();
        if (cards.size() <= 0) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_add_color_to_customcolors, null);
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        String[] titles = new String[cards.size()];
        for (int i = 0; i < cards.size(); i++) {
            titles[i] = ((BaseColorModel) cards.get(i)).getTitle();
        }
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.item_export_format, titles);
        adapter.setDropDownViewResource(R.layout.item_maodian);
        spinner.setAdapter(adapter);
        spinner.setSelection(this.spinnerSelection);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view2, int i, long j) {
                PaintActivity.this.spinnerSelection = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        builder.setCustomView(view);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelButton(R.string.cancel, null);
        builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PaintActivity.this.spinnerSelection < cards.size()) {
                    boolean isAddSuccess = ColorPaletteManager.getInstance().addColor(colorValue, (BaseColorModel) cards.get(PaintActivity.this.spinnerSelection));
                    ToastHelper.show(StringDecoder.decode(isAddSuccess ? "" : ""), isAddSuccess ? ToastHelper.ToastType.SUCCESS : ToastHelper.ToastType.FAILURE);
                }
            }
        });
        builder.build().show();
    }

    // Keeps at most 15 recent colors per type, dropping the oldest first
    private void saveRecentColor(int argb, int type) {
        LinkedHashMap<String, Integer> map;
        if (type == 1) {
            map = this.colorCacheMap;
        } else if (type == 2) {
            map = this.otherPaletteColors;
        } else {
            return;
        }
        map.put(String.valueOf(argb), argb);
        while (map.size() > 15) {
            String firstKey = "";
            Iterator<String> iterator = map.keySet().iterator();
            if (iterator.hasNext()) {
                firstKey = iterator.next();
            }
            map.remove(firstKey);
        }
        PrefsHelper.setHistory(map, type);
    }

    private void addGifFrame() {
        this.paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                boolean isBgVisible = !PaintActivity.this.paintView.getDrawInfo().getAutoSaveDrawDataBuilder().getBgIsHide();
                PaintActivity.this.paintView.addNewGifFrame(PaintActivity.this.paintView.MINE_KEY, -1, -1, null, isBgVisible, true);
                PaintActivity.this.notifyGifMakeChanged(true, true);
            }
        });
    }

    private ImageView orientationToggleView;

    private void showShareForbiddenDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessage(ResourceHelper.getString(R.string.weihu_cant_share_progress));
        builder.setDefaultMargins(true);
        builder.setMessageGravity(17);
        builder.setConfirmButton(R.string.sure, null);
        builder.build().show();
    }

    private boolean isExtendingTime = false;

    private void releaseCanvasRateView() {
        this.canvasRateView = null;
    }

    ProgressDialog progressDialog2;
    private PaintVariables paintVariables;

    private void showRoomState() {
        this.brushSettingView.setVisibility(View.VISIBLE);
        this.hintTextView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        int colorPanelVisibility = this.isRoomExpired ? View.GONE : View.VISIBLE;
        this.colorPanel.setVisibility(colorPanelVisibility);
        if (this.isRoomExpired) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setMessage(R.string.room_expire);
            builder.setConfirmButton(R.string.ok, null);
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.build().show();
        }
    }

    private void applyRoomInit(WebSocketDataEntity.RoomInitData roomInitData) {
        ArrayList<WebSocketDataEntity.ControlLayerInfo> controlLayerInfos = roomInitData.getControls();
        final ControlTag controlT = new ControlTag();
        controlT.label = "";
        controlT.colorIndex = 0;
        controlT.visible = false;
        controlT.locked = false;
        controlT.enabled = AppState.loginUser.getId() == roomInitData.getRoom().getCurrOwnerId();
        controlT.controlType = this.paintView.MINE_KEY;
        controlT.opacity = 0;
        controlT.blendMode = roomInitData.getRoom().getId();
        boolean hasControlLayer = false;
        if (controlLayerInfos != null) {
            for (WebSocketDataEntity.ControlLayerInfo controlLayerInfo : controlLayerInfos) {
                if (controlLayerInfo.getLayerId() == this.paintView.MINE_KEY) {
                    hasControlLayer = true;
                    if (controlLayerInfo.getUserId() == AppState.loginUser.getId()) {
                        controlT.colorIndex = 1;
                        if (controlLayerInfo.getTargetUser() == null) {
                            controlT.label = String.format(getString(R.string.mp_layer_no_player), Integer.valueOf(this.paintView.MINE_KEY));
                        } else {
                            controlT.label = controlLayerInfo.getTargetUser().getNick();
                        }

                    } else {
                        controlT.colorIndex = 2;
                        controlT.label = controlLayerInfo.getUser().getNick();
                    }
                }
                if (controlLayerInfo.getUserId() == AppState.loginUser.getId()) {
                    controlT.visible = true;
                }
            }
        }
        for (WebSocketDataEntity.Member member : roomInitData.getMembers()) {
            if (member.getLayerId() == this.paintView.MINE_KEY) {
                if (member.getMemberId() == AppState.loginUser.getId()) {
                    controlT.locked = true;
                }
                if (!hasControlLayer) {
                    if (member.getNick() == null) {
                        controlT.label = String.format(ResourceHelper.getString(R.string.mp_layer_no_player), Integer.valueOf(member.getLayerId()));
                    } else {
                        controlT.label = member.getNick();
                    }
                }
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PaintActivity.this.controlView != null) {
                    if (controlT.visible || !controlT.locked || controlT.colorIndex == 2) {
                        PaintActivity.this.controlView.setVisibility(View.VISIBLE);
                    } else {
                        PaintActivity.this.controlView.setVisibility(View.GONE);
                        return;
                    }
                    String label = "";
                    // 0: no flag, 1: control_flag, 2: control_flag1
                    int flagIconType = 0;
                    boolean isControlling = false;
                    if (controlT.locked) {
                        if (controlT.colorIndex == 2) {
                            label = PaintActivity.this.getString(R.string.was_controled);
                            controlT.opacity = 1;
                            flagIconType = 2;
                        } else {
                            if (controlT.visible) {
                                controlT.opacity = 0;
                                flagIconType = 2;
                            }
                        }
                    } else {
                        if (controlT.colorIndex == 0 || controlT.colorIndex == 2) {
                            label = controlT.label;
                            if (controlT.enabled) {
                                controlT.opacity = 2;
                                flagIconType = 1;
                            } else {
                                controlT.opacity = 3;
                            }
                            isControlling = true;
                        } else {
                            label = controlT.label;
                            controlT.opacity = 4;

                            flagIconType = 2;
                        }
                    }
                    if (flagIconType == 0) {
                        PaintActivity.this.controlFlagIcon.setVisibility(View.GONE);
                    } else {
                        if (flagIconType == 1) {
                            PaintActivity.this.controlFlagIcon.setVisibility(View.VISIBLE);
                            PaintActivity.this.controlFlagIcon.setImageDrawable(PaintActivity.this.getResources().getDrawable(R.mipmap.control_flag));
                        } else {
                            PaintActivity.this.controlFlagIcon.setVisibility(View.VISIBLE);
                            PaintActivity.this.controlFlagIcon.setImageDrawable(PaintActivity.this.getResources().getDrawable(R.mipmap.control_flag1));
                        }
                    }
                    float cornerRadius = OooOo.OooO0O0(8.0f);
                    if (!isControlling) {
                        PaintActivity.this.controlView.setBackground(ThemeDrawables.createRoundedDrawable(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius},
                                ThemeUtils.resolveAttrFromContext(PaintActivity.this, R.attr.colorAccent).data));
                    } else {
                        PaintActivity.this.controlView.setBackground(ThemeDrawables.createRoundedDrawable(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius}, -10197914));
                    }
                    PaintActivity.this.controlLabel.setText(label);
                    PaintActivity.this.controlView.setTag(controlT);
                }
            }
        });
    }
}
