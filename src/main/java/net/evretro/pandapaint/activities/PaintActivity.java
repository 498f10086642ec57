/*
 * Runs the painting screen around a PaintView. It wires toolbar buttons, panels and dialogs to
 * PaintView operations, and in a room it also drives the socket session, member list, control
 * badge and countdown. Canvas changes are posted with paintView.queueEvent, and their UI effects
 * come back through runOnUiThread or handler2. The static launchers park a DrawInfo in
 * currentDrawInfo; initView reads the intent's PaintVariables and initData then consumes that
 * DrawInfo, so initView must run first. Room history is fetched over Retrofit and replayed by a
 * thread that pairs with archive downloads through replayLock, while onDataReceived routes live
 * socket events.
 */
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.util.SmartUtil;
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
import net.evretro.pandapaint.utils.DateTimeUtils;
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
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import androidx.exifinterface.media.ExifInterface;
import com.jpeng.jptabbar.DensityUtils;
import java.io.IOException;
import java.net.SocketException;
import net.evretro.pandapaint.fans.PublishLauncher;
import net.evretro.pandapaint.api.RoomApi;
import net.evretro.pandapaint.api.UrlApi;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.result.FontsResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.paint.GifFrameManager;
import net.evretro.pandapaint.paint.model.ExportDraftInfoModel;
import net.evretro.pandapaint.paint.model.LayerAction;
import net.evretro.pandapaint.utils.BackgroundExecutor;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.network.ProgressResponseBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import net.evretro.pandapaint.adapters.WordsFontAdapter;
import net.evretro.pandapaint.model.result.ExtendTimeResult;
import net.evretro.pandapaint.paint.utils.MpLogManager;
import net.evretro.pandapaint.utils.ByteUtils;
import net.evretro.pandapaint.utils.DialogUtils;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import cn.sharesdk.framework.Platform;
import net.evretro.pandapaint.paint.export.GifFrameIterator;
import net.evretro.pandapaint.paint.export.callback.ResultCallback;
import net.evretro.pandapaint.paint.export.task.BitmapExportTask;
import net.evretro.pandapaint.paint.export.task.BitmapSaveTask;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.manager.BrushManager;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.utils.MemoryUsageUtils;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.MediaImageLoader;
import net.evretro.pandapaint.view.PaletteView;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import cn.sharesdk.onekeyshare.OnekeyShare;
import java.lang.ref.WeakReference;
import java.util.Locale;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.MultiRoomShareData;
import net.evretro.pandapaint.paint.socket.listener.SocketStatusListener;
import net.evretro.pandapaint.utils.DateUtils;
import android.os.Build;
import cn.sharesdk.onekeyshare.ShareGate;
import com.tendcloud.tenddata.TCAgent;
import com.vondear.rxtools.RxTool;
import net.evretro.pandapaint.model.ShareDrawProgressInfoData;
import net.evretro.pandapaint.model.StatisticsData;
import net.evretro.pandapaint.utils.PermissionUtils;
import android.content.res.Resources;
import android.util.SparseIntArray;
import android.util.TypedValue;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.vondear.rxtools.RxZipTool;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.evretro.pandapaint.event.FontHolder;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.watermark.BitmapWriter;
import org.greenrobot.eventbus.EventBus;
import android.content.ClipData;
import android.content.ClipboardManager;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.view.paint.ExportPictureView2;
import android.text.Editable;
import android.text.TextWatcher;
import net.evretro.pandapaint.paint.manager.ActionManager;
import android.graphics.Color;
import net.evretro.pandapaint.theme.MaskImageSetter;
import net.evretro.pandapaint.utils.FeatureUtils;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.paint.layer.LayerManager;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.ChangeOwnerRet;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.ControlLayerInfo;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.ControlRet;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.ExtendTimeRet;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.Member;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.OffLineMsg;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.PaintData;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.ReleaseControlRet;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.ReqControlNotice;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.Room;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.RoomInitData;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity.SendPaintDataResponse;
import net.evretro.pandapaint.utils.JsonUtils;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import java.io.ByteArrayOutputStream;
import java.util.zip.InflaterInputStream;
import net.evretro.pandapaint.model.result.user.HHUser;
import net.evretro.pandapaint.view.DraftInfoDialog;
import android.graphics.Paint;
import androidx.annotation.Nullable;
import cn.sharesdk.wechat.friends.Wechat;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bravinex.filepicker.filepicker.FilePickerConfig;
import com.bravinex.filepicker.filepicker.model.FileEntity;
import net.evretro.pandapaint.event.BoolHolder;
import net.evretro.pandapaint.model.BaseColorTopModel;
import net.evretro.pandapaint.model.CanvasSizeChangeRet;
import net.evretro.pandapaint.model.result.WaterMarkResult;
import net.evretro.pandapaint.utils.LocalShareUtil;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import net.evretro.pandapaint.paint.api.PhotoRequests;
import android.view.InputDevice;
import android.view.KeyEvent;
import com.vondear.rxtools.RxNetTool;
import net.evretro.pandapaint.paint.manager.CacheManager;
import net.evretro.pandapaint.paint.manager.KeyManager;
import net.evretro.pandapaint.paint.model.KeyFuncs;

/**
 * Drawing activity with layers and brushes.
 *
 * <p>Supports both solo (local) and multi-player modes.</p>
 */
public class PaintActivity extends BaseSocketActivity implements View.OnClickListener, LayerManagerView.LayerManagerEventListener, LayerSettingView.LayerSettingListener, CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener, EasyPermissions.PermissionCallbacks, ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback, ExportPictureView.ShareCallback {

    // State of the layer-control badge shown in a multiplayer room
    static class ControlTag {
        /**
         * Text shown on the badge. applyRoomInit fills it with a nick or the formatted no-player
         * string, and its UI step may replace it with the was_controled text.
         */
        public String label;
        /**
         * 0 when no control entry names the shown layer, 1 when the login user holds control of
         * that layer, and 2 when another user does. It is set while applyRoomInit scans the
         * control entries.
         */
        public int colorIndex;
        /**
         * True when the login user is the controller in any control entry of the room, on any
         * layer, not only the one shown.
         */
        public boolean visible;
        /**
         * True when the login user is a member whose own layer is the one currently shown as
         * paintView.MINE_KEY.
         */
        public boolean locked;
        /**
         * Layer id the badge refers to. onClick passes it as the layer argument of applyControl
         * and releaseControl.
         */
        public int controlType;
        /**
         * True when the login user is the room's current owner. For a layer the user neither owns
         * nor controls, it chooses tip 2, which offers to apply for control, over tip 3, which
         * only informs.
         */
        public boolean enabled;
        /**
         * Tip number from 0 to 4 chosen by applyRoomInit. The control_view branch of onClick maps
         * it to one of the control_tip strings and to a got-it, release or apply button.
         */
        public int opacity;
        /**
         * Room id copied from the init data. onClick passes it as the room argument of
         * applyControl and releaseControl.
         */
        public int blendMode;
    }
    /**
     * Preference key for the paint pot's sample-all-layers choice. The single-layer and
     * multi-layer buttons in onClick write it, and setPaintPotMode reads it back when the pot
     * opens.
     */
    private static final String keyDefault = StringDecoder.decode("");
    private static final String keyA;
    /**
     * Fragment tag used by showExportPictureDialog to dismiss an export dialog that is still
     * showing before it adds a new one. The canvas size, draft info, palette and layer setting
     * tags do the same for their dialogs.
     */
    private static final String exportDialogTag;
    private static final String canvasRateDialogTag;
    private static final String draftInfoDialogTag;
    private static final String keyG;
    private View rootLayout;
    private View topBar;
    private RecyclerView joinedUserList;
    JoinedUserAdapter joinedUserAdapter;
    private PaintColorIndicatorView colorIndicatorView;
    PaintView paintView;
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
    private View toolPanel;
    private View contentView;
    private View colorPanel;
    private View fourthToolView;
    private TextView hintTextView;
    private View transformButton;
    private View selectButton;
    private ImageView penIcon;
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
    /**
     * Holds the intrinsic width of the layer icon, set in initData. Together with drawableHeight
     * it sizes the brush icons in loadBrushIcons and the icons in SelectPenView.
     */
    private int currentMode;
    private View loadingView;
    PlacePhotoView placePhotoView;
    private View maskView;
    private View guideView;
    private ScaleIndicator scaleIndicator;
    private BrushFastSetttingView brushFastSettingView;
    /**
     * Recent brush colors in insertion order, keyed by the decimal string of the ARGB value.
     * initData loads it from history type 1, and saveRecentColor caps it at 15 entries.
     */
    private LinkedHashMap<String, Integer> colorCacheMap;
    /**
     * Recent text colors, history type 2, kept the same way as colorCacheMap and offered by the
     * palette in mode 2.
     */
    private LinkedHashMap<String, Integer> otherPaletteColors;
    private int lastColor;
    private View controlView;
    private PaintChatView paintChatView;
    private TextView controlLabel;
    private ImageView controlFlagIcon;
    private TextView roomTitleText;
    private TextView roomTimeText;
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
    private Bitmap referenceBitmap;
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
        // Fills the dialog tags and preference keys when the class loads. Several fields assigned
        // here are declared further down as blank finals. A static initializer may assign those
        // before their declaration, provided each gets exactly one value.
        referPicDialogTag = StringDecoder.decode("");
        selectPenDialogTag = StringDecoder.decode("");
        keyA = StringDecoder.decode("");
        exportDialogTag = StringDecoder.decode("");
        keyC = StringDecoder.decode("");
        keyD = StringDecoder.decode("");
        canvasRateDialogTag = StringDecoder.decode("");
        draftInfoDialogTag = StringDecoder.decode("");
        keyG = StringDecoder.decode("");
    }

    private boolean isLayerHidden = false;

    /**
     * Clears the selected state of all six shape buttons, then selects the one matching the type's
     * number. Numbers 1, 2, 3, 4 and 7 each map to one button, 5 and 6 share fourthToolView, and
     * any other number leaves all six unselected.
     */
    private void setLineTypeSelection(DrawModel.DrawLine.LineType which) {
        lineStyleButtonA.setSelected(false);
        eclipseView.setSelected(false);
        lineStyleButtonB.setSelected(false);
        // exportButton2 is the same view as lineStyleButtonC (imageView_salixleaf). Both are
        // assigned in one statement in initView, so selecting either one selects that button.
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

    /**
     * Last card index chosen in showAddColorDialog. It is kept across calls, so the next dialog
     * opens on the same card.
     */
    private int spinnerSelection = 0;

    private void showAddColorDialog(final int colorValue) {
        // With no user cards there is nothing to add the color to, so only an error toast shows
        // and no dialog is built.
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
                // The index is checked against the card list captured when this dialog was built.
                // A stale index left from an earlier, longer list therefore adds nothing.
                if (PaintActivity.this.spinnerSelection < cards.size()) {
                    boolean isAddSuccess = ColorPaletteManager.getInstance().addColor(colorValue, (BaseColorModel) cards.get(PaintActivity.this.spinnerSelection));
                    // The result of addColor picks both the message and the toast style, success
                    // or failure.
                    ToastHelper.show(StringDecoder.decode(isAddSuccess ? "" : ""), isAddSuccess ? ToastHelper.ToastType.SUCCESS : ToastHelper.ToastType.FAILURE);
                }
            }
        });
        builder.build().show();
    }

    // Keeps at most 15 recent colors per type, dropping the oldest first
    private void saveRecentColor(int argb, int type) {
        // Type 1 is the brush history and type 2 the text history. Other types, such as the
        // background state 3 from applyColor, are not recorded. In a LinkedHashMap, put on an
        // existing key keeps its old position, so reusing a color does not make it newer. Example:
        // with 15 stored colors, a new one makes 16 entries and the loop removes the
        // earliest-inserted key.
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
        // The trimmed map is written back to preferences on every call, so histories survive the
        // activity.
        PrefsHelper.setHistory(map, type);
    }

    private void addGifFrame() {
        // Runs on PaintView's event queue. The new frame is created for the user's layer key and
        // shows the background unless the draw data marks it hidden. The gif panel is then asked
        // to refresh both its frame list and its current layer, and notifyGifMakeChanged posts
        // that to the UI thread.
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
        // 17 is the value of Gravity.CENTER.
        builder.setMessageGravity(17);
        builder.setConfirmButton(R.string.sure, null);
        builder.build().show();
    }

    private boolean isExtendingTime = false;

    private void releaseCanvasRateView() {
        // Called when the canvas size dialog is dismissed, so the dismiss step in importPicture
        // sees null instead of a dialog that is already gone.
        this.canvasRateView = null;
    }

    /**
     * Progress dialog shared by prepareShare and publishPicture. Each creates one only while this
     * is null, and dismissProgressDialog clears it.
     */
    ProgressDialog progressDialog2;

    /**
     * Called from the socket status listener when the socket closes or reconnects. The reconnect
     * button shows only while the room has not expired. Once it has, a notice appears that cannot
     * be cancelled or dismissed by an outside touch.
     */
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

    /**
     * Builds the control badge for the layer shown as paintView.MINE_KEY from the room's control
     * entries and member list, then applies it on the UI thread. The scan first decides who
     * controls that layer, then whether the login user is its member. A member's nick only fills
     * the label when no control entry names the layer.
     */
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
        // Stays false when no control entry names the shown layer. The member loop below then
        // supplies the label.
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
                // Checked for every entry, not only the shown layer, so holding control anywhere
                // in the room marks the badge visible.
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
        // The badge fields are written on the calling thread and read on the UI thread. The
        // runnable also writes opacity before the badge is attached as the view's tag, which
        // onClick reads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PaintActivity.this.controlView != null) {
                    // The badge is hidden only when the user is the member of this layer, controls
                    // nothing anywhere, and no one else controls it. colorIndex 1 cannot occur
                    // without visible, because the same entry sets both. Example: a member viewing
                    // their own uncontrolled layer has locked true, visible false and colorIndex
                    // 0, so gets no badge.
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
                    // On the user's own layer: tip 1 with the was_controled label when someone
                    // else controls it. Otherwise tip 0 with an empty label, reached only when the
                    // user controls this layer or another one.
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
                        // On another member's layer: when nobody or someone else controls it, the
                        // label names that person. Tip 2 lets the room owner apply for control,
                        // and tip 3 otherwise only informs. When the user controls it, tip 4
                        // applies.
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
                    // Badges for a layer the user neither owns nor controls get the fixed color
                    // below; every other case uses the theme accent color.
                    float cornerRadius = SmartUtil.dp2px(8.0f);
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
    private View bottomBarView;
    private View brushButton;
    private View brushToolButton;
    // message 1 refreshes the layer list
    final Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1 && layerManagerView != null) {
                layerManagerView.refreshData();
            }
            return false;
        }
    });
    /**
     * Before deciding anything, copies the activity id and name into the draft's export info, so
     * any save started from here carries them.
     */
    private void confirmExit(){
        if(paintView!=null&&paintView.getDrawInfo()!=null){
            ExportDraftInfoModel.ExportDraftInfo.Builder bu=paintView.getDrawInfo().getExportDraftInfo();
            if(bu!=null){
                bu.setActiveId(this.activeId).setActiveName(this.activeLayerName);
            }
        }
        // checkShouldSave is read once, before any dialog opens, and the confirm handlers below
        // reuse that answer.
        final boolean z = this.paintView.checkShouldSave();
        if(paintVariables.isMultiPlayer()){
            String who = null;
            boolean iso = false;
            String tip;
            // The current owner and other members see different exit messages.
            if(paintView.getRoomData()!=null&&currentUserId==paintView.getRoomData().getRoom().getCurrOwnerId()){
                iso=true;
            }
            if(iso){
                who = getString(R.string.sure_exit_room2);
            }else{
                who = getString(R.string.sure_exit_room1);
            }

            tip = who;
            // Leaving the room sends quitRoom without waiting for its answer and finishes at once.
            // Without room data, only finish runs.
            final Runnable quitRoom = new Runnable() {
                @Override
                public void run() {
                    if(paintView.getRoomData()!=null){
                        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                                .quitRoom(paintView.getRoomData().getRoom().getId(),currentUserId)
                                .enqueue(new Callback<ResultBase>() {
                                    @Override
                                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                                    }

                                    @Override
                                    public void onFailure(Call<ResultBase> call, Throwable t) {

                                    }
                                });
                    }
                    PaintActivity.this.finish();
                }
            };
            CommonDialog.Builder builder=new CommonDialog.Builder(this);
            builder.setTitle(R.string.hint);
            builder.setCancelable(true);
            builder.setMessage(tip);
            builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    // With unsaved work the draft is saved first and the room is left from
                    // onSaveDone. The failure and success callbacks do nothing, so the user leaves
                    // whatever the save's outcome.
                    if (z) {
                        PaintActivity.this.paintView.beginSaveDraft(new PaintView.PaintViewSaveListener() {
                            @Override
                            public void onSaveFailed(int i) {
                            }

                            @Override
                            public void onSaveSucceeded() {
                            }
                            @Override
                            public void onSaveDone() {
                                quitRoom.run();
                            }
                        },true);
                        return;
                    }
                    quitRoom.run();
                }
            });
            builder.setCancelButton(R.string.cancel,null);
            builder.build().show();
        }else if(z){
            CommonDialog.Builder builder=new CommonDialog.Builder(this);
            builder.setTitle(R.string.hint);
            builder.setCancelable(true);
            builder.setMessage(net.evretro.pandapaint.StringDecoder.decode(""));

            builder.setConfirmButton(R.string.save, new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    PaintActivity.this.paintView.beginSaveDraft(false);
                }
            });
            builder.setCancelButton(net.evretro.pandapaint.StringDecoder.decode(""), new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    // Example: 101 drawn lines bring up the quite_draft_confirm dialog formatted
                    // with 100; 100 or fewer discard at once.
                    if (paintView.getDrawLineCount(true) > 100) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                        builder.setTitle((int) R.string.hint);
                        builder.setMessage(String.format(getString(R.string.quite_draft_confirm), 100));
                        builder.setConfirmButton((int) R.string.sure, new View.OnClickListener() {
                            @Override // android.view.View.OnClickListener
                            public void onClick(View view2) {
                                paintView.giveUpDraft();
                                finish();
                            }
                        });
                        builder.setCancelButton((int) R.string.cancel, null);
                        builder.build().show();
                        return;
                    }
                    paintView.giveUpDraft();
                    finish();
                }
            });
            builder.build().show();
        }else {
            finish();
        }

    }
    /**
     * The choice comes from the draft info dialog through prepareShare. Publishing and the in-app
     * share are open only while Dictionary.DictionaryStore holds nothing. Choice 1 publishes from
     * the draft folder or shows the forbidden dialog, choice 2 opens the share sheet with that
     * flag, and other values do nothing.
     */
    private void onPickAction(int i) {
        boolean z = Dictionary.DictionaryStore.get() == null;
        if(i==1){
            if(z){
                PublishLauncher.openPublishType3(mActivity, FileHelper.getDraftDir());
            }else{
                showShareForbiddenDialog();
            }
        }else if(i==2){
            showShareDialog(z);
        }
    }

    /**
     * Shown while the room socket connects: the spinner and hint appear and the offline controls
     * in contentView are hidden. hideLoadingView clears only the spinner.
     */
    private void showLoadingView() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.hintTextView.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.GONE);
    }

    private void hideLoadingView() {
        this.loadingView.setVisibility(View.GONE);
    }

    /**
     * Can be called from PaintView's event queue. The UI-thread step rebuilds the layer list only
     * when the layer manager is on screen.
     */
    private void refreshLayerManagerIfVisible() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layerManagerView.getVisibility() == View.VISIBLE) {
                    updateLayerManagerData();
                }
            }
        });
    }

    /**
     * A blank canvas has no picture path, so queueCanvasLoad also hides the loading overlay right
     * away.
     */
    final void newCanvas(int width, int height, int dpi) {
        queueCanvasLoad(width, height, dpi, null);
    }

    /**
     * Fits an image's size into the canvas limits before loading it as a new canvas. Dimensions
     * come from ImageUtils and are swapped for EXIF rotations. The image is then scaled, keeping
     * its aspect ratio, so both sides lie between PaintView.CANVAS_MIN_SIZE and the smaller of the
     * GL texture limit and CANVAS_MAX_SIZE.
     */
    private void importPicture(final String path) {
        if (path != null) {
            int[] imageSize = ImageUtils.getImageSize(path);
            boolean sizeOk = false;
            int width = imageSize[0];
            int height = imageSize[1];
            try {
                int orientation = new ExifInterface(path).getAttributeInt(net.evretro.pandapaint.StringDecoder.decode(""), 1);
                // rotated by 90 or 270 degrees: width and height swap
                if (orientation == 6 || orientation == 8) {
                    width = imageSize[1];
                    height = imageSize[0];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            int minSize = PaintView.CANVAS_MIN_SIZE;
            // The GL texture limit can be below the canvas maximum, so the lower of the two bounds
            // each side.
            int maxSize = Math.min(paintView.getmMaxTextureSize(), PaintView.CANVAS_MAX_SIZE);
            if (width > 0 && height > 0) {
                if (width >= minSize && height >= minSize) {
                    // Both sides reach the minimum: an oversized image shrinks until its long side
                    // equals the maximum. It is rejected if that pushes the short side below the
                    // minimum.
                    if (width > maxSize || height > maxSize) {
                        if (width >= height) {
                            height = (int) (height * (maxSize * 1.0f / width));
                            width = maxSize;
                        } else {
                            width = (int) (width * (maxSize * 1.0f / height));
                            height = maxSize;
                        }
                        if (width >= minSize && height >= minSize) {
                            sizeOk = true;
                        }
                    } else {
                        sizeOk = true;
                    }
                } else {
                    // A side is below the minimum: the short side is raised to the minimum and the
                    // long side scaled by the same factor. It is rejected if the long side then
                    // passes the maximum.
                    if (width <= height) {
                        height = (int) (height * (minSize * 1.0f / width));
                        width = minSize;
                    } else {
                        width = (int) (width * (minSize * 1.0f / height));
                        height = minSize;
                    }
                    if (width <= maxSize && height <= maxSize) {
                        sizeOk = true;
                    }
                }
                if (sizeOk) {
                    // Example with both sides already in range: 4000 x 3000 is 12,000,000 pixels.
                    // The factor sqrt(6,250,000 / 12,000,000) is about 0.7217, giving a 2886 x
                    // 2165 canvas after truncation, unless minimum / 3000 is larger.
                    int pixels = width * height;
                    // scale down to at most 6250000 pixels, but keep the short side at least the minimum size
                    if (pixels > 6250000) {
                        double sqrt = Math.sqrt(6250000 * 1.0 / pixels);
                        double scale = Math.max(minSize * 1.0 / Math.min(width, height), sqrt);
                        width = (int) (width * scale);
                        height = (int) (height * scale);
                    }
                    final int finalWidth = width;
                    final int finalHeight = height;
                    // The load is posted to uiHandler. It first dismisses any open canvas size
                    // dialog, then loads with 300 as the canvas dpi.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (canvasRateView != null) {
                                canvasRateView.dismiss();
                            }
                            queueCanvasLoad(finalWidth, finalHeight, 300, path);
                        }
                    });
                } else {
                    // Sizes that cannot meet both bounds at once, such as a very long strip, end
                    // here with a toast and no canvas.
                    ToastHelper.showToastRes(R.string.pic_size_exceed, ToastHelper.ToastType.ERROR);
                }
            } else {
                // Non-positive dimensions mean the file could not be measured as an image.
                ToastHelper.showToastRes(R.string.pic_can_not_find, ToastHelper.ToastType.ERROR);
            }
        } else {
            ToastHelper.showToastRes(R.string.pic_can_not_find, ToastHelper.ToastType.ERROR);
        }
    }

    /**
     * A blank canvas hides the overlay at once; with a picture the overlay stays up until
     * hideCanvasOverlay is called. On the event queue the clip layer is reset to -1 and solo
     * sessions turn history autosave on. loadCanvas then builds the canvas with the given size,
     * dpi and optional picture.
     */
    private void queueCanvasLoad(final int width, final int height, final int dpi, final String picPath) {
        if (picPath == null) {
            hideCanvasOverlay();
        }
        this.paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.setClipLayerId(-1);
                if (!paintVariables.isMultiPlayer()) {
                    paintView.getHistoryHandler().setAutoSave(true);
                }
                paintView.loadCanvas(width, height, dpi, picPath);
            }
        });
    }
    /**
     * Activity name matching activeId. initView takes it from the variables or from the idea, and
     * confirmExit writes it into the draft export info.
     */
    private String activeLayerName = "";

    /**
     * Fill from the bg_draw_top theme attribute with 8dp corners and a 1px all_line_gray stroke.
     * initView shares it across the paint_doudongxiuz, paint pot, layer selection and place photo
     * bars.
     */
    private Drawable getTopBarBackground(){
        return ThemeDrawables.createSolidStrokeDrawable(SmartUtil.dp2px(8.0f),
                ThemeUtils.resolveAttrFromContext(this,R.attr.bg_draw_top).data, 1,
                ThemeUtils.resolveAttrFromContext(this,R.attr.all_line_gray).data);
    }
    private StateListDrawable createStateBackground(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable selBg = new GradientDrawable();
        selBg.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.bg_draw_top_sel).data);
        selBg.setStroke(1, ThemeUtils.resolveAttrFromContext(context,R.attr.all_line_gray).data);
        selBg.setCornerRadius((float) DensityUtils.dp2px(context, 4.0f));
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.bg_draw_top).data);
        normalBg.setStroke(1, ThemeUtils.resolveAttrFromContext(context, R.attr.all_line_gray).data);
        normalBg.setCornerRadius((float) DensityUtils.dp2px(context, 4.0f));
        // The two state ids are the platform's pressed and selected states, and both map to the
        // selected colors. StateListDrawable uses the first entry that matches, so the empty state
        // set must stay last as the fallback.
        stateListDrawable.addState(new int[]{16842919}, selBg);
        stateListDrawable.addState(new int[]{16842913}, selBg);
        stateListDrawable.addState(new int[0], normalBg);
        return stateListDrawable;
    }
    /**
     * Whether the last importPhotos call found any photo files. exportWorkFiles passes it on to
     * the publish screen.
     */
    private boolean hasPhotos=false;
    /**
     * Collects photo paths into a fresh list and into pendingMessages, then zips the work and
     * opens publishing through exportWorkFiles. finishSend becomes the saveAsImage flag of
     * exportWorkFiles and email becomes its export file name. A false result shows an error toast.
     */
    final void importPhotos(boolean finishSend, final String email) {
        final ArrayList<String> imageList = new ArrayList<>();
        pendingMessages.clear();
        paintView.getPhotosPath(imageList, pendingMessages);
        hasPhotos = imageList.size() > 0;
        if (!exportWorkFiles(imageList, pendingMessages, finishSend, email)) {
            ToastHelper.showToast(net.evretro.pandapaint.StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        }
    }

    /**
     * Sends the user's decision i on another member's control request, identified by its room id
     * and apply id. The reply status is read but nothing follows from it, and failures are
     * ignored.
     */
    final void replyControlRequest(final WebSocketDataEntity.ReqControlNotice reqControlNotice, final int i) {
        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                .dealApply(reqControlNotice.getRoomId(), reqControlNotice.getApplyId(),AppState.loginUser.getId(),i)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        if(response.body()!=null){
                            response.body().getStatus();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {

                    }
                });
    }

    /**
     * Clearing the field lets the next prepareShare or publishPicture build a new dialog instead
     * of reusing a dismissed one.
     */
    final void dismissProgressDialog() {
        ProgressDialog progressDialog = this.progressDialog2;
        if (progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog2 = null;
        }
    }

    /**
     * Whether the top color palette strip is shown. initData loads it from preferences, and the
     * palette dialog and BaseColorTopModel events change it. Panels that hide the strip restore it
     * from this value when they close.
     */
    private boolean baseColorTop = false;
    /**
     * Called by the frame listener's onLayersChanged. On the event queue it deletes the selected
     * frame only when frames exist and the selected id is positive. The background follows the
     * draw data, and the gif panel then refreshes without reloading its lists.
     */
    private void deleteGifFrames() {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                GifFrameManager gifFrameManager = paintView.getGifMakeData();
                if (gifFrameManager.getFrameBuilders().size() > 0 && gifFrameManager.getSelectedFrameId() > 0) {
                    boolean isEnable = !paintView.getDrawInfo().getAutoSaveDrawDataBuilder().getBgIsHide();
                    paintView.deleteGifFrame(paintView.MINE_KEY, gifFrameManager.getSelectedFrameId(), isEnable, true);
                    notifyGifMakeChanged(false, false);
                }
            }
        });
    }

    /**
     * Starts a font download. State 1 and the local path are saved and broadcast first, so the
     * list shows progress. A background task then fetches the file through a Retrofit client built
     * around the progress listener.
     */
    private void downloadFont(final FontsResult.FontResult fontResult) {
        fontResult.setDownloadProgress(0.0f);
        // Progress posts a DownloadProgressRunnable only when the whole percent changes. Example:
        // for a 200,000 byte file with stored progress 0.10, 21,000 bytes rounds down to 10
        // percent and is skipped, while 22,000 bytes gives 11 and posts.
        final ProgressResponseBody.ProgressListener progressListener = (bytesRead, contentLength, done) -> runOnUiThread(() -> {
            if ((int) (((1.0f * bytesRead) / contentLength) * 100.0f) != ((int) (fontResult.getDownloadProgress() * 100.0f))) {
                runOnUiThread(new DownloadProgressRunnable(this, fontResult, bytesRead, contentLength));
            }
        });
        final String filePath = FileHelper.getLocalFontPath(fontResult.getName());
        fontResult.setLocalPath(filePath);
        fontResult.setDownloadState(1);
        postFontSelected(fontResult, true);
        BackgroundExecutor.instance.execute(() -> {
            try {
                Call<ResponseBody> call = RetrofitManager.createService(UrlApi.class, RetrofitManager.createRetrofit(progressListener)).fetchUrl(fontResult.getFilePath());
                // The call object is handed to the UI thread through FontCallRegistrar before it
                // executes on this background thread.
                runOnUiThread(new FontCallRegistrar(this, fontResult, call));
                // The result of saveBody chooses between the success and failure runnables. A
                // SocketException and any other exception each post their own runnable instead.
                if (FileHelper.saveBody(call.execute().body(), filePath)) {
                    runOnUiThread(new FontDownloadRunnable(this, fontResult));
                    return;
                }
                runOnUiThread(new FontFailureRunnable(this, fontResult));
            } catch (SocketException e) {
                e.printStackTrace();
                runOnUiThread(new FontErrorRunnable(this, fontResult));
            } catch (Exception e2) {
                e2.printStackTrace();
                runOnUiThread(new FontCancelRunnable(this, fontResult));
            } finally {
                // finally runs even after the early return, so FontCompleteRunnable is posted
                // after whichever outcome runnable was posted.
                runOnUiThread(new FontCompleteRunnable(this, fontResult));
            }
        });
    }

	/**
	 * Closes the filter panel, drops its listener and controls, and brings back the bottom bars
	 * and the palette strip according to baseColorTop. It then ends the filter on the event queue.
	 * flag is true from onConfirm and false from onCancel, and endSettingFilter receives it twice.
	 */
	private void applyFilter(LayerAction.FilterAction.FilterType filterType,boolean flag){
        filterSettingView.setVisibility(View.GONE);
        filterSettingView.setListener(null);
        filterSettingView.removeSettingViews();
        bottomBar.setVisibility(View.VISIBLE);
        bottomBarView.setVisibility(View.VISIBLE);
        setGifPanelVisible(baseColorTop);
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.endSettingFilter(flag, filterType,flag);
            }
        });
    }

    /** Draw info handed to the next opened canvas; cleared once applied in {@link #initData}. */
    /** 当前绘制信息 */
    public static DrawInfo currentDrawInfo;

    private EditText wordsEditText;
    private View inputPanelView;
    private View addLocalFontButton;

    /** 当前用户id*/
    int currentUserId;

    /** 绘画相关变量 */
    private PaintVariables paintVariables;

    /**
     * Last full-size capture taken by prepareShare and read by its completion runnable.
     */
    private Bitmap capturedBitmap;
    private RecyclerView fontRecyclerView;
    /**
     * Marker stored as the file path of fonts imported from local files. showFontMenu and
     * applyFont compare against it to tell those fonts from downloaded ones.
     */
    public final String placeholderText = StringDecoder.decode("");

    /** 防止重复请求加时 */
    private boolean extendingTime = false;
    /**
     * Set while publishPicture is capturing or saving. A second call returns at once until
     * finishRunnable clears it. onError in prepareShare also clears it.
     */
    boolean capturing = false;
    /** 防止重复点击分享按钮 */
    private boolean sharePreparing = false;
    /** 防止重复移除房间成员 */
    private boolean kickLock = false;
    /**
     * Set while a changeOwner request is outstanding and cleared by both of its callbacks, so
     * repeat taps only show the changing_owner toast.
     */
    private boolean hasSavedDraft = false;

    /** 历史绘画记录同步锁 */
    private final Object replayLock = new Object();
    /**
     * Set by finish(). The replay thread checks it before each history item and stops.
     */
    private boolean finishedFlag = false;

    /**
     * Set by publishWork just before a capture starts. While it is true, publishWork shows a
     * message instead of starting again.
     */
    boolean isCanvasLoaded = false;

    /**
     *
     * Function: 获取历史绘画记录数据并回放
     *
     */
    private void fetchReplayPaintData(String url) {
        // Download progress drives updateProgress on the UI thread.
        ProgressResponseBody.ProgressListener progressListener = (bytesRead, contentLength, done) ->
                //主线程中更新进度
                runOnUiThread(() -> updateProgress(bytesRead, contentLength));
        // The task holds replayLock for the whole download and parse. replayHistory holds the same
        // lock and waits on it, so this body can only start once that wait releases the lock. The
        // notify at the end wakes the replay thread for its next item.
        BackgroundExecutor.instance.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (replayLock) {
                    Call<ResponseBody> call = RetrofitManager.createService(UrlApi.class, RetrofitManager.createRetrofit(progressListener))
                            .fetchUrl(url);
                    try {
                        ResponseBody body = call.execute().body();
                        if (body != null) {
                            // The body is a zip. Each file entry is read whole by
                            // readInflatedBytes, which stops at the end of the current entry.
                            ZipInputStream zipInputStream = new ZipInputStream(body.byteStream());
                            ZipEntry zipEntry;
                            byte[] arrayOfBytes;
                            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                                if (!zipEntry.isDirectory()) {
                                    // 获取二进制数据
                                    if ((arrayOfBytes = readInflatedBytes(zipInputStream)) == null) {
                                        // A failed entry read stops processing of the remaining
                                        // entries.
                                        break;
                                    } else {
                                        // Each record in an entry is three 4-byte integers read
                                        // with ByteUtils.readIntLE, giving type, index and payload
                                        // size, followed by that many payload bytes. Example: a
                                        // 20-byte entry holding one record has a size field of 8
                                        // followed by 8 payload bytes.
                                        InputStream is = new ByteArrayInputStream(arrayOfBytes);
                                        byte[] buf = new byte[4];
                                        while (is.available() > 0) {
                                            if (is.read(buf) != 4) {
                                                MpLogManager.logAndThrow(StringDecoder.decode(""));
                                                break;
                                            }
                                            final int type = ByteUtils.readIntLE(buf, 0);
                                            if (is.read(buf) != 4) {
                                                MpLogManager.logAndThrow(StringDecoder.decode(""));
                                                break;
                                            }
                                            final int index = ByteUtils.readIntLE(buf, 0);
                                            if (is.read(buf) != 4) {
                                                MpLogManager.logAndThrow(StringDecoder.decode(""));
                                                break;
                                            }
                                            final int size = ByteUtils.readIntLE(buf, 0);
                                            // A negative size, or one larger than what remains in
                                            // the entry, marks the record as corrupt and stops
                                            // this entry.
                                            if (size < 0 || size > is.available()) {
                                                MpLogManager.logAndThrow(StringDecoder.decode(""));
                                                break;
                                            }
                                            final byte[] data = new byte[size];
                                            if (is.read(data) != data.length) {
                                                MpLogManager.logAndThrow(StringDecoder.decode(""));
                                                break;
                                            }
                                            // Records are queued to PaintView in the order they
                                            // are read, each wrapped as HistoryPaintData with its
                                            // payload, index and type.
                                            paintView.queueEvent(new Runnable() {
                                                @Override
                                                public void run() {
                                                    paintView.addPaintData(new PaintView.HistoryPaintData(data, index, type));
                                                }
                                            });
                                        }
                                        is.close();
                                    }
                                }
                            }
                            zipInputStream.close();
                            replayLock.notify();
                        } else {
                            MpLogManager.logAndThrow(StringDecoder.decode(""));
                        }
                    } catch (Exception e) {
                        // Exceptions while downloading or parsing end in the sync failure dialog,
                        // whose button finishes the activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSyncFailDialog();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 历史绘画数据下载进度，显示在加载视图上
     */
    private void updateProgress(long bytesRead, long contentLength) {
        // The percent is computed in long arithmetic. Example: 512,000 of 2,048,000 bytes sets 25.
        // A non-positive length, as for an unknown size, changes nothing, and so does a
        // loadingView that is not a ProgressBar.
        if (loadingView instanceof ProgressBar && contentLength > 0) {
            ((ProgressBar) loadingView).setProgress((int) (bytesRead * 100 / contentLength));
        }
    }

    /**
     * 封装Bitmap 资源图片加载
     */
    public static Bitmap loadBitmapFromDrawable(Context context, @DrawableRes int resId) {
        // A BitmapDrawable returns its own bitmap, not a copy. Any other drawable is rendered into
        // a new ARGB_8888 bitmap of its intrinsic size.
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     *
     * Function: 加时间
     *
     */
    private void extendRoomTime() {
        // Asks the server to extend the room. extendingTime blocks repeat taps with a toast, and
        // both callbacks clear it. The reply only drives the toast; the countdown gains time when
        // the socket delivers the extend event handled in onDataReceived.
        final WebSocketDataEntity.RoomInitData roomInfo = paintView.getRoomData();
        if (roomInfo == null) {
            return;
        }
        if (extendingTime) {
            ToastHelper.showToast(R.string.extending_time);
            return;
        }
        extendingTime = true;

        int roomNum = roomInfo.getRoom().getId();
        RetrofitManager.getInstance()
                .createSecondaryService(RoomApi.class)
                .extendTime(roomNum, currentUserId)
                .enqueue(new Callback<ExtendTimeResult>() {
                    @Override
                    public void onResponse(Call<ExtendTimeResult> call, Response<ExtendTimeResult> response) {
                        ExtendTimeResult entity = response.body();
                        if (entity != null) {
                            if (entity.getStatus() == 0) {
                                ToastHelper.showTypedMessage(getString(R.string.extending_time_success),
                                        ToastHelper.ToastType.SUCCESS);
                            } else {
                                // A failed status shows the server's message when there is one,
                                // otherwise the generic failure text formatted with an empty
                                // reason.
                                ToastHelper.showTypedMessage((TextUtils.isEmpty(entity.getMsg())
                                                ? String.format(getString(R.string.extending_time_fail), "")
                                                : entity.getMsg()),
                                        ToastHelper.ToastType.ERROR);
                            }
                        } else {
                            ToastHelper.showTypedMessage(String.format(getString(R.string.extending_time_fail), ""),
                                    ToastHelper.ToastType.ERROR);
                        }
                        extendingTime = false;
                    }

                    @Override
                    public void onFailure(Call<ExtendTimeResult> call, Throwable throwable) {
                        ToastHelper.showTypedMessage(String.format(getString(R.string.extending_time_fail), ""),
                                ToastHelper.ToastType.ERROR);
                        extendingTime = false;
                    }
                });
    }

    /**
     * 加载同步历史绘画
     */
    private void loadHistoryPaint(final WebSocketDataEntity.RoomInitData roomInfo, int startDraw) {
        // Fetches the room's drawing history from the given start sequence. A status of 0 with a
        // list starts replayHistory. Anything else, including a network failure or a missing list,
        // shows the fatal sync dialog.
        int roomNum = roomInfo.getRoom().getId();
        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                .getRoomMessages(roomNum, currentUserId, startDraw, 0)
                .enqueue(new Callback<WebSocketDataEntity.HistoryPaintData>() {
                    @Override
                    public void onResponse(Call<WebSocketDataEntity.HistoryPaintData> call,
                                           Response<WebSocketDataEntity.HistoryPaintData> response) {
                        WebSocketDataEntity.HistoryPaintData entity = response.body();
                        if (entity != null && entity.getStatus() == 0) {
                            ArrayList<WebSocketDataEntity.HistoryPaintItem> drawList = entity.getData();
                            if (drawList != null) {
                                replayHistory(drawList);
                            } else {
                                showSyncFailDialog();
                            }

                        } else {
                            showSyncFailDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<WebSocketDataEntity.HistoryPaintData> call, Throwable throwable) {
                        showSyncFailDialog();
                    }
                });
    }

    /**
     * 打开画板并附带创意
     */
    public static void startPaintActivityWithIdea(Context context, DrawInfo drawInfo, PaintVariables variables, DrawIdea idea) {
        // The DrawInfo travels through the static currentDrawInfo, not the intent; only the
        // variables and the idea go in as extras. A second launch before initData runs replaces
        // it. A null context launches nothing and leaves the field untouched.
        if (context != null) {
            Intent intent = new Intent(context, PaintActivity.class);
            PaintActivity.currentDrawInfo = drawInfo;
            intent.putExtra(StringDecoder.decode(""), variables);
            intent.putExtra(StringDecoder.decode(""), idea);
            context.startActivity(intent);
        }
    }

    /** A capture whose picture is saved and then published; PaintSaveCallback reaches the activity through it. */
    abstract class SaveSession implements PaintView.CaptureCallback {
        final PaintActivity activity = PaintActivity.this;
    }

    /**
     * 打开画板
     */
    public static void startPaintActivity(Context context, DrawInfo drawInfo, PaintVariables variables) {
        // Same static handoff as startPaintActivityWithIdea, without an idea extra, so initView
        // falls back to the activity id and name in the variables.
        if (context != null) {
            Intent intent = new Intent(context, PaintActivity.class);
            PaintActivity.currentDrawInfo = drawInfo;
            intent.putExtra(StringDecoder.decode(""), variables);
            context.startActivity(intent);
        }
    }

    /**
     * 计算 view 在祖先 ancestor 坐标系中的点击区域
     */
    private Rect getRelativeRect(View view, View ancestor) {
        // Starts from the view's hit rect in its parent and adds the x and y of every parent up
        // to, but not including, ancestor. Example: hit rect (10, 20, 60, 70) in a parent at x
        // 100, y 50 that sits directly in ancestor becomes (110, 70, 160, 120). ancestor must be
        // on the parent chain.
        Rect rect = new Rect();
        view.getHitRect(rect);
        for (ViewGroup parent = (ViewGroup) view.getParent(); parent != ancestor; parent = (ViewGroup) parent.getParent()) {
            float x = parent.getX();
            float y = parent.getY();
            rect.left = (int) (rect.left + x);
            rect.right = (int) (rect.right + x);
            rect.top = (int) (rect.top + y);
            rect.bottom = (int) (rect.bottom + y);
        }
        return rect;
    }

    /**
     * 打开画板并等待返回结果
     */
    public static void launchForResult(Activity activity, DrawInfo drawInfo, PaintVariables variables, int requestCode) {
        // Same static handoff as startPaintActivity, but the caller gets a result back. The
        // finish_edit menu item sets RESULT_OK with the saved path.
        if (activity != null) {
            Intent intent = new Intent(activity, PaintActivity.class);
            PaintActivity.currentDrawInfo = drawInfo;
            intent.putExtra(StringDecoder.decode(""), variables);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     *
     * Function: 导入字体
     *
     */
    private void importFont(String path) {
        // Rejects files that fail to load as a typeface or load only as the default one. A valid
        // font is copied to a font path named after the current time in milliseconds, and that
        // text also becomes its id.
        Typeface typeface = AppState.loadTypeface(path);
        if (null != typeface && typeface != Typeface.DEFAULT) {
            String id = "" + System.currentTimeMillis();
            String localPath = FileHelper.getFontFilePath(id);

            com.vondear.rxtools.RxFileTool.copyFile(path, localPath);
            /* 导入本地字体，下载进度100 */
            FontsResult.FontResult result = new FontsResult.FontResult();
            result.setId(id);
            result.setDownloadProgress(100f);
            // State 2 marks the font ready to apply, as case 2 of onFontSelect shows. Setting the
            // file path to placeholderText marks it as locally imported.
            result.setDownloadState(2);
            result.setFilePath(placeholderText);
            result.setLocalPath(localPath);
            result.setFileSize(FileHelper.formatFileSize(com.vondear.rxtools.RxFileTool.getFileOrDirSize(localPath)));
            String name = FileHelper.getBaseName(new File(path).getName());
            result.setName(name);
            // Saving and posting the font lets onUpdateFontState update the list, and the open
            // adapter also gets the font appended directly.
            postFontSelected(result, true);
            ToastHelper.showTypedToast(R.string.import_success, ToastHelper.ToastType.SUCCESS);
            WordsFontAdapter wordsFontAdapter = (WordsFontAdapter) fontRecyclerView.getAdapter();
            if (wordsFontAdapter != null) {
                wordsFontAdapter.addFont(result);
            }
        } else {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setMessageGravity(Gravity.CENTER);
            builder.setMessage(R.string.invalid_font_file);
            builder.setCanceledOnTouchOutside(false);
            builder.setConfirmButton(R.string.ok, null);
            builder.build().show();
        }
    }

    /**
     *
     * Function: 隐藏文字输入面板
     *
     */
    private void hideFontInput() {
        // Making the field unfocusable keeps a stray touch from reopening the keyboard until
        // showTextInput makes it focusable again. The keyboard is hidden through the decor view's
        // window token.
        inputPanelView.setVisibility(View.GONE);

        wordsEditText.clearFocus();
        wordsEditText.setFocusable(false);
        wordsEditText.setFocusableInTouchMode(false);

        InputMethodManager imm = (InputMethodManager) getSystemService(InputMethodManager.class);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     *
     * Function: 判断是否在房间内
     *
     */
    private boolean isInRoom() {
        // Any room number of 0 or more counts as being in a room.
        return paintVariables.getRoomNum() > -1;
    }

    /**
     *
     * Function: 移除房间人员
     *
     */
    final void removeRoomMember(final int userId) {
        // kickLock blocks a second kick, with a message, until either callback clears it. On
        // success the member is removed from PaintView's room data on the event queue and the
        // member list is rebuilt, without waiting for the socket's kick event.
        if (kickLock) {
            ToastHelper.showMessage(StringDecoder.decode(""));
            return;
        }
        kickLock = true;
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        retrofitManager.createSecondaryService(RoomApi.class)
                .kickUser(paintVariables.getRoomNum(), currentUserId, userId)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        ResultBase resultBase = response.body();
                        if (resultBase != null && resultBase.getStatus() == 0) {
                            ToastHelper.showTypedToast(R.string.remove_success, ToastHelper.ToastType.SUCCESS);
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    paintView.kickMember(userId);
                                    updateRoomMembers(paintView.getRoomData());
                                }
                            });
                        } else {
                            ToastHelper.showTypedMessage(String.format(ResourceHelper.getString(R.string.remove_failed),
                                    (resultBase == null || TextUtils.isEmpty(resultBase.getMsg())) ? ""
                                            : resultBase.getMsg()),
                                    ToastHelper.ToastType.ERROR);
                        }
                        kickLock = false;
                    }

                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable throwable) {
                        ToastHelper.showTypedMessage(String.format(ResourceHelper.getString(R.string.remove_failed), ""),
                                ToastHelper.ToastType.ERROR);
                        kickLock = false;
                    }
                });
    }

    /**
     * 回放历史绘画
     * @param drawList
     *            历史绘画列表
     */
    private void replayHistory(final ArrayList<WebSocketDataEntity.HistoryPaintItem> drawList) {
        // Replays history items in list order on a new thread that holds replayLock throughout.
        // Type 2 items carry paint data and are queued straight to PaintView. Every other item's
        // msg is the URL of a zipped archive, handed to fetchReplayPaintData while this thread
        // waits on the lock for that task's notify.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (replayLock) {
                    for (int i = 0; i < drawList.size(); i++) {
                        // finish() sets finishedFlag, which ends the loop before the next item;
                        // the start notice is then not queued.
                        if (finishedFlag) {
                            return;
                        }
                        final WebSocketDataEntity.HistoryPaintItem item = drawList.get(i);
                        if (item.getType() == 2) {
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    paintView.addPaintData(item);
                                }
                            });
                        } else {
                            fetchReplayPaintData(item.getMsg());
                            try {
                                // wait releases replayLock so the download task can take it, and
                                // takes the lock back after notify.
                                replayLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Queued only after every item has been queued or downloaded, so the
                    // multi-player replay starts with the full history in PaintView's queue.
                    paintView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            paintView.notifyStartReplayMultiPaint();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     *
     * Function: 字体设置菜单
     *
     */
    private void showFontMenu() {
        // Acts on the adapter's selected font and does nothing without one. The delete item stays
        // visible only for locally imported fonts, whose file path equals placeholderText, and
        // rename is always hidden. FontMenuItemClickListener receives the font, its id, path and
        // the adapter.
        WordsFontAdapter adapter = (WordsFontAdapter) fontRecyclerView.getAdapter();
        if (null == adapter) {
            return;
        }
        final FontsResult.FontResult result = adapter.getSelectedFont();
        if (null == result) {
            return;
        }
        final boolean isDefaultFont = placeholderText.equals(result.getFilePath());
        final String id = result.getId();
        final String localPath = result.getLocalPath();
        PopupMenu popupMenu = new PopupMenu(PaintActivity.this, addLocalFontButton, Gravity.BOTTOM);
        popupMenu.setOnMenuItemClickListener(new FontMenuItemClickListener(
                this,
                result,
                id,
                localPath,
                adapter));
        popupMenu.inflate(R.menu.font_setting_menu);
        Menu menu = popupMenu.getMenu();
        MenuItem deleteItem = menu.findItem(R.id.delete_font);
        MenuItem changeItem = menu.findItem(R.id.change_name);
        if (!isDefaultFont) {
            deleteItem.setVisible(false);
        }
        changeItem.setVisible(false);
        popupMenu.show();
    }

    /**
     *
     * Function: 选择绘画线条类型
     *
     */
    private void applyLineType(DrawModel.DrawLine.LineType lineType) {
        // Only persists the choice; callers change PaintView's line type themselves.
        PrefsHelper.setLineType(lineType);
    }

    /**
     *
     * Function: 准备作品分享
     *
     */
    private void prepareShare(final int action) {
        // Captures the canvas, saves a share image and hands the chosen action to onPickAction.
        // sharePreparing blocks repeats until the completion runnable clears it.
        if (sharePreparing) {
            return;
        }
        sharePreparing = true;
        if (progressDialog2 == null) {
            DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
            options.setMessage(ResourceHelper.getString(R.string.pre_share_draw_progress));
            options.setCancelable(false);
            options.setCanceledOnTouchOutside(false);
            progressDialog2 = DialogUtils.createProgressDialog(this, options);
            progressDialog2.show();
        }
        final Runnable capturedRunnable = new Runnable() {
            @Override
            public void run() {
                sharePreparing = false;
                dismissProgressDialog();
                // saveBitmapAsImage adds the watermark unless action is 1. The share file must
                // exist before the action continues.
                if (saveBitmapAsImage(capturedBitmap, action)) {
                    File file = new File(FileHelper.getShareImagePath());
                    if (!file.exists()) {
                        ToastHelper.showTypedMessage(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        return;
                    }
                    onPickAction(action);
                }
            }
        };
        int width = paintView.getmWidth();
        int height = paintView.getmHeight();
        // The first argument is a byte budget at 4 bytes per pixel, here the whole canvas: a 1080
        // x 1920 canvas gives 8,294,400 bytes.
        paintView.captureBitmap(width * height * 4, true, false, new PaintView.CaptureCallback() {

            @Override
            public void onCaptureProgress(Bitmap bitmap, int x, int y) {

            }

            @Override
            public void onCaptured(Bitmap bitmap) {
                // The bitmap is stored off the capture thread and the rest runs on the UI thread.
                // previewBitmap gets the same bitmap because saveBitmapAsImage hands it to the
                // watermark writer.
                new Thread(() -> {
                    capturedBitmap = previewBitmap = bitmap;
                    runOnUiThread(capturedRunnable);
                }).start();
            }

            @Override
            public void onError(final String msg) {
                // Errors show the message and close the progress dialog on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        capturing = false;
                        ToastHelper.showTypedMessage(msg + StringDecoder.decode(""),
                                ToastHelper.ToastType.ERROR);
                        dismissProgressDialog();
                    }
                });
            }
        });
    }
    /**
     * Palette page saved by the palette dialog's dismiss callback and restored when the next
     * palette opens.
     */
    private int brushState = 0;

    private View toolbarView;
    private ImageView penChooseIcon, eraserIcon;

    private View bottomPanel, fillButton, eraserCheck, draftInfoButton, colorPalettePanel;
    private ImageView undoButton, redoButton;
    private PaintChatView chatView;
    private int drawableHeight;

    private View doudongCloseButton;

    public final String decodedText = StringDecoder.decode("HA4NBQ0=");

    /**
     * Refreshes the gif panel only while it is visible, posting to the UI thread when called from
     * another thread. gifMakeView.notifyDataSetChanged takes the two flags in the opposite order
     * to this method's parameters.
     */
    private void notifyGifMakeChanged(boolean refreshGifList, boolean refreshCurrentLayer) {
        if (gifMakeView != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (gifMakeView.getVisibility() == View.VISIBLE) {
                    gifMakeView.notifyDataSetChanged(refreshCurrentLayer, refreshGifList);
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gifMakeView.getVisibility() == View.VISIBLE) {
                            gifMakeView.notifyDataSetChanged(refreshCurrentLayer, refreshGifList);
                        }
                    }
                });
            }
        }
    }

    private void applyPaletteState(PaletteView paletteView) {
        brushState = paletteView.getCurrentPage();
    }

    /**
     * Same thread handling as notifyGifMakeChanged, forcing a full refresh of a visible layer
     * manager.
     */
    private void refreshLayerManager() {
        if (layerManagerView != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (layerManagerView.getVisibility() == View.VISIBLE) {
                    layerManagerView.forceRefreshData();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (layerManagerView.getVisibility() == View.VISIBLE) {
                            layerManagerView.forceRefreshData();
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a non-cancellable loading dialog and restores the brush package file on a new thread.
     * The first parameter receives the pen slot, 1 or 2, from checkAndRunExport.
     */
    private void loadBrushes(int oldVersion, File brushFile) {
        this.showBaseLoadingDialog(false, false, ResourceHelper.getString(R.string.restoring_brushes));
        new Thread(new BrushPackageLoader(this, brushFile, oldVersion)).start();
    }

    /**
     * Export goes through BitmapExportTask with the frame rate. Otherwise BitmapSaveTask gets the
     * frame delay, 1 on a first run as ColorPaletteManager reports it or 10 otherwise, and whether
     * the background is hidden. The iterator's last flag is false for export and true for save.
     */
    private void saveCanvasImage(boolean isExport, boolean withWatermark, boolean isPublish, ResultCallback callback, String path) {
        // A video takes the GIF's frame rate, a GIF its delay per frame.
        int frameDelay = paintView.getGifMakeData().getFrameDelay();
        if (isExport) {
            BitmapExportTask.start(new GifFrameIterator(paintView, withWatermark, isPublish, false), paintView.getGifMakeData().getFrameRate(), callback, path);
        } else {
            BitmapSaveTask.start(new GifFrameIterator(paintView, withWatermark, isPublish, true),
                    frameDelay, callback, path, ColorPaletteManager.getInstance().isFirstRun() ? 1 : 10,
                    paintView.getDrawInfo().getAutoSaveDrawDataBuilder().getBgIsHide());
        }
    }

    /**
     * isMy picks the self-draft wording and default name used in a room, otherwise the
     * save-as-draft ones. The field starts filled with the default name and the cursor at its end.
     * An emptied field falls back to that default before saveAsDraft runs.
     */
    private void showSaveDraftDialog(boolean isMy) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.save_draft_dialog_layout, null);
        final TextView optTypeTv = contentView.findViewById(R.id.opt_type_tv);
        final EditText name = contentView.findViewById(R.id.edit_text);
        name.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8.0F), 0xfff2f3f5));
        name.setText(isMy ? R.string.mp_bei_fen : R.string.bei_fen);
        name.setSelection(name.getText().length());
        optTypeTv.setText(isMy ? R.string.save_self_draft : R.string.save_as_draft);
        name.setHint(R.string.draft_name);
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setCustomView(contentView);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(false);
        builder.setDefaultMargins(false);
        builder.setExtraStyle(SmartUtil.dp2px(20.0F));
        builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = name.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    text = isMy ? getString(R.string.mp_bei_fen) : getString(R.string.bei_fen);
                }

                paintView.saveAsDraft(text, isMy);
            }
        });
        builder.setCancelButton(R.string.cancel, null);
        builder.build().show();
    }


    /**
     * publishPicture passes the export style as type and the save type as key. Style 2 hands the
     * file to the share callback. Styles 0 and 1 show the saved location, and style 0 with save
     * type 3 or 4 is first scanned into the media store so galleries list it. A null path does
     * nothing.
     */
    final void showExportResult(final ExportPictureView.ShareCallback callback1, final Platform platform, final String path, final int type, final int key) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (path == null) {
                    return;
                }
                if (type == 2) {
                    if (callback1 != null) {
                        callback1.onResult(platform, path, key);
                    }
                } else if (type == 0 || type == 1) {
                    if (type == 0) {//更新媒体资源库
                        if (key == 3 || key == 4) {
                            MediaImageLoader.scanMediaFile(path);
                        }
                    }

                    CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                    View tv = LayoutInflater.from(PaintActivity.this).inflate(R.layout.export_pic_success, null);
                    TextView pathView = (TextView) tv.findViewById(R.id.save_pos);
                    pathView.setText(String.format(ResourceHelper.getString(R.string.save_pic_to_pos), path));
                    builder.setCustomView(tv);
                    builder.setConfirmButton(R.string.sure, null);
                    builder.setCanceledOnTouchOutside(false);
                    builder.setMessageGravity(Gravity.CENTER);
                    builder.setCancelable(false);
                    builder.build().show();
                }
            }
        });
    }

    /**
     * Exports or shares the canvas. capturing blocks a second call until finishRunnable clears it
     * and dismisses the progress dialog.
     */
    final void publishPicture(final boolean isJpeg, final int style, final int type, final ExportPictureView.ShareCallback callback, final Platform platform, boolean withWatermark) {
        if (capturing) {
            return;
        }
        capturing = true;
        if (progressDialog2 == null) {
            DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
            options.setMessage(ResourceHelper.getString(R.string.pre_publish_hint));
            options.setCancelable(false);
            options.setCanceledOnTouchOutside(false);
            progressDialog2 = DialogUtils.createProgressDialog(this, options);
            progressDialog2.show();
        }
        final Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                capturing = false;
                dismissProgressDialog();
            }
        };
        // Save types 0 to 2 capture a single bitmap. Other types render the animation through
        // saveCanvasImage, and type 3 takes its export path.
        if (type == 0 || type == 1 || type == 2) {
            int maxSize;
            // JPEG captures at full size. Otherwise the scale comes from free memory against (w*h
            // + w*500)*4*1.5 bytes, and a scale above 1 is set to sqrt(0.5). Example: 2000 x 3000
            // needs 42,000,000 bytes; with 21,000,000 free the scale is about 0.7071, giving 1414
            // x 2121 and a budget of 11,996,376 bytes.
            if (isJpeg) {
                maxSize = paintView.getmWidth() * paintView.getmHeight() * 4;
            } else {
                //求内存
                long memorySize = MemoryUsageUtils.getAvailableMemory();
                int w = paintView.getmWidth();
                int h = paintView.getmHeight();
                // scale the capture so it fits in the available memory
                float scale = (float) Math.sqrt(memorySize / ((w * h + w * 500) * 4 * 1.5F));
                if (scale > 1) {
                    scale = (float) Math.sqrt(0.5);
                }
                maxSize = (int) (w * scale) * (int) (h * scale) * 4;
            }

            // The second flag is true only for type 0. ExportCallback receives every setting it
            // needs to save or share the result and then run finishRunnable.
            paintView.captureBitmap(maxSize, type == 0, false, new ExportCallback(this, type, style, finishRunnable, callback, platform, isJpeg, withWatermark));
        } else {
            // The output path depends on style and type. The result goes to showExportResult, and
            // the dialog closes in onFinish whether the save succeeded or not.
            final String path = FileHelper.getExportPath(style, type);
            saveCanvasImage(type == 3, false, withWatermark, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    showExportResult(callback, platform, path, style, type);
                }

                @Override
                public void onError(Object result) {
                    ToastHelper.showToast(R.string.save_album_failed, ToastHelper.ToastType.ERROR);
                }

                @Override
                public void onProgress(final Object progress) {

                }


                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    runOnUiThread(finishRunnable);
                }
            }, path);
        }
    }


    /**
     * The line type is set on PaintView first for every choice. The paint pot then enters its own
     * mode; any other type is saved as the preferred shape and highlighted.
     */
    private void changeLineType(DrawModel.DrawLine.LineType lineType) {
        paintView.setLineType(lineType, paintView.MINE_KEY);
        if (lineType == DrawModel.DrawLine.LineType.PAINT_POT) {
            setPaintPotMode(true);
        } else {
            applyLineType(lineType);
            setLineTypeSelection(lineType);
        }
    }


    /**
     * Runs when the pen selector closes. Quick settings reload, the slot's icon is redrawn, and
     * the selector reference is dropped so onActivityResult stops forwarding to it.
     */
    private void onBrushSelected(int i) {
        brushFastSettingView.setValues(true);
        loadBrushIcons(i);
        selectPenView = null;
    }


    /**
     * Without the palette strip the chat view sits 10dp above its anchor. With the strip, the top
     * margin is the strip dimension plus two 8dp margins minus 10dp; for a 40dp strip at density 2
     * that is 80 + 32 - 20 = 92 pixels.
     */
    private void updateChatViewMargin() {
        if (chatView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            int margin = -1 * SmartUtil.dp2px(1.0F) * 10;
            if (colorPalettePanel != null && colorPalettePanel.getVisibility() == View.VISIBLE) {
                int cutWidth = Math.round(ResourceHelper.getDimension(R.dimen.paint_top_color_palette) + ResourceHelper.getDimension(R.dimen.dp_8) * 2 - SmartUtil.dp2px(10.0F));
                margin = cutWidth;
            }

            layoutParams.setMargins(0, margin, 0, 0);
            chatView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Places the picker bubble 75dp left of the touch and 120dp above it when ColorPaletteManager
     * reports pressure enabled, or 75dp above otherwise. It then applies the color to the brush
     * without adding it to the recent list. The callers' third argument arrives here as the color.
     */
    private void showColorIndicator2(float x, float y, int color) {
        colorIndicatorView.setColor(color);
        if (ColorPaletteManager.getInstance().isPressureEnabled()) {
            int newX = (int) (x - AndroidUtils.dpToPx(75));
            int newY = (int) (y - AndroidUtils.dpToPx(120));
            colorIndicatorView.setX(newX);
            colorIndicatorView.setY(newY);
        } else {
            int newX = (int) (x - AndroidUtils.dpToPx(75));
            int newY = (int) (y - AndroidUtils.dpToPx(75));
            colorIndicatorView.setX(newX);
            colorIndicatorView.setY(newY);
        }
        applyColor(color, false, 1);
    }

    /**
     * Touches on the layer manager's click view are consumed and close it on ACTION_UP. While the
     * gif panel is open, touches on its frame list, add button or delete button pass through;
     * their bounds are measured in activity_paint_layout coordinates.
     */
    private void bindGifTouchListener() {
        View clickView = layerManagerView.getClickview();
        clickView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
                    //检查Gif界面的坐标
                    View rootView = findViewById(R.id.activity_paint_layout);
                    Rect gifListRect = getRelativeRect(gifMakeView.getGif_rv(), rootView);
                    Rect addBtnRect = getRelativeRect(gifMakeView.getAdd_btn(), rootView);
                    Rect deleteBtnRect = getRelativeRect(gifMakeView.getDelete_btn(), rootView);
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (gifListRect.contains(x, y) || addBtnRect.contains(x, y) || deleteBtnRect.contains(x, y)) {
                        //点击区域在Gif界面内了，不拦截
                        return false;
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    layerManagerView.hideOrShow(View.GONE);
                }
                return true;
            }
        });
    }

    /**
     * Outside a room the room id is -1, members and controls are null and the owner id is 0.
     */
    private void updateLayerManagerData() {
        WebSocketDataEntity.RoomInitData roomInitData = paintView.getRoomData();
        boolean notInRoom = roomInitData == null;
        SparseArray<Layer> bottomLayers = paintView.getBottomLayers();
        layerManagerView.setData(paintView.getLayerManager(), paintView, paintView.getDrawInfo(), bottomLayers, notInRoom ? -1 : roomInitData.getRoom().getId(), notInRoom ? null : roomInitData.getMembers(), notInRoom ? 0 : roomInitData.getRoom().getCurrOwnerId(), notInRoom ? null : roomInitData.getControls());
    }


    /**
     * Index 1 reloads the pen icon, 2 the eraser icon and 3 both, using the brushes named in
     * preferences within the selected package. Glide sizes the icons to the layer icon's intrinsic
     * size and skips the disk cache, so an icon file rewritten at the same path is read again.
     */
    private void loadBrushIcons(int index) {
        if (index == 1 || index == 3) {
            String secondaryBrush = PrefsHelper.getSecondaryString();
            BrushModel.Brush.Builder brush = BrushManager.getInstance().findUserBrush(AppState.selectedBrushPackage, secondaryBrush);
            String path = SelectPenView.getBrushIconPath(AppState.selectedBrushPackage, brush);
            try {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().override(currentMode, drawableHeight).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).fitCenter();
                GlideUtil.getGlideFromFragmentActivity(this).asBitmap().load(path)
                        .apply(options).into(penChooseIcon);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }

        if (index == 2 || index == 3) {
            String tertiaryBrush = PrefsHelper.getTertiaryString();
            BrushModel.Brush.Builder brush = BrushManager.getInstance().findUserBrush(AppState.selectedBrushPackage, tertiaryBrush);
            String path = SelectPenView.getBrushIconPath(AppState.selectedBrushPackage, brush);
            try {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().override(currentMode, drawableHeight).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).fitCenter();
                GlideUtil.getGlideFromFragmentActivity(this).asBitmap().load(path)
                        .apply(options).into(eraserIcon);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }
        // Default mode 1 marks the pen button (penchoose_check); any other mode marks the eraser.
        if (PrefsHelper.getDefaultMode() == 1) {
            eraserCheck.setVisibility(View.GONE);
            fillButton.setVisibility(View.VISIBLE);
        } else {
            eraserCheck.setVisibility(View.VISIBLE);
            fillButton.setVisibility(View.GONE);

        }
    }


    /**
     * State 1 sets the brush color in AppState and in the cached brush of the user's layer key,
     * and state 2 the text color and preview. State 3 queues a background color change for the
     * selected gif frame. The color is saved per state every time; a true flag also records it
     * through saveRecentColor, which ignores state 3.
     */
    private void applyColor(final int color, boolean clearAllRedoLines, final int state) {

        switch (state) {
            case 1:
                AppState.defaultColor = color;
                AppState.brushCache.get(paintView.MINE_KEY).setColor(color);
                break;
            case 2:
                AppState.currentColor = color;
                paintTextView.setTextColor(color);
                break;
            case 3:
                paintView.queueEvent(() -> paintView.changeBgColor(paintView.MINE_KEY, currentUserId, paintView.getGifMakeData().getSelectedFrameId(), color, true, true));
                break;
        }
        PrefsHelper.setModeValue(color, state);
        if (clearAllRedoLines) {
            saveRecentColor(color, state);
        }
    }


    /**
     * Undo and redo availability is read on the event queue and applied on the UI thread. Each
     * button is enabled or disabled and tinted with the icon tint or the gray line color to match.
     */
    private void updateUndoRedoButtons() {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                final boolean canRedo = paintView.canRedo(paintView.MINE_KEY);
                final boolean canUndo = paintView.canUndo(paintView.MINE_KEY);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redoButton.setEnabled(canRedo);
                        undoButton.setEnabled(canUndo);
                        ThemeUtils.tintImageView(redoButton, ThemeUtils.resolveAttrFromContext(PaintActivity.this, canRedo ? R.attr.paint_icon_tink : R.attr.all_line_gray).data);
                        ThemeUtils.tintImageView(undoButton, ThemeUtils.resolveAttrFromContext(PaintActivity.this, !canUndo ? R.attr.all_line_gray : R.attr.paint_icon_tink).data);
                    }
                });
            }
        });
    }
    // 弹窗的fragment tag
    private static final String referPicDialogTag;
    private static final String selectPenDialogTag;

    public final String pageTag = StringDecoder.decode("");

    /**
     * Runs the room countdown. refreshAfterResume creates it, and stopPendingHandler and finish
     * clear it.
     */
    private Handler countdownHandler;
    private long lastActionTime; // 房间剩余秒数的计时起点
    /**
     * Set when the countdown reaches 300 seconds, so the closing animation plays only once.
     */
    private boolean isDrawingLocked = false;

    private CanvasRateView canvasRateView;//画布大小缩放弹窗
    private SelectPenView selectPenView;//画笔选择弹窗

    private LayerManagerView layerManagerView;//图层操作界面
    //GIF
    private GifMakeView gifMakeView; //gif制作操作界面
    private int activeId = -1; // 活动id
    /**
     * Room password from the variables. It is used in the share link and as the password in the
     * member share data.
     */
    private String currentCanvasName;

    private int drawIndex = -1; // 参考图片选中的item id

    private TextView countdownView;
    private TextView memberCountText;
    private View brushPanel;
    private View sidePanel;

    private View gifPreviewView;

    private ImageView fourthImageView;
    private ImageView opacityIcon;
    private ImageView mergeIcon;
    private ImageView clearButton;

    /**
     * Starts the once-per-second room countdown when in a room and none is running. Remaining time
     * is lastSecond minus whole seconds since lastActionTime, which onDataReceived sets when room
     * data arrives. A pause does not reset it, so time keeps counting. Example: lastSecond 1800
     * with 1500 seconds elapsed shows 300 and starts the animation.
     */
    private void refreshAfterResume() {
        if (isInRoom() && countdownHandler == null) {
            countdownHandler = new Handler();
            /**
             * 关闭房间倒计时，每秒刷新一次
             */
            Runnable countdownRunnable = new Runnable() {

                @Override
                public void run() {

                    // Before room data exists the tick ends without scheduling another, so the
                    // countdown stops until refreshAfterResume starts it again.
                    if (paintView.getRoomData() == null) {
                        return;
                    }

                    WebSocketDataEntity.Room room = paintView.getRoomData().getRoom();
                    int usedTime = (int) ((System.currentTimeMillis() - lastActionTime) / 1000);
                    int leftTime = room.getLastSecond() - usedTime;
                    countdownView.setText(DateUtils.formatDuration(leftTime));

                    // The next tick is scheduled before the 300-second check, so the countdown
                    // keeps running after the animation starts.
                    countdownHandler.postDelayed(this, 1000);
                    if (leftTime == 300 && !isDrawingLocked) {

                        isDrawingLocked = true;

                        // 在画布上播放关闭动画
                        RelativeLayout layout = findViewById(R.id.activity_paint_layout);
                        ImageView imageView = new ImageView(PaintActivity.this);
                        imageView.setBackgroundResource(R.drawable.room_end_anim);

                        //获取AnimationDrawable
                        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                        //获取动画的宽度
                        int w = animationDrawable.getIntrinsicWidth();
                        //获取动画的高度
                        int h = animationDrawable.getIntrinsicHeight();
                        //根据图片的比例计算最终的宽度
                        int showHeight = SmartUtil.dp2px(100.0F);
                        // The animation is 100dp tall, with its width scaled by the same ratio to
                        // keep its aspect, and centered horizontally.
                        float rate = 1.0f * showHeight / h;
                        int showWidth = (int) (w * rate);
                        // 添加imageView对象
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(showWidth, showHeight);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        imageView.setLayoutParams(params);
                        // 开始播放
                        animationDrawable.start();
                        Handler handler = new Handler();
                        layout.addView(imageView);
                        // Removal waits one frame duration past the last frame: 10 frames of 80ms
                        // remove it after 880ms.
                        int dur = getResources().getInteger(R.integer.end_room_frame_dur);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                layout.removeView(imageView);
                            }
                        }, dur * (animationDrawable.getNumberOfFrames() + 1));
                    }
                }
            };
            countdownHandler.post(countdownRunnable);
        }
    }

    /**
     * Serves the layer selection bar. selection_redo follows canSelRedo, while selection_undo,
     * selection_cut and selection_copy all follow canSelUndo, and each icon is tinted to match.
     */
    private void updateUndoRedoButtons2() {
        fourthImageView.setEnabled(paintView.canSelRedo());//重做

        boolean canUndo = paintView.canSelUndo();
        opacityIcon.setEnabled(canUndo);
        mergeIcon.setEnabled(canUndo);
        clearButton.setEnabled(canUndo);

        ImageView ivRedo = fourthImageView;
        int tint = paintView.canSelRedo() ? R.attr.paint_icon_tink : R.attr.all_line_gray;
        ThemeUtils.tintImageView(ivRedo, ThemeUtils.resolveAttrFromContext(this, tint).data);

        tint = canUndo ? R.attr.paint_icon_tink : R.attr.all_line_gray;
        ThemeUtils.tintImageView(opacityIcon, ThemeUtils.resolveAttrFromContext(this, tint).data);

        tint = canUndo ? R.attr.paint_icon_tink : R.attr.all_line_gray;
        ThemeUtils.tintImageView(mergeIcon, ThemeUtils.resolveAttrFromContext(this, tint).data);

        tint = canUndo ? R.attr.paint_icon_tink : R.attr.all_line_gray;
        ThemeUtils.tintImageView(clearButton, ThemeUtils.resolveAttrFromContext(this, tint).data);
    }

    /**
     * The saved orientation defaults to true when unset. It is applied to the text preview and to
     * the rotate button's selected state.
     */
    private void refreshTextOrientation() {
        boolean orientation = PrefsHelper.getBoolean(StringDecoder.decode(""), true);
        paintTextView.setTextOritation(orientation);
        orientationToggleView.setSelected(orientation);
    }

    /**
     * 显示参考图弹窗
     */
    private void showReferPicDialog() {
        // A dialog still showing under the same tag is dismissed first, so only one exists. The
        // new dialog gets the selected reference index and the fixed-position flag from the parent
        // view.
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), referPicDialogTag);

        ReferPicDialog dialog = new ReferPicDialog();
        dialog.setCallback(this);
        dialog.setSelectedId(drawIndex);
        dialog.setFixedPos(paintParentView.ismFixedImitateViewPos());
        dialog.show(getSupportFragmentManager(), referPicDialogTag);
    }

    /**
     * Solo sessions only hide the offline panel. In a room, a missing socket address closes the
     * activity. Otherwise the URL is built from the address, room number and user id, and the
     * status listener switches between the loading view and the offline state.
     */
    private void connectRoomSocket() {
        if (isInRoom()) {
            int groupId = paintVariables.getRoomNum();
            String wsAddr = paintVariables.getWsAddr();
            if (TextUtils.isEmpty(wsAddr)) {//云画无服务器地址,
                finish();// 退出云画
                return;
            }
            String wsUrl = StringDecoder.decode("") + wsAddr + StringDecoder.decode("") + groupId + StringDecoder.decode("") + currentUserId;
            showLoadingView();
            connectSocket(wsUrl, new SocketStatusListener() {
                @Override
                public void onClosed(int code, String reason) {
                    super.onClosed(code, reason);
                    showRoomState();
                }

                @Override
                public void onClosing(int code, String reason) {
                    super.onClosing(code, reason);
                }

                @Override
                public void onFailure(Throwable t, okhttp3.Response response) {
                    super.onFailure(t, response);
                }

                @Override
                public void onOpen(okhttp3.Response response) {
                    super.onOpen(response);
                    // An open socket hides only the spinner. Room data then arrives as an event
                    // handled in onDataReceived.
                    hideLoadingView();
                }

                @Override
                public void onReconnecting() {
                    super.onReconnecting();
                    showRoomState();
                }

                @Override
                public void onConnecting(int currentCount, int maxCount) {
                    super.onConnecting(currentCount, maxCount);
                    showLoadingView();
                }
            });
        } else {
            brushToolButton.setVisibility(View.GONE);
        }
    }

    /**
     * 控制权请求结果提示
     */
    private void showControlResultToast(WebSocketDataEntity.ControlRet controlRet, boolean enableColor, boolean isMeOpen) {
        // Toasts only when the result concerns the login user. enableColor picks the agree or
        // refuse text, filled with the answering user's nick or with nothing.
        if (isMeOpen) {
            String nick = null;
            if (controlRet.getAnswerUser() != null) {
                nick = controlRet.getAnswerUser().getNick();
            }
            String toast = String.format(getString(enableColor ? R.string.agree_control : R.string.refuse_control),
                    nick == null ? "" : nick);
            ToastHelper.show(toast);
        }
    }

    /**
     * Notice shown before the canvas size dialog; its button opens that dialog. The checkbox turns
     * the notice's preference flag off.
     */
    private void showCantPublishDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setMessage(ResourceHelper.getString(R.string.cant_publish_tips));
        builder.setNeutralButton(R.string.got_it, v -> showCanvasRateDialog());
        builder.setCheckBox(R.string.no_more_hint, new Runnable() {
            @Override
            public void run() {
                PrefsHelper.setFlagA(false);
            }
        });
        builder.build().show();
    }

    /**
     * bottomBarView3 is the paint_doudongxiuz panel. The tool menu opens it, and its close button
     * or the drawTool button closes it.
     */
    private void setBottomBarVisible(boolean visible) {
        bottomBarView3.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Seeds the size picker with the current canvas size, or the window size before a canvas
     * exists. Sides are bounded between 200 and the smaller of the texture limit and 6000. The
     * dismiss callback holds the activity weakly and clears canvasRateView.
     */
    private void showCanvasRateDialog() {
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), canvasRateDialogTag);

        canvasRateView = new CanvasRateView();
        Bundle bundle = new Bundle();
        canvasRateView.setArguments(bundle);
        canvasRateView.setListener(this);
        canvasRateView.setSavedWidth(paintView.getmWidth() == 0 ? paintView.getWindowWidth() : paintView.getmWidth());
        canvasRateView.setSavedHeight(paintView.getmHeight() == 0 ? paintView.getWindowHeight() : paintView.getmHeight());
        canvasRateView.setScreenWidth(paintView.getWindowWidth());
        canvasRateView.setScreenHeight(paintView.getWindowHeight());
        canvasRateView.setMaxPixels(Math.min(paintView.getmMaxTextureSize(), 6000));
        canvasRateView.setMinPixels(200);
        canvasRateView.setCanceledOnTouchOutside(false);
        canvasRateView.setDismissCallback(new CanvasRateCallback(new WeakReference<>(this)));
        canvasRateView.show(getSupportFragmentManager(), canvasRateDialogTag);

        // 活动或精选,不能修改画布大小
        boolean isVip = drawIdea == null && activeId < 0;

        canvasRateView.setVip(isVip);
    }


    /**
     * 选择画笔的弹出面板
     */
    final void showSelectPenDialog(int item) {
        // Opens the brush picker for slot item, with icons sized like the toolbar's. Its dismiss
        // callback refers to the activity weakly and runs onBrushSelected for the slot.
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), selectPenDialogTag);

        selectPenView = new SelectPenView();
        selectPenView.setBrushType(item);
        selectPenView.setIconSize(currentMode, drawableHeight);
        selectPenView.setPaintView(paintView);
        selectPenView.setDismissCallback(new DialogCallbackWithPosition(new WeakReference<>(this), item));
        selectPenView.show(getSupportFragmentManager(), selectPenDialogTag);
    }

    /**
     * The weak reference lets a dialog that outlives the activity skip the callback instead of
     * reaching into a finished activity.
     */
    static class CanvasRateCallback implements BaseDialogFragment.DismissCallback {

        private WeakReference<PaintActivity> activityRef;

        public CanvasRateCallback(WeakReference<PaintActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void onDismissed() {
            if (activityRef.get() == null) return;
            activityRef.get().releaseCanvasRateView();
        }
    }

    /**
     * Same weak-reference pattern, carrying the pen slot to onBrushSelected.
     */
    static class DialogCallbackWithPosition implements BaseDialogFragment.DismissCallback {

        private WeakReference<PaintActivity> activityRef;
        private int position;

        public DialogCallbackWithPosition(WeakReference<PaintActivity> activityRef, int position) {
            this.activityRef = activityRef;
            this.position = position;
        }

        @Override
        public void onDismissed() {
            if (activityRef.get() == null) return;
            activityRef.get().onBrushSelected(position);
        }
    }

    /**
     * Refreshes the layer data before showing the manager; 0 is View.VISIBLE.
     */
    private void showLayerManager() {
        if (layerManagerView != null) {
            layerManagerView.setLayerManagerEventListener(this);
            updateLayerManagerData();
            layerManagerView.hideOrShow(0);
        }
    }

    /**
     * Opens the gif panel unless it is already open; long canvases get the video rate notice
     * instead. The panel is inflated from its stub on first use and the frame listener is set. An
     * empty frame list gets a first frame through addGifFrame, which runs later on the event
     * queue.
     */
    private void showGifMaker() {
        if (gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (isLongImage(paintView.getmWidth(), paintView.getmHeight())) {
            showVideoRateDialog();
            return;
        }

        if (gifMakeView == null) {
            ViewStub gifViewStub = findViewById(R.id.gif_stub);
            gifViewStub.setLayoutResource(R.layout.gif_make_view);
            gifMakeView = (GifMakeView) gifViewStub.inflate();
        }

        DrawModel.DrawData.Builder mDraw = paintView.getDrawInfo().getAutoSaveDrawDataBuilder();
        final GifFrameManager gifFrameManager = paintView.getGifMakeData();
        // The listener replaces any earlier one each time the panel opens. Most hooks queue their
        // PaintView work instead of touching it directly.
        gifFrameManager.setListener(new GifFrameManager.GifFrameListener() {

            // A removal copies layers for the newly selected frame through layerToFrames, then
            // refreshes the frame list.
            @Override
            public void onFrameRemoved() {
                final GifFrameManager frameManager = gifFrameManager;
                paintView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        paintView.layerToFrames(paintView.MINE_KEY, frameManager.getSelectedFrameId(), null, true);
                        notifyGifMakeChanged(true, false);
                    }
                });
            }

            @Override
            public void onFrameSwapped(final int from, final int to) {
                paintView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        paintView.swapGifFrame(paintView.MINE_KEY, from, to, true, true);
                    }
                });

            }

            @Override
            public void onFrameUpdated() {
                paintView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        paintView.autoSaveDraft();//frameUpdate
                    }
                });

            }

            // A new frame becomes selected, thumbnails are redrawn and its layer info is applied
            // to the canvas, all on the event queue. The layer manager is refreshed from this
            // thread.
            @Override
            public void onFrameAdded(final DrawModel.GifFrameData.Builder builder) {
                final GifFrameManager frameManager = gifFrameManager;

                paintView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        frameManager.setSelectedFrameId(builder.getId());
                        paintView.refreshGifFrameThumbs();
                        paintView.setLayersInfoByGifFrameData(builder);
                    }
                });

                refreshLayerManager();
            }

            // Stops the running preview and hides the touch mask over it.
            @Override
            public void onFrameRateChanged() {
                paintView.stopPreviewGif();
                gifPreviewView.setVisibility(View.GONE);
            }

            // This hook adds a new frame through addGifFrame.
            @Override
            public void onPlayStart() {
                addGifFrame();
            }

            @Override
            public void onPlayStop() {
                notifyGifMakeChanged(true, false);
            }

            @Override
            public void onFrameListChanged() {
                paintView.startPreviewGif();
            }

            @Override
            public void onReset() {
                notifyGifMakeChanged(true, false);
            }

            @Override
            public void onFrameSelected(int selectedId) {
                notifyGifMakeChanged(true, false);
            }

            // This hook closes the gif panel and tells PaintView it is closed.
            @Override
            public void onPlayingChanged() {
                gifMakeView.setVisibility(View.GONE);
                paintView.setGifMakeOpen(false);
            }

            // This hook deletes the selected frame through deleteGifFrames.
            @Override
            public void onLayersChanged() {
                deleteGifFrames();
            }
        });
        // The frame manager receives the background color before the panel reads its data.
        gifFrameManager.onFrameChanged(mDraw.getBgColor());

        gifMakeView.setData(paintView, gifFrameManager);
        gifMakeView.setVisibility(View.VISIBLE);
        paintView.setGifMakeOpen(true);
        if (gifFrameManager.getFrameBuilders().isEmpty()) {
            addGifFrame();
        }
        gifMakeView.notifyDataSetChanged(true);
        paintView.refreshGifFrameThumbs();
    }

    /**
     * Toggles the top color palette strip. The first show inflates it through initColorPalette,
     * and later calls change its visibility. The chat margin is recomputed in every case.
     */
    private void setGifPanelVisible(boolean visible) {
        if (visible) {
            if (colorPalettePanel == null) {
                initColorPalette();
            } else {
                colorPalettePanel.setVisibility(View.VISIBLE);
            }
        } else {
            if (colorPalettePanel != null) {
                colorPalettePanel.setVisibility(View.GONE);
            }
        }

        updateChatViewMargin();
    }

    /**
     * Room invitation share; needs room data. The link formats the avatar and nick (both
     * URL-encoded), the room id, password, paint version and encoded group id into the base URL
     * template, using the default locale.
     */
    final void showShareDialog() {

        if (paintView.getRoomData() == null) return;

        OnekeyShare oneKeyShare = new OnekeyShare();
        oneKeyShare.disableSSOWhenAuthorize();

        String shareTitle = StringDecoder.decode("");
        String contentSuffix = StringDecoder.decode("");
        oneKeyShare.setTitle(shareTitle);
        String formatUrl = StringConstants.baseUrl + StringDecoder.decode("");

        WebSocketDataEntity.Room room = paintView.getRoomData().getRoom();
        String url = String.format(Locale.getDefault(), formatUrl,
                Uri.encode(AppState.loginUser.getAvatar()),
                Uri.encode(AppState.loginUser.getNick()),
                room.getId(),
                currentCanvasName,
                room.getPaintVersion(),
                Uri.encode(paintVariables.getGroupId()));
        oneKeyShare.setTitleUrl(url);
        oneKeyShare.setText(contentSuffix);
        String title = StringDecoder.decode("");
        oneKeyShare.setImageUrl(title);

        oneKeyShare.setUrl(url);

        oneKeyShare.setSite(shareTitle);
        oneKeyShare.setSiteUrl(url);
        // The copy-link entry puts the URL on the clipboard. The in-app entry requires login and
        // opens MemberSelectActivity with the room's share data.
        oneKeyShare.setCustomerLogo(WorkDetailActivity.drawableToBitmap(this, R.mipmap.copy_link_url), StringDecoder.decode(""), v -> copyToClipboard(url));
        oneKeyShare.setCustomerLogo(WorkDetailActivity.drawableToBitmap(this, R.drawable.ic_work_share), StringDecoder.decode(""), true, v -> {
            if (LoginGuard.redirectToLogin(this)) {
                return;
            }
            Intent shareIntent = new Intent(PaintActivity.this, MemberSelectActivity.class);
            MultiRoomShareData shareData = new MultiRoomShareData();
            shareData.setNick(AppState.loginUser.getNick());
            shareData.setImGroupId(paintVariables.getGroupId());
            shareData.setPaintVer(room.getPaintVersion());
            shareData.setPwd(currentCanvasName);
            shareData.setRoomId(room.getId());
            shareIntent.putExtra(StringDecoder.decode(""), shareData);
            PaintActivity.this.startActivity(shareIntent);
        });
        oneKeyShare.show(this, true, false);
    }
    private static final String DECODED_KEY = StringDecoder.decode("");
    private View firstPanelView;

    /**
     * Share sheet for the saved share image. isEasyUser gates the in-app share and, through
     * setShareGate, platform shares; a blocked choice shows the forbidden dialog. The in-app entry
     * also requires login.
     */
    private void showShareDialog(boolean isEasyUser) {
        OnekeyShare shareDialog = new OnekeyShare();
        shareDialog.disableSSOWhenAuthorize();
        shareDialog.setCustomerLogo(WorkDetailActivity.drawableToBitmap(this, R.drawable.ic_work_share), StringDecoder.decode(""), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginGuard.redirectToLogin(PaintActivity.this.mActivity)) {
                    return;
                }
                if (isEasyUser) {
                    Intent intent = new Intent(PaintActivity.this.mActivity, MemberSelectActivity.class);
                    ShareDrawProgressInfoData shareInfo = new ShareDrawProgressInfoData();
                    shareInfo.setPicPath(FileHelper.getShareImagePath());
                    intent.putExtra(StringDecoder.decode(""), shareInfo);
                    startActivity(intent);
                } else {
                    PaintActivity.this.showShareForbiddenDialog();
                }
            }
        });
        shareDialog.setCustomerLogo(loadBitmapFromDrawable(this, R.drawable.save_to_photo),
                StringDecoder.decode(""), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving to the album asks for the storage permission group. A denial
                        // requests again with code 2, and a grant there makes onPermissionsGranted
                        // perform the same save.
                        PermissionUtils.requestPermissionGroup1(PaintActivity.this.mActivity, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onDenied(String[] perms) {
                                EasyPermissions.requestPermissions(PaintActivity.this.mActivity, StringDecoder.decode(""), 2, perms);
                            }

                            @Override
                            public void onGranted() {
                                MediaImageLoader.saveTempImageToAlbum();
                            }
                        });
                    }
                });

        shareDialog.setImagePath(FileHelper.getShareImagePath());
        shareDialog.setShareGate(isEasyUser, new ShareGate() {
            @Override
            public void onPlatformPicked(boolean isEasyUser) {
                if (!isEasyUser) {
                    showShareForbiddenDialog();
                }
            }
        });
        shareDialog.show(this, true, false);
    }

    /**
     * A failed history sync ends the room session: the dialog cannot be cancelled and its only
     * button finishes the activity.
     */
    private void showSyncFailDialog() {
        CommonDialog.Builder dialog = new
                CommonDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.hint);
        dialog.setMessage(R.string.mp_sync_data_fail);
        dialog.setConfirmButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.build().show();
    }

    /**
     * Shows the more menu if it is not already open; tapping the dimmed area closes it.
     */
    private void showRoomMenu() {
        if (firstPanelView.getVisibility() == View.VISIBLE) {
            return;
        }
        firstPanelView.setVisibility(View.VISIBLE);
        firstPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstPanelView.setVisibility(View.GONE);
            }
        });
        View ll_close_room = firstPanelView.findViewById(R.id.close_room);
        View ll_share_room = firstPanelView.findViewById(R.id.share_room);
        View ll_exit_room = firstPanelView.findViewById(R.id.exit_room);
        View ll_room_info = firstPanelView.findViewById(R.id.info_room);
        View ll_extend_time = firstPanelView.findViewById(R.id.extend_time);
        View ll_change_canvas_size = firstPanelView.findViewById(R.id.pop_canvas_size);
        View ll_change_image_size = firstPanelView.findViewById(R.id.pop_image_size);
        View ll_self_draft = firstPanelView.findViewById(R.id.pop_save_draft);
        View ll_save_draft_data = firstPanelView.findViewById(R.id.save_self_draft);
        View ll_fetch_others_draft = firstPanelView.findViewById(R.id.save_as_draft);
        View ll_share_to_weihu = firstPanelView.findViewById(R.id.pop_share);
        View ll_fix_draft = firstPanelView.findViewById(R.id.fixdraft);
        View ll_save_to_gallery = firstPanelView.findViewById(R.id.saveToGallery);
        View ll_save_changes = firstPanelView.findViewById(R.id.finish_edit);
        View ll_share_animation = firstPanelView.findViewById(R.id.pop_share_anim);
        View gp_multi = firstPanelView.findViewById(R.id.multi_opt);
        View gp_change_size = firstPanelView.findViewById(R.id.changesize_opt);
        View gp_commit_data = firstPanelView.findViewById(R.id.draft_opt);
        View divide_1 = firstPanelView.findViewById(R.id.divider_1);
        View divide_2 = firstPanelView.findViewById(R.id.divider_2);
        View divide_3 = firstPanelView.findViewById(R.id.divider_3);
        // Load mode 5 hides the room group, the draft group and the share, gallery and animation
        // items, keeping finish_edit. Every other mode hides finish_edit.
        if (paintVariables.getLoadMode() == 5) {
            gp_multi.setVisibility(View.GONE);
            divide_1.setVisibility(View.GONE);
            gp_commit_data.setVisibility(View.GONE);
            divide_3.setVisibility(View.GONE);
            ll_share_to_weihu.setVisibility(View.GONE);
            ll_save_to_gallery.setVisibility(View.GONE);
            ll_share_animation.setVisibility(View.GONE);
        } else {
            ll_save_changes.setVisibility(View.GONE);
            WebSocketDataEntity.RoomInitData roomData = paintView.getRoomData();
            boolean isHost = roomData != null && roomData.getRoom().getCurrOwnerId() == currentUserId;
            // In a room the size group and draft items are hidden, and only the owner sees the
            // extend-time and close-room items.
            if (paintVariables.isMultiPlayer()) {
                gp_change_size.setVisibility(View.GONE);
                divide_2.setVisibility(View.GONE);
                ll_fetch_others_draft.setVisibility(View.GONE);
                ll_self_draft.setVisibility(View.GONE);
                ll_extend_time.setVisibility(isHost ? View.VISIBLE : View.GONE);
                // 如果不是房主，把关闭选项隐藏掉
                if (paintView.getRoomData() != null && currentUserId != paintView.getRoomData().getRoom().getCurrOwnerId()) {
                    ll_close_room.setVisibility(View.GONE);
                }
                ll_share_animation.setVisibility(View.GONE);
            } else {
                // Solo sessions hide the room group and the self-draft item, and offer the
                // animation share only while the gif panel is open.
                gp_multi.setVisibility(View.GONE);
                divide_1.setVisibility(View.GONE);
                ll_save_draft_data.setVisibility(View.GONE);
                if (gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
                    ll_share_animation.setVisibility(View.VISIBLE);
                } else {
                    ll_share_animation.setVisibility(View.GONE);
                }
            }
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 500ms of the previous one are ignored. Handled branches close the
                // menu at the end, except the animation checks that return early, which leave it
                // open.
                if (RxTool.isFastClick(500))
                    return;
                switch (v.getId()) {
                    case R.id.pop_canvas_size:
                    case R.id.pop_image_size:
                        if (paintVariables.isMultiPlayer()) {
                            ToastHelper.showToast(R.string.mp_opt_not_support, ToastHelper.ToastType.WARNING);
                        } else {
                            showBaseLoadingDialog();
                            // Half the window width by half the height, at 4 bytes per pixel,
                            // sizes the preview capture: a 1080 x 2340 window gives 2,527,200
                            // bytes. The size screen opens with request code 103, on page 0 for
                            // canvas size or 1 for image size.
                            int targetLength = paintView.getWindowWidth() / 2 * (paintView.getWindowHeight() / 2) * 4;
                            paintView.captureBitmap(targetLength, false, false, new PaintView.CaptureCallback() {
                                @Override
                                public void onCaptured(Bitmap screenBitmap) {
                                    CavansSizeChangeActivity.CanvasSizeChangeParams parms = new CavansSizeChangeActivity.CanvasSizeChangeParams();
                                    parms.sourceBitmap = screenBitmap;
                                    parms.startX = paintView.getWindowWidth();
                                    parms.startY = paintView.getWindowHeight();
                                    parms.oldWidth = paintView.getmWidth();
                                    parms.oldHeight = paintView.getmHeight();
                                    parms.maxSize = Math.min(paintView.getmMaxTextureSize(), 6000);
                                    parms.minSize = 200;
                                    parms.layerLimit = paintView.getLayerManager().getLayerLimit();
                                    int page = v.getId() == R.id.pop_canvas_size ? 0 : 1;
                                    CavansSizeChangeActivity.launch(PaintActivity.this, parms, 103, page);
                                }

                                @Override
                                public void onError(String msg) {

                                }

                                // The loading dialog is closed from the progress callback, on the
                                // UI thread.
                                @Override
                                public void onCaptureProgress(Bitmap screenBitmap, int width, int height) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissBaseLoadingDialog();
                                        }
                                    });
                                }
                            }, false);
                        }
                        break;
                    case R.id.pop_save_draft:
                        TCAgent.onEvent(PaintActivity.this, StringDecoder.decode(""));
                        // Only a canvas with unsaved changes starts a draft save; otherwise an
                        // info toast says no save is needed.
                        if (paintView.checkShouldSave()) {
                            paintView.beginSaveDraft(false);
                            StatisticsData.event(StringDecoder.decode(""));
                        } else {
                            ToastHelper.showTextToast(ResourceHelper.getString(R.string.no_need_save_data), ToastHelper.ToastType.INFO);
                        }
                        break;
                    case R.id.pop_share:
                        // Publishing is refused with a dialog while Dictionary.DictionaryStore
                        // holds a value.
                        if (Dictionary.DictionaryStore.get() == null) {
                            TCAgent.onEvent(PaintActivity.this, StringDecoder.decode(""));
                            publishWork(1);
                        } else {
                            CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                            builder.setMessage(ResourceHelper.getString(R.string.weihu_cant_publish_work));
                            builder.setDefaultMargins(true);
                            builder.setMessageGravity(Gravity.CENTER);
                            builder.setConfirmButton(R.string.sure, null);
                            builder.build().show();
                        }
                        break;
                    case R.id.pop_share_anim:
                        TCAgent.onEvent(PaintActivity.this, StringDecoder.decode(""));
                        // The animation share turns down old Android versions, long canvases and
                        // invalid durations, each with a notice, before publishWork(2) runs.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(PaintActivity.this);
                            dialogBuilder.setMessage(getString(R.string.android_ver_low));
                            dialogBuilder.setCancelable(true);
                            dialogBuilder.setCanceledOnTouchOutside(false);
                            dialogBuilder.setMessageGravity(Gravity.CENTER);
                            dialogBuilder.setConfirmButton(R.string.got_it, null);
                            dialogBuilder.build().show();
                            return;
                        }
                        if (isLongImage(paintView.getmWidth(), paintView.getmHeight())) {
                            showVideoRateDialog();
                            return;
                        }
                        if (!paintView.getGifMakeData().isDurationValid()) {
                            CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(PaintActivity.this);
                            dialogBuilder.setMessage(getString(R.string.video_duration_intro, 1));
                            dialogBuilder.setCancelable(true);
                            dialogBuilder.setCanceledOnTouchOutside(false);
                            dialogBuilder.setMessageGravity(Gravity.CENTER);
                            dialogBuilder.setConfirmButton(R.string.got_it, null);
                            dialogBuilder.build().show();
                            return;
                        }
                        publishWork(2);
                        break;
                    case R.id.fixdraft:
                        // Draft repair stops a running gif preview and closes its panel before
                        // fixing the draft.
                        if (paintView.canFixDraft()) {
                            CommonDialog.Builder dialog = new CommonDialog.Builder(PaintActivity.this);
                            dialog.setTitle(R.string.careful_read);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setConfirmButton(R.string.begin_fix_draft, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
                                        paintView.stopPreviewGif();
                                        gifMakeView.setVisibility(View.GONE);
                                    }
                                    paintView.fixDraft();
                                }
                            });
                            dialog.setCancelButton(R.string.cancel, null);
                            dialog.setMessage(R.string.fix_draft_hint);
                            dialog.build().show();
                        }
                        break;
                    case R.id.saveToGallery:
                        PermissionUtils.requestPermissionGroup1(PaintActivity.this, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onDenied(String[] perms) {
                                EasyPermissions.requestPermissions(PaintActivity.this, ResourceHelper.getString(R.string.save_to_album_permission_rational), 2, perms);
                            }

                            @Override
                            public void onGranted() {
                                showExportPictureDialog();
                            }
                        });
                        break;
                    case R.id.close_room:
                        CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(R.string.close_room_hint);
                        builder.setConfirmButton(R.string.close_room, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeRoom();
                            }
                        });
                        builder.setCancelButton(R.string.cancel, null);
                        builder.setCancelable(true);
                        builder.build().show();
                        break;
                    case R.id.finish_edit:
                        // Finish-edit saves a JPEG with style 2 and save type 1 and returns its
                        // path. setResult keeps a reference to the intent, so the extra added
                        // after it still reaches the caller. finish runs whether or not a path
                        // came back.
                        publishPicture(true, 2, 1, new ExportPictureView.ShareCallback() {
                            @Override
                            public void onResult(Platform platform, String path, int subChannel) {
                                if (path != null) {
                                    Intent intent = new Intent();
                                    PaintActivity.this.setResult(RESULT_OK, intent);
                                    intent.putExtra(StringDecoder.decode(""), path);
                                }
                                finish();
                            }
                        }, null, false);
                        break;
                    case R.id.exit_room:
                        confirmExit();
                        break;
                    case R.id.save_self_draft:
                        showSaveDraftDialog(true);
                        break;
                    case R.id.save_as_draft:
                        showSaveDraftDialog(false);
                        break;
                    case R.id.info_room:
                        MPRoomInfoActivity.start(mActivity, paintView.getRoomData());
                        break;
                    case R.id.share_room:
                        showShareDialog();
                        break;
                    case R.id.extend_time:
                        CommonDialog.Builder dialog = new CommonDialog.Builder(PaintActivity.this);
                        dialog.setMessage(R.string.sure_extend_time);
                        dialog.setConfirmButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                extendRoomTime();
                            }
                        });
                        dialog.setCancelButton(R.string.cancel, null);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setMessageGravity(Gravity.CENTER);
                        dialog.build().show();
                        break;
                }
                firstPanelView.setVisibility(View.GONE);
            }
        };
        ll_change_canvas_size.setOnClickListener(onClickListener);
        ll_change_image_size.setOnClickListener(onClickListener);
        ll_self_draft.setOnClickListener(onClickListener);
        ll_fetch_others_draft.setOnClickListener(onClickListener);
        ll_share_to_weihu.setOnClickListener(onClickListener);
        ll_share_animation.setOnClickListener(onClickListener);
        ll_fix_draft.setOnClickListener(onClickListener);
        ll_save_to_gallery.setOnClickListener(onClickListener);
        ll_room_info.setOnClickListener(onClickListener);
        ll_exit_room.setOnClickListener(onClickListener);
        ll_save_draft_data.setOnClickListener(onClickListener);
        ll_extend_time.setOnClickListener(onClickListener);
        ll_close_room.setOnClickListener(onClickListener);
        ll_save_changes.setOnClickListener(onClickListener);
        ll_share_room.setOnClickListener(onClickListener);
        // Publishing and the animation share stay visible only with an idea or an activity and a
        // logged-in user.
        if (((drawIdea != null) || activeId >= 0) && AppState.loginUser.hasLogin()) {
        } else {
            ll_share_to_weihu.setVisibility(View.GONE);
            ll_share_animation.setVisibility(View.GONE);
        }
    }


    private View rootView;
    private ImageView cursorImage;
    private ImageView toolIconView;

    private BrushSettingView brushSettingView;
    private View groupButton;
    private View colorPaletteButton;

    /**
     * Bitmap handed to the watermark writer in saveBitmapAsImage. prepareShare sets it with each
     * capture, and the save refuses to run while it is null.
     */
    private Bitmap previewBitmap;

    private View gridOverlay;

    /**
     * Progress dialog built by publishWork; onDestroy dismisses it.
     */
    ProgressDialog progressDialog;

    private View fillPanel;

    private View emptyStatePanel;

    /**
     * Whether the shape bar was showing when the paint pot opened. setPaintPotMode uses it to
     * decide what to restore on close.
     */
    private boolean isPageVisible = false;

    private ViewStub colorPaletteStub;

    private RelativeLayout colorPickRelative;

    private RecyclerView colorRecyclerView;

    /**
     * Adds only a left gap of spawn pixels before each color item in the palette strip.
     */
    public class MyItemDecoration extends RecyclerView.ItemDecoration {
        private int spawn;

        public MyItemDecoration(int spawn) {
            this.spawn = spawn;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = spawn;
            outRect.top = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        }
    }


    /**
     * Inflates the palette strip once. The picker cell opens the color picker through onClick, its
     * stroke follows the theme's line color, and a tapped color goes to the brush without entering
     * the history. Later calls only scroll back to the start and show the strip.
     */
    private void initColorPalette() {
        if (colorPalettePanel == null) {
            colorPaletteStub = findViewById(R.id.layout_color_palette_view);
            colorPaletteStub.setLayoutResource(R.layout.layout_color_palette_top_view);
            colorPalettePanel = colorPaletteStub.inflate();

            colorPickRelative = colorPalettePanel.findViewById(R.id.color_pick_relat);
            colorPickRelative.setOnClickListener(this);
            colorRecyclerView = colorPalettePanel.findViewById(R.id.color_hori_recyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            colorRecyclerView.setLayoutManager(linearLayoutManager);
            colorRecyclerView.addItemDecoration(new MyItemDecoration(DensityUtils2.dpToPx(3.0F)));

            //简单设置一下描边颜色
            Drawable background = colorPickRelative.getBackground();
            if (background != null && background instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) background;
                Resources.Theme theme = getTheme();
                TypedValue attributeValue = new TypedValue();
                theme.resolveAttribute(R.attr.all_line_gray, attributeValue, true);
                gradientDrawable.setStroke(1, attributeValue.data);
            }

            //适配器
            topPaletteAdapter = new TopPaletteViewAdapter(mActivity);
            topPaletteAdapter.setColorSelectedListener(new TopPaletteViewAdapter.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int position) {
                    applyColor(position, false, 1);
                }
            });
            colorRecyclerView.setAdapter(topPaletteAdapter);
            topPaletteAdapter.notifyDataSetChanged();
        }
        colorRecyclerView.scrollToPosition(0);
        // After inflation a ViewStub forwards setVisibility to the view it inflated, so this call
        // shows the strip.
        colorPaletteStub.setVisibility(View.VISIBLE);
    }


    /**
     * Notice shown when a long canvas cannot be animated, or resized while the gif panel is open.
     */
    private void showVideoRateDialog() {
        CommonDialog.Builder dialog = new CommonDialog.Builder(this);
        dialog.setMessage(getString(R.string.video_rate_intro, StringDecoder.decode(""), StringDecoder.decode("")));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setConfirmButton(R.string.got_it, null);
        dialog.build().show();
    }

    /**
     * Restores the focusability removed by hideFontInput, focuses the text field and forces the
     * soft keyboard open.
     */
    private void showTextInput() {
        inputPanelView.setVisibility(View.VISIBLE);
        wordsEditText.setFocusable(true);
        wordsEditText.setFocusableInTouchMode(true);
        wordsEditText.requestFocus();
        wordsEditText.findFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(InputMethodManager.class);
        inputManager.showSoftInput(wordsEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Switches the bottom area between drawing and a tool's own bar. Modes 0 to 2 use the place
     * photo bar in place of the brush quick settings, and mode 3 uses the layer selection bar.
     * Entering hides the bottom bars and palette strip; leaving restores them, with the strip set
     * by baseColorTop.
     */
    final void updateToolbarState(boolean show, int mode) {
        if (show) {
            // 进入模式
            switch (mode) {
                case 0:
                case 1:
                case 2://文字

                    //拖拽相关ui
                    placePhotoView.resetState();
                    placePhotoView.setVisibility(View.VISIBLE);
                    brushFastSettingView.setVisibility(View.GONE);
                    // 文字不显示目标图层切换
                    placePhotoView.getSpinner_targetLayout().setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
                    break;
                case 3:
                    fillPanel.setVisibility(View.VISIBLE);
                    updateUndoRedoButtons2();
                    break;
            }
            bottomBar.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            setGifPanelVisible(false);
        } else {
            // 退回模式
            switch (mode) {
                case 0:
                case 1:
                case 2:
                    placePhotoView.setVisibility(View.GONE);
                    brushFastSettingView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    fillPanel.setVisibility(View.GONE);
                    break;
            }
            bottomBar.setVisibility(View.VISIBLE);
            bottomBarView.setVisibility(View.VISIBLE);
            setGifPanelVisible(baseColorTop);
        }
    }

    /**
     * Blocks a second closeRoom while one request is in flight.
     */
    private boolean isClosingRoom = false;

    /**
     * Set when onPause stops the countdown, so onResume knows to start it again.
     */
    private boolean handlerStopped = false;

    /**
     * Drops all pending countdown ticks; refreshAfterResume creates a new handler later.
     */
    private void stopPendingHandler() {
        if (isInRoom() && countdownHandler != null) {
            handlerStopped = true;
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }

    /**
     * Optionally saves the font, then posts it as a FontHolder so onUpdateFontState refreshes the
     * font list on the main thread.
     */
    final void postFontSelected(FontsResult.FontResult font, boolean save) {
        if (save) {
            PaintLocalDao.getInstance().saveFont(font, false);
        }
        EventBus.getDefault().post(new FontHolder(font));
    }

    /**
     * Rebuilds the member strip and chat nick list from room data. Members with id 0 are skipped
     * and not counted. A profile entry of column type 6 with value 2 sets the VIP mark, and
     * tcpStatus 1 marks the member online. The adapter, nick list, owner and count label are
     * applied on the UI thread.
     */
    private void updateRoomMembers(WebSocketDataEntity.RoomInitData roomData) {
        if (roomData == null) {
            return;
        }
        ArrayList<WebSocketDataEntity.Member> members = roomData.getMembers();
        WebSocketDataEntity.Room room = roomData.getRoom();
        final ArrayList<JoinedUserAdapter.JoinedUserItem> joinedUsers = new ArrayList<>();
        final ArrayList<PaintChatView.NickEntry> chatNicks = new ArrayList<>();
        int memberCount = 0;
        if (members != null) {
            for (WebSocketDataEntity.Member item : members) {
                if (item.getMemberId() != 0) {
                    memberCount++;
                    boolean isVip = false;
                    if (item.getProfiles() != null) {
                        for (int i = 0; i < item.getProfiles().size(); i++) {
                            WebSocketDataEntity.UserPraSetting setting = item.getProfiles().get(i);
                            if (setting != null) {
                                if (setting.getColumnType() == 6) {
                                    if (setting.getColumnValue() == 2) {
                                        isVip = true;
                                    }
                                }
                            }
                        }
                    }
                    JoinedUserAdapter.JoinedUserItem joinedUser = new JoinedUserAdapter.JoinedUserItem(item.getMemberId(), item.getNick(), item.getAvatar(), item.getFansCount()
                            , item.getSex(), item.getTcpStatus() == 1, isVip);
                    joinedUsers.add(joinedUser);
                    PaintChatView.NickEntry nick = new PaintChatView.NickEntry(String.valueOf(item.getMemberId()), item.getNick());
                    chatNicks.add(nick);
                }
            }
        }
        final int finalMemberCount = memberCount;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                joinedUserAdapter.setItems(joinedUsers);
                joinedUserAdapter.setSelectedId(room.getCurrOwnerId());
                joinedUserAdapter.notifyDataSetChanged();
                chatView.setNickDic(chatNicks);
                memberCountText.setText(finalMemberCount + StringDecoder.decode("") + room.getUserLimit());
                chatView.setOwnerId(room.getCurrOwnerId());
            }
        });
    }

    /**
     * Any size that ImageUtils classifies as other than NORMAL counts as a long image.
     */
    private boolean isLongImage(int width, int height) {
        return ImageUtils.getLongImgType(width, height) != ImageUtils.LongImgType.NORMAL;
    }

    /**
     * Sets up the text size slider with the bounds 12 and 100. Dragging resizes the preview text,
     * and releasing stores the size through ColorPaletteManager.setMaxColors, which is also where
     * the starting size is read.
     */
    private void setupBrushSizeSetting() {
        brushSettingView.setupInfo(null, getString(R.string.paint_font_size), 12, 100, 0
                , BrushSettingView.SettingType.FONT_SIZE, 1f, new BrushSettingView.BrushSettingListener() {
                    @Override
                    public void onReset() {

                    }

                    @Override
                    public void onTrackingStarted(BrushSettingView settingView) {

                    }

                    @Override
                    public void onTrackingStopped(BrushSettingView settingView) {

                    }

                    @Override
                    public void onValueChanging(BrushSettingView settingView, float value) {
                        int intVal = (int) value;
                        paintTextView.setTextSize(intVal);
                    }

                    @Override
                    public void onValueChanged(BrushSettingView settingView, float value) {
                        int intVal = (int) value;
                        ColorPaletteManager.getInstance().setMaxColors(intVal);//存入变量
                    }
                });
        int maxColors = ColorPaletteManager.getInstance().getMaxColors();
        paintTextView.setTextSize((float) maxColors);
        brushSettingView.setProgressFromBrushValue((float) maxColors);
    }


    /**
     * Normally opens the brush picker for the slot. On the very first call the flag is saved
     * before anything else, and an existing brush package file is restored instead of opening the
     * picker, so the restore is tried once even if it fails.
     */
    private void checkAndRunExport(int i) {
        if (PrefsHelper.getBoolean4(StringDecoder.decode(""), false)) {
            showSelectPenDialog(i);
        } else {// 仅首次检查笔刷文件
            PrefsHelper.setBoolean(StringDecoder.decode(""), true);
            File file = new File(FileHelper.getBrushPackageFile());
            if (file.exists()) {
                loadBrushes(i, file);
            } else {
                showSelectPenDialog(i);
            }
        }
    }

    /**
     * Zips the work for publishing and opens the publish screen, returning true only when both
     * happen. PaintView must supply exactly two base files. Existing photo files, the other listed
     * files and the textures folder are added to them.
     */
    private boolean exportWorkFiles(final List<String> photoNames, List<String> ignoredPhotos, boolean saveAsImage, String exportFileName) {
        final List<File> fileList = paintView.getFileListExceptPhotoForShare(saveAsImage);
        if (fileList.size() != 2) {
            return false;
        } else {
            if (photoNames != null) {
                for (String photoName : photoNames) {
                    File file = new File(photoName);
                    if (file.exists()) {
                        fileList.add(file);
                    }
                }
            }
            if (ignoredPhotos != null) {
                for (String ignoredPhoto : ignoredPhotos) {
                    File file = new File(ignoredPhoto);
                    if (file.exists()) {
                        fileList.add(file);
                    }
                }
            }
            fileList.add(new File(paintView.getDrawInfo().getTexturesFolderPath()));

            // Keyed by path, so a file listed twice is zipped once; the HashMap does not keep list
            // order.
            Map<String, File> uniqueFiles = new HashMap<>();
            for (File file : fileList) {
                uniqueFiles.put(file.getPath(), file);
            }
            ArrayList<File> finalFileList = new ArrayList<>(uniqueFiles.values());
            try {
                boolean success = RxZipTool.zipFiles(finalFileList, FileHelper.getZipFilePath());
                if (success) {
                    String workFolder = StringDecoder.decode("");
                    workFolder = paintView.getDrawInfo() != null ? paintView.getDrawInfo().getFolderPath() : workFolder;
                    SparseIntArray sparseIntArray = new SparseIntArray();
                    int totalLineCount = paintView.getTotalLineCount(sparseIntArray);
                    int roomId = 0;
                    if (paintView.getRoomData() != null) {
                        WebSocketDataEntity.Room room = paintView.getRoomData().getRoom();
                        roomId = room.getId();
                    }
                    // The publish screen reads the room id and the per-type line counts from this
                    // static state.
                    PublishActivity.pendingState = new PublishActivity.PublishState(roomId, sparseIntArray);
                    int width = paintView.getmDrawWidth();
                    int height = paintView.getmDrawHeight();
                    int frameCount = 0;
                    // With an export file name, the size comes from the output image when it can
                    // be read, and the gif frame count is also sent.
                    if (!TextUtils.isEmpty(exportFileName)) {
                        int[] gifSize = ImageUtils.getImageSize(FileHelper.getOutputFilePath());
                        if (gifSize[0] > 0 && gifSize[1] > 0) {
                            width = gifSize[0];
                            height = gifSize[1];
                        }
                        frameCount = paintView.getGifFrameCount();
                    }
                    // With no idea, one is built from the variables' activity id and name.
                    // drawIdea is then non-null from here on, which later idea checks in
                    // showRoomMenu, showToolMenu and showCanvasRateDialog see.
                    if (drawIdea == null) {
                        drawIdea = new DrawIdea();
                        drawIdea.setId(paintVariables.getActiveId());
                        drawIdea.setName(paintVariables.getActiveName());
                    }
                    PublishLauncher.openPublishType2(this, FileHelper.getOutputFilePath(), FileHelper.getZipFilePath(), exportFileName
                            , totalLineCount, width, height, hasPhotos, paintVariables.getActiveId(), paintVariables.getActiveName()
                            , paintView.getmWidth(), paintView.getmHeight(), workFolder, frameCount, drawIdea);
                    return true;
                }
            } catch (IOException e) {
                String template = StringDecoder.decode("");
                ToastHelper.showToast(template, ToastHelper.ToastType.ERROR);
            }

            return false;
        }
    }


    /**
     * Destroys the room on the server behind a loading dialog. isClosingRoom blocks repeats and
     * both callbacks clear it. Success shows a notice whose button finishes; failure toasts the
     * server's message when there is one.
     */
    private void closeRoom() {
        if (isClosingRoom) {
            return;
        }
        final ProgressDialog loadingDialog = showBaseLoadingDialog(false, false, getString(R.string.closing_room));
        isClosingRoom = true;
        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                .destroyRoom(paintVariables.getRoomNum(), currentUserId)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {
                        String message = String.format(ResourceHelper.getString(R.string.close_room_failed), "");
                        ToastHelper.showToast(message, ToastHelper.ToastType.ERROR);
                        isClosingRoom = false;
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        ResultBase resultBase = response.body();
                        if (resultBase != null && resultBase.getStatus() == 0) {
                            CommonDialog.Builder dialog = new CommonDialog.Builder(PaintActivity.this);
                            dialog.setMessage(R.string.closed_room);
                            dialog.setConfirmButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setMessageGravity(Gravity.CENTER);
                            dialog.build().show();
                        } else {
                            final String message;
                            if (resultBase == null) {
                                message = "";
                            } else {
                                message = resultBase.getMsg();
                            }
                            String errorMsg = String.format(ResourceHelper.getString(R.string.close_room_failed), !TextUtils.isEmpty(message) ? message : "");
                            ToastHelper.showToast(errorMsg, ToastHelper.ToastType.ERROR);
                        }
                        isClosingRoom = false;
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 将图片保存到输出路径，selectedVersion2 不为 1 时添加水印
     *
     * @param bitmap           要保存的图片
     * @param selectedVersion2 为 1 时不加水印
     * @return true 保存成功
     */
    private boolean saveBitmapAsImage(Bitmap bitmap, int selectedVersion2) {
        // Both the capture and previewBitmap are required; prepareShare sets them to the same
        // bitmap.
        if (bitmap == null) {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return false;
        }
        if (previewBitmap == null) {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Draw stats are always set. The watermark prefix, image, name and render step run only
        // when the mode is not 1. The writer's bitmap is then saved to the share image path.
        BitmapWriter writer = new BitmapWriter(bitmap, w, h, selectedVersion2 != 1, selectedVersion2 != 1);
        writer.setDrawStats(paintView.getDrawLineCount(false), paintView.getPaintTime());
        if (selectedVersion2 != 1) {
            writer.setWatermarkPrefix(StringConstants.tenthValue);
            writer.setWatermark(previewBitmap, AppState.loginUser.getRealName());
            writer.setSubtitle("");
            writer.render();
        }
        FileHelper.saveBitmap(FileHelper.getShareImagePath(), writer.getBitmap(), true, 72, 95);
        return true;
    }

    /**
     * Entering remembers whether the shape bar was showing and hides it while keeping its space,
     * then restores the single-layer or all-layers sampling choice. Leaving reopens the shape bar
     * with the saved shape when it had been showing, and otherwise returns to normal drawing.
     */
    private void setPaintPotMode(boolean enabled) {
        if (enabled) {
            if (emptyStatePanel.getVisibility() != View.VISIBLE) {
                emptyStatePanel.setVisibility(View.VISIBLE);
                paintView.setLineType(DrawModel.DrawLine.LineType.PAINT_POT, paintView.MINE_KEY);
                isPageVisible = gridOverlay.getVisibility() == View.VISIBLE;
                gridOverlay.setVisibility(View.INVISIBLE);
                boolean useAll = PrefsHelper.getBoolean4(keyDefault, false);
                if (useAll) {
                    colorPaletteButton.setSelected(false);
                    groupButton.setSelected(true);
                } else {
                    colorPaletteButton.setSelected(true);
                    groupButton.setSelected(false);
                }
                paintView.setmSampleForAll(useAll);
            }
        } else {
            if (emptyStatePanel.getVisibility() == View.VISIBLE) {
                emptyStatePanel.setVisibility(View.GONE);
                if (!isPageVisible) {
                    paintView.setLineType(DrawModel.DrawLine.LineType.NORMAL, paintView.MINE_KEY);
                } else {
                    gridOverlay.setVisibility(View.VISIBLE);
                    DrawModel.DrawLine.LineType savedType = PrefsHelper.getLineType();
                    paintView.setLineType(savedType, paintView.MINE_KEY);
                    setLineTypeSelection(savedType);
                }
            }
        }
    }
    private View bottomBarView2;
    private View dialogView;

    /**
     * Opens the tool popup if it is not already open; tapping outside closes it. Room sessions
     * hide the text, picture and animation tools.
     */
    private void showToolMenu() {
        if (paintView.getDrawInfo() == null) {
            return;
        }
        if (dialogView.getVisibility() == View.VISIBLE) {
            return;
        }
        dialogView.setVisibility(View.VISIBLE);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView.setVisibility(View.GONE);
            }
        });
        View toolLayout = dialogView.findViewById(R.id.layout_tool);
        View fontBtn = dialogView.findViewById(R.id.fontbtn);
        View picBtn = dialogView.findViewById(R.id.picbtn);
        TextView addpic_left_count = (TextView) dialogView.findViewById(R.id.addpic_left_count);
        View pic_disable = dialogView.findViewById(R.id.pic_disable);
        View hFlipBtn = dialogView.findViewById(R.id.hflipbtn);
        View layerMoveBtn = dialogView.findViewById(R.id.layerMoveBtn);
        View makeAnimButton = dialogView.findViewById(R.id.makeAnimBtn);
        View layerSelectionBtn = dialogView.findViewById(R.id.layerSelection);
        View paintPotBtn = dialogView.findViewById(R.id.paint_pot);
        View doudongxiuzheng_iv = dialogView.findViewById(R.id.doudongxiuzheng_iv);
        TextView doudongxiuzheng_value_tv = (TextView) dialogView.findViewById(R.id.doudongxiuzheng_value_tv);
        View addReferPicBtn = dialogView.findViewById(R.id.add_refer_pic);
        if (paintVariables.isMultiPlayer()) {
            fontBtn.setVisibility(View.GONE);
            picBtn.setVisibility(View.GONE);
            makeAnimButton.setVisibility(View.GONE);
        }

        // The layout is measured with unspecified specs so its width is known before layout. In a
        // room its x is the canvas width minus 1.1 widths; solo it is centered. With a 1080 wide
        // canvas and a 600 wide menu that gives 420 and 240.
        toolLayout.measure(0, 0);
        if (isInRoom()) {
            toolLayout.setX(AppState.canvasWidth - toolLayout.getMeasuredWidth() * 1.0f / 10 * 11);
        } else {
            toolLayout.setX(AppState.canvasWidth / 2.0f - toolLayout.getMeasuredWidth() / 2.0f * 3 / 3);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolLayout.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // The top margin is 40dp, or 80dp while the palette strip shows.
        params.setMargins(0, SmartUtil.dp2px(40 + (colorPalettePanel != null && colorPalettePanel.getVisibility() == View.VISIBLE ? 40 : 0)), 0, 0);
        toolLayout.setLayoutParams(params);

        // In an activity, the disabled overlay on the picture tool shows unless the VIP permission
        // check passes.
        if (activeId > 0) {
            if (LoginHelper.getInstance().checkVipPermission(this, LoginHelper.RESIDENT_OPT.PERSON_INFO, null, AppState.loginUser.getVipId(), false)) {
                pic_disable.setVisibility(View.GONE);
            } else {
                pic_disable.setVisibility(View.VISIBLE);
            }
        }

        int max;
        max = VipUtils.getMultiPicLimit();
        addpic_left_count.setVisibility(View.VISIBLE);
        // Without an idea or an activity there is no picture limit
        if (drawIdea == null && activeId < 0) {
            addpic_left_count.setVisibility(View.GONE);
            max = Integer.MAX_VALUE;
        }
        int picCount = paintView.getPicCount();
        if (picCount < 0) {
            picCount = 0;
        }
        // The remaining count is shown clamped at zero: a limit of 5 with 7 pictures shows 0.
        int remaining = max - picCount;
        addpic_left_count.setText(String.valueOf(Math.max(remaining, 0)));

        fontBtn.setBackground(createStateBackground(this));
        picBtn.setBackground(createStateBackground(this));
        hFlipBtn.setBackground(createStateBackground(this));
        layerMoveBtn.setBackground(createStateBackground(this));
        makeAnimButton.setBackground(createStateBackground(this));
        layerSelectionBtn.setBackground(createStateBackground(this));
        paintPotBtn.setBackground(createStateBackground(this));
        doudongxiuzheng_iv.setBackground(createStateBackground(this));
        addReferPicBtn.setBackground(createStateBackground(this));
        // The listener receives the views and counts computed here, for the add-picture checks in
        // onAddPicClick.
        View.OnClickListener onClickListener = new PaintToolClickListener(this, picBtn, pic_disable, remaining, picCount, max);
        fontBtn.setOnClickListener(onClickListener);
        picBtn.setOnClickListener(onClickListener);
        hFlipBtn.setOnClickListener(onClickListener);
        layerMoveBtn.setOnClickListener(onClickListener);
        makeAnimButton.setOnClickListener(onClickListener);
        layerSelectionBtn.setOnClickListener(onClickListener);
        paintPotBtn.setOnClickListener(onClickListener);
        doudongxiuzheng_iv.setOnClickListener(onClickListener);
        addReferPicBtn.setOnClickListener(onClickListener);
    }

    /**
     * Copies the share link as plain text and confirms with a toast.
     */
    private void copyToClipboard(String data) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(ClipboardManager.class);
        cmb.setPrimaryClip(ClipData.newPlainText(StringDecoder.decode(""), data));
        ToastHelper.showToast(getString(R.string.copy_to_clipboard), ToastHelper.ToastType.INFO);
    }

    /**
     * For an activity, a logged-in user of status 1 must stay within the picture limit; the dialog
     * wording differs for VIP ids of 1 or more. Anyone else goes through the VIP login check, and
     * publishing stops when it fails.
     */
    private void publishWork(int saveType) {
        if (activeId > 0) {
            LoginUser user = AppState.loginUser;
            if (user != null && user.getStatus() == 1) {
                int picCount = paintView.getPicCount();
                if (picCount < 0) {
                    picCount = 0;
                }
                int max = VipUtils.getMultiPicLimit();
                if (picCount > max) {
                    if (AppState.loginUser.getVipId() >= 1) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(String.format(getString(R.string.most_add_pic_count), max, picCount));
                        builder.setCancelable(true);
                        builder.setConfirmButton(R.string.sure, null);
                        builder.build().show();
                    } else {
                        CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(String.format(getString(R.string.not_vip_most_add_pic_count), max, picCount));
                        builder.setCancelable(true);
                        builder.setConfirmButton(R.string.sure, null);
                        builder.build().show();
                    }
                    return;
                }
            } else if (!LoginHelper.getInstance().checkVipPermission(PaintActivity.this, LoginHelper.RESIDENT_OPT.PERSON_INFO, new LoginHelper.LoginCallback2() {
                @Override
                public void onLoginFailed(String msg) {
                    ToastHelper.showToast(R.string.get_person_info_failed, ToastHelper
                            .ToastType.ERROR);
                }

                @Override
                public void onLoginSuccess(LoginResult loginResult) {
                    ToastHelper.showToast(R.string.get_person_info_success, ToastHelper
                            .ToastType.INFO);
                }

                @Override
                public void onLoginStart() {

                }
            }, AppState.loginUser.getVipId())) {
                return;
            }
        }
        // isCanvasLoaded blocks a second publish. Publishing also needs checkShouldPublish, whose
        // failure message concerns an invisible background.
        if (isCanvasLoaded) {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
            return;
        }

        if (!paintView.checkShouldPublish()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setMessage(R.string.canvas_bg_invisible_publish_hint);
            builder.setConfirmButton(R.string.ok, null);
            builder.setCanceledOnTouchOutside(false);
            builder.setMessageGravity(Gravity.CENTER);
            builder.build().show();
            return;
        }

        isCanvasLoaded = true;
        // Dismissal is posted to the UI thread because capture and save callbacks can arrive on
        // other threads.
        Runnable dismissProgressDialogRunnable = () -> runOnUiThread(new DismissProgressRunnable(this));
        DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
        options.setCancelable(false);
        options.setCanceledOnTouchOutside(false);
        options.setMessage(getString(R.string.pre_publish_hint));
        progressDialog = DialogUtils.createProgressDialog(this, options);
        if (saveType == 1) {
            PaintView.CaptureCallback captureCallback = new SaveSession() {
                @Override
                public void onCaptureProgress(Bitmap bitmap, int totalTime, int lastTime) {

                }

                @Override
                public void onCaptured(Bitmap bitmap) {
                    new Thread(() -> {
                        if (!FileHelper.saveBitmap(FileHelper.getOutputFilePath(), bitmap, false, 72, 95)) {
                            dismissProgressDialogRunnable.run();
                            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        } else {
                            // Rooms with paint version 2 or more publish through importPhotos.
                            // Others save the draft first and continue in PaintSaveCallback.
                            if (isInRoom() && paintView.getRoomData() != null && paintView.getRoomData().getRoom().getPaintVersion() >= 2) {
                                importPhotos(true, "");
                                dismissProgressDialogRunnable.run();
                            } else {
                                paintView.saveDraft(new PaintSaveCallback(this, dismissProgressDialogRunnable));
                            }
                        }
                    }).start();
                }

                @Override
                public void onError(String message) {
                    dismissProgressDialogRunnable.run();
                    ToastHelper.showToast(message + StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                }
            };
            // A 25,000,000 byte budget is 6,250,000 pixels at 4 bytes each, the same pixel cap
            // importPicture uses.
            paintView.captureBitmap(25000000, false, false, captureCallback);
        } else if (saveType == 2) {
            String draftFilePath = FileHelper.generateFilePath(2, 3);
            saveCanvasImage(true, true, false, new DraftSaveListener(this, draftFilePath, dismissProgressDialogRunnable), draftFilePath);
        }
    }

    final void changeOwner(int newOwnerId) {
        if (hasSavedDraft) {
            ToastHelper.showToast(R.string.changing_owner);
            return;
        }
        hasSavedDraft = true;
        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                .changeOwner(paintVariables.getRoomNum(), currentUserId, newOwnerId)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {
                        ToastHelper.showToast(String.format(ResourceHelper.getString(R.string.change_owner_fail), ""), ToastHelper.ToastType.ERROR);
                        hasSavedDraft = false;
                    }

                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        ResultBase resultBase = response.body();
                        if (resultBase == null || resultBase.getStatus() != 0) {
                            ToastHelper.showToast(String.format(ResourceHelper.getString(R.string.change_owner_fail), resultBase == null ? "" : (!TextUtils.isEmpty(resultBase.getMsg()) ? resultBase.getMsg() : "")), ToastHelper.ToastType.ERROR);
                        } else {
                            ToastHelper.showToast(R.string.change_owner_success, ToastHelper.ToastType.SUCCESS);
                        }
                        hasSavedDraft = false;
                    }
                });

    }

    @Override
    public void onMerge(Layer btmLayer) {
        paintView.queueEvent(() -> paintView.mergeLayerDown(paintView.MINE_KEY, currentUserId, paintView.getGifMakeData().getSelectedFrameId(), null,
                false, btmLayer, null, 1, true, true, true));
    }

    @Override
    public void onMpLayerShown(int id) {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.changeMineKey(id);
                applyRoomInit(paintView.getRoomData());
            }
        });
    }

    @Override
    public void onVisLayersUpdated(int currentUserId, Map<String, DrawModel.VisLayerInfo> visLayers) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
                    gifMakeView.notifyDataSetChanged(true);
                }
            }
        });
    }

    @Override
    public void onLayerVisibilityChanged(Layer layer, boolean isVisible, boolean isMpSub) {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (isMpSub) {
                    paintView.mpGroupHideShow(layer, isVisible);
                } else {
                    paintView.layerHideShow(paintView.MINE_KEY, currentUserId, layer, isVisible, true, paintView.getGifMakeData().getSelectedFrameId(), true);
                }
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        String hint = null;
        if (requestCode == 1) {
            hint = ResourceHelper.getString(R.string.sd_write_permission_rational);
        } else if (requestCode == 11002) {
            hint = ResourceHelper.getString(R.string.send_voice_permission_rational);
        }

        if (!TextUtils.isEmpty(hint)) {
            DialogUtils.checkPermissions(this, perms, hint);
        }
    }

    @Override
    public void hidePreviousView() {
        brushFastSettingView.hidePrevView();
    }

    @Override
    public void showPhotoHint() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshLayersData() {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                applyRoomInit(paintView.getRoomData());
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLayerManagerData();
            }
        });
    }

    @Override
    public void onShare(int shareType, int saveType, Platform platform, boolean shareFiles) {
        publishPicture(true, shareType, saveType, this, platform, shareFiles);
    }

    @Override
    public void onFinished() {
        Intent intent = new Intent(PaintActivity.this, LocalImageActivity.class);
        intent.putExtra(StringDecoder.decode(""), 2);
        startActivityForResult(intent, 105);
    }

    @Override
    public void redoPhotoDeformation() {
        paintView.photoDeformationRedo();
    }

    @Override
    public void resetPhotoMatrix() {
        paintView.resetPhotoMatrix();
    }

    @Override
    public void onPictureTemplateSelected() {
        Intent intent = new Intent(PaintActivity.this, LocalImageActivity.class);
        intent.putExtra(StringDecoder.decode(""), 2);
        startActivityForResult(intent, 104);
    }

    @Override
    public void onGifDataChanged(boolean isNew) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GifFrameManager gifFrameManager = paintView.getGifMakeData();
                if (gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
                    if (gifFrameManager.setSelectedFrameBgVisible(isNew)) {
                        gifMakeView.notifyDataSetChanged(true);
                    }
                }
            }
        });
    }

    private View drawToolButton;

    private View addLayerButton;

    private View colorPanel2;

    @Override
    public void onFilterSelected(final Layer selectedLayer, final LayerAction.FilterAction.FilterType type, String title)
    {
        this.filterSettingView.removeSettingViews();
        this.filterSettingView.setTitle(title);
        this.filterSettingView.setVisibility(View.VISIBLE);
        this.bottomBar.setVisibility(View.GONE);
        this.bottomBarView.setVisibility(View.GONE);
        setGifPanelVisible(false);
        this.filterSettingView.setListener(new FilterSettingView.ActionListener() {
            @Override
            public void onConfirm() {
                PaintActivity.this.applyFilter(type, true);
            }

            @Override
            public void onCancel() {
                PaintActivity.this.applyFilter(type, false);
            }
        });
        // Cases follow the filter type's ordinal.
        switch (type.ordinal())
        {
            case 7:
                final LayerAction.FilterAction.SharpenParams.Builder sharpenBuilder = LayerAction.FilterAction.SharpenParams.newBuilder();
                FilterSettingView.SeekbarParams sharpnessParams = new FilterSettingView.SeekbarParams(0, 0, 3, 100.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, sharpenBuilder.setSharpness(value));
                    }
                });
                this.filterSettingView.addSeekbarView(sharpnessParams);
                this.paintView.beginSettingFilter(selectedLayer, type, sharpenBuilder.setSharpness((int) sharpnessParams.value));
                return;
            case 6:
                this.paintView.beginSettingFilter(selectedLayer, type, LayerAction.FilterAction.NoneParams.newBuilder());
                return;
            case 8:
                this.paintView.beginSettingFilter(selectedLayer, type, LayerAction.FilterAction.NoneParams.newBuilder());
                return;
            case 5:
                final LayerAction.FilterAction.MosaicParams.Builder mosaicBuilder = LayerAction.FilterAction.MosaicParams.newBuilder();
                FilterSettingView.SeekbarParams mosaicSizeParams = new FilterSettingView.SeekbarParams(0.0f, 0, 60, 1, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, mosaicBuilder.setSize(Math.round(value)));
                    }
                });
                this.filterSettingView.addSeekbarView(mosaicSizeParams);
                this.paintView.beginSettingFilter(selectedLayer, type, mosaicBuilder.setSize((int) mosaicSizeParams.value));
                return;
            case 4:
                final LayerAction.FilterAction.BloomParams.Builder bloomBuilder = LayerAction.FilterAction.BloomParams.newBuilder();
                FilterSettingView.SeekbarParams lightenParams = new FilterSettingView.SeekbarParams(0.6f, 0, 1, 100.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, bloomBuilder.setLighten(value));
                    }
                });
                FilterSettingView.SeekbarParams spreadParams = new FilterSettingView.SeekbarParams(5.0f, 0, 20, 100.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, bloomBuilder.setSpreadten(Math.round(value)));
                    }
                });
                this.filterSettingView.addSeekbarView(lightenParams);
                this.filterSettingView.addSeekbarView(spreadParams);
                this.paintView.beginSettingFilter(selectedLayer, type, bloomBuilder.setLighten(lightenParams.value).setSpreadten((int) spreadParams.value));
                return;
            case 3:
                final LayerAction.FilterAction.GrainParams.Builder grainBuilder = LayerAction.FilterAction.GrainParams.newBuilder();
                FilterSettingView.SeekbarParams grainStrengthParams = new FilterSettingView.SeekbarParams(15.0f, 0, 60, 100.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, grainBuilder.setStrength(value));
                    }
                });
                this.filterSettingView.addSeekbarView(grainStrengthParams);
                this.paintView.beginSettingFilter(selectedLayer, type, grainBuilder.setStrength(grainStrengthParams.value));
                return;
            case 2:
                final LayerAction.FilterAction.GridParams.Builder gridBuilder = LayerAction.FilterAction.GridParams.newBuilder();
                FilterSettingView.CheckBoxParams lineCheckParams = new FilterSettingView.CheckBoxParams(false, StringDecoder.decode(""), new FilterSettingView.CheckBoxListener() {
                    @Override
                    public void onCheckedChanged(boolean check) {
                        PaintActivity.this.filterSettingView.setVisibilityByParamsTag(StringDecoder.decode(""), !check);
                        PaintActivity.this.filterSettingView.setVisibilityByParamsTag(StringDecoder.decode(""), !check);
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, gridBuilder.setGetLine(check));
                    }
                });
                FilterSettingView.SeekbarParams edgeWidthParams = new FilterSettingView.SeekbarParams(1.0f, 0.1f, 3, 100, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, gridBuilder.setEdgeW(value));
                    }
                });
                FilterSettingView.SeekbarParams gridDistParams = new FilterSettingView.SeekbarParams(10.0f, 5, 100, 100, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, gridBuilder.setGridDist(value));
                    }
                });
                gridDistParams.setTag(StringDecoder.decode(""));
                FilterSettingView.CheckBoxParams colorGridCheckParams = new FilterSettingView.CheckBoxParams(false, StringDecoder.decode(""), new FilterSettingView.CheckBoxListener() {
                    @Override
                    public void onCheckedChanged(boolean check) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, gridBuilder.setColorGrid(!check));
                    }
                });
                colorGridCheckParams.setTag(StringDecoder.decode(""));
                this.filterSettingView.addCheckBoxView(lineCheckParams, colorGridCheckParams);
                this.filterSettingView.addSeekbarView(edgeWidthParams);
                this.filterSettingView.addSeekbarView(gridDistParams);
                this.paintView.beginSettingFilter(selectedLayer, type, gridBuilder.setGetLine(lineCheckParams.checked).setEdgeW(edgeWidthParams.value).setGridDist(gridDistParams.value).setColorGrid(!colorGridCheckParams.checked));
                return;
            case 1:
                final LayerAction.FilterAction.GaussianBlurParams.Builder blurBuilder = LayerAction.FilterAction.GaussianBlurParams.newBuilder();
                FilterSettingView.SeekbarParams blurStepParams = new FilterSettingView.SeekbarParams(0.0f, 0.0f, 15.0f, 1.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, blurBuilder.setBlurStep(Math.round(value)).setBlurSize(1));
                    }
                });
                this.filterSettingView.addSeekbarView(blurStepParams);
                this.paintView.beginSettingFilter(selectedLayer, type, blurBuilder.setBlurStep((int) blurStepParams.value).setBlurSize(1));
                return;
            case 0:
                final LayerAction.FilterAction.ColorElementsParams.Builder colorBuilder = LayerAction.FilterAction.ColorElementsParams.newBuilder();
                FilterSettingView.SeekbarParams hueParams = new FilterSettingView.SeekbarParams(0.0f, 0.0f, 6.2831855f, 628, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, colorBuilder.setHue(value));
                    }
                });
                FilterSettingView.SeekbarParams brightnessParams = new FilterSettingView.SeekbarParams(1.0f, 0, 2, 200, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, colorBuilder.setBrightness(value - 1.0f));
                    }
                });
                FilterSettingView.SeekbarParams saturationParams = new FilterSettingView.SeekbarParams(1.0f, 0, 2, 200, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, colorBuilder.setSaturation(value));
                    }
                });
                FilterSettingView.SeekbarParams contrastParams = new FilterSettingView.SeekbarParams(1.0f, 0, 2, 200, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, colorBuilder.setContrast(value));
                    }
                });
                this.filterSettingView.addSeekbarView(hueParams);
                this.filterSettingView.addSeekbarView(brightnessParams);
                this.filterSettingView.addSeekbarView(saturationParams);
                this.filterSettingView.addSeekbarView(contrastParams);
                this.paintView.beginSettingFilter(selectedLayer, type, colorBuilder.setHue(hueParams.value).setBrightness(brightnessParams.value - 1.0f).setSaturation(saturationParams.value).setContrast(contrastParams.value));
                return;
            case 10:
                final LayerAction.FilterAction.SimpleParams.Builder simpleBuilder = LayerAction.FilterAction.SimpleParams.newBuilder();
                FilterSettingView.SeekbarParams simpleStrengthParams = new FilterSettingView.SeekbarParams(2.5f, 0, 10, 10.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, simpleBuilder.setStrength(value));
                    }
                });
                this.filterSettingView.addSeekbarView(simpleStrengthParams);
                this.paintView.beginSettingFilter(selectedLayer, type, simpleBuilder.setStrength(simpleStrengthParams.value));
                return;
            case 11:
                final LayerAction.FilterAction.SimpleParams.Builder weakSimpleBuilder = LayerAction.FilterAction.SimpleParams.newBuilder();
                FilterSettingView.SeekbarParams weakStrengthParams = new FilterSettingView.SeekbarParams(2.0f, 0, 5, 10.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, weakSimpleBuilder.setStrength(value));
                    }
                });
                this.filterSettingView.addSeekbarView(weakStrengthParams);
                this.paintView.beginSettingFilter(selectedLayer, type, weakSimpleBuilder.setStrength(weakStrengthParams.value));
                return;
            case 9:
                final LayerAction.FilterAction.DispersionParams.Builder dispersionBuilder = LayerAction.FilterAction.DispersionParams.newBuilder();
                FilterSettingView.SeekbarParams dispersionStrengthParams = new FilterSettingView.SeekbarParams(5.0f, 0, 20, 10, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, dispersionBuilder.setStrength(value));
                    }
                });
                this.filterSettingView.addSeekbarView(dispersionStrengthParams);
                this.paintView.beginSettingFilter(selectedLayer, type, dispersionBuilder.setStrength(dispersionStrengthParams.value).setCenterx(0.5f).setCentery(0.5f));
                return;
            default:
        }
    }


    @Override
    public void onSizeConfirmed(final int width, final int height, final int dpi)
    {
        // Unsaved work: ask whether to save it before the new canvas is created
        if (this.paintView.checkShouldSave()) {
            CommonDialog.Builder builder2 = new CommonDialog.Builder(this);
            builder2.setTitle(R.string.hint);
            builder2.setConfirmButton(R.string.save, new SaveDraftClickListener(this, width, height, dpi));
            builder2.setCancelButton(StringDecoder.decode(""), new ExitClickListener(this, width, height, dpi));
            builder2.setNeutralButton(R.string.cancel, null);
            builder2.setMessage(R.string.create_draft_if_save);
            builder2.setCancelable(false);
            builder2.build().show();
            return;
        }
        newCanvas(width, height, dpi);
    }

    @Override
    public void onOpacityRestored(final Layer layer, final float oldOpacity)
    {
        this.paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PaintActivity.this.paintView.saveLayerOpacity(PaintActivity.this.paintView.MINE_KEY, PaintActivity.this.currentUserId, PaintActivity.this.paintView.getGifMakeData().getSelectedFrameId(), layer, oldOpacity, true);
            }
        });
    }

    @Override
    public void onGlReadyChanged(boolean ready)
    {
        if (ready) {
            this.paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (PaintActivity.this.paintView.checkGLContextValid()) {
                        PaintActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PaintActivity.this.showGifMaker();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onLockChanged(final Layer layer, final boolean lock)
    {
        this.paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                layer.setLock(lock);
            }
        });
    }

    @Override
    public void onFlipPhotoSelected(boolean apply)
    {
        this.paintView.flipPhotoSelected(apply);
    }

    @Override
    public void onClipMaskChanged(final Layer layer, final boolean set)
    {
        this.paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PaintActivity.this.paintView.layerClipMask(PaintActivity.this.paintView.MINE_KEY, PaintActivity.this.currentUserId, PaintActivity.this.paintView.getGifMakeData().getSelectedFrameId(), null, null, false, layer, set, true, true);
            }
        });
    }

    @Override
    public void onPlacePhotoDone(boolean apply, Bitmap bitmap)
    {
        this.paintView.endPlacePhoto(apply);
        updateToolbarState(false, 0);
    }

    @Override
    public void onOpacityChanged(final Layer layer, final float opacity)
    {
        this.paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PaintActivity.this.paintView.changeLayerOpacity(PaintActivity.this.paintView.MINE_KEY, PaintActivity.this.currentUserId, layer, opacity, false, PaintActivity.this.paintView.getGifMakeData().getSelectedFrameId(), true, false);
            }
        });
    }

    @Override
    public void onCancelled()
    {
        hideCanvasOverlay();
        finish();
    }

    @Override
    public void showPlayTouchOverlay() {
        this.gifPreviewView.setVisibility(View.VISIBLE);
        // Swallow touches everywhere except on the play button
        this.gifPreviewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (PaintActivity.this.gifMakeView != null) {
                    return !PaintActivity.this.getRelativeRect(PaintActivity.this.gifMakeView.getPlay_btn(), PaintActivity.this.findViewById(R.id.activity_paint_layout)).contains((int) event.getX(), (int) event.getY());
                }
                return true;
            }
        });
    }

    @Override
    public void onAddLayer()
    {
        StatisticsData.event(StringDecoder.decode(""));
        this.paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PaintActivity.this.paintView.addLayer(PaintActivity.this.paintView.MINE_KEY, PaintActivity.this.currentUserId, PaintActivity.this.paintView.getGifMakeData().getSelectedFrameId(), null, true);
            }
        });
    }

    @Override
    public void onFormatSelected(int type)
    {
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), StringDecoder.decode(""));
        ExportPictureView2 exportPictureView = new ExportPictureView2();
        exportPictureView.setShareType(type);
        exportPictureView.setExportListener(this);
        exportPictureView.show(getSupportFragmentManager(), StringDecoder.decode(""));
    }

    @Override
    public void onPicSelected(String path, int index)
    {
        if (index != this.drawIndex) {
            this.drawIndex = index;
            this.paintParentView.getmImitateView().setVisibility(View.VISIBLE);
            loadPreviewImage(path);
        }
    }

    // ========== VIEWS ==========
    private PaintParentView paintParentView;
    private View localModeButton;
    private View colorPickerButton;
    private View backButton2;
    private View closeView;
    private ImageView blendModeIcon;
    private View overlayView;
    private View ideaPanel;
    private CustomSeekbar opacitySeekbar;
    private TextView doudongValueTv;
    private View paintPotCloseButton;
    private int initialMode = 1;

    // ========== LAYER MANAGER EVENT LISTENER ==========

    @Override
    public void onDismiss() {
        if (colorIndicatorView.getVisibility() == View.VISIBLE
                && ColorPaletteManager.getInstance().isShowOfficial()) {
            saveRecentColor(AppState.defaultColor, 1);
        }
        colorIndicatorView.setVisibility(View.GONE);
        switchMode(initialMode);
    }

    @Override
    public void onFlipHorizontal(final Layer layer) {
        paintView.queueEvent(() -> paintView.flipCanvas(
                paintView.MINE_KEY, currentUserId,
                paintView.getGifMakeData().getSelectedFrameId(), true,
                layer.getId(), true));
    }

    @Override
    public void onLockAlphaChanged(final Layer layer, final boolean locked) {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.lockLayerAlpha(
                        paintView.MINE_KEY, currentUserId,
                        paintView.getGifMakeData().getSelectedFrameId(),
                        layer, locked, true, true);
            }
        });
    }

    @Override
    public void onRename(final Layer layer, final String newName) {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.modifyLayerName(
                        paintView.MINE_KEY, currentUserId,
                        layer.getId(), newName, true);
            }
        });
    }

    @Override
    public void hideCanvasOverlay() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClear(final Layer layer) {
        StatisticsData.event(StringDecoder.decode(""));
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.clearLayer(paintView.MINE_KEY, currentUserId,
                        paintView.getGifMakeData().getSelectedFrameId(),
                        layer, true, true);
            }
        });
    }

    // ========== SOCKET CALLBACK ==========

    @Override
    public void onRoomInitialized(final int startSeq,
                                   final WebSocketDataEntity.RoomInitData initData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPhotoHint();
                loadHistoryPaint(initData, startSeq);
            }
        });
    }

    @Override
    public void onLayerSwapped(final int fromIndex, final int toIndex) {
        StatisticsData.event(StringDecoder.decode(""));
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.swapLayer(paintView.MINE_KEY, currentUserId,
                        paintView.getGifMakeData().getSelectedFrameId(),
                        null, null, false,
                        fromIndex, toIndex, false, true, true);
            }
        });
    }

    // ========== LAYER SETTING LISTENER ==========

    @Override
    public void onBlendModeChanged(final Layer layer,
                                    final DrawModel.LayerInfo.BlendMode blendMode) {
        StatisticsData.event(StringDecoder.decode(""));
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.changeLayerBlendMode(
                        paintView.MINE_KEY, currentUserId,
                        paintView.getGifMakeData().getSelectedFrameId(),
                        layer, blendMode, true, true);
            }
        });
    }

    // ========== INTERFACE IMPLEMENTATIONS ==========

    @Override
    public void bindListener() {
        if (!isInRoom()) {
            backButton.setOnClickListener(this);
            draftInfoButton.setOnClickListener(this);
            inviteButton.setOnClickListener(this);
        } else {
            controlView.setOnClickListener(this);
        }

        toolbarView.setOnClickListener(this);
        placePhotoView.setOnPhotoSelectedListener(this);

        paintView.setPaintEventListener(this);

        paintView.getActionManager().setCallback(
                new ActionManager.ActionCallback() {
            @Override
            public void onUndoStateChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUndoRedoButtons2();
                    }
                });
            }

            @Override
            public void onRedoStateChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUndoRedoButtons();
                    }
                });
            }
        });

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        bottomBarView2.setOnClickListener(this);
        bottomPanel.setOnClickListener(this);
        layerButton.setOnClickListener(this);
        brushButton.setOnClickListener(this);
        drawToolButton.setOnClickListener(this);
        colorPickerButton.setOnClickListener(this);
        lineStyleButtonA.setOnClickListener(this);
        lineStyleButtonB.setOnClickListener(this);
        exportButton2.setOnClickListener(this);
        fourthToolView.setOnClickListener(this);
        eclipseView.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        gridButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        addLayerButton.setOnClickListener(this);
        eighthToolView.setOnClickListener(this);
        orientationToggleView.setOnClickListener(this);
        cursorImage.setOnClickListener(this);
        ideaPanel.setOnClickListener(this);
        blendModeIcon.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        mergeIcon.setOnClickListener(this);
        opacityIcon.setOnClickListener(this);
        fourthImageView.setOnClickListener(this);

        paintView.setScaleListener(new ScaleIndicator.ScaleChangeListener() {
            @Override
            public void onScaleStart(float scaleX, float scaleY) {
                if (scaleIndicator.getVisibility() != View.VISIBLE) {
                    scaleIndicator.setVisibility(View.VISIBLE);
                }
                scaleIndicator.updateIndicator(scaleX, scaleY);
            }

            @Override
            public void onScaleChanged(float scaleX, float scaleY) {
                scaleIndicator.setVisibility(View.VISIBLE);
                scaleIndicator.updateIndicator(scaleX, scaleY);
            }

            @Override
            public void onScaleEnd(float scaleX, float scaleY) {
                scaleIndicator.setVisibility(View.GONE);
            }
        });

        overlayView.setOnClickListener(this);

        wordsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                paintTextView.setText(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        colorPaletteButton.setOnClickListener(this);
        groupButton.setOnClickListener(this);
        paintPotCloseButton.setOnClickListener(this);
        doudongCloseButton.setOnClickListener(this);

        opacitySeekbar.setOnSeekBarChangeListener(
                new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar,
                                          int progress, boolean fromUser) {
                doudongValueTv.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                ColorPaletteManager.getInstance()
                        .setRecentLimit(seekBar.getProgress());
            }
        });

        colorPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socketClient != null) {
                    socketClient.disconnect();
                    contentView.setVisibility(View.GONE);
                    hintTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDraftDialog(true);
            }
        });

        brushPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastHelper.show(R.string.not_open_yet, ToastHelper.ToastType.NORMAL);
            }
        });

        fillPanel.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        paintView.dispose(false);
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
        if (isInRoom() && chatView != null) {
            chatView.quitGroup();
        }
        finishedFlag = true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Drawable layerDrawable = getResources().getDrawable(R.mipmap.layer);
        currentMode = layerDrawable.getIntrinsicWidth();
        drawableHeight = layerDrawable.getIntrinsicHeight();

        paintView.setDrawInfo(currentDrawInfo);
        paintView.setPaintVariables(paintVariables);

        if (paintVariables.getLoadMode() == 1
                || paintVariables.getLoadMode() == 5
                || paintVariables.isMultiPlayer()) {
            showPhotoHint();
        } else {
            hideCanvasOverlay();
        }

        currentDrawInfo = null;
        colorCacheMap = PrefsHelper.getHistoryMap(1);
        otherPaletteColors = PrefsHelper.getHistoryMap(2);
        AppState.currentColor = PrefsHelper.getColorForType(2);

        brushFastSettingView.setValues(true);
        loadBrushIcons(3);
        refreshTextOrientation();
        setupBrushSizeSetting();

        connectRoomSocket();

        baseColorTop = PrefsHelper.isFeatureEnabled();
        if (baseColorTop) {
            setGifPanelVisible(true);
        } else {
            setGifPanelVisible(false);
        }
    }

    @Override
    public void initView() {
        paintParentView = ((PaintParentView) findViewById(R.id.paint_parent_view));
        paintView = paintParentView.getmPaintView();

        Intent intent = getIntent();

        paintVariables = (PaintVariables) intent.getSerializableExtra(StringDecoder.decode(""));
        drawIdea = intent.getParcelableExtra(StringDecoder.decode(""));
        activeId = paintVariables.getActiveId();
        activeLayerName = paintVariables.getActiveName();
        if (drawIdea != null) {
            activeId = drawIdea.getId();
            activeLayerName = drawIdea.getName();
            paintVariables.setActiveId(activeId);
            paintVariables.setActiveName(activeLayerName);
        }

        ViewStub stub = (ViewStub) findViewById(R.id.layout_top_stub);

        if (isInRoom()) {
            stub.setLayoutResource(R.layout.layout_top_multi_player);
            bottomBar = stub.inflate();
            colorListView = bottomBar.findViewById(R.id.joined_user_rv);
            View maskView = bottomBar.findViewById(R.id.top_mask);
            int data = ThemeUtils.resolveAttrFromContext(this, R.attr.bg_draw_top).data;
            maskView.setBackground(net.evretro.pandapaint.theme.ThemeDrawables.createGradientDrawable(new int[]{data, Color.argb(0, Color.red(data), Color.green(data), Color.blue(data))}, GradientDrawable.Orientation.RIGHT_LEFT));
            colorListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            joinedUserAdapter = new JoinedUserAdapter(this, new JoinedUserClickListener(this));
            colorListView.setAdapter(joinedUserAdapter);
            chatView = ((PaintChatView) ((ViewStub) findViewById(R.id.paint_chat_stub)).inflate());
            chatView.init(paintVariables.getGroupId());
            countdownView = bottomBar.findViewById(R.id.left_time);
            memberCountText = bottomBar.findViewById(R.id.player_count);

            controlView = ((ViewStub) findViewById(R.id.control_view_stub)).inflate();
            controlLabel = controlView.findViewById(R.id.control_tv);
            controlFlagIcon = controlView.findViewById(R.id.control_iv);
            controlView.setVisibility(View.GONE);
            currentCanvasName = paintVariables.getRoomPwd();
        } else {
            stub.setLayoutResource(R.layout.layout_top_single_player);
            bottomBar = stub.inflate();
            backButton = bottomBar.findViewById(R.id.back);
            draftInfoButton = bottomBar.findViewById(R.id.draftInfo);
            inviteButton = bottomBar.findViewById(R.id.sendToDev);
        }
        drawToolButton = bottomBar.findViewById(R.id.drawTool);
        colorPickerButton = bottomBar.findViewById(R.id.paintSetting);
        toolbarView = bottomBar.findViewById(R.id.more);
        bottomBarView = (View) findViewById(R.id.layout_bottom);
        undoButton = findViewById(R.id.undo);
        redoButton = findViewById(R.id.redo);
        penChooseIcon = findViewById(R.id.penchoose);
        bottomBarView2 = findViewById(R.id.penchoose_btn);
        fillButton = findViewById(R.id.penchoose_check);
        eraserIcon = findViewById(R.id.eraser);
        bottomPanel = findViewById(R.id.eraser_btn);
        eraserCheck = findViewById(R.id.eraser_check);
        layerButton = findViewById(R.id.layer);
        brushButton = findViewById(R.id.choose_color);
        firstPanelView = findViewById(R.id.paint_more_layout);
        dialogView = findViewById(R.id.paint_tool_layout);
        firstPanelView.findViewById(R.id.paint_more_content).setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(3), ThemeUtils.resolveAttrFromContext(this, R.attr.paint_item_bg).data));
 
        brushToolButton = findViewById(R.id.mp_offline_layout);
        contentView = brushToolButton.findViewById(R.id.opt_layout);
        colorPanel = brushToolButton.findViewById(R.id.reconnectBtn);
        colorPanel.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8), ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data));

        backButton2 = brushToolButton.findViewById(R.id.exit_room);
        hintTextView = brushToolButton.findViewById(R.id.hintTv);
        exportButton = brushToolButton.findViewById(R.id.saveAsSelfDraft);
        exportButton.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8), 0xfff2f3f5));
        brushPanel = brushToolButton.findViewById(R.id.offline_publish);
        brushPanel.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8), 0xfff2f3f5));
        gridOverlay = findViewById(R.id.layout_shape);
        int dimen8 = SmartUtil.dp2px(8);
        // Only the top corners are rounded
        gridOverlay.setBackground(ThemeDrawables.createRoundedStrokeDrawable(new float[]{dimen8, dimen8, dimen8, dimen8, 0, 0,0, 0}, ThemeUtils.resolveAttrFromContext(this, R.attr.bg_draw_top).data, 1, ThemeUtils.resolveAttrFromContext(this, R.attr.all_line_gray).data));
        brushPanelView = findViewById(R.id.layout_words);
        brushPanelView.findViewById(R.id.btns).setBackground(ThemeDrawables.createSolidStrokeDrawable(dimen8, ThemeUtils.resolveAttrFromContext(this, R.attr.bg_draw_top).data, 1, ThemeUtils.resolveAttrFromContext(this, R.attr.all_line_gray).data));
        overlayView = findViewById(R.id.shapebtn);
        selectionMenuView = fillPanel = findViewById(R.id.layout_layerSelection);
        blendModeIcon = findViewById(R.id.selection_cancle);
        clearButton = findViewById(R.id.selection_copy);
        mergeIcon = findViewById(R.id.selection_cut);
        opacityIcon = findViewById(R.id.selection_undo);
        fourthImageView = findViewById(R.id.selection_redo);
        placePhotoView = (PlacePhotoView) findViewById(R.id.layout_placingPhoto);
        colorIndicatorView = findViewById(R.id.colorIndicatorView);

        lineStyleButtonA = findViewById(R.id.imageView_line);
        lineStyleButtonA.setBackgroundDrawable(ThemeDrawables.createOutlineStateDrawable(PaintActivity.this));
        lineStyleButtonB = findViewById(R.id.imageView_rectangle);
        lineStyleButtonB.setBackgroundDrawable(ThemeDrawables.createOutlineStateDrawable(PaintActivity.this));
        exportButton2 = lineStyleButtonC = findViewById(R.id.imageView_salixleaf);
        lineStyleButtonC.setBackgroundDrawable(ThemeDrawables.createOutlineStateDrawable(PaintActivity.this));
        fourthToolView = findViewById(R.id.imageView_salixleaf_solid);
        fourthToolView.setBackgroundDrawable(ThemeDrawables.createOutlineStateDrawable(PaintActivity.this));
        eclipseView = findViewById(R.id.imageView_eclipse);
        eclipseView.setBackgroundDrawable(ThemeDrawables.createOutlineStateDrawable(PaintActivity.this));
        flipButton = findViewById(R.id.imageView_mixColor);
        flipButton.setBackground(ThemeDrawables.createOutlineStateDrawable(PaintActivity.this));
        flipButton.setVisibility(View.GONE);
        closeView = findViewById(R.id.imageView_close);

        cropButton = (View) findViewById(R.id.words_input);
        ideaPanel = findViewById(R.id.words_cancel);
        eighthToolView = findViewById(R.id.words_color);
        addLayerButton = findViewById(R.id.words_confirm);
        gridButton = findViewById(R.id.words_font);
        orientationToggleView = (ImageView) findViewById(R.id.words_rotate);
        cursorImage = (ImageView) findViewById(R.id.words_size);
        wordsEditText = (EditText) findViewById(R.id.words_et);
        wordsEditText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Toggling the cursor once attached makes it show up
                wordsEditText.setCursorVisible(false);
                wordsEditText.setCursorVisible(true);
                wordsEditText.removeOnAttachStateChangeListener(this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        fontSizeLayout = findViewById(R.id.font_size_layout);

        fontSizeLayout.setBackground(net.evretro.pandapaint.theme.ThemeDrawables.createSolidStrokeDrawable(dimen8, ThemeUtils.resolveAttrFromContext(this, R.attr.bg_draw_top).data, 1, ThemeUtils.resolveAttrFromContext(this, R.attr.all_line_gray).data));


        brushSettingView = (BrushSettingView) findViewById(R.id.change_font_size);
        paintTextView = (PaintTextView) findViewById(R.id.words_tv);
        toolbarSeparator = (View) findViewById(R.id.touch_mask);
        gifPreviewView = (View) findViewById(R.id.touch_mask2);
        inputPanelView = (View) findViewById(R.id.words_et_layout);


        inputPanelView.setBackground(net.evretro.pandapaint.theme.ThemeDrawables.createSolidStrokeDrawable(dimen8, ThemeUtils.resolveAttrFromContext(this, R.attr.bg_draw_top).data, 1, ThemeUtils.resolveAttrFromContext(this, R.attr.all_line_gray).data));
        colorPanel2 = (View) findViewById(R.id.words_font_layout);

        colorPanel2.setBackground(net.evretro.pandapaint.theme.ThemeDrawables.createSolidStrokeDrawable(dimen8, ThemeUtils.resolveAttrFromContext(this, R.attr.bg_draw_top).data, 1,
                ThemeUtils.resolveAttrFromContext(this, R.attr.all_line_gray).data));

        fontRecyclerView = (RecyclerView) findViewById(R.id.words_font_rv);
        fontRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        addLocalFontButton = (View) findViewById(R.id.add_local_font);
        brushFastSettingView = (BrushFastSetttingView) findViewById(R.id.brush_fast_setting_view);
        brushFastSettingView.setPaintView(paintView);
        scaleIndicator = ((ScaleIndicator) findViewById(R.id.scale_indicator_view));
        scaleIndicator.setVisibility(View.GONE);

        initPanelState();

        MaskImageView maskImageView = findViewById(R.id.paint_mask);
        MaskImageSetter maskImageSetter = new MaskImageSetter(maskImageView, R.attr.show_mask);
        int themeIdByUiMode = getThemeIdByUiMode(PrefsHelper.getUiMode());
        maskImageSetter.applyTheme(getTheme(), themeIdByUiMode);
        emptyStatePanel = findViewById(R.id.paint_pot_setting_layout);
        singleLayerButton = colorPaletteButton = findViewById(R.id.paint_pot_single_layer);
        multiLayerButton = groupButton = findViewById(R.id.paint_pot_multi_layer);
        paintPotCloseButton = findViewById(R.id.paint_pot_close);

        bottomBarView3 = findViewById(R.id.paint_doudongxiuz_layout);
        bottomBarView3.setBackground(getTopBarBackground());

        emptyStatePanel.setBackground(getTopBarBackground());
        fillPanel.setBackground(getTopBarBackground());
        findViewById(R.id.view_place_photo_top).setBackground(getTopBarBackground());

        doudongCloseButton = findViewById(R.id.paint_doudongxiuz_close);
        opacitySeekbar = findViewById(R.id.doudongxiuz_seekbar);
        opacitySeekbar.setMax(3);
        int num = ColorPaletteManager.getInstance().getRecentLimit();
        num = Math.min(num, 3);
        opacitySeekbar.setProgress(num);
        doudongValueTv = findViewById(R.id.doudongxiuz_value_tv);
        doudongValueTv.setText("" + num);

        loadingView = findViewById(R.id.loading_view);
        filterSettingView = findViewById(R.id.filter_settting_view);
        layerManagerView = (LayerManagerView) findViewById(R.id.view_layer_manager);
        layerManagerView.hideOrShow(View.GONE);

        bindGifTouchListener();
        if (FeatureUtils.isFeatureSupported(this) && !PrefsHelper.getBoolean(StringDecoder.decode(""), false)) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.oppo_notch_hint);
            builder.setConfirmButton(R.string.got_it, null);
            builder.setCancelButton(R.string.no_more_hint, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsHelper.setBoolean(StringDecoder.decode(""), true);
                }
            });
            builder.build().show();
        }

        bottomMenuView = findViewById(R.id.bottom_menu_layout);
        hasUnsavedChanges = ColorPaletteManager.getInstance().isShortcutEnabled();
        bottomMenuView.setRedoUndoPos(hasUnsavedChanges);
    }

    /**
     * 文字工具的输入、字号、字体面板初始均为关闭状态
     */
    private void initPanelState() {
        inputPanelView.setVisibility(View.GONE);
        fontSizeLayout.setVisibility(View.GONE);
        colorPanel2.setVisibility(View.GONE);
    }
    private View brushPanelView;
    private View toolbarSeparator;

    private RecyclerView colorListView;
    private View lineStyleButtonC;
    private boolean hasUnsavedChanges;
    private View bottomBarView3;

    private View overflowMenuView;
    private View gifControlView;
    private View referPicRootView;

    private int colorState = 1;
    final Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (layerManagerView != null) {
                        layerManagerView.refreshData();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onPositionChanged(float x, float y, int id) {
        showColorIndicator2(x, y, id);
    }

    @Override
    public void onShowCurrentLayerSetting(Layer layer) {
        if (null != layerManagerView) {
            layerManagerView.hideOrShow(View.GONE);
        }
        showLayerSettingDialog(layer);
    }

    @Override
    public void onCopy(Layer layer) {
        StatisticsData.event(StringDecoder.decode(""));
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.copyLayer(paintView.MINE_KEY, currentUserId, paintView.getGifMakeData().getSelectedFrameId()
                        , null, layer, true, 1, true);
            }
        });
    }

    @Override
    public void onFixedPosChanged(boolean isFixedPos) {
        paintParentView.setmFixedImitateViewPos(isFixedPos);
    }

    @Override
    public void showColorIndicator(float x, float y, int id) {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                showColorIndicator2(x, y, id);
                colorIndicatorView.setVisibility(View.VISIBLE);
                if (ColorPaletteManager.getInstance().isShortcutEnabled()) {
                    AppState.brushCache.get(paintView.MINE_KEY).setAlpha(1.0f);
                    brushFastSettingView.setValues(false);
                }
            }
        });
    }

    @Override
    public void onFramesVisibleToggled(final Layer layer) {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.setLayerVisibleInAllFrames(paintView.MINE_KEY, layer.getId(), layer.isVisible(), true);
            }
        });
    }

    @Override
    public void onTouguangtaiChanged(final boolean visible) {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.switchTouguangtai(paintView.MINE_KEY, visible, true);
            }
        });
    }

    @Override
    public void onLayerDataChanged(LayerManager layers) {
        handler2.sendEmptyMessage(1);
    }

    @Override
    public void onDelete(final Layer layer) {
        StatisticsData.event(StringDecoder.decode(""));
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.deleteLayer(paintView.MINE_KEY, currentUserId, paintView.getGifMakeData().getSelectedFrameId()
                        , null, false, false, layer, true, true);
            }
        });
    }

    @Override
    protected void onReconnected() {
        super.onReconnected();
    }


    @Override
    public void onDataReceived(final WebSocketDataEntity webSocketResultEntity) {
        super.onDataReceived(webSocketResultEntity);

        try {
            String event = webSocketResultEntity.getAction();
            final String type = webSocketResultEntity.msgType;
            Object modelObject = webSocketResultEntity.getData();
            final String msg = webSocketResultEntity.getMsg();
            if (modelObject != null) {
                String jsonStr = JsonUtils.toJson(modelObject);
                if (jsonStr != null) {
                    if (StringDecoder.decode("").equals(event)) {
                        if (StringDecoder.decode("").equals(type)) {
                            final PaintData paintData = JsonUtils.parseObject(PaintData.class, jsonStr);
                            if (paintData == null) {
                                MpLogManager.logAndThrow(StringDecoder.decode("") + jsonStr);
                            } else {
                                paintView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        paintView.receiveOtherPaintMsg(paintData, true);
                                    }
                                });
                            }
                        } else if (StringDecoder.decode("").equals(type)) {
                            final SendPaintDataResponse response = JsonUtils.parseObject(SendPaintDataResponse.class, jsonStr);
                            if (response == null) {
                                MpLogManager.logAndThrow(StringDecoder.decode("") + jsonStr);
                            } else {
                                paintView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        paintView.onReceiveSendPaintMsgResponse(response);
                                    }
                                });
                            }
                        }
                    } else if (StringDecoder.decode("").equals(event)) {
                        final RoomInitData roomInit = JsonUtils.parseObject(RoomInitData.class, jsonStr);
                        if (roomInit != null && roomInit.valid()) {
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    if (paintView.getRoomData() == null) {
                                        paintView.initMultiPlayerCanvas(roomInit);
                                    } else {
                                        paintView.reconnect(roomInit);
                                    }
                                    updateRoomMembers(roomInit);
                                    // update UI
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lastActionTime = System.currentTimeMillis();
                                            refreshAfterResume();
                                        }
                                    });
                                }
                            });
                        } else {
                            MpLogManager.logAndThrow(StringDecoder.decode("") + jsonStr);
                        }
                    } else if (StringDecoder.decode("").equals(event)) {
                        final Member member = JsonUtils.parseObject(Member.class, jsonStr);
                        if (member == null) {
                            MpLogManager.logAndThrow(StringDecoder.decode("") + jsonStr);
                        } else {
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    paintView.joinPlayer(member);
                                    updateRoomMembers(paintView.getRoomData());
                                }
                            });
                        }
                    } else if (StringDecoder.decode("").equals(event)) {
                        final OffLineMsg offline = JsonUtils.parseObject(OffLineMsg.class, jsonStr);
                        if (offline == null) {
                            MpLogManager.logAndThrow(StringDecoder.decode("") + jsonStr);
                        } else {
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    paintView.offlinePlayer(offline);
                                    updateRoomMembers(paintView.getRoomData());
                                }
                            });
                        }
                    } else if (StringDecoder.decode("").equals(event)) {
                        final Member member = JsonUtils.parseObject(Member.class, jsonStr);
                        if (member != null) {
                            if (member.getMemberId() == currentUserId) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                                        builder.setMessage(R.string.you_are_kicked);
                                        builder.setConfirmButton(R.string.ok, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        });
                                        builder.setCancelable(false);
                                        builder.setCanceledOnTouchOutside(false);
                                        builder.build().show();
                                    }
                                });
                            } else {

                                paintView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        paintView.kickMember(member.getMemberId());
                                        updateRoomMembers(paintView.getRoomData());
                                    }
                                });
                            }
                        }
                    } else if (StringDecoder.decode("").equals(event)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isRoomExpired = true;
                            }
                        });
                    } else if (StringDecoder.decode("").equals(event)) {
                        OffLineMsg offline = JsonUtils.parseObject(OffLineMsg.class, jsonStr);
                        if (offline != null && offline.getUserId() != currentUserId) {
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    paintView.kickMember(offline.getUserId());
                                    updateRoomMembers(paintView.getRoomData());
                                }
                            });
                        }
                    } else if (StringDecoder.decode("").equals(event)) {
                        final ExtendTimeRet extendTime = JsonUtils.parseObject(ExtendTimeRet.class, jsonStr);
                        if (extendTime != null) {
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    Room room = paintView.getRoomData().getRoom();
                                    room.setLastSecond(room.getLastSecond() + extendTime.getExtendSecond());
                                }
                            });
                        }
                    } else if (StringDecoder.decode("").equals(event)) {
                        final ChangeOwnerRet changeOwner = JsonUtils.parseObject(ChangeOwnerRet.class, jsonStr);
                        if (changeOwner != null) {
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    paintView.getRoomData().getRoom().setCurrOwnerId(changeOwner.getChangeTo());
                                    updateRoomMembers(paintView.getRoomData());
                                }
                            });
                        }
                    } else if (StringDecoder.decode("").equals(event)) {
                        final ReqControlNotice reqControl = JsonUtils.parseObject(ReqControlNotice.class, jsonStr);
                        if (reqControl != null) {
                            runOnUiThread(new ReqControlDialogRunnable(this, reqControl));
                        }
                    } else if (StringDecoder.decode("").equals(event) || StringDecoder.decode("").equals(event)) {
                        final ControlRet controlRet = JsonUtils.parseObject(ControlRet.class, jsonStr);
                        if (controlRet != null) {
                            final boolean isExisting = StringDecoder.decode("").equals(event);
                            final boolean msgForLoginUser = controlRet.getApplyUser().getId() == AppState.loginUser.getId();
                            // Only a newly granted control shows the result toast
                            if (!isExisting) {
                                showControlResultToast(controlRet, true
                                        , msgForLoginUser);
                            }
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayList<ControlLayerInfo> controlLayers = paintView.getRoomData().getControls();
                                    ControlLayerInfo controlLayer = null;
                                    if (isExisting) {
                                        for (ControlLayerInfo info : controlLayers) {
                                            if (info.getLayerId() == controlRet.getLayerId()) {
                                                controlLayer = info;
                                                break;
                                            }
                                        }
                                    } else {
                                        controlLayer = new ControlLayerInfo();
                                        controlLayers.add(controlLayer);
                                    }
                                    if (controlLayer != null) {
                                        controlLayer.setLayerId(controlRet.getLayerId());
                                        controlLayer.setRoomId(controlRet.getRoomId());
                                        controlLayer.setUserId(controlRet.getApplyUser().getId());
                                        controlLayer.setUser(controlRet.getApplyUser());
                                        controlLayer.setTargetUserId(controlRet.getAnswerUser() == null ? 0 : controlRet.getAnswerUser().getId());
                                        controlLayer.setTargetUser(controlRet.getAnswerUser());
                                    }
                                    refreshLayerManagerIfVisible();
                                    applyRoomInit(paintView.getRoomData());
                                }
                            });
                        }
                    } else if (StringDecoder.decode("").equals(event)) {
                        final ControlRet controlRet = JsonUtils.parseObject(ControlRet.class, jsonStr);
                        if (controlRet != null) {
                            showControlResultToast(controlRet, false
                                    , controlRet.getApplyUser().getId() == AppState.loginUser.getId());
                        }
                    } else if (StringDecoder.decode("").equals(event)) {
                        final ReleaseControlRet releaseControl = JsonUtils.parseObject(ReleaseControlRet.class, jsonStr);
                        if (releaseControl != null) {
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    paintView.getRoomData().setControls(releaseControl.getControls());
                                    refreshLayerManagerIfVisible();
                                    applyRoomInit(paintView.getRoomData());
                                }
                            });
                        }
                    }
                }
            }

            if (StringDecoder.decode("").equals(event)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(R.string.you_are_kick_off);
                        builder.setCancelable(false);
                        builder.setConfirmButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        builder.build().show();
                    }
                });
            } else if (StringDecoder.decode("").equals(event)
                    || StringDecoder.decode("").equals(event)
                    || StringDecoder.decode("").equals(event)) {
                if (!TextUtils.isEmpty(msg)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                            builder.setMessage(msg);
                            builder.setConfirmButton(R.string.ok, null);
                            builder.setCanceledOnTouchOutside(true);
                            builder.setCancelable(false);
                            builder.setMessageGravity(Gravity.CENTER);
                            builder.build().show();
                        }
                    });
                }
            }

        } catch (MpLogManager.MPException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(String.format(getString(R.string.mp_paint_error), e.getMessage()));
                    builder.setCancelable(false);
                    builder.setConfirmButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    builder.build().show();
                }
            });
        }
    }

    @Override
    public void onBgVisibilityChanged(boolean isVisible) {
        paintView.queueEvent(() -> paintView.changeBgVisible(paintView.MINE_KEY, currentUserId
                , paintView.getGifMakeData().getSelectedFrameId(), isVisible, true, true));
    }

    @Override
    public void onPhotoDeformationTypeChanged(LayerAction.PhotoDeformationType type) {
        paintView.photoDeformationTypeChange(type);
    }

    // 默认为 null
    DrawIdea drawIdea;

    private static final String keyC, keyD;
    private ImageView extraToolIcon;

    private View eighthToolView, gridButton, eclipseView, exportButton;

    public void showExportPictureDialog() {
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), exportDialogTag);
        ExportPictureView pictureView = new ExportPictureView();
        pictureView.setExportListener(this);
        ExportPictureView.FormatOptions formatOptions = new ExportPictureView.FormatOptions();

        //set picture formats
        formatOptions.png = true;
        formatOptions.jpg = true;
        formatOptions.psd = !isInRoom();
        //set GIF | MP4
        if (!isInRoom() && gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
            formatOptions.mp4 = true;
            formatOptions.gif = true;

        } else {
            formatOptions.mp4 = false;
            formatOptions.gif = false;
        }
        pictureView.setFormatOptions(formatOptions);
        pictureView.show(getSupportFragmentManager(), exportDialogTag);
    }


    public void loadDrawData() {
        if (paintVariables.getLoadMode() == 1) {
            if (drawIdea == null && activeId < 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PrefsHelper.isOptionOn()) {
                            showCantPublishDialog();
                        } else {
                            showCanvasRateDialog();
                        }
                    }
                });
            } else {
                showCanvasRateDialog();
            }
        } else if (paintVariables.getLoadMode() == 5) {
            importPicture(paintVariables.getPicPath());
        }
    }

    public void showDraftInfoDialog() {
        DrawInfo drawInfo = paintView.getDrawInfo();
        if (drawInfo != null) {
            BaseDialogFragment.dismissByTag(getSupportFragmentManager(), draftInfoDialogTag);
            DraftInfoDialog draftInfoDialog = new DraftInfoDialog();
            Bundle bundle = new Bundle();

            ExportDraftInfoModel.ExportDraftInfo.Builder exportDraftInfo = drawInfo.getExportDraftInfo();
            DrawModel.DrawData.Builder autoSaveDrawDataBuilder = drawInfo.getAutoSaveDrawDataBuilder();

            bundle.putLong(StringDecoder.decode(""), DateTimeUtils.parseTimeMillis(exportDraftInfo.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            //图片宽高
            if (exportDraftInfo.getPaintVer() <= 12) {
                bundle.putInt(StringDecoder.decode(""), exportDraftInfo.getCoverWidth());
                bundle.putInt(StringDecoder.decode(""), exportDraftInfo.getCoverHeight());
            } else {
                bundle.putInt(StringDecoder.decode(""), autoSaveDrawDataBuilder.getCanvasWidth());
                bundle.putInt(StringDecoder.decode(""), autoSaveDrawDataBuilder.getCanvasHeight());
            }

            bundle.putInt(StringDecoder.decode(""), paintView.getDrawLineCount(false));
            bundle.putLong(StringDecoder.decode(""), paintView.getPaintTime());
            bundle.putInt(StringDecoder.decode(""), autoSaveDrawDataBuilder.getPpi());

            draftInfoDialog.setArguments(bundle);
            draftInfoDialog.setOnTypeSelectedListener(new DraftInfoDialog.OnTypeSelectedListener() {

                @Override
                public void onTypeSelected(int type) {
                    prepareShare(type);
                }
            });
            draftInfoDialog.show(getSupportFragmentManager(), draftInfoDialogTag);
        }
    }

    @Override
    public void undoPhotoDeformation() {
        paintView.photoDeformationUndo();
    }


    @Override
    public void onCanvasBgClicked() {
        if (layerManagerView != null) {
            layerManagerView.hideOrShow(View.GONE);
        }
        showPaletteDialog(3);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (requestCode == 1) {
            showExportPictureDialog();
        } else if (requestCode == 11002) {
            chatView.showVoiceRecordView();
        } else if (requestCode == 2) {
            MediaImageLoader.saveTempImageToAlbum();
        }
    }

    public void showPaletteDialog(int mode) {
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), keyD);
        PaletteView paletteView = new PaletteView();
        if (mode == 1) {
            paletteView.setInitialColor(AppState.brushCache.get(paintView.MINE_KEY).getColor());
            paletteView.setMemoryColors(colorCacheMap);
        } else if (mode == 2) {
            paletteView.setInitialColor(AppState.currentColor);
            paletteView.setMemoryColors(otherPaletteColors);
        } else if (mode == 3) {
            paletteView.setInitialColor(paintView.getDrawInfo().getAutoSaveDrawDataBuilder().getBgColor());
            paletteView.setMemoryColors(colorCacheMap);
        }
        paletteView.setTopExpanded(baseColorTop);
        paletteView.setMode(mode);
        paletteView.setCurrentPage(brushState);
        paletteView.setDismissCallback(new DialogCallbackWithPalette(new WeakReference<>(this),
                new WeakReference<>(paletteView)));
        paletteView.setListener(new PaletteView.PaletteListener() {
            @Override
            public void onTitleToggled(boolean isTopExpanded) {
                baseColorTop = isTopExpanded;
                PrefsHelper.setFlagE(baseColorTop);
                setGifPanelVisible(baseColorTop);
            }

            @Override
            public void onColorPicked(int newColor) {
                showAddColorDialog(newColor);
            }

            @Override
            public void onColorCommitted(int newColor, boolean addToCache, int currentPanel) {
                applyColor(newColor, addToCache, currentPanel);
            }

            @Override
            public void onMemoryPickRequested() {
                paintView.showPickColor();
            }
        });
        paletteView.show(getSupportFragmentManager(), keyD);
    }

    static class DialogCallbackWithPalette implements BaseDialogFragment.DismissCallback {
        private WeakReference<PaintActivity> activityRef;
        private WeakReference<PaletteView> paletteRef;

        public DialogCallbackWithPalette(WeakReference<PaintActivity> activityRef, WeakReference<PaletteView> paletteRef) {
            this.activityRef = activityRef;
            this.paletteRef = paletteRef;
        }

        @Override
        public void onDismissed() {
            if (activityRef.get() != null) {
                PaintActivity paintActivity = activityRef.get();
                if (paletteRef.get() != null) {
                    paintActivity.applyPaletteState(paletteRef.get());
                }
            }
        }
    }


    @Override
    public void refreshBrushValues() {
        runOnUiThread(() -> brushFastSettingView.setValues(true));
    }


    @Override
    public void onDevicePenChange(boolean isSize, float val) {
        if (brushFastSettingView.getVisibility() == View.VISIBLE) {
            int percent = 3;
            if (isSize) {
                brushFastSettingView.changePenWidthByDevice(percent, val);
            } else {
                brushFastSettingView.changePenOpacityByDevice(percent, val);
            }
        }
    }


    public void onAddPicClick(View addPicButton, View positionView, int containerWidth,
                              int maxPerScreen, int referPicMax, View clickedView) {
        dialogView.setVisibility(View.GONE);
        if (clickedView.getId() == R.id.pic_disable) {
            return;
        }
        if (clickedView.equals(addPicButton) && activeId > 0) {
            if (AppState.loginUser == null || AppState.loginUser.getStatus() != 1) {
                boolean whetherLogin = LoginHelper.getInstance().checkVipPermission(this, LoginHelper.RESIDENT_OPT.ADD_PIC,
                        new LoginInfoCallback(this, positionView),
                        AppState.loginUser != null ? AppState.loginUser.getVipId() : 0);
                if (!whetherLogin) {
                    return;
                }
            } else {
                if (containerWidth <= 0) {
                    if (AppState.loginUser.getVipId() < 1) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(this);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(String.format(getString(R.string.not_vip_most_add_pic_count), referPicMax, maxPerScreen));
                        builder.setCancelable(true);
                        builder.setConfirmButton(R.string.open_up_membership, new PaintVipClickListener(this));
                        builder.setCancelButton(R.string.no_more, null);
                        builder.build().show();
                        return;
                    } else {
                        HHUser.VipPackage vipPackage = AppState.loginUser.getVipPackage();//参考图数量已达最大值
                        if (vipPackage == null) {
                            return;
                        }
                        if (maxPerScreen >= vipPackage.getMultiPic()) {
                            CommonDialog.Builder builder = new CommonDialog.Builder(this);
                            builder.setTitle(R.string.hint);
                            builder.setMessage(String.format(getString(R.string.most_add_pic_count), referPicMax, maxPerScreen));
                            builder.setCancelable(true);
                            builder.setConfirmButton(R.string.sure, null);
                            builder.build().show();
                            return;
                        }
                    }
                    return;
                }
            }
        }

        onClick(clickedView);
    }


    @Override
    public void onModeChanged(int modeContinuous) {
        if (modeContinuous == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUndoRedoButtons();
                }
            });
        }
    }

    public void applyFont(FontsResult.FontResult fontItem) {
        WordsFontAdapter adapter = (WordsFontAdapter) fontRecyclerView.getAdapter();
        String fontPath = fontItem.getLocalPath();
        String fontId = String.valueOf(fontItem.getId());
        if (fontId.equals(StringDecoder.decode(""))) {
            paintTextView.setTypeface(Typeface.DEFAULT);
            PrefsHelper.setStringA(fontId);
            if (adapter != null) {
                adapter.setSelectedId(fontId);
            }
            return;
        }
        if (new File(fontPath).exists()) {
            Typeface typeface = AppState.loadTypeface(fontPath);
            if (typeface != null && typeface != Typeface.DEFAULT) {
                paintTextView.setTypeface(typeface);
                if (adapter != null) {
                    adapter.setSelectedId(fontId);
                }
                PrefsHelper.setStringA(fontId);
            } else {
                boolean isLocalFont = placeholderText.equals(fontItem.getFilePath());
                CommonDialog.Builder builder = new CommonDialog.Builder(this);
                builder.setTitle(R.string.hint);
                builder.setMessage(isLocalFont ? R.string.read_local_font_failed : R.string.read_font_failed);
                builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isLocalFont) {
                            if (PaintLocalDao.getInstance().deleteByCondition(fontId)) {
                                com.vondear.rxtools.RxFileTool.deleteFileOrDir(fontPath);
                                if (adapter != null) {
                                    adapter.removeFont(fontId);
                                }
                            }
                        } else {
                            fontItem.setDownloadState(0);
                            PaintLocalDao.getInstance().saveFont(fontItem, false);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            onFontSelect(fontItem);
                        }
                    }
                });
                builder.setCancelButton(R.string.cancel, null);
                builder.build().show();
            }
        } else {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        }
    }

    public void showLayerSettingDialog(Layer layer) {
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), keyC);
        LayerSettingView settingView = new LayerSettingView();
        settingView.setListener(this);
        settingView.setLayer(layer);
        settingView.setBelowLayer(paintView.getForeLayer(paintView.MINE_KEY, layer));
        settingView.setLayerCount(paintView.getLayerCount());
        settingView.setFramesVisibleEnabled(gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE);
        settingView.show(getSupportFragmentManager(), keyC);
    }

    public void loadScaledImage(String imagePath, boolean isClippingImage) {
        try {
            ImageUtils.ImageItem imageItem = ImageUtils.getImageItem(imagePath);
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                int orientation = exif.getAttributeInt(StringDecoder.decode(""), ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    int tmp = imageItem.height;
                    imageItem.height = imageItem.width;
                    imageItem.width = tmp;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            int requestWidth = 1080;
            int requestHeight = 1080;
            if (imageItem.width > 0 && imageItem.height > 0) {
                float scale = 1;
                float scaleLimit = (float) Math.sqrt(2500 * 2500f / (imageItem.width * imageItem.height));
                float aW = 1f * paintView.getmWidth() / imageItem.width;
                float aH = 1f * paintView.getmHeight() / imageItem.height;

                scale = Math.min(scale, scaleLimit);
                scale = Math.min(scale, Math.min(aW, aH));
                requestWidth = (int) (scale * imageItem.width);
                requestHeight = (int) (scale * imageItem.height);
            }

            paintView.showPaintLoadingView(true);
            RequestOptions options = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .override(requestWidth, requestHeight)
                    .fitCenter()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);

            boolean createLayer = false;
            if (paintVariables.getLoadMode() == 5 && isClippingImage) {
                createLayer = true;
            }

            GlideUtil.getGlideFromFragmentActivity(this)
                    .asBitmap()
                    .load(imagePath)
                    .apply(options)
                    .into(new PhotoPlaceTarget(this, imageItem, createLayer));
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
            paintView.showPaintLoadingView(false);
        }
    }

    public byte[] readInflatedBytes(InflaterInputStream iis) {
        int BUFFER = 1024 * 4;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            byte[] buf = new byte[BUFFER];
            int len;
            while ((len = iis.read(buf, 0, BUFFER)) != -1) {
                byteOut.write(buf, 0, len);
            }

            byte[] data = byteOut.toByteArray();
            byteOut.close();
            return data;
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        return null;
    }
    private ImageView previewImageView;
    private View moreButton;
    private View penTypeButton;
    private TextView drawLineTv;
    private View referPicView;

    public final String MINE_KEY = StringDecoder.decode("");

    public void loadPreviewImage(String url) {
        try {
            int width = AppState.canvasWidth / 3 * 2;
            int height = AppState.canvasHeight / 3 * 2;

            RequestOptions options = new RequestOptions();
            options.format(DecodeFormat.PREFER_ARGB_8888).fitCenter().override(width, height).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
            GlideUtil.getGlideFromFragmentActivity(this).asBitmap().load(url).apply(options).addListener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    ToastHelper.showToastRes(R.string.load_pic_fail, ToastHelper.ToastType.ERROR);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // 白底并加浅灰描边
                    Bitmap frameBitmap = Bitmap.createBitmap(resource.getWidth(), resource.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(frameBitmap);
                    canvas.drawColor(Color.WHITE);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(0xFFf0f0f0);
                    paint.setStrokeWidth(SmartUtil.dp2px(2));
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawBitmap(resource, 0, 0, null);
                    canvas.drawRect(0, 0, resource.getWidth(), resource.getHeight(), paint);
                    paintParentView.getmImitateView().getmImageView().setImageBitmap(frameBitmap);
                }
            });
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    public void switchMode(int mode) {
        if (mode == 1) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBarView.setVisibility(View.VISIBLE);
            setGifPanelVisible(baseColorTop);
            colorState = 1;
        } else if (mode == 2) {
            bottomBar.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            setGifPanelVisible(false);
            colorState = 2;
        } else if (mode == 3) {
            bottomBar.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            setGifPanelVisible(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseColorTopChanged(BaseColorTopModel model) {
        baseColorTop = model.isTop();
        setGifPanelVisible(model.isTop());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCanvasRotateSettingChanged(BoolHolder event) {
        boolean enabled = event.enabled;
    }

    @Override
    public boolean handleRawBytes(byte[] data) {
        return super.sendBytes(data);
    }

    @Override
    public void onPanelOpened() {
        notifyGifMakeChanged(true, false);
    }

    @Override
    public void onPicCleared() {
        drawIndex = -1;
        paintParentView.getmImitateView().setVisibility(View.GONE);
    }

    @Override
    public void onLayerAction() {
        refreshLayerManager();
    }

    @Override
    public void onPhotoTargetChanged(boolean isBackground, PlacePhotoView.PhotoTarget target) {
        paintView.photoTargetChange(paintView.MINE_KEY, isBackground, target);
    }

    @Override
    public void onResult(Platform platform, String messageId, int errorCode) {
        if (platform == null || messageId == null || !new File(messageId).exists()) return;
        if (errorCode == 0 || errorCode == 1) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setImagePath(messageId);
            sp.setShareType(Platform.SHARE_IMAGE);
            platform.share(sp);
        } else {
            LocalShareUtil.ShareType shareType = LocalShareUtil.ShareType.DEFAULT;
            if (platform.getName().equals(Wechat.NAME)) {
                shareType = LocalShareUtil.ShareType.WECHAT;
            }
            LocalShareUtil.shareImage(this, messageId, shareType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (selectPenView != null) {
            selectPenView.onActivityResult(requestCode, resultCode, data);
        }
        paintView.showPaintLoadingView(true);
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                paintView.showPaintLoadingView(false);
                if (resultCode == RESULT_OK) {
                    if (requestCode == 100) {
                        String picPath = data.getStringExtra(StringDecoder.decode(""));
                        loadScaledImage(picPath, false);
                    } else if (requestCode == 105) {// 保存为水印图片
                        String picPath = data.getStringExtra(StringDecoder.decode(""));
                        String waterMarkPath = FileHelper.getWaterMarkFilePath();
                        WaterMarkResult waterMarkResult = JsonUtils.readObject(waterMarkPath, WaterMarkResult.class);
                        if (waterMarkResult == null) {
                            waterMarkResult = new WaterMarkResult();
                        }
                        if (waterMarkResult.getData() == null) {
                            waterMarkResult.setData(new ArrayList<WaterMarkResult.WaterMarkItem>());
                        }
                        WaterMarkResult.WaterMarkItem waterMarkItem = new WaterMarkResult.WaterMarkItem();
                        waterMarkItem.setCreateTime(System.currentTimeMillis() + "");
                        waterMarkItem.setFileUrl(picPath);
                        waterMarkItem.setHeight(SmartUtil.dp2px(45));
                        waterMarkItem.setWidth(SmartUtil.dp2px(45));
                        int id = 0;
                        for (WaterMarkResult.WaterMarkItem item : waterMarkResult.getData()) {
                            if (item.getId() > id) {
                                id = item.getId();
                            }
                        }
                        waterMarkItem.setId(id + 1);
                        waterMarkItem.setUserId(currentUserId);
                        waterMarkResult.getData().add(waterMarkItem);
                        JsonUtils.writeObject(waterMarkPath, waterMarkResult);
                        PaintActivity.this.onPicSelected(picPath, waterMarkItem.getId());
                    } else if (requestCode == 103) {// 改变画布大小
                        final CanvasSizeChangeRet sizeChangeRet = (CanvasSizeChangeRet) data.getSerializableExtra(StringDecoder.decode(""));
                        final boolean recordVideo = gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE;
                        if (recordVideo && isLongImage(sizeChangeRet.width, sizeChangeRet.height)) {
                            // 显示视频倍率选择dialog
                            showVideoRateDialog();
                        } else {
                            loadingView.setVisibility(View.VISIBLE);
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    paintView.changeCanvasSize(paintView.MINE_KEY, currentUserId, sizeChangeRet, true, new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingView.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }, true);
                                }
                            });
                        }
                    } else if (requestCode == 104) {// 导入图片
                        String absolutePath = data.getStringExtra(StringDecoder.decode(""));
                        importPicture(absolutePath);
                    } else if (requestCode == 10001) {
                        finish();
                    } else if (requestCode == 106) {
                        // 自定义字体文件
                        boolean success = false;
                        ArrayList<FileEntity> pickFiles = FilePickerConfig.getInstance().selectedFiles;
                        if (pickFiles.size() > 0) {
                            String filePath = pickFiles.get(0).getPath();
                            if (filePath != null) {
                                importFont(filePath);
                                success = true;
                            }
                        }
                        if (!success) {
                            ToastHelper.showToast(ResourceHelper.getString(R.string.file_path_error), ToastHelper.ToastType.ERROR);
                        }
                        FilePickerConfig.getInstance().selectedFiles.clear();
                    }
                }
            }
        }, 50);
    }

    @Override
    public void onBackPressed() {
        if (isRoomExpired && brushToolButton.getVisibility() == View.VISIBLE) {
            return;
        }

        if (firstPanelView.getVisibility() == View.VISIBLE) {
            firstPanelView.setVisibility(View.GONE);
            return;
        }

        if (dialogView.getVisibility() == View.VISIBLE) {
            dialogView.setVisibility(View.GONE);
            return;
        }
        confirmExit();
    }
    // 字体大小设置
    private View fontSizeLayout;
    private View selectionMenuView;
    private View multiLayerButton;
    private View singleLayerButton;

    @Override
    public void onClick(final View v) {
        // 不是页面返回键，页面没加载不能处理点击
        if (v.getId() != R.id.back && !paintView.isHasInitCanvas()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.undo) {
            paintView.undo(paintView.MINE_KEY, true, false);
        } else if (i == R.id.redo) {
            paintView.redo(paintView.MINE_KEY, true, false);
        } else if (i == R.id.imageView_mixColor) {
            changeLineType(DrawModel.DrawLine.LineType.MIX_COLOR);
        } else if (i == R.id.penchoose_btn) {
            if (PrefsHelper.getDefaultMode() == 1) {
                checkAndRunExport(1);
            } else {
                PrefsHelper.setIntValue(1);
                String StoragePanelId = PrefsHelper.getSecondaryString();
                BrushModel.Brush.Builder pen = BrushManager.getInstance().findUserBrush(AppState.selectedBrushPackage, StoragePanelId);
                AppState.brushCache.put(paintView.MINE_KEY, pen);
                pen.setColor(AppState.defaultColor);
                fillButton.setVisibility(View.VISIBLE);
                eraserCheck.setVisibility(View.GONE);
                brushFastSettingView.setValues(true);
            }
            StatisticsData.event(StringDecoder.decode(""));
        } else if (i == R.id.eraser_btn) {
            if (PrefsHelper.getDefaultMode() == 2) {
                checkAndRunExport(2);
            } else {
                PrefsHelper.setIntValue(2);
                String StoragePanelId = PrefsHelper.getTertiaryString();
                BrushModel.Brush.Builder eraser = BrushManager.getInstance().findUserBrush(AppState.selectedBrushPackage, StoragePanelId);
                AppState.brushCache.put(paintView.MINE_KEY, eraser);
                eraser.setColor(AppState.defaultColor);
                fillButton.setVisibility(View.GONE);
                eraserCheck.setVisibility(View.VISIBLE);
                brushFastSettingView.setValues(true);
            }
        } else if (i == R.id.picbtn) {
            if (paintVariables.isMultiPlayer()) {
                ToastHelper.showTyped(R.string.mp_opt_not_support, ToastHelper.ToastType.INFO);
            } else {
                if (!paintView.getLayerManager().getCurrentLayer(paintView.MINE_KEY).isVisible()) {
                    ToastHelper.showTyped(R.string.cur_layer_not_visible, ToastHelper.ToastType.WARNING);
                    return;
                }
                Intent intent = new Intent(PaintActivity.this, LocalImageActivity.class);
                intent.putExtra(StringDecoder.decode(""), 2);
                startActivityForResult(intent, 100);
                StatisticsData.event(StringDecoder.decode(""));
            }
        } else if (i == R.id.paint_pot) {
            if (paintView.getLayerManager().getCurrentLayer(paintView.MINE_KEY).isVisible()) {
                changeLineType(DrawModel.DrawLine.LineType.PAINT_POT);
            } else {
                ToastHelper.showTyped(R.string.cur_layer_not_visible, ToastHelper.ToastType.WARNING);
            }
        } else if (i == R.id.paint_pot_close) {
            setPaintPotMode(false);
        } else if (i == R.id.paint_pot_multi_layer) {
            ToastHelper.showTypedText(getString(R.string.sample_for_all_layer), ToastHelper.ToastType.INFO);
            PrefsHelper.setBoolean(keyDefault, true);
            singleLayerButton.setSelected(false);
            multiLayerButton.setSelected(true);
            paintView.setmSampleForAll(true);
        } else if (i == R.id.paint_pot_single_layer) {
            ToastHelper.showTypedText(getString(R.string.sample_for_one_layer), ToastHelper.ToastType.INFO);
            PrefsHelper.setBoolean(keyDefault, false);
            singleLayerButton.setSelected(true);
            multiLayerButton.setSelected(false);
            paintView.setmSampleForAll(false);
        } else if (i == R.id.color_pick_relat) {
            paintView.showPickColor();
        } else if (i == R.id.fontbtn) {
            if (paintVariables.isMultiPlayer()) {
                ToastHelper.showTyped(R.string.mp_opt_not_support, ToastHelper.ToastType.INFO);
            } else {
                if (!paintView.getLayerManager().getCurrentLayer(paintView.MINE_KEY).isVisible()) {
                    ToastHelper.showTyped(R.string.cur_layer_not_visible, ToastHelper.ToastType.WARNING);
                    return;
                }
                paintTextView.setVisibility(View.VISIBLE);
                toolbarSeparator.setVisibility(View.VISIBLE);
                paintTextView.setTextColor(AppState.currentColor);
                brushPanelView.setVisibility(View.VISIBLE);
                colorPanel2.setVisibility(View.GONE);
                fontSizeLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                bottomBarView.setVisibility(View.GONE);
                setGifPanelVisible(false);
                showTextInput();
                String fontId = PrefsHelper.getStringOrEmpty();
                FontsResult.FontResult loadFont = PaintLocalDao.getInstance().loadFont(fontId);
                if (loadFont != null) {
                    applyFont(loadFont);
                }
            }
        } else if (i == R.id.paintSetting) {
            // 设置
            Intent taintSettingIntent = new Intent(PaintActivity.this, PaintSettingActivity.class);
            startActivity(taintSettingIntent);
        } else if (i == R.id.makeAnimBtn) {
            // 制作动画
            showGifMaker();
        } else if (i == R.id.layer) {
            // 图层
            showLayerManager();
        } else if (i == R.id.shapebtn) {
            // 形状
            if (gridOverlay.getVisibility() == View.VISIBLE) {
                gridOverlay.setVisibility(View.GONE);
                if (emptyStatePanel.getVisibility() != View.VISIBLE) {
                    paintView.setLineType(DrawModel.DrawLine.LineType.NORMAL, paintView.MINE_KEY);
                }
            } else {
                emptyStatePanel.setVisibility(View.GONE);
                gridOverlay.setVisibility(View.VISIBLE);
                DrawModel.DrawLine.LineType lastLineType = PrefsHelper.getLineType();
                paintView.setLineType(lastLineType, paintView.MINE_KEY);
                setLineTypeSelection(lastLineType);
            }
        } else if (i == R.id.imageView_line) {
            changeLineType(DrawModel.DrawLine.LineType.LINE);
            StatisticsData.event(StringDecoder.decode(""));
        } else if (i == R.id.imageView_rectangle) {
            changeLineType(DrawModel.DrawLine.LineType.RECTANGLE);
            StatisticsData.event(StringDecoder.decode(""));
        } else if (i == R.id.imageView_eclipse) {
            changeLineType(DrawModel.DrawLine.LineType.ELLIPSE);
            StatisticsData.event(StringDecoder.decode(""));
        } else if (i == R.id.imageView_salixleaf) {
            changeLineType(DrawModel.DrawLine.LineType.SALIXLEAF);
        } else if (i == R.id.imageView_salixleaf_solid) {
            changeLineType(DrawModel.DrawLine.LineType.SALIXLEAF_SOLID);
        } else if (i == R.id.layerMoveBtn) {
            // 移动
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (paintView.inMyControl()) {
                        if (paintView.getLayerManager().getCurrentLayer(paintView.MINE_KEY).isVisible()) {
                            paintView.beginMoveAndScaleLayer(placePhotoView, new PaintView.MoveLayerCallback() {
                                @Override
                                public void onLayerEmpty() {
                                    paintView.endPlacePhoto(false);
                                    ToastHelper.showToast(R.string.layer_empty);
                                }

                                @Override
                                public void onMoveBegin() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateToolbarState(true, 2);
                                        }
                                    });
                                }
                            });
                        } else {
                            ToastHelper.showTyped(R.string.cur_layer_not_visible, ToastHelper.ToastType.WARNING);
                        }
                    }
                }
            });
        } else if (i == R.id.layerSelection) {
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (paintView.inMyControl()) {
                        if (!paintView.getLayerManager().getCurrentLayer(paintView.MINE_KEY).isVisible()) {
                            ToastHelper.showTyped(R.string.cur_layer_not_visible, ToastHelper.ToastType.WARNING);
                            return;
                        }
                        paintView.beginLayerSelection(paintView.MINE_KEY);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateToolbarState(true, 3);
                            }
                        });
                    }
                }
            });
        } else if (i == R.id.selection_undo) {
            paintView.undoSelection();
        } else if (i == R.id.selection_redo) {
            paintView.redoSelection();
        } else if (i == R.id.selection_copy) {
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    paintView.beginLayerSelectionMove(0, placePhotoView);
                }
            });

            selectionMenuView.setVisibility(View.GONE);
            updateToolbarState(true, 1);
        } else if (i == R.id.selection_cut) {
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    paintView.beginLayerSelectionMove(1, placePhotoView);
                }
            });

            selectionMenuView.setVisibility(View.GONE);
            updateToolbarState(true, 1);
        } else if (i == R.id.selection_cancle) {
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    paintView.endLayerSelection(true, true, paintView.MINE_KEY);
                }
            });

            updateToolbarState(false, 3);
        } else if (i == R.id.hflipbtn) {
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (paintView.inMyControl()) {
                        paintView.flipCanvas(paintView.MINE_KEY, currentUserId,
                                paintView.getGifMakeData().getSelectedFrameId(), true, "", true);
                    }
                }
            });
        } else if (i == R.id.drawTool) {
            setPaintPotMode(false);
            setBottomBarVisible(false);
            showToolMenu();
            StatisticsData.event(StringDecoder.decode(""));
        } else if (i == R.id.choose_color) {    // 调色盘
            showPaletteDialog(1);
        } else if (i == R.id.add_local_font) {  // 添加字体
            showFontMenu();
        } else if (i == R.id.add_refer_pic) {   // 添加参考图
            showReferPicDialog();
        } else if (i == R.id.draftInfo) {
            showDraftInfoDialog();
        } else if (i == R.id.imageView_close) {
            gridOverlay.setVisibility(View.INVISIBLE);
            paintView.setLineType(DrawModel.DrawLine.LineType.NORMAL, paintView.MINE_KEY);
        } else if (i == R.id.back) {    // 返回
            confirmExit();
        } else if (i == R.id.words_input) {
            colorPanel2.setVisibility(View.GONE);
            fontSizeLayout.setVisibility(View.GONE);
            if (inputPanelView.getVisibility() == View.VISIBLE) {
                hideFontInput();
            } else {
                showTextInput();
            }
        } else if (i == R.id.words_cancel) {    // 取消
            wordsEditText.setText("");
            brushPanelView.setVisibility(View.GONE);
            paintTextView.setText("");
            paintTextView.setVisibility(View.INVISIBLE);
            toolbarSeparator.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            bottomBarView.setVisibility(View.VISIBLE);
            setGifPanelVisible(baseColorTop);
            hideFontInput();
        } else if (i == R.id.words_size) {
            if (fontSizeLayout.getVisibility() == View.VISIBLE) {
                fontSizeLayout.setVisibility(View.GONE);
            } else {
                fontSizeLayout.setVisibility(View.VISIBLE);
            }
            colorPanel2.setVisibility(View.GONE);
            hideFontInput();
        } else if (i == R.id.words_font) {
            if (colorPanel2.getVisibility() == View.VISIBLE) {
                colorPanel2.setVisibility(View.GONE);
            } else {
                colorPanel2.setVisibility(View.VISIBLE);
            }
            fontSizeLayout.setVisibility(View.GONE);
            hideFontInput();
            // 加载字体列表
            PaintLocalDao paintLocalDao = PaintLocalDao.getInstance();
            List<FontsResult.FontResult> fonts = paintLocalDao.loadFonts();
            for (FontsResult.FontResult font : fonts) {
                if (font.getDownloadState() == 2) {
                    if (!font.getId().equals(StringDecoder.decode("")) && !new File(font.getLocalPath()).exists()) {
                        font.setDownloadState(0);
                        paintLocalDao.saveFont(font, false);
                    }
                } else if (font.getDownloadState() == 1) {
                    Call<ResponseBody> call = (Call<ResponseBody>) AppState.pendingRequests.get(font.getId());
                    if (call == null) {
                        font.setDownloadState(0);
                        paintLocalDao.saveFont(font, false);
                    }
                }
            }
            WordsFontAdapter wordsAdapter = new WordsFontAdapter(PaintActivity.this, fonts, PrefsHelper.getStringOrEmpty());
            fontRecyclerView.setAdapter(wordsAdapter);
        } else if (i == R.id.words_color) {
            showPaletteDialog(2);
        } else if (i == R.id.words_rotate) {
            if (colorPanel2.getVisibility() == View.VISIBLE) {
                colorPanel2.setVisibility(View.GONE);
            }
            fontSizeLayout.setVisibility(View.GONE);
            hideFontInput();
            boolean horizontal = !paintTextView.isIsHorizontal();
            paintTextView.setTextOritation(horizontal);
            cursorImage.setSelected(horizontal);
            PrefsHelper.setBoolean(StringDecoder.decode(""), horizontal);
        } else if (i == R.id.more) { // 功能列表
            showRoomMenu();
        } else if (i == R.id.doudongxiuzheng_iv) {  // 抖动修正
            setBottomBarVisible(true);
        } else if (i == R.id.paint_doudongxiuz_close) { // 修正关闭
            setBottomBarVisible(false);
        } else if (i == R.id.words_confirm) {   // 文字确认
            if (TextUtils.isEmpty(wordsEditText.getText())) {
                ToastHelper.showTypedText(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
                return;
            }
            paintTextView.destroyDrawingCache();
            paintTextView.setDrawingCacheEnabled(true);
            final Bitmap drawingBitmap = paintTextView.getDrawingCache();
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    paintView.beginPlacePhoto(drawingBitmap, 1, placePhotoView, false, null);
                }
            });


            updateToolbarState(true, 1);
            wordsEditText.setText("");
            brushPanelView.setVisibility(View.GONE);
            paintTextView.setText("");
            paintTextView.setVisibility(View.INVISIBLE);
            toolbarSeparator.setVisibility(View.GONE);
            hideFontInput();
        } else if (i == R.id.control_view) {
            final ControlTag controlTag = (ControlTag) v.getTag();
            if (controlTag != null) {
                String str;
                int type = 0;
                switch (controlTag.opacity) {
                    case 0: {
                        str = getString(R.string.control_tip0);
                        break;
                    }
                    case 1: {
                        str = getString(R.string.control_tip1);
                        type = 1;
                        break;
                    }
                    case 2: {
                        str = getString(R.string.control_tip2);
                        type = 2;
                        break;
                    }
                    case 3: {
                        str = getString(R.string.control_tip3);
                        break;
                    }
                    default: {
                        str = getString(R.string.control_tip4);
                        type = 1;
                        break;
                    }
                }
                CharSequence message;
                final String str1 = str;
                int flag = str1.indexOf(StringDecoder.decode(""));
                if (flag != -1) {
                    SpannableString ss = new SpannableString(String.format(str1, controlTag.label));
                    int color = ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data;
                    ss.setSpan(new ForegroundColorSpan(color), flag,
                            flag + controlTag.label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message = ss;
                } else {
                    message = str1;
                }
                CommonDialog.Builder dialog = new CommonDialog.Builder(PaintActivity.this);
                dialog.setTitle(R.string.hint);
                if (type == 0) {
                    dialog.setConfirmButton(R.string.got_it, null);
                } else if (type == 1) {
                    dialog.setConfirmButton(R.string.close_control, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (paintView.getRoomData() != null) {
                                PhotoRequests.releaseControl(controlTag.blendMode, controlTag.controlType, AppState.loginUser.getId());
                            }
                        }
                    });
                    dialog.setCancelButton(R.string.cancel, null);
                } else {
                    dialog.setConfirmButton(R.string.apply_control, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (paintView.getRoomData() != null) {
                                PhotoRequests.applyControl(controlTag.blendMode, controlTag.controlType, AppState.loginUser.getId());
                            }
                        }
                    });
                    dialog.setCancelButton(R.string.cancel, null);
                }
                if (controlTag.opacity == 0) {
                    dialog.setMessageGravity(Gravity.CENTER);
                }
                dialog.setMessage(message);
                dialog.build().show();
            }
        }
    }

    private Runnable hideIndicatorTask = new Runnable() {
        @Override
        public void run() {
            if (scaleIndicator != null) {
                scaleIndicator.setVisibility(View.GONE);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultBaseColorChanged(BaseColorModel model) {
        if (colorPalettePanel == null) {
            return;
        }
        if (topPaletteAdapter != null) {
            topPaletteAdapter.applyPalette(model);
            topPaletteAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        paintView.dispose(false);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        dismissProgressDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFontSelect(final FontsResult.FontResult font) {
        switch (font.getDownloadState()) {
            case 0:
            case 3:
                int networkType = RxNetTool.getNetworkType(this, false);
                if (networkType != -1 && networkType != 1) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(StringDecoder.decode("") + font.getFileSize() + StringDecoder.decode(""));
                    builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadFont(font);
                        }
                    });
                    builder.setCancelButton(R.string.cancel, null);
                    builder.build().show();
                } else {
                    downloadFont(font);
                }
                break;
            case 1:
                ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
                break;
            case 2:
                applyFont(font);
                break;
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        KeyManager keyManager = KeyManager.getInstance();
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_MOVE:
                    keyManager.mouseX = event.getX();
                    keyManager.mouseY = event.getY();
                    return true;
                case MotionEvent.ACTION_SCROLL:
                    float mouseScrollOffset = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    paintView.deviceScaleCanvas(keyManager, 1, mouseScrollOffset);
                    handler2.removeCallbacks(hideIndicatorTask);
                    handler2.postDelayed(hideIndicatorTask, 250);
                    return true;
                case MotionEvent.ACTION_HOVER_ENTER:
                    keyManager.mouseX = event.getX();
                    keyManager.mouseY = event.getY();
                    return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isMouse = (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0;
        if (keyCode == KeyEvent.KEYCODE_BACK && !isMouse) {
            return super.onKeyDown(keyCode, event);
        }
        KeyManager keyManager = KeyManager.getInstance();
        if (!keyManager.isMappedKey(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        keyManager.onKeyPressed(keyCode);
        if (keyManager.getCurrentFuncId() == KeyManager.KeyFuncID.NONE) {
            keyManager.resolveFunc(keyCode);
        }
        KeyManager.KeyFuncID keyFuncID = keyManager.getCurrentFuncId();
        if (keyFuncID == KeyManager.KeyFuncID.BRUSH_SIZE_DECREASE) {
            if (brushFastSettingView.getVisibility() == View.VISIBLE) {
                brushFastSettingView.changePenWidthByDevice(1, 0);
            }
        } else if (keyFuncID == KeyManager.KeyFuncID.BRUSH_SIZE_INCREASE) {
            if (brushFastSettingView.getVisibility() == View.VISIBLE) {
                brushFastSettingView.changePenWidthByDevice(2, 0);
            }
        } else if (keyFuncID == KeyManager.KeyFuncID.ZOOM_OUT) {
            paintView.deviceScaleCanvas(keyManager, 2, -1);
        } else if (keyFuncID == KeyManager.KeyFuncID.ZOOM_IN) {
            paintView.deviceScaleCanvas(keyManager, 2, 1);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isMouse = (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0;
        if (keyCode == KeyEvent.KEYCODE_BACK && !isMouse) {
            if (layerManagerView != null && layerManagerView.getVisibility() == View.VISIBLE) {
                layerManagerView.hideOrShow(View.GONE);
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }

        KeyManager keyManager = KeyManager.getInstance();
        if (!keyManager.isMappedKey(keyCode, event)) {
            return super.onKeyUp(keyCode, event);
        }
        keyManager.onKeyReleased(keyCode);
        KeyManager.KeyFuncID keyFuncID = keyManager.getCurrentFuncId();
        if (keyFuncID == KeyManager.KeyFuncID.NONE) {
            return true;
        }
        boolean isValid = false;
        for (KeyFuncs.Key key : keyManager.getKeyFunc(keyFuncID).getKey()) {
            if (key.getKeyCode() == keyCode) {
                isValid = true;
                break;
            }
        }
        if (isValid) {
            if (keyFuncID == KeyManager.KeyFuncID.BRUSH_SIZE_DECREASE || keyFuncID == KeyManager.KeyFuncID.BRUSH_SIZE_INCREASE) {
                //保存刷子设置
                PaintLocalDao.getInstance().saveBrush(AppState.brushCache.get(paintView.MINE_KEY), 2);
                brushFastSettingView.hidePrevView();
            } else if (keyFuncID == KeyManager.KeyFuncID.SCALE_CANVAS || keyFuncID == KeyManager.KeyFuncID.ZOOM_OUT || keyFuncID == KeyManager.KeyFuncID.ZOOM_IN) {
                scaleIndicator.setVisibility(View.GONE);
            } else if (keyFuncID == KeyManager.KeyFuncID.UNDO) {
                paintView.undo(paintView.MINE_KEY, true, false);
                paintView.undoSelection();
            } else if (keyFuncID == KeyManager.KeyFuncID.REDO) {
                paintView.redo(paintView.MINE_KEY, true, false);
                paintView.redoSelection();
            }
            keyManager.resetState();
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paintView.onPause();
        stopPendingHandler();
        paintView.stopPreviewGif();
        gifPreviewView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasUnsavedChanges != ColorPaletteManager.getInstance().isLocked()) {
            hasUnsavedChanges = ColorPaletteManager.getInstance().isLocked();
            bottomMenuView.setRedoUndoPos(hasUnsavedChanges);
        }
        paintView.onResume();
        CacheManager.refreshCacheSize(paintView.getActionManager(), new Runnable() {
            @Override
            public void run() {
                PaintActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                        builder.setMessage(R.string.storage_low);
                        builder.setConfirmButton(R.string.ok, null);
                        builder.setCanceledOnTouchOutside(false);
                        builder.build().show();
                    }
                });
            }
        });
        if (handlerStopped) {
            refreshAfterResume();
            handlerStopped = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFontState(FontHolder holder) {

        if (fontRecyclerView != null) {
            WordsFontAdapter adapter = (WordsFontAdapter) fontRecyclerView.getAdapter();
            if (adapter != null) {
                adapter.updateFont(holder.font);
            }
        }
    }

    @Override
    protected void onWinSizeChanged() {
        super.onWinSizeChanged();
        if (layerManagerView != null) {
            layerManagerView.changeSize();
        }
    }

    @Override
    protected boolean getFullScreen() {
        return true;
    }

    @Override
    public void onPlacePhotoDismiss() {
        notifyGifMakeChanged(false, false);
    }

    @Override
    protected boolean isKeyboardStateListen() {
        return true;
    }

    @Override
    protected void setActiContentView() {
        currentUserId = AppState.loginUser.getId();
        EventBus.getDefault().register(this);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_paint, null);
        if (AppState.isEditing) {
            view.setFitsSystemWindows(true);
        }
        setContentView(view);
    }

    @Override
    protected void systemUiVisibilityChange() {
        super.systemUiVisibilityChange();

    }

    private void checkKeyboardHeight() {

    }

    @Override
    public void onLayerChanged(Layer currentLayer) {

    }
}
