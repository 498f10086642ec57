/*
 * Runs the drawing canvas: touches become strokes, bucket fills, colour picks, zoom gestures or
 * moves of a placed picture, and layer changes are queued onto the GL thread. A recorded change
 * becomes an ActionFragment in ActionManager plus a Step stored in steps under the fragment's
 * number; undo and redo pop a fragment and run its Step. Most public action methods start with
 * runOnGl, which re-queues the same call from other threads. actionDone then sends the user's own
 * action to the room, queues an auto-save and redraws; onDrawFrame composites background, visible
 * layers and the live stroke.
 */
package net.evretro.pandapaint.paint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import net.evretro.gltextureview.BaseGLTextureView;
import net.evretro.gltextureview.GLTextureView;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.model.CanvasSizeChangeRet;
import net.evretro.pandapaint.model.result.work.Picture;
import net.evretro.pandapaint.paint.deformation.geometry.PointDef;
import net.evretro.pandapaint.paint.deformation.deformationType.ImgDeformation;
import net.evretro.pandapaint.paint.deformationcontrol.DeformationController;
import net.evretro.pandapaint.paint.fill.FloodFill;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.layer.LayerManager;
import net.evretro.pandapaint.paint.manager.ActionManager;
import net.evretro.pandapaint.paint.manager.CacheManager;
import net.evretro.pandapaint.paint.manager.KeyManager;
import net.evretro.pandapaint.paint.manager.ManagerRegistry;
import net.evretro.pandapaint.paint.manager.PaintResourceManager;
import net.evretro.pandapaint.paint.manager.ReplayController;
import net.evretro.pandapaint.paint.manager.SaveWorker;
import net.evretro.pandapaint.paint.manager.VertexBuffers;
import net.evretro.pandapaint.paint.model.ActionFragment;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.LayerAction;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.paint.psd.writer.PsdExporter;
import net.evretro.pandapaint.paint.utils.CanvasRenderer;
import net.evretro.pandapaint.paint.utils.FilterPasses;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;
import net.evretro.pandapaint.paint.utils.TiledImageWriter;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.PlacePhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The canvas. It ties the engine together: the layers (LayerManager), the strokes built by the
 * brush into a stroke surface (SurfaceDrawer) and merged into the current layer, every other action
 * on the layers, the undo history (ActionManager) with the layer pixels before and after each
 * action in the cache folder, the GIF frames (GifFrameManager), the draft (DrawInfo) it loads,
 * auto-saves and saves, the replay of recorded actions (ReplayController) and the actions of the
 * other members of a room.
 * <p>
 * Everything that touches the layers runs on the GL thread (queueEvent); capture, save and export
 * read the textures back through glReadPixels.
 * Every action takes the form (key, userId, frameId, action, ..., notify, mine): the key is the
 * layer group (the user's own, or a room member's); an action given (replay, room) is recorded as it
 * is, a null one is built here; with mine the action is the user's own: it is also sent to the room.
 */
public class PaintView extends GLTextureView implements BaseGLTextureView.Renderer {

    public static final int CANVAS_MIN_SIZE = 100;
    /**
     * Used as mMaxTextureSize when GL reports no texture limit, and as an upper bound in
     * getReplayMaxScale.
     */
    public static final int CANVAS_MAX_SIZE = 8192;
    /** Canvas-sized surfaces the canvas needs besides the layers: stroke, fill, mask and merge target. */
    public static final int INIT_LAYER_NUM = 4;

    /** How a texture is sampled when drawn: as it is, or as a coverage mask (straight colours). */
    public enum BlitType {
        /**
         * The ordinal is handed to the shader as its sampler mode (drawGrid passes NORMAL's
         * ordinal), so the order of these values matters; onDrawFrame draws the live stroke with
         * MASK and the brush colour.
         */
        NORMAL,
        MASK
    }

    /** How the replay follows the canvas: scaled to the view, strengthened, whole canvas, following the stroke. */
    public enum REPLAY_MODE {
        /**
         * Only handed on to ReplayController.setReplayMode; nothing in this class reads the mode
         * itself.
         */
        NORMAL,
        STRENGTHEN,
        FULL_CANVAS,
        FOLLOW_VIEW
    }

    /** The result of captureBitmap: an error, the picture, then the picture with its size once done. */
    public interface CaptureCallback {
        void onError(String msg);

        void onCaptured(Bitmap bitmap);

        /**
         * captureBitmap calls it right after onCaptured with the same bitmap and that bitmap's own
         * size, which is below the canvas size when the picture was scaled down to fit.
         */
        void onCaptureProgress(Bitmap bitmap, int width, int height);
    }

    /** The end of a save: failed with a code, or saved; onSaveDone follows either way. */
    public interface PaintViewSaveListener {
        void onSaveFailed(int errorCode);

        void onSaveSucceeded();

        void onSaveDone();
    }

    /** The result of an export to a file: its path (null when it failed), then done. */
    public interface PaintViewResultListener {
        /**
         * writeToPSD passes null when the export threw, and calls onSaveSuccess right after
         * onResult in either case.
         */
        void onResult(String path);

        void onSaveSuccess();
    }

    /** Loading a draft's data: failed or done, then complete. */
    public interface DrawInfoCallback {
        void onLoadFailed();

        void onSuccess();

        void onComplete();
    }

    /** Moving and scaling the current layer: it is empty, or the move has begun. */
    public interface MoveLayerCallback {
        /**
         * beginMoveAndScaleLayer calls onLayerEmpty and stops when no pixel of the layer is
         * non-zero, and onMoveBegin only after the layer was copied into the transform source and
         * cleared.
         */
        void onLayerEmpty();

        void onMoveBegin();
    }

    /** What the canvas tells its screen (the paint screen). Called on any thread. */
    public interface PaintViewListener {
        void onVisLayersUpdated(int currentUserId, Map<String, DrawModel.VisLayerInfo> visLayers);

        void hidePreviousView();

        void showPhotoHint();

        void hideCanvasOverlay();

        void refreshLayersData();

        void onGifDataChanged(boolean isNew);

        void onGlReadyChanged(boolean ready);

        void onFlipPhotoSelected(boolean apply);

        void showPlayTouchOverlay();

        void onDismiss();

        /**
         * Gets the draft's last synced sequence (0 without a draft) together with the room data.
         */
        void onRoomInitialized(int startSeq, WebSocketDataEntity.RoomInitData initData);

        /**
         * pickColor also calls this, with the picked colour in the id's place.
         */
        void onPositionChanged(float x, float y, int id);

        void showColorIndicator(float x, float y, int id);

        void onLayerDataChanged(LayerManager layers);

        void refreshBrushValues();

        void onDevicePenChange(boolean isSize, float val);

        /**
         * Every call in this class passes 1, after the history's undo state or the selection's own
         * undo steps change.
         */
        void onModeChanged(int modeContinuous);

        /**
         * sendPaintMsg passes the serialized Any of each of the user's own actions while in a
         * room.
         */
        boolean handleRawBytes(byte[] data);

        void onPanelOpened();

        void onLayerAction();
    }

    /** One item of a room's history as it came in a downloaded package: its bytes, sequence and type. */
    public static class HistoryPaintData {
        public final byte[] data;
        public final int index;
        /**
         * receiveOtherPaintMsg stores live actions with type 1 while the canvas is not ready;
         * applying stored items uses only data and index.
         */
        public final int type;

        public HistoryPaintData(byte[] data, int index, int type) {
            this.data = data;
            this.index = index;
            this.type = type;
        }
    }

    /** The work surfaces of one layer key: the stroke, the fill of a solid shape and its mask. */
    public static class LayerView {
        public SurfaceDrawer strokeDrawer;
        public SurfaceDrawer fillDrawer;
        public SurfaceDrawer maskDrawer;
        /**
         * Set for MINE_KEY from an accepted touch-down until the stroke ends or is cancelled.
         */
        public boolean isDrawing;
        /**
         * The member's user id for a room key; userIdOf uses the user's own id for MINE_KEY or a
         * key without a view.
         */
        public int userId;
        public String name;
    }

    /** Where a user's last stroke ended (the label of a room member follows it). */
    public static class PointState {
        public float x;
        public float y;
        /**
         * False until the end of a stroke or setUserLabelPos gives the point a position.
         */
        public boolean hasPosition;
    }

    /** What the next frame shows. */
    public static class PaintParams {
        /**
         * Set when a GIF frame is selected and passed to visibleOpacity for each frame drawn, so
         * the canvas shows that frame's layer visibility; null while the drawing has no frames or
         * after the last one is deleted.
         */
        public DrawModel.GifFrameData.Builder currentGifFrame;
    }

    /** Offers to save when an auto-save failed. */
    public static class SaveDraftListener {
        /**
         * Handed to ViewClickRelay as the confirm action of the dialog onAutoSaveFailed shows.
         */
        public final PaintView paintView;

        SaveDraftListener(PaintView paintView) {
            this.paintView = paintView;
        }
    }

    /** What undoes and redoes one recorded action. */
    private static class Step {
        /**
         * undo and redo look a Step up in steps by the fragment's number and run one of these; a
         * fragment with no Step still moves in the history but leaves the canvas as it is.
         */
        final Runnable undo;
        final Runnable redo;

        Step(Runnable undo, Runnable redo) {
            this.undo = undo;
            this.redo = redo;
        }
    }

    // ---- state reached by the tasks of the canvas (SaveDraftWorker, LoadDrawInfoTask, ...) ----

    public int MINE_KEY = 0;
    /**
     * Taken from the logged-in user when the view is built and 0 without one; compared with the
     * user id inside wrapped actions to tell the user's own from a member's.
     */
    public int mMineUserId;
    public DrawInfo mDrawInfo;
    public PaintVariables paintVariables;
    public LayerManager layerManager;
    public ActionManager actionManager;
    public GifFrameManager mGifMakeData;
    public ReplayController replayManager;
    public PaintViewListener paintEventListener;
    /**
     * Main-looper handler for this view's UI posts; dispose removes everything still pending on
     * it.
     */
    public final Handler longHandler = new Handler(Looper.getMainLooper());
    /**
     * stopPreviewGif removes everything pending on it when the preview ends.
     */
    public final Handler mGifPreviewHandler = new Handler(Looper.getMainLooper());
    /**
     * Started by startLoading with a weak reference to this view, and stopped by dispose and
     * giveUpDraft.
     */
    public final SaveWorker mAutoSaveManager = new SaveWorker();
    public final VertexBuffers mHSJCanvasBufferManager = new VertexBuffers();
    public final Comparator<ActionFragment> mFragComparator = ActionManager.NUMBER_ORDER;
    public final PaintParams mPaintParams = new PaintParams();
    /**
     * Work that arrived before GL was ready, such as a room's init; the first onSurfaceChanged
     * runs it. A synchronized list: initMultiPlayerCanvas may add to it from another thread while
     * onSurfaceChanged drains it on the GL thread.
     */
    public final List<Runnable> mPauseRunnable = Collections.synchronizedList(new ArrayList<Runnable>());
    /**
     * Holds room history and live actions while they cannot be applied: HistoryPaintData or
     * HistoryPaintItem objects, told apart by instanceof when notifyStartReplayMultiPaint applies
     * them.
     */
    public final List<Object> mHisPDatas = new ArrayList<>();
    public int mGifPreviewFrameIndex;
    public int mWidth;
    public int mHeight;
    public int windowWidth;
    public int windowHeight;
    public int mMaxTextureSize;
    /**
     * The highest action number at the last load or save; checkShouldSave compares the current
     * highest with it to tell whether anything changed since.
     */
    public int mSaveNumber;
    /**
     * Set once by the first onSurfaceChanged and not cleared in this class; volatile since code
     * off the GL thread reads it.
     */
    public volatile boolean ifGLReady;
    public boolean isLoadDrawInfoSuccess;
    public boolean mHasInitMultiPlayerCanvas;
    /**
     * While false, live room actions go into mHisPDatas instead of onto the canvas;
     * initMultiPlayerCanvas clears it, and notifyStartReplayMultiPaint or
     * addAllPaintDataReceiveWhenNotReady sets it again.
     */
    public volatile boolean mReadyToReceiveMsg = true;
    /**
     * While true, autoSaveDraft and saveDraft return at once, and addPaintData keeps history items
     * for later when the canvas is not ready.
     */
    public volatile boolean mIsSaveDraft;
    public boolean mSaveAsDraftCommon;
    public String mSaveAsDraftTitle;

    // ---- the canvas ----

    private final SparseArray<LayerView> layerViews = new SparseArray<>();
    /**
     * Keyed by layer key for the user's own label (layerView) and by user id for room members
     * (addRenderAssist, setUserLabelPos), so both kinds of key share this map.
     */
    private final SparseArray<PointState> viewStates = new SparseArray<>();
    /**
     * One line type per key; a missing entry reads as NORMAL through getmLineType.
     */
    private final SparseArray<DrawModel.DrawLine.LineType> lineTypes = new SparseArray<>();
    /**
     * Undo steps by action number. setDraftSize without keepLayers and resetResource clear it
     * together with the history, so no Step outlives its fragment there.
     */
    private final SparseArray<Step> steps = new SparseArray<>();
    /**
     * Canvas-sized work surface made once by setDraftSize and resized with the canvas;
     * composeCanvas clears it and reads it back, and merges, fills and flips use it as scratch, so
     * nothing can rely on its content between calls.
     */
    private SurfaceDrawer mergeDrawer;
    private SurfaceDrawer screenDrawer;
    /**
     * Rebuilt by updateRenderParams after each size change; while it is null onDrawFrame shows
     * only the grey clear.
     */
    private LayerManager.RenderParams renderParams;
    private Picture mPicture;
    private WebSocketDataEntity.RoomInitData mRoomData;
    private ScaleIndicator.ScaleChangeListener scaleListener;
    private ReplayController.ProgressListener replayListener;
    private boolean hasInitCanvas;
    private boolean gifMakeOpen;
    private boolean sampleForAll;
    /**
     * Kept at 1 or more by setmRenderRate; the upper bound of curRenderCount.
     */
    private int renderRate = 1;
    /**
     * Raised by requestRender up to renderRate, set to renderRate by requestRenderForce, and
     * lowered by one per frame drawn, so it counts frames still owed to the screen.
     */
    private int curRenderCount;
    private int clipLayerId = -1;
    /**
     * Milliseconds drawn since the last syncPaintTime, which adds them to the draft's export info
     * and resets this to 0.
     */
    private long paintTime;
    private long touchDownTime;
    private float[] replayCanvasState;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpaque(false);
        if (AppState.loginUser != null) {
            mMineUserId = AppState.loginUser.getId();
        }
        actionManager = new ActionManager();
        actionManager.setMineKey(MINE_KEY);
        // Only undo state changes reach the listener, as onModeChanged(1); redo changes are not
        // passed on.
        actionManager.setCallback(new ActionManager.ActionCallback() {
            @Override
            public void onUndoStateChanged() {
                if (paintEventListener != null) {
                    paintEventListener.onModeChanged(1);
                }
            }

            @Override
            public void onRedoStateChanged() {
            }
        });
        // Made with zero sizes; setDraftSize gives it the canvas size before any layer is drawn.
        layerManager = new LayerManager(0, 0, 0);
        // The frame manager gets the key's value at construction, 0.
        mGifMakeData = new GifFrameManager(layerManager, MINE_KEY);
        setRenderer(this);
    }

    @Override
    protected int getRenderMode() {
        return 0;
    }

    // ---- simple state ----

    public void setDrawInfo(DrawInfo drawInfo) {
        this.mDrawInfo = drawInfo;
    }

    public DrawInfo getDrawInfo() {
        return mDrawInfo;
    }

    public void setPaintVariables(PaintVariables paintVariables) {
        this.paintVariables = paintVariables;
    }

    public void setPaintEventListener(PaintViewListener listener) {
        this.paintEventListener = listener;
    }

    public void setPicture(Picture picture) {
        this.mPicture = picture;
    }

    public void setScaleListener(ScaleIndicator.ScaleChangeListener listener) {
        this.scaleListener = listener;
    }

    public LayerManager getLayerManager() {
        return layerManager;
    }

    public ActionManager getActionManager() {
        return actionManager;
    }

    public GifFrameManager getGifMakeData() {
        return mGifMakeData;
    }

    public ReplayController getReplayManager() {
        return replayManager;
    }

    /** The auto-save of the canvas. */
    public SaveWorker getHistoryHandler() {
        return mAutoSaveManager;
    }

    public WebSocketDataEntity.RoomInitData getRoomData() {
        return mRoomData;
    }

    public int getmWidth() {
        return mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    public int getmDrawWidth() {
        return mWidth;
    }

    public int getmDrawHeight() {
        return mHeight;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    public int getmMaxTextureSize() {
        return mMaxTextureSize;
    }

    public int getLayerCount() {
        return layerManager.getLayerCount();
    }

    public int getGifFrameCount() {
        return mGifMakeData.getFrameBuilders().size();
    }

    public boolean isHasInitCanvas() {
        return hasInitCanvas;
    }

    public boolean isReplayDraft() {
        return paintVariables != null && paintVariables.isReplayDraft();
    }

    public boolean isMultiPlayerDraft() {
        return paintVariables != null && paintVariables.isMultiPlayer();
    }

    public void setClipLayerId(int clipLayerId) {
        this.clipLayerId = clipLayerId;
    }

    public void setmSampleForAll(boolean sampleForAll) {
        this.sampleForAll = sampleForAll;
    }

    public void setmRenderRate(int renderRate) {
        // Values below 1 become 1, so requestRender always allows at least one pending frame.
        this.renderRate = Math.max(1, renderRate);
    }

    /** Frames still to draw before the screen is up to date (0: the replay may wait for the handler). */
    public int getmCurRenderCount() {
        return curRenderCount;
    }

    public void setLineType(DrawModel.DrawLine.LineType lineType, int key) {
        // A null type is stored as NORMAL, so the map holds only real types.
        lineTypes.put(key, lineType == null ? DrawModel.DrawLine.LineType.NORMAL : lineType);
    }

    public DrawModel.DrawLine.LineType getmLineType(int key) {
        DrawModel.DrawLine.LineType type = lineTypes.get(key);
        return type == null ? DrawModel.DrawLine.LineType.NORMAL : type;
    }

    public long getPaintTime() {
        // The time already saved in the draft plus the time drawn since the last sync; without a
        // draft only the unsynced time counts.
        long saved = mDrawInfo != null ? mDrawInfo.getExportDraftInfo().getPaintTime() : 0;
        return saved + paintTime;
    }

    public boolean checkGLContextValid() {
        // Both the ready flag and a live context are needed before captureBitmap reads pixels
        // back.
        return ifGLReady && hasGLContext();
    }

    public void finishActivity() {
        // Posted to the main looper, since an Activity is finished from the UI thread; a context
        // that is not an Activity is left alone.
        longHandler.post(() -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void dismissLoadingDialogOnUiThread() {
        longHandler.post(() -> {
            if (paintEventListener != null) {
                paintEventListener.hideCanvasOverlay();
            }
        });
    }

    /**
     * show maps to showPhotoHint and hide to hideCanvasOverlay, both run on the main looper.
     */
    public void showPaintLoadingView(boolean show) {
        longHandler.post(() -> {
            if (paintEventListener != null) {
                if (show) {
                    paintEventListener.showPhotoHint();
                } else {
                    paintEventListener.hideCanvasOverlay();
                }
            }
        });
    }

    /**
     * Posts to the main looper, for listener calls that belong on the UI thread.
     */
    private void ui(Runnable runnable) {
        longHandler.post(runnable);
    }

    /** Tells the screen that the layers changed (layer list, layer manager). */
    private void notifyLayersChanged() {
        // The listener is called on the calling thread, often the GL thread, while a
        // PaintEventRunnable for this view is posted to the main looper.
        if (paintEventListener != null) {
            paintEventListener.onLayerDataChanged(layerManager);
        }
        longHandler.post(new PaintEventRunnable(this));
    }

    // ---- GL ----

    @Override
    public void onSurfaceCreated() {
        // The thread of the GL callbacks is recorded here and in onSurfaceChanged; isGlThread and
        // runOnGl compare against it.
        glThread = Thread.currentThread();
        PaintResourceManager.getInstance().initLoaders();
        ManagerRegistry.getInstance().initResources();
        int[] size = new int[1];
        // GL_MAX_TEXTURE_SIZE is the largest texture side the driver takes; getReplayMaxScale
        // keeps a replayed canvas within it.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
        // a context that does not tell its limit (no GPU) gets the canvas limit
        mMaxTextureSize = size[0] > 0 ? size[0] : CANVAS_MAX_SIZE;
        GlErrorChecker.checkGlError();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        glThread = Thread.currentThread();
        // The window size drives the viewport and scissor in onDrawFrame and the view transform.
        windowWidth = width;
        windowHeight = height;
        CanvasRenderer toolManager = AppState.getToolManager();
        toolManager.setScreenSize(width, height);
        // Before the canvas has a size the tool manager only learns the screen size; afterwards
        // the canvas is fitted to the new window and the render params rebuilt.
        if (mWidth > 0 && mHeight > 0) {
            toolManager.initSize(mWidth, mHeight, width, height, 0f, 0f);
            updateRenderParams();
        }
        // Runs once per view: the first surface change marks GL ready, runs the work queued before
        // that and starts loading.
        if (!ifGLReady) {
            ifGLReady = true;
            ArrayList<Runnable> paused;
            // Copied and cleared under the list's lock and run outside it, so the lock is not held
            // while the runnables run.
            synchronized (mPauseRunnable) {
                paused = new ArrayList<>(mPauseRunnable);
                mPauseRunnable.clear();
            }
            for (Runnable runnable : paused) {
                runnable.run();
            }
            if (paintEventListener != null) {
                paintEventListener.onGlReadyChanged(true);
            }
            startLoading();
        }
        // Every surface change asks for at least one frame.
        requestRender();
    }

    @Override
    public void onDrawFrame() {
        // Each frame drawn uses up one requested frame; the replay reads the remaining count
        // through getmCurRenderCount.
        if (curRenderCount > 0) {
            curRenderCount--;
        }
        // Draws to the window (framebuffer 0) and clears it to mid grey, the colour left around
        // the canvas.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, windowWidth, windowHeight);
        GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Until a canvas is loaded and sized, only the grey shows.
        if (!hasInitCanvas || renderParams == null) {
            return;
        }
        CanvasRenderer toolManager = AppState.getToolManager();
        // A copy, so the scissor and layer draws below cannot change the tool manager's own
        // matrix.
        float[] mvp = toolManager.computeMvpMatrix().clone();
        DrawModel.DrawData.Builder data = drawData();
        // The background colour is cleared only inside the canvas' screen rectangle, so the grey
        // stays around it; with the background hidden the layers show over the grey.
        if (data != null && !data.getBgIsHide()) {
            float[] bg = net.evretro.pandapaint.paint.utils.ColorUtils.toFloatArray(data.getBgColor());
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            setCanvasScissor(mvp);
            GLES20.glClearColor(bg[0], bg[1], bg[2], 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
        // Layers go key by key and, within a group, from the bottom up, so later draws cover
        // earlier ones.
        for (Layer layer : orderedLayers()) {
            // In GIF mode the selected frame decides visibility and opacity; a layer at opacity 0
            // or without a texture is skipped, and so is its live stroke.
            float opacity = visibleOpacity(layer, mPaintParams.currentGifFrame);
            if (opacity <= 0f || !layer.hasBitmap()) {
                continue;
            }
            layer.getLayerBitmap().drawLayerQuad(opacity, false, BlitType.NORMAL, mvp, toolManager.getFrameVertexBuffer(),
                    false, toolManager.getTexCoordBuffer(), LayerManager.RenderType.BLEND, 0, false, 0, 1f);
            // While a stroke runs on this key's current layer, the stroke surface is drawn right
            // after that layer as a mask with the current brush colour, so it appears at its place
            // in the stack before it is merged.
            LayerView view = layerViews.get(layerManager.findKey(layer));
            if (view != null && view.isDrawing && layer == layerManager.getCurrentLayer(layerManager.findKey(layer))) {
                view.strokeDrawer.drawLayerQuad(1f, true, BlitType.MASK, mvp, toolManager.getFrameVertexBuffer(),
                        false, toolManager.getTexCoordBuffer(), LayerManager.RenderType.BLEND, 0, true, currentBrush().getColor(), 1f);
            }
        }
        // A photo, moved layer or moved selection being placed is drawn last, over every layer,
        // through its deformation grid.
        if (transformSource != null && deformation != null) {
            drawTransformPreview(mvp);
        }
        GlErrorChecker.checkGlError();
    }

    /** Limits the scissor box to the screen bounds of the canvas (its corners through the mvp, in window pixels). */
    private void setCanvasScissor(float[] mvp) {
        // Starts with an inverted box, so the first corner sets all four sides.
        float l = Float.MAX_VALUE, b = Float.MAX_VALUE, r = -Float.MAX_VALUE, t = -Float.MAX_VALUE;
        float[] p = new float[4];
        for (int i = 0; i < 4; i++) {
            // i from 0 to 3 gives the corners (0,0), (w,0), (0,h), (w,h): i % 2 picks the x side
            // and i / 2 the y side.
            android.opengl.Matrix.multiplyMV(p, 0, mvp, 0, new float[]{i % 2 * mWidth, i / 2 * mHeight, 0f, 1f}, 0);
            // Clip space -1..1 maps to window pixels: -1 gives 0 and 1 gives windowWidth, and
            // likewise for y with windowHeight.
            float x = (p[0] + 1f) / 2f * windowWidth;
            float y = (p[1] + 1f) / 2f * windowHeight;
            l = Math.min(l, x);
            r = Math.max(r, x);
            b = Math.min(b, y);
            t = Math.max(t, y);
        }
        // Rounded outward, floor for left and bottom and ceil for right and top, so the canvas'
        // edge pixels stay inside the box.
        int left = (int) Math.floor(l);
        int bottom = (int) Math.floor(b);
        GLES20.glScissor(left, bottom, (int) Math.ceil(r) - left, (int) Math.ceil(t) - bottom);
    }

    /** Draws the placed image through its deformation grid over the canvas. */
    private void drawTransformPreview(float[] mvp) {
        drawGrid(mvp, transformSource, gridBuffers(deformation.getPoints(), deformationColumns(), deformationRows(), transformTexRect, transformFlipV));
    }

    /** Draws the source's triangles (positions, texture coordinates) over what is bound. */
    private static void drawGrid(float[] mvp, TextureFrameBuffer source, FloatBuffer[] buffers) {
        net.evretro.pandapaint.paint.shader.TexturedShader shader = PaintResourceManager.getInstance().getTextLoader();
        // Without the textured shader nothing is drawn.
        if (shader == null) {
            return;
        }
        GLES20.glUseProgram(shader.getProgram());
        GLES20.glEnable(GLES20.GL_BLEND);
        // ONE with ONE_MINUS_SRC_ALPHA blends premultiplied colours: the source is added, and what
        // lies under it is kept in proportion to the source's transparency.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        shader.setMatrix(mvp);
        shader.bindTexture(source.getTextureId());
        shader.setThreshold(1f);
        shader.setSampler(BlitType.NORMAL.ordinal());
        shader.setPositionAttribute(buffers[0]);
        shader.setTexCoordAttribute(buffers[1]);
        shader.setEnabled(false);
        // Each vertex has 3 position floats, so the vertex count is the position buffer's capacity
        // over 3; gridBuffers sizes it exactly.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, buffers[0].capacity() / 3);
        shader.releaseAttributes();
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /** Asks for a frame; the rect (canvas) and key name what changed, for the screen only. */
    public void requestRender(Rect rect, int key) {
        // Counts one more pending frame, never more than renderRate: with renderRate 3 and 3
        // pending the count stays 3.
        curRenderCount = Math.min(curRenderCount + 1, renderRate);
        requestRender();
    }

    public void requestRenderForce() {
        // Sets the pending count straight to renderRate instead of adding one.
        curRenderCount = renderRate;
        requestRender();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (replayManager != null) {
            // The replay is paused through the GL queue, like its other controls in this class.
            queueEvent(() -> replayManager.pauseReplay());
        }
    }

    /**
     * Frees the canvas: with the screen gone the layers, the work surfaces, the replay and the
     * auto-save stop. With isReplay the draft of a downloaded work is deleted too.
     */
    public void dispose(boolean isReplay) {
        // The auto-save, the GIF preview and all pending UI posts stop at once on the calling
        // thread; the GL objects are freed later in a queued task, since textures are released
        // with the GL context current.
        mAutoSaveManager.stop();
        stopPreviewGif();
        longHandler.removeCallbacksAndMessages(null);
        if (replayManager != null) {
            replayManager.pauseReplay();
        }
        // Read before queueing, so the task deletes the folder of this draft even if mDrawInfo
        // changes before it runs.
        final DrawInfo drawInfo = mDrawInfo;
        final boolean deleteWork = isReplay && mPicture != null;
        queueEvent(() -> {
            layerManager.clear();
            for (int i = 0; i < layerViews.size(); i++) {
                LayerView view = layerViews.valueAt(i);
                view.strokeDrawer.releaseSurface();
                view.fillDrawer.releaseSurface();
                view.maskDrawer.releaseSurface();
            }
            layerViews.clear();
            if (mergeDrawer != null) {
                mergeDrawer.releaseSurface();
            }
            // The placement's texture goes with the other GL objects.
            releaseTransform();
            if (deleteWork && drawInfo != null) {
                drawInfo.deleteFolder();
            }
            // From here onDrawFrame shows only grey and touches are ignored.
            hasInitCanvas = false;
        });
    }

    // ---- canvas size, work surfaces ----

    private DrawModel.DrawData.Builder drawData() {
        return mDrawInfo != null ? mDrawInfo.getAutoSaveDrawDataBuilder() : null;
    }

    private BrushModel.Brush.Builder currentBrush() {
        return AppState.brushCache.get(MINE_KEY);
    }

    /**
     * Sizes the canvas: the layers, the work surfaces and the view transform. Without keepLayers
     * the layers are dropped (a new or reloaded canvas).
     */
    public void setDraftSize(int width, int height, DrawModel.DrawData.CanvasRateType rateType, boolean keepLayers) {
        mWidth = width;
        mHeight = height;
        // AppState also holds the canvas size, for code outside this view.
        AppState.canvasWidth = width;
        AppState.canvasHeight = height;
        // A new or reloaded canvas drops the layers, the undo steps and the history together, so
        // no Step is left pointing at a layer that is gone.
        if (!keepLayers) {
            layerManager.clear();
            steps.clear();
            actionManager.clear();
        }
        layerManager.setSize(width, height);
        // The layer limit is computed once, from the first canvas size and at least 1, and kept
        // across later resizes.
        if (layerManager.getLayerLimit() <= 0) {
            layerManager.setLayerLimit(Math.max(1, net.evretro.pandapaint.view.CanvasRateView.computeMaxLayers(getContext(), width, height)));
        }
        // Work surfaces that exist follow the new size; then MINE_KEY's surfaces are made if
        // missing.
        for (int i = 0; i < layerViews.size(); i++) {
            resizeLayerView(layerViews.valueAt(i));
        }
        layerView(MINE_KEY);
        if (mergeDrawer == null) {
            mergeDrawer = new SurfaceDrawer(mHSJCanvasBufferManager);
        }
        mergeDrawer.resize(width, height);
        DrawModel.DrawData.Builder data = drawData();
        // Only a real rate type writes the size into the draft data; changeSize and restoreSize
        // pass null, which leaves the data as it is here.
        if (data != null && rateType != null && rateType != DrawModel.DrawData.CanvasRateType.UNRECOGNIZED) {
            data.setCanvasRateType(rateType);
            data.setCanvasWidth(width).setCanvasHeight(height);
        }
        // Before the window size is known, the canvas size is used for the screen as well.
        AppState.getToolManager().initSize(width, height, windowWidth > 0 ? windowWidth : width,
                windowHeight > 0 ? windowHeight : height, 0f, 0f);
        updateRenderParams();
        requestRenderForce();
    }

    /** Sizes the canvas again (the screen asked for another size) and keeps the layers. */
    public void changeSize(int width, int height) {
        // Queued, since resizing touches the layers' textures; the draft's rate type is left as it
        // is.
        queueEvent(() -> setDraftSize(width, height, null, true));
    }

    private void updateRenderParams() {
        CanvasRenderer toolManager = AppState.getToolManager();
        LayerManager.RenderParams params = new LayerManager.RenderParams();
        // Layer and view passes share one projection matrix and vertex buffer from the tool
        // manager; only their sizes differ.
        params.layerWidth = mWidth;
        params.layerHeight = mHeight;
        params.layerMatrix = toolManager.getProjectionMatrix();
        params.layerVertices = toolManager.getFrameVertexBuffer();
        params.viewWidth = windowWidth;
        params.viewHeight = windowHeight;
        params.viewMatrix = toolManager.getProjectionMatrix();
        params.viewVertices = toolManager.getFrameVertexBuffer();
        renderParams = params;
    }

    private void resizeLayerView(LayerView view) {
        view.strokeDrawer.resize(mWidth, mHeight);
        view.fillDrawer.resize(mWidth, mHeight);
        view.maskDrawer.resize(mWidth, mHeight);
    }

    /** The work surfaces of a key, made on first use. */
    private LayerView layerView(int key) {
        LayerView view = layerViews.get(key);
        if (view == null) {
            view = new LayerView();
            view.strokeDrawer = new SurfaceDrawer(mHSJCanvasBufferManager);
            view.fillDrawer = new SurfaceDrawer(mHSJCanvasBufferManager);
            view.maskDrawer = new SurfaceDrawer(mHSJCanvasBufferManager);
            // Surfaces made before the canvas has a size stay unsized until setDraftSize resizes
            // every view.
            if (mWidth > 0 && mHeight > 0) {
                resizeLayerView(view);
            }
            layerViews.put(key, view);
        }
        // Each key also gets a PointState for where its last stroke ended.
        if (viewStates.get(key) == null) {
            viewStates.put(key, new PointState());
        }
        return view;
    }

    /** Makes the work surfaces of a key (a room member) with the user and name its label shows. */
    public void addRenderAssist(int key, String name, int userId) {
        LayerView view = layerView(key);
        view.userId = userId;
        view.name = name;
        // The label state is also keyed by the member's user id, which setUserLabelPos uses.
        if (viewStates.get(userId) == null) {
            viewStates.put(userId, new PointState());
        }
    }

    public void setUserLabelPos(int userId, float x, float y) {
        PointState state = viewStates.get(userId);
        if (state == null) {
            state = new PointState();
            viewStates.put(userId, state);
        }
        state.x = x;
        state.y = y;
        state.hasPosition = true;
        if (paintEventListener != null) {
            float[] p = {x, y};
            // The canvas point is turned into screen coordinates before the listener gets it; the
            // stored state stays in canvas coordinates.
            AppState.getToolManager().transformPoints(p);
            paintEventListener.onPositionChanged(p[0], p[1], userId);
        }
    }

    /** Grows a dirty rect by a pixel on each side and keeps it inside the canvas. */
    public void alignPaintRectToBorder(Rect rect) {
        if (rect == null || rect.isEmpty()) {
            return;
        }
        // e.g. (10, 10, 20, 20) on a 100x100 canvas becomes (9, 9, 21, 21), while (0, 0, 100, 100)
        // stays as it is.
        rect.set(Math.max(0, rect.left - 1), Math.max(0, rect.top - 1),
                Math.min(mWidth, rect.right + 1), Math.min(mHeight, rect.bottom + 1));
    }

    // ---- loading ----

    /** Once GL is ready: the canvas of the load mode (a new one is sized by the screen first). */
    private void startLoading() {
        // Without paint variables there is nothing to load and the auto-save is not started.
        if (paintVariables == null) {
            return;
        }
        // A weak reference, so the auto-save worker does not keep the view alive.
        mAutoSaveManager.start6(new WeakReference<>(this));
        int loadMode = paintVariables.getLoadMode();
        if (loadMode == PaintVariables.LOAD_MODE_LOAD_DRAFT) {
            loadDraft();
        } else if (loadMode == PaintVariables.LOAD_MODE_REPLAY_LOCAL_DRAFT) {
            loadDraftForReplay();
        } else if (loadMode == PaintVariables.LOAD_MODE_REPLAY_EXTERNAL_DRAFT) {
            // An external work loads only once its download has ended; otherwise notifyDownloadEnd
            // starts it.
            if (downloadEnded) {
                loadWorkForReplay();
            }
        } else if (!paintVariables.isMultiPlayer()) {
            longHandler.post(() -> {
                if (getContext() instanceof net.evretro.pandapaint.activities.PaintActivity) {
                    ((net.evretro.pandapaint.activities.PaintActivity) getContext()).loadDrawData();
                }
            });
        }
    }

    /** Loads the draft of the canvas (LoadDrawInfoTask on the GL thread). */
    public void loadDraft() {
        new LoadDrawInfoDispatchTask(this).run();
    }

    /** Drops the canvas and its history before the draft is loaded again. */
    public void resetResource(int loadMode) {
        hasInitCanvas = false;
        releaseTransform();
        layerManager.clear();
        actionManager.clear();
        steps.clear();
        mGifMakeData.reset();
        mSaveNumber = 0;
    }

    /** A saved draft can be rebuilt from its actions when it has them. */
    public boolean canFixDraft() {
        DrawModel.DrawData.Builder data = drawData();
        return data != null && !paintVariables.isMultiPlayer()
                && (data.getAllActionsCount() > 0 || data.getRedoUndoActionsCount() > 0);
    }

    /** Rebuilds the canvas from the draft's actions instead of its layer files. */
    public void fixDraft() {
        paintVariables.setFixDraft(true);
        queueEvent(() -> {
            resetResource(paintVariables.getLoadMode());
            if (mDrawInfo != null) {
                FileHelper.deleteDir(mDrawInfo.getLayerFolderPath());
            }
            loadDraft();
        });
    }

    /**
     * Brings a loaded draft onto the canvas (sized by setDraftSize): its layers with their pixels
     * from the layer files; a draft without them is rebuilt by replaying its actions.
     */
    public void recoverDraft() {
        DrawModel.DrawData.Builder data = drawData();
        if (data == null) {
            return;
        }
        boolean complete = !paintVariables.isFixDraft();
        String layerFolder = mDrawInfo.getLayerFolderPath();
        for (DrawModel.LayerInfo info : data.getLayersList()) {
            int key = paintVariables.isMultiPlayer() ? info.getMpKey() : MINE_KEY;
            Layer layer = Layer.fromBuilder(info.toBuilder(), mHSJCanvasBufferManager);
            layer.resize(mWidth, mHeight);
            layer.setBlendMode(info.getBlendModel());
            layerManager.insertLayer(key, layerManager.getGroupLayers(key).size(), layer);
            layerView(key);
            File file = new File(layerFolder, info.getId());
            if (complete && file.exists()) {
                try {
                    int[] size = new int[2];
                    byte[] pixels = TiledImageWriter.readPixels(file.getAbsolutePath(), size);
                    if (size[0] == mWidth && size[1] == mHeight) {
                        layer.writeBytes(ByteBuffer.wrap(pixels));
                        continue;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            complete = false;
        }
        if (mGifMakeData.getFrameBuilders().size() > 0) {
            changeLayersInfoBySelFrameId(mGifMakeData.getSelectedFrameId());
        }
        if (complete || (data.getAllActionsCount() == 0 && data.getRedoUndoActionsCount() == 0)) {
            if (layerManager.getLayerCount() == 0) {
                createLayerInternal(MINE_KEY, null, null);
            }
            actionManager.addRestored(data.getRedoUndoActionsList());
            data.clearRedoUndoActions();
            canvasReady();
        } else {
            // the layers come from the actions: replay them all, the last ones into the undo history
            layerManager.resetLayers();
            for (int i = 0; i < layerManager.getLayerGroups().size(); i++) {
                for (Layer layer : layerManager.getLayerGroups().valueAt(i)) {
                    layer.getLayerBitmap().clearSurface(0);
                }
            }
            ReplayController replay = buildReplay(true);
            replay.setOwnDraft(true);
            replay.compactRedoUndo();
            replay.setProgressListener(new ReplayController.ProgressListener() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onFinish() {
                    queueEvent(() -> {
                        if (layerManager.getLayerCount() == 0) {
                            createLayerInternal(MINE_KEY, null, null);
                        }
                        paintVariables.setFixDraft(false);
                        canvasReady();
                    });
                }
            });
            replay.startReplayThread(true, true);
        }
    }

    /** The canvas is loaded: auto-save, the screen, nothing to save yet. */
    private void canvasReady() {
        hasInitCanvas = true;
        isLoadDrawInfoSuccess = true;
        if (layerManager.getCurrentLayer(MINE_KEY) == null && layerManager.getGroupLayers(MINE_KEY).size() > 0) {
            layerManager.setCurrentLayer(MINE_KEY, layerManager.getGroupLayers(MINE_KEY).get(layerManager.getGroupLayers(MINE_KEY).size() - 1));
        }
        mSaveNumber = actionManager.getAllActionsMaxNumber();
        dismissLoadingDialogOnUiThread();
        notifyLayersChanged();
        if (paintEventListener != null) {
            paintEventListener.onGifDataChanged(false);
            paintEventListener.refreshBrushValues();
        }
        requestRenderForce();
    }

    /**
     * A new drawing: a draft of the size with one layer on a white background; with a picture path
     * the picture is placed on it.
     */
    public void loadCanvas(int width, int height, int dpi, String picPath) {
        if (mDrawInfo == null) {
            mDrawInfo = DrawInfo.createDrawInfo(null, DrawInfo.newFolderName());
        }
        DrawModel.DrawData.Builder data = DrawModel.DrawData.newBuilder()
                .setBgColor(Color.WHITE).setBgIsHide(false)
                .setCanvasWidth(width).setCanvasHeight(height)
                .setInitCanvasWidth(width).setInitCanvasHeight(height)
                .setCanvasRateType(DrawModel.DrawData.CanvasRateType.SELF_DEFINE)
                .setInitRateType(DrawModel.DrawData.CanvasRateType.SELF_DEFINE)
                .setMaxCanvasSize(Math.max(width, height)).setPpi(dpi).setHasSetPicCount(true)
                .setMaxLayerCount(1).setFinalMem((long) width * height * 4).setMaxMem((long) width * height * 4);
        mDrawInfo.setDrawDataBuilder(data.clone());
        mDrawInfo.setAutoSaveDrawDataBuilder(data);
        mDrawInfo.setBrushDataBuilder(BrushModel.BrushData.newBuilder());
        mDrawInfo.setAutoSaveBrushDataBuilder(BrushModel.BrushData.newBuilder());
        mDrawInfo.getExportDraftInfo().setCanvasWidth(width).setCanvasHeight(height)
                .setInitCanvasWidth(width).setInitCanvasHeight(height)
                .setRateType(DrawModel.DrawData.CanvasRateType.SELF_DEFINE.getNumber())
                .setInitRateType(DrawModel.DrawData.CanvasRateType.SELF_DEFINE.getNumber())
                .setPaintVer(27).setScreenWidth(windowWidth).setScreenHeight(windowHeight)
                .setActiveId(paintVariables != null ? paintVariables.getActiveId() : -1)
                .setParentFolderId(paintVariables != null && paintVariables.getParentFolderId() != null ? paintVariables.getParentFolderId() : "");
        if (paintVariables != null && paintVariables.getActiveName() != null) {
            mDrawInfo.getExportDraftInfo().setActiveName(paintVariables.getActiveName());
        }
        resetResource(1);
        setDraftSize(width, height, DrawModel.DrawData.CanvasRateType.SELF_DEFINE, false);
        createLayerInternal(MINE_KEY, null, null);
        canvasReady();
        if (picPath != null) {
            Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(picPath);
            if (bitmap != null) {
                Layer layer = layerManager.getCurrentLayer(MINE_KEY);
                float[] points = quadPoints(new RectF(0, 0, width, height));
                placeBitmap(MINE_KEY, mMineUserId, currentFrameId(), null, layer, bitmap, points, 0, true, true);
            }
        }
        autoSaveDraft();
    }

    /** A local draft to replay: its data is read, then the replay is prepared (DrawInfoLoadListener). */
    private void loadDraftForReplay() {
        final DrawInfoLoadListener listener = new DrawInfoLoadListener(this, true);
        final DrawInfo drawInfo = mDrawInfo;
        new Thread(() -> {
            if (drawInfo != null && drawInfo.load()) {
                listener.onSuccess();
            } else {
                listener.onLoadFailed();
            }
            listener.onComplete();
        }).start();
    }

    private volatile boolean downloadEnded;

    /** The work to replay is downloaded (its package is the file of the picture in the replay cache). */
    public void notifyDownloadEnd() {
        downloadEnded = true;
        queueEvent(() -> {
            if (ifGLReady) {
                loadWorkForReplay();
            }
        });
    }

    /** Unpacks a downloaded work into a draft folder of its own and loads it for the replay. */
    private void loadWorkForReplay() {
        if (mPicture == null) {
            return;
        }
        final DrawInfoLoadListener listener = new DrawInfoLoadListener(this, true);
        final String packagePath = FileHelper.getReplayFilePath(mPicture);
        new Thread(() -> {
            DrawInfo drawInfo = DrawInfo.createDrawInfo(null, "replay_" + new File(packagePath).getName().hashCode());
            boolean ok = unzip(packagePath, drawInfo.getFolderPath()) && drawInfo.load();
            if (ok) {
                mDrawInfo = drawInfo;
                listener.onSuccess();
            } else {
                drawInfo.deleteFolder();
                listener.onLoadFailed();
            }
            listener.onComplete();
        }).start();
    }

    private static boolean unzip(String zipPath, String folder) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(folder, entry.getName());
                if (!out.getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (FileOutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---- replay ----

    /** The replay of the canvas, set up for its layers, surfaces and draft. */
    private ReplayController buildReplay(boolean temp) {
        if (replayManager == null) {
            replayManager = new ReplayController();
        }
        ReplayController replay = replayManager;
        replay.setPaintView(this);
        replay.setDrawInfo(mDrawInfo);
        replay.setLayerManager(layerManager);
        replay.setLayerViews(layerViews);
        replay.setViewStates(viewStates);
        replay.setPaintBrush(mergeDrawer);
        replay.withViewWidth(windowWidth).withViewHeight(windowHeight).withCanvasScale(1f);
        if (temp) {
            replay.withDraftWidth(mWidth).withDraftHeight(mHeight).withDraftNew(false);
        }
        return replay;
    }

    /** The draft of the replay is loaded: the replay starts from an empty canvas of its first size. */
    public void prepareReplay() {
        if (mDrawInfo == null) {
            return;
        }
        DrawModel.DrawData.Builder saved = mDrawInfo.getDrawDataBuilder();
        int width = saved.getInitCanvasWidth() > 0 ? saved.getInitCanvasWidth() : mDrawInfo.getExportDraftInfo().getInitCanvasWidth();
        int height = saved.getInitCanvasHeight() > 0 ? saved.getInitCanvasHeight() : mDrawInfo.getExportDraftInfo().getInitCanvasHeight();
        if (width <= 0 || height <= 0) {
            width = saved.getCanvasWidth();
            height = saved.getCanvasHeight();
        }
        replayDraftWidth = width;
        replayDraftHeight = height;
        float scale = Math.min(1f, getReplayMaxScale());
        ReplayController replay = buildReplay(false);
        replay.withDraftWidth(width).withDraftHeight(height).withDraftNew(true).withCanvasScale(scale);
        replay.setProgressListener(replayListener);
        replay.setWorkId(mPicture != null ? String.valueOf(mPicture.getFilePath()) : mDrawInfo.getFolderName(), false, mPicture != null);
        hasInitCanvas = true;
        dismissLoadingDialogOnUiThread();
        replay.startReplayThread(false, true);
    }

    private int replayDraftWidth;
    private int replayDraftHeight;

    /** The largest scale a replayed draft can take on this device. */
    public float getReplayMaxScale() {
        int size = Math.max(Math.max(replayDraftWidth, replayDraftHeight), 1);
        return Math.max(0.1f, Math.min(2f, Math.min(mMaxTextureSize, CANVAS_MAX_SIZE) / (float) size));
    }

    public void setOnReplayListener(ReplayController.ProgressListener listener) {
        this.replayListener = listener;
        if (replayManager != null) {
            replayManager.setProgressListener(listener);
        }
    }

    public void pauseReplay() {
        if (replayManager != null) {
            queueEvent(() -> replayManager.pauseReplay());
        }
    }

    public void resumeReplay() {
        if (replayManager != null) {
            queueEvent(() -> replayManager.resumeReplay());
        }
    }

    /** Replay speed: 1 normal, higher renders that many times more per frame. */
    public void speedReplay(int multiplier) {
        if (replayManager != null) {
            queueEvent(() -> replayManager.setRenderRate(Math.max(1, multiplier)));
        }
    }

    public void setReplayMode(REPLAY_MODE mode) {
        if (replayManager != null) {
            replayManager.setReplayMode(mode);
        }
    }

    /** The view transform of the replay: scale, translation and skew of the canvas on the screen. */
    public void setCanvasState(float scaleX, float scaleY, float transX, float transY, float skewX, float skewY) {
        float[] m = new float[16];
        android.opengl.Matrix.setIdentityM(m, 0);
        m[0] = scaleX;
        m[4] = skewX;
        m[1] = skewY;
        m[5] = scaleY;
        m[12] = transX;
        m[13] = transY;
        replayCanvasState = new float[]{scaleX, skewX, transX, skewY, scaleY, transY, 0f, 0f, 1f};
        AppState.getToolManager().setViewTransform(m, scaleX, 0f);
        requestRender();
    }

    /** The view transform as a row-major 3x3 matrix (scale, skew, translation). */
    public float[] getMatrixValues() {
        float[] values = {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
        AppState.getToolManager().extractAffine(values);
        return values;
    }

    // ---- touch: strokes, shapes, fill, colour pick, gestures ----

    private final HSJPath strokePath = new HSJPath();
    private final ArrayList<DrawModel.DrawPoint> strokePoints = new ArrayList<>();
    private final Rect strokeRect = new Rect();
    private int strokeSeed;
    private boolean drawing;
    private boolean gesturing;
    private boolean pickingColor;
    private float lastSpan;
    private float lastAngle;
    private float lastFocusX;
    private float lastFocusY;

    /** The next touch picks a colour from the canvas. */
    public void showPickColor() {
        pickingColor = true;
    }

    private float[] toCanvas(float x, float y) {
        float[] p = AppState.getToolManager().screenToCanvasPoint(x, y);
        return new float[]{p[0], p[1]};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasInitCanvas || isReplayDraft()) {
            return isReplayDraft() && super.onTouchEvent(event);
        }
        final int action = event.getActionMasked();
        final float[] p = toCanvas(event.getX(), event.getY());
        final float pressure = event.getPressure();
        if (pickingColor) {
            final float sx = event.getX();
            final float sy = event.getY();
            queueEvent(() -> pickColor(action, p[0], p[1], sx, sy));
            return true;
        }
        if (event.getPointerCount() >= 2 || gesturing) {
            handleGesture(event, action);
            return true;
        }
        final long time = event.getEventTime();
        queueEvent(() -> {
            if (transformMode == TRANSFORM_PHOTO || transformMode == TRANSFORM_LAYER || transformMode == TRANSFORM_SELECTION_MOVE) {
                transformTouch(action, p[0], p[1]);
            } else {
                drawTouch(action, p[0], p[1], pressure, time);
            }
        });
        return true;
    }

    private void pickColor(int action, float x, float y, float screenX, float screenY) {
        int ix = Math.max(0, Math.min(mWidth - 1, (int) x));
        int iy = Math.max(0, Math.min(mHeight - 1, (int) y));
        int[] argb = CanvasRenderer.flipAndSwapPixels(composeCanvas(true, mPaintParams.currentGifFrame), mWidth, mHeight, true);
        int color = argb[iy * mWidth + ix] | 0xff000000;
        if (paintEventListener != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                paintEventListener.showColorIndicator(screenX, screenY, color);
            } else if (action == MotionEvent.ACTION_MOVE) {
                final int c = color;
                ui(() -> paintEventListener.onPositionChanged(screenX, screenY, c));
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            currentBrush().setColor(color);
            AppState.defaultColor = color;
            pickingColor = false;
            if (paintEventListener != null) {
                ui(() -> paintEventListener.onDismiss());
            }
        }
    }

    private void handleGesture(MotionEvent event, int action) {
        if (event.getPointerCount() < 2) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                gesturing = false;
                if (scaleListener != null) {
                    float s = AppState.getToolManager().getScaleX();
                    scaleListener.onScaleEnd(s, s);
                }
            }
            return;
        }
        float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
        float span = (float) Math.hypot(x1 - x0, y1 - y0);
        float angle = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
        float fx = (x0 + x1) / 2f, fy = (y0 + y1) / 2f;
        if (!gesturing || action == MotionEvent.ACTION_POINTER_DOWN) {
            if (!gesturing) {
                gesturing = true;
                queueEvent(this::cancelStroke);
                if (scaleListener != null) {
                    float s = AppState.getToolManager().getScaleX();
                    scaleListener.onScaleStart(s, s);
                }
            }
            if (transformMode != TRANSFORM_NONE && transformMode != TRANSFORM_SELECTION) {
                float[] a = toCanvas(x0, y0), b = toCanvas(x1, y1);
                queueEvent(() -> {
                    if (deformation != null) {
                        deformation.onTwoFingerDown(a[0], a[1], b[0], b[1]);
                    }
                });
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (transformMode != TRANSFORM_NONE && transformMode != TRANSFORM_SELECTION) {
                float[] a = toCanvas(x0, y0), b = toCanvas(x1, y1);
                queueEvent(() -> {
                    if (deformation != null) {
                        deformation.onTwoFingerMove(a[0], a[1], b[0], b[1]);
                        requestRender();
                    }
                });
            } else if (lastSpan > 0) {
                float ds = span / lastSpan;
                AppState.getToolManager().applyGesture(fx - lastFocusX, fy - lastFocusY, ds, fx, fy, 0f);
                if (scaleListener != null) {
                    float s = AppState.getToolManager().getScaleX();
                    scaleListener.onScaleChanged(s, s);
                }
                requestRender();
            }
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            if (transformMode != TRANSFORM_NONE && transformMode != TRANSFORM_SELECTION) {
                queueEvent(() -> {
                    if (deformation != null) {
                        deformation.onTouchUp();
                        pushDeformationState();
                    }
                });
            }
        }
        lastSpan = span;
        lastAngle = angle;
        lastFocusX = fx;
        lastFocusY = fy;
    }

    /** Zoom by a key, the mouse wheel (type 1, by the offset) or a zoom key (type 2, 1 in, -1 out). */
    public void deviceScaleCanvas(KeyManager keyManager, int type, float value) {
        float ds = type == 1 ? (value > 0 ? 1.1f : 1f / 1.1f) : (value > 0 ? 1.25f : 0.8f);
        if (value == 0) {
            return;
        }
        AppState.getToolManager().applyGesture(0f, 0f, ds, windowWidth / 2f, windowHeight / 2f, 0f);
        if (scaleListener != null) {
            float s = AppState.getToolManager().getScaleX();
            scaleListener.onScaleChanged(s, s);
        }
        requestRender();
    }

    public void deviceScaleCanvas(KeyManager keyManager, int type, int value) {
        deviceScaleCanvas(keyManager, type, (float) value);
    }

    private void drawTouch(int action, float x, float y, float rawPressure, long time) {
        DrawModel.DrawLine.LineType type = getmLineType(MINE_KEY);
        BrushModel.Brush.Builder brush = currentBrush();
        float pressure = brush.getSupportPressure() ? Math.max(1f, Math.min(100f, rawPressure * 100f)) : 100f;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Layer layer = layerManager.getCurrentLayer(MINE_KEY);
                if (layer == null || !inMyControl()) {
                    return;
                }
                if (!layer.isVisible()) {
                    ToastHelper.show(R.string.cur_layer_not_visible, ToastHelper.ToastType.WARNING);
                    return;
                }
                if (layer.isLock()) {
                    return;
                }
                if (type == DrawModel.DrawLine.LineType.PAINT_POT) {
                    return;
                }
                if (paintEventListener != null) {
                    ui(() -> paintEventListener.hidePreviousView());
                }
                touchDownTime = time;
                drawing = true;
                strokePoints.clear();
                strokeRect.setEmpty();
                strokeSeed = (int) (Math.random() * Integer.MAX_VALUE);
                strokePath.resetPath();
                strokePath.setRandomSeed(strokeSeed, brush.getUseTexOffset());
                LayerView view = layerView(MINE_KEY);
                view.strokeDrawer.resetClip();
                view.isDrawing = true;
                addStrokePoint(type, brush, x, y, pressure, false);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addStrokePoint(type, brush, x, y, pressure, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (type == DrawModel.DrawLine.LineType.PAINT_POT && !drawing) {
                    Layer layer = layerManager.getCurrentLayer(MINE_KEY);
                    if (layer != null && inMyControl() && !layer.isLock() && layer.isVisible()) {
                        paintPotFillColor(null, MINE_KEY, mMineUserId, currentFrameId(), layer, layerView(MINE_KEY).strokeDrawer,
                                (int) x, (int) y, 0, 0, mWidth, mHeight, brush.getColor() | 0xff000000, sampleForAll, true, 1, true, true);
                    }
                    return;
                }
                if (drawing) {
                    addStrokePoint(type, brush, x, y, pressure, true);
                    paintTime += Math.max(0, time - touchDownTime);
                    finishStroke(type, brush);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelStroke();
                break;
            default:
                break;
        }
    }

    private void cancelStroke() {
        if (drawing) {
            drawing = false;
            LayerView view = layerView(MINE_KEY);
            view.isDrawing = false;
            view.strokeDrawer.resetClip();
            view.fillDrawer.resetClip();
            view.maskDrawer.resetClip();
            requestRender();
        }
    }

    /**
     * Adds a touch point to the stroke and draws the new part into the stroke surface, the way the
     * replay builds a recorded stroke (version 4), so both give the same pixels.
     */
    private void addStrokePoint(DrawModel.DrawLine.LineType type, BrushModel.Brush.Builder brush, float x, float y,
                                float pressure, boolean last) {
        strokePoints.add(DrawModel.DrawPoint.newBuilder().setX(x).setY(y).setPressure(pressure).build());
        int index = strokePoints.size() - 1;
        LayerView view = layerView(MINE_KEY);
        String texFolder = mDrawInfo != null ? mDrawInfo.getTexturesFolderPath() : FileHelper.getTexDir();
        Rect dirty;
        if (type == DrawModel.DrawLine.LineType.NORMAL || type == DrawModel.DrawLine.LineType.SALIXLEAF
                || type == DrawModel.DrawLine.LineType.SALIXLEAF_SOLID) {
            if (index == 0) {
                strokePath.beginStroke(x, y, pressure);
                if (last) {
                    strokePath.lineToWithPressure(x, y, pressure);
                }
            } else {
                DrawModel.DrawPoint prev = strokePoints.get(index - 1);
                if (last) {
                    strokePath.quadToWithPressure(prev.getX(), prev.getY(), x, y, pressure, STROKE_VER);
                } else if (index >= 2) {
                    strokePath.quadToWithPressure(prev.getX(), prev.getY(), (prev.getX() + x) / 2f, (prev.getY() + y) / 2f,
                            pressure, STROKE_VER);
                } else {
                    return;
                }
            }
            if (type == DrawModel.DrawLine.LineType.NORMAL) {
                dirty = view.strokeDrawer.buildBrushStrokeDefault(strokePath, brush, texFolder);
            } else {
                dirty = view.strokeDrawer.buildStrokeLayer(type.getNumber(), brush, strokePath, brush.clone(),
                        view.fillDrawer, last, view.maskDrawer);
            }
        } else {
            DrawModel.DrawPoint first = strokePoints.get(0);
            strokePath.resetPath();
            view.strokeDrawer.resetClip();
            strokePath.beginShape(first.getX(), first.getY());
            strokePath.shapeTo(brush.getVer(), type, HSJPath.SHAPE_STYLE.STROKE, x, y);
            strokeRect.setEmpty();
            dirty = view.strokeDrawer.buildBrushStrokeDefault(strokePath, brush, texFolder);
        }
        if (dirty != null) {
            strokeRect.union(dirty);
        }
        requestRender(dirty, MINE_KEY);
    }

    private static final int STROKE_VER = 4;

    /**
     * The stroke is done: it is recorded (with the brush it used and the layer pixels under it),
     * merged into the current layer and sent to the room.
     */
    private void finishStroke(DrawModel.DrawLine.LineType type, BrushModel.Brush.Builder brush) {
        LayerView view = layerView(MINE_KEY);
        Layer layer = layerManager.getCurrentLayer(MINE_KEY);
        if (layer == null || strokeRect.isEmpty()) {
            cancelStroke();
            return;
        }
        Rect rect = new Rect(strokeRect);
        alignPaintRectToBorder(rect);
        if (transformMode == TRANSFORM_SELECTION && selectionMask != null && selectionKey == MINE_KEY) {
            userSelectionStroke = true;
            mergeLineToLayer(MINE_KEY, view.strokeDrawer, view.fillDrawer, mergeDrawer, brush, rect, type);
            userSelectionStroke = false;
            cancelStroke();
            return;
        }
        DrawModel.DrawLine line = DrawModel.DrawLine.newBuilder()
                .setLayerId(layer.getId())
                .setLineType(type)
                .setPenId(registerBrush(brush))
                .addAllPoints(strokePoints)
                .setRandomSeed(strokeSeed)
                .setVer(STROKE_VER)
                .build();
        ActionFragment fragment = actionManager.createLineFragment(MINE_KEY, mMineUserId, currentFrameId(), mDrawInfo, line, rect, true);
        saveRectDataSync(MINE_KEY, fragment, fragment.getPreDataName(), layer, rect, false);
        mergeLineToLayer(MINE_KEY, view.strokeDrawer, view.fillDrawer, mergeDrawer, brush, rect, type);
        view.strokeDrawer.resetClip();
        view.fillDrawer.resetClip();
        view.maskDrawer.resetClip();
        view.isDrawing = false;
        drawing = false;
        PointState state = viewStates.get(MINE_KEY);
        if (state != null && !strokePoints.isEmpty()) {
            state.x = strokePoints.get(strokePoints.size() - 1).getX();
            state.y = strokePoints.get(strokePoints.size() - 1).getY();
            state.hasPosition = true;
        }
        actionDone(MINE_KEY, fragment, true);
    }

    private BrushModel.Brush lastRegisteredBrush;
    private String lastPenId;

    /** The pen id of the brush as it is now; a changed brush gets a new id in the draft's brushes. */
    private String registerBrush(BrushModel.Brush.Builder builder) {
        BrushModel.Brush brush = builder.build();
        if (lastPenId == null || !brush.equals(lastRegisteredBrush)) {
            lastPenId = UUID.randomUUID().toString();
            lastRegisteredBrush = brush;
            if (mDrawInfo != null) {
                mDrawInfo.getAutoSaveBrushDataBuilder().putBrushInfos(lastPenId,
                        BrushModel.BrushInfo.newBuilder().setBrush(brush).build());
            }
        }
        return lastPenId;
    }

    /**
     * Merges a finished stroke (its stroke surface, and for a solid shape its fill) into the
     * current layer of the key with the brush's colour and opacity; an eraser takes the pixels away.
     * In a selection the stroke goes into the selection's mask instead.
     */
    public void mergeLineToLayer(int key, SurfaceDrawer strokeDrawer, SurfaceDrawer fillDrawer, SurfaceDrawer tempDrawer,
                                 BrushModel.Brush.Builder brush, Rect rect, DrawModel.DrawLine.LineType lineType) {
        SurfaceDrawer target;
        boolean lockAlpha = false;
        if (selectionMask != null && key == selectionKey && transformMode == TRANSFORM_SELECTION) {
            target = selectionMask;
        } else {
            Layer layer = layerManager.getCurrentLayer(key);
            if (layer == null) {
                return;
            }
            target = layer.getLayerBitmap();
            lockAlpha = layer.isLockAlpha();
        }
        SurfaceDrawer temp = tempDrawer != null ? tempDrawer : mergeDrawer;
        temp.resize(mWidth, mHeight);
        LayerView view = layerView(key);
        if (target == selectionMask) {
            brush = brush.clone().setColor(Color.BLACK).setEraser(false).setAlpha(1f);
            selectionPre = selectionMask.readRegionBytes(rect);
        }
        target.compositeStroke(lineType, strokeDrawer, fillDrawer, view.maskDrawer, temp, brush, renderParams,
                AppState.getToolManager().getTexCoordBuffer(), 1f, brush.getAlpha(), 1f, false, lockAlpha, 0,
                0, false, brush.getColor());
        if (target == selectionMask) {
            onSelectionStroke(rect);
        }
        requestRender(rect, key);
    }

    // ---- actions, undo and redo ----

    private volatile Thread glThread;

    private boolean isGlThread() {
        if (glThread == null && ifGLReady) {
            return false;
        }
        return Thread.currentThread() == glThread;
    }

    /** Runs on the GL thread: at once when already there, queued otherwise. */
    private boolean runOnGl(Runnable runnable) {
        if (isGlThread()) {
            return false;
        }
        queueEvent(runnable);
        return true;
    }

    private int currentFrameId() {
        return mGifMakeData.getSelectedFrameId();
    }

    private int userIdOf(int key) {
        LayerView view = layerViews.get(key);
        return key == MINE_KEY || view == null ? mMineUserId : view.userId;
    }

    private static File dataFile(String name) {
        return new File(CacheManager.getCacheDir(), name);
    }

    private static void writeData(String name, byte[] bytes) {
        if (bytes == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(dataFile(name))) {
            out.write(bytes);
            CacheManager.cacheUsedBytes.addAndGet(bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] readData(String name) {
        File file = dataFile(name);
        if (!file.exists()) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void restoreData(String name, Layer layer, Rect rect) {
        byte[] bytes = readData(name);
        if (bytes != null && layer.hasBitmap()) {
            layer.writeBytesInRect(ByteBuffer.wrap(bytes), rect);
        }
    }

    /**
     * Writes the pixels of the layer in rect to an action's data file. The pixels before an action
     * also make its undo step: undo puts them back (keeping the pixels after it for redo).
     */
    public void saveRectDataSync(int key, ActionFragment fragment, String name, Layer layer, Rect rect, boolean async) {
        if (layer == null || rect == null || rect.isEmpty() || !layer.hasBitmap()) {
            return;
        }
        Rect r = new Rect(rect);
        writeData(name, layer.toBytesInRect(r));
        if (name.equals(fragment.getPreDataName()) && steps.get(fragment.getNumber()) == null) {
            steps.put(fragment.getNumber(), pixelStep(fragment, layer, r));
        }
    }

    private Step pixelStep(final ActionFragment fragment, final Layer layer, final Rect rect) {
        return new Step(() -> {
            if (!dataFile(fragment.getAfterDataName()).exists()) {
                writeData(fragment.getAfterDataName(), layer.toBytesInRect(rect));
            }
            restoreData(fragment.getPreDataName(), layer, rect);
        }, () -> restoreData(fragment.getAfterDataName(), layer, rect));
    }

    private static Rect fullRect(int width, int height) {
        return new Rect(0, 0, width, height);
    }

    /** The fragment of an action: the one given (replay, room) as it is, else msg for the key. */
    private ActionFragment newFragment(int key, int userId, int frameId, Any given, Message msg, Rect rect) {
        return given != null ? actionManager.createFragment(given, rect) : actionManager.createFragment(key, userId, frameId, msg, rect);
    }

    /** Records a done action with its undo step. */
    private void pushAction(int key, ActionFragment fragment, Step step, boolean mine) {
        if (step != null) {
            steps.put(fragment.getNumber(), step);
        }
        actionManager.push(key, fragment);
        actionDone(key, fragment, mine);
    }

    /** After an action: the room hears of the user's own, the draft is auto-saved, the screen refreshed. */
    private void actionDone(int key, ActionFragment fragment, boolean mine) {
        if (mine && fragment != null) {
            sendPaintMsg(fragment.getAction());
        }
        autoSaveDraft();
        notifyLayersChanged();
        requestRenderForce();
    }

    /** Sends an action of the user to the room. */
    private void sendPaintMsg(Any action) {
        if (paintVariables != null && paintVariables.isMultiPlayer() && paintEventListener != null && action != null) {
            paintEventListener.handleRawBytes(action.toByteArray());
        }
    }

    public boolean canUndo(int key) {
        return actionManager.canUndo(key);
    }

    public boolean canRedo(int key) {
        return actionManager.canRedo(key);
    }

    /** Undoes the last action of the key (the user's own with mine: the room hears of it). */
    public boolean undo(int key, boolean mine, boolean replay) {
        if (runOnGl(() -> undo(key, mine, replay))) {
            return actionManager.canUndo(key);
        }
        if (mine && (drawing || transformMode != TRANSFORM_NONE)) {
            return false;
        }
        ActionFragment fragment = actionManager.popUndo(key);
        if (fragment == null) {
            return false;
        }
        Step step = steps.get(fragment.getNumber());
        if (step != null) {
            step.undo.run();
        }
        ActionFragment log = actionManager.logStep(key, userIdOf(key), currentFrameId(), true);
        actionDone(key, mine ? log : null, mine);
        return true;
    }

    /** Redoes the last undone action of the key. */
    public boolean redo(int key, boolean mine, boolean replay) {
        if (runOnGl(() -> redo(key, mine, replay))) {
            return actionManager.canRedo(key);
        }
        if (mine && (drawing || transformMode != TRANSFORM_NONE)) {
            return false;
        }
        ActionFragment fragment = actionManager.popRedo(key);
        if (fragment == null) {
            return false;
        }
        Step step = steps.get(fragment.getNumber());
        if (step != null) {
            step.redo.run();
        }
        ActionFragment log = actionManager.logStep(key, userIdOf(key), currentFrameId(), false);
        actionDone(key, mine ? log : null, mine);
        return true;
    }

    public List<ActionFragment> getRedoUndoActionFragments(boolean includeOthers) {
        return actionManager.getRedoUndoActionFragments(includeOthers);
    }

    public List<ActionFragment> getLastActionFragments() {
        return actionManager.getLastActionFragments();
    }

    public List<ActionFragment> getTransferActionFragments() {
        return actionManager.getTransferActionFragments();
    }

    public int getAllActionsMaxNumber() {
        return actionManager.getAllActionsMaxNumber();
    }

    // ---- layers ----

    /** Makes a layer above the current one of the key and makes it current (no action). */
    private Layer createLayerInternal(int key, String layerId, Layer above) {
        Layer current = above != null ? above : layerManager.getCurrentLayer(key);
        Layer layer = layerManager.createLayer(key, mHSJCanvasBufferManager, layerId);
        ArrayList<Layer> group = layerManager.getGroupLayers(key);
        if (current != null && group.indexOf(current) >= 0) {
            group.remove(layer);
            group.add(group.indexOf(current) + 1, layer);
        }
        layer.getLayerBitmap().clearSurface(0);
        layerManager.setCurrentLayer(key, layer);
        layerView(key);
        DrawModel.GifFrameData.Builder frame = selectedFrame();
        if (frame != null) {
            frame.putAllVisLayersInfo(layer.getId(), DrawModel.VisLayerInfo.newBuilder().setVisible(true).setOpacity(1f).build());
        }
        DrawModel.DrawData.Builder data = drawData();
        if (data != null && data.getMaxLayerCount() < layerManager.getLayerCount()) {
            data.setMaxLayerCount(layerManager.getLayerCount());
        }
        return layer;
    }

    private Step layerAddStep(final int key, final Layer layer) {
        return new Step(() -> {
            layerManager.removeLayer(key, layer);
        }, () -> {
            Layer below = belowOf(key, layer);
            ArrayList<Layer> group = layerManager.getGroupLayers(key);
            int index = below == null ? 0 : group.indexOf(below) + 1;
            layerManager.insertLayer(key, index, layer);
            layerManager.setCurrentLayer(key, layer);
        });
    }

    private final HashMap<Layer, Layer> belowLayers = new HashMap<>();

    private Layer belowOf(int key, Layer layer) {
        return belowLayers.get(layer);
    }

    /**
     * A new layer above the current one. With a layer id that names a file in the draft's layer
     * folder (a draft rebuilt from its layer files) the layer takes that file's pixels.
     */
    public void addLayer(int key, int userId, int frameId, String layerId, boolean mine) {
        if (runOnGl(() -> addLayer(key, userId, frameId, layerId, mine))) {
            return;
        }
        if (mine && layerManager.getLayerLimit() > 0 && layerManager.getLayerCount() >= layerManager.getLayerLimit()) {
            ToastHelper.show(R.string.current_layer_count_exceed, ToastHelper.ToastType.WARNING);
            return;
        }
        Layer current = layerManager.getCurrentLayer(key);
        Layer layer = createLayerInternal(key, layerId, current);
        belowLayers.put(layer, current);
        if (layerId != null && mDrawInfo != null) {
            File file = new File(mDrawInfo.getLayerFolderPath(), layerId);
            if (file.exists()) {
                try {
                    int[] size = new int[2];
                    byte[] pixels = TiledImageWriter.readPixels(file.getAbsolutePath(), size);
                    if (size[0] == mWidth && size[1] == mHeight) {
                        layer.writeBytes(ByteBuffer.wrap(pixels));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mine) {
            LayerAction.AddLayerAction action = LayerAction.AddLayerAction.newBuilder().setLayerId(layer.getId())
                    .setSrcLayerId(current != null ? current.getId() : "").build();
            pushAction(key, newFragment(key, userId, frameId, null, action, null), layerAddStep(key, layer), true);
        } else {
            notifyLayersChanged();
        }
    }

    /** A recorded AddLayerAction: the layer with its id above the layer it was added over. */
    public void insertLayer(int key, int userId, int frameId, String layerId, String srcLayerId, boolean record, boolean mine) {
        if (layerManager.findLayer(key, layerId) != null) {
            return;
        }
        Layer src = layerManager.findLayer(key, srcLayerId);
        Layer layer = createLayerInternal(key, layerId, src);
        belowLayers.put(layer, src);
        if (record || mine) {
            LayerAction.AddLayerAction action = LayerAction.AddLayerAction.newBuilder().setLayerId(layer.getId())
                    .setSrcLayerId(srcLayerId == null ? "" : srcLayerId).build();
            pushAction(key, newFragment(key, userId, frameId, null, action, null), layerAddStep(key, layer), mine);
        } else {
            notifyLayersChanged();
        }
    }

    /** A copy of the layer (pixels and settings) above it. */
    public void copyLayer(int key, int userId, int frameId, String layerId, Layer src, boolean record, int ver, boolean mine) {
        if (runOnGl(() -> copyLayer(key, userId, frameId, layerId, src, record, ver, mine))) {
            return;
        }
        if (src == null) {
            return;
        }
        if (mine && layerManager.getLayerLimit() > 0 && layerManager.getLayerCount() >= layerManager.getLayerLimit()) {
            ToastHelper.show(R.string.current_layer_count_exceed, ToastHelper.ToastType.WARNING);
            return;
        }
        Layer layer = createLayerInternal(key, layerId, src);
        belowLayers.put(layer, src);
        String id = layer.getId();
        int no = layer.getBuilder().getLayerNo();
        layer.setInfoBuilder(src.getBuilder().clone().setId(id).setLayerNo(no));
        layer.setBlendMode(src.getBlendMode());
        layer.getLayerBitmap().drawTextureWithType(src.getLayerBitmap().getSurface(), 1f, false, BlitType.NORMAL, 0);
        if (record || mine) {
            LayerAction.CopyLayerAction action = LayerAction.CopyLayerAction.newBuilder().setLayerId(id)
                    .setSrcLayerId(src.getId()).setVer(ver).build();
            pushAction(key, newFragment(key, userId, frameId, null, action, null), layerAddStep(key, layer), mine);
        } else {
            notifyLayersChanged();
        }
    }

    /** Takes the layer out (the layers clipped to it lose their clip mask). The last layer stays. */
    public void deleteLayer(int key, int userId, int frameId, List<DrawModel.LayerInfo> clipMaskInfos, boolean b1, boolean b2,
                            Layer layer, boolean record, boolean mine) {
        if (runOnGl(() -> deleteLayer(key, userId, frameId, clipMaskInfos, b1, b2, layer, record, mine))) {
            return;
        }
        ArrayList<Layer> group = layerManager.getGroupLayers(key);
        if (layer == null || !group.contains(layer) || (mine && group.size() <= 1)) {
            return;
        }
        final int index = group.indexOf(layer);
        final Layer below = index > 0 ? group.get(index - 1) : null;
        final HashMap<Layer, DrawModel.LayerInfo.Builder> oldInfos = new HashMap<>();
        final HashMap<Layer, DrawModel.LayerInfo> newInfos = new HashMap<>();
        if (clipMaskInfos != null && !clipMaskInfos.isEmpty()) {
            for (DrawModel.LayerInfo info : clipMaskInfos) {
                Layer clipped = layerManager.findLayer(key, info.getId());
                if (clipped != null) {
                    oldInfos.put(clipped, clipped.getBuilder().clone());
                    newInfos.put(clipped, info);
                }
            }
        } else if (layer.getClipMaskType() == DrawModel.LayerInfo.ClipMaskType.MASK_BOTTOM) {
            for (int i = index + 1; i < group.size(); i++) {
                Layer clipped = group.get(i);
                if (clipped.getClipMaskType() != DrawModel.LayerInfo.ClipMaskType.MASK_MIDDLE
                        && clipped.getClipMaskType() != DrawModel.LayerInfo.ClipMaskType.MASK_TOP) {
                    break;
                }
                oldInfos.put(clipped, clipped.getBuilder().clone());
                newInfos.put(clipped, clipped.getBuilder().clone().setClipMaskType(DrawModel.LayerInfo.ClipMaskType.Mask_NONE)
                        .setClipMaskGroupId(0).build());
            }
        }
        final Runnable remove = () -> {
            layerManager.removeLayer(key, layer);
            for (Map.Entry<Layer, DrawModel.LayerInfo> entry : newInfos.entrySet()) {
                entry.getKey().getBuilder().setClipMaskType(entry.getValue().getClipMaskType())
                        .setClipMaskGroupId(entry.getValue().getClipMaskGroupId());
            }
            if (layerManager.getCurrentLayer(key) == null && below != null) {
                layerManager.setCurrentLayer(key, below);
            }
        };
        remove.run();
        if (record || mine) {
            LayerAction.DeleteLayerAction.Builder action = LayerAction.DeleteLayerAction.newBuilder().setLayerId(layer.getId());
            for (DrawModel.LayerInfo info : newInfos.values()) {
                action.addClipMasklayerInfos(info);
            }
            pushAction(key, newFragment(key, userId, frameId, null, action.build(), null), new Step(() -> {
                layerManager.insertLayer(key, Math.min(index, layerManager.getGroupLayers(key).size()), layer);
                for (Map.Entry<Layer, DrawModel.LayerInfo.Builder> entry : oldInfos.entrySet()) {
                    entry.getKey().getBuilder().setClipMaskType(entry.getValue().getClipMaskType())
                            .setClipMaskGroupId(entry.getValue().getClipMaskGroupId());
                }
                layerManager.setCurrentLayer(key, layer);
            }, remove), mine);
        } else {
            notifyLayersChanged();
        }
    }

    /** Clears the layer's pixels. */
    public void clearLayer(int key, int userId, int frameId, Layer layer, boolean record, boolean mine) {
        if (runOnGl(() -> clearLayer(key, userId, frameId, layer, record, mine))) {
            return;
        }
        if (layer == null) {
            return;
        }
        Rect rect = fullRect(mWidth, mHeight);
        ActionFragment fragment = null;
        if (record || mine) {
            fragment = newFragment(key, userId, frameId, null,
                    LayerAction.ClearLayerAction.newBuilder().setLayerId(layer.getId()).build(), rect);
            saveRectDataSync(key, fragment, fragment.getPreDataName(), layer, rect, false);
        }
        layer.getLayerBitmap().clearSurface(0);
        if (fragment != null) {
            pushAction(key, fragment, null, mine);
        } else {
            requestRenderForce();
        }
    }

    /**
     * Moves a layer from one place in its group to another. With layerIndexes the indexes count
     * from the bottom layer (as recorded); otherwise they are positions of the layer list, top first.
     */
    public void swapLayer(int key, int userId, int frameId, Any given, LayerAction.ReorderLayerAction reorder, boolean b,
                          int from, int to, boolean layerIndexes, boolean record, boolean mine) {
        if (runOnGl(() -> swapLayer(key, userId, frameId, given, reorder, b, from, to, layerIndexes, record, mine))) {
            return;
        }
        ArrayList<Layer> group = layerManager.getGroupLayers(key);
        int size = group.size();
        final int src = layerIndexes ? from : size - 1 - from;
        final int dst = layerIndexes ? to : size - 1 - to;
        if (src < 0 || src >= size || dst < 0 || dst >= size || src == dst) {
            return;
        }
        moveLayer(key, src, dst);
        if (record || mine) {
            LayerAction.ReorderLayerAction action = LayerAction.ReorderLayerAction.newBuilder()
                    .setSrcLayerIndex(src).setDstLayerIndex(dst).build();
            pushAction(key, newFragment(key, userId, frameId, given, action, null),
                    new Step(() -> moveLayer(key, dst, src), () -> moveLayer(key, src, dst)), mine);
        } else {
            notifyLayersChanged();
        }
    }

    private void moveLayer(int key, int from, int to) {
        ArrayList<Layer> group = layerManager.getGroupLayers(key);
        if (from >= 0 && from < group.size() && to >= 0 && to < group.size()) {
            group.add(to, group.remove(from));
        }
    }

    /** The layer just below (under) the layer, or null. */
    public Layer getForeLayer(int key, Layer layer) {
        ArrayList<Layer> group = layerManager.getGroupLayers(key);
        int index = group.indexOf(layer);
        return index > 0 ? group.get(index - 1) : null;
    }

    /** The bottom layer of each key. */
    public SparseArray<Layer> getBottomLayers() {
        SparseArray<Layer> result = new SparseArray<>();
        SparseArray<ArrayList<Layer>> groups = layerManager.getLayerGroups();
        for (int i = 0; i < groups.size(); i++) {
            if (!groups.valueAt(i).isEmpty()) {
                result.put(groups.keyAt(i), groups.valueAt(i).get(0));
            }
        }
        return result;
    }

    /**
     * Merges the layer into the one below it (dst, or the layer under src): its pixels with its
     * opacity and blend mode, then it goes.
     */
    public void mergeLayerDown(int key, int userId, int frameId, LayerAction.MergeLayerDownAction given, boolean b,
                               Layer src, Layer dst, int version, boolean notify, boolean record, boolean mine) {
        if (runOnGl(() -> mergeLayerDown(key, userId, frameId, given, b, src, dst, version, notify, record, mine))) {
            return;
        }
        if (src == null) {
            return;
        }
        final Layer target = dst != null ? dst : getForeLayer(key, src);
        if (target == null) {
            return;
        }
        final int index = layerManager.getGroupLayers(key).indexOf(src);
        Rect rect = fullRect(mWidth, mHeight);
        ActionFragment fragment = null;
        if (record || mine) {
            LayerAction.MergeLayerDownAction action = given != null ? given : LayerAction.MergeLayerDownAction.newBuilder()
                    .setSrcLayerId(src.getId()).setDstLayerId(target.getId()).setVersion(version).build();
            fragment = newFragment(key, userId, frameId, null, action, rect);
            saveRectDataSync(key, fragment, fragment.getPreDataName(), target, rect, false);
        }
        target.composite(src.getLayerBitmap(), mergeDrawer, src.isVisible() ? src.getOpacity() : 0f, 0,
                src.getBlendMode().getNumber(), false);
        layerManager.removeLayer(key, src);
        layerManager.setCurrentLayer(key, target);
        if (fragment != null) {
            final ActionFragment f = fragment;
            final Step pixels = steps.get(f.getNumber());
            pushAction(key, fragment, new Step(() -> {
                pixels.undo.run();
                layerManager.insertLayer(key, Math.min(index, layerManager.getGroupLayers(key).size()), src);
                layerManager.setCurrentLayer(key, src);
            }, () -> {
                pixels.redo.run();
                layerManager.removeLayer(key, src);
                layerManager.setCurrentLayer(key, target);
            }), mine);
        } else {
            notifyLayersChanged();
        }
    }

    private final HashMap<Layer, Float> opacityStart = new HashMap<>();

    /**
     * Sets the layer's opacity (in the selected GIF frame too). A slider calls this while it moves
     * (not complete) and saveLayerOpacity when it is let go; a replayed change is recorded once complete.
     */
    public void changeLayerOpacity(int key, int userId, Layer layer, float opacity, boolean record, int frameId,
                                   boolean mine, boolean complete) {
        if (runOnGl(() -> changeLayerOpacity(key, userId, layer, opacity, record, frameId, mine, complete))) {
            return;
        }
        if (layer == null) {
            return;
        }
        if (!opacityStart.containsKey(layer)) {
            opacityStart.put(layer, layer.getOpacity());
        }
        setLayerOpacity(layer, opacity);
        if (complete) {
            float old = opacityStart.remove(layer);
            if (record) {
                recordOpacity(key, userId, frameId, layer, opacity, old, false);
            }
        }
        requestRenderForce();
    }

    /** The opacity slider was let go: the change from oldOpacity is recorded. */
    public void saveLayerOpacity(int key, int userId, int frameId, Layer layer, float oldOpacity, boolean mine) {
        if (runOnGl(() -> saveLayerOpacity(key, userId, frameId, layer, oldOpacity, mine))) {
            return;
        }
        opacityStart.remove(layer);
        if (layer != null && layer.getOpacity() != oldOpacity) {
            recordOpacity(key, userId, frameId, layer, layer.getOpacity(), oldOpacity, mine);
        }
    }

    private void recordOpacity(int key, int userId, int frameId, Layer layer, float opacity, float old, boolean mine) {
        LayerAction.ChangeLayerOpacityAction action = LayerAction.ChangeLayerOpacityAction.newBuilder()
                .setLayerId(layer.getId()).setOpacity(opacity).setOldOpacity(old).build();
        pushAction(key, newFragment(key, userId, frameId, null, action, null),
                new Step(() -> setLayerOpacity(layer, old), () -> setLayerOpacity(layer, opacity)), mine);
    }

    private void setLayerOpacity(Layer layer, float opacity) {
        layer.setOpacity(opacity);
        DrawModel.GifFrameData.Builder frame = selectedFrame();
        if (frame != null) {
            frame.putAllVisLayersInfo(layer.getId(), DrawModel.VisLayerInfo.newBuilder().setVisible(layer.isVisible())
                    .setOpacity(opacity).build());
        }
    }

    public void changeLayerBlendMode(int key, int userId, int frameId, Layer layer, DrawModel.LayerInfo.BlendMode mode,
                                     boolean record, boolean mine) {
        if (runOnGl(() -> changeLayerBlendMode(key, userId, frameId, layer, mode, record, mine))) {
            return;
        }
        if (layer == null || mode == null) {
            return;
        }
        final DrawModel.LayerInfo.BlendMode old = layer.getBlendMode();
        layer.setBlendMode(mode);
        if (record || mine) {
            LayerAction.ChangeLayerBlendModelAction action = LayerAction.ChangeLayerBlendModelAction.newBuilder()
                    .setLayerId(layer.getId()).setDstBlendMode(mode.getNumber()).setSrcBlendMode(old.getNumber()).build();
            pushAction(key, newFragment(key, userId, frameId, null, action, null),
                    new Step(() -> layer.setBlendMode(old), () -> layer.setBlendMode(mode)), mine);
        } else {
            requestRenderForce();
        }
    }

    /** Hides or shows the layer (in the selected GIF frame too). */
    public void layerHideShow(int key, int userId, Layer layer, boolean isHide, boolean record, int frameId, boolean mine) {
        if (runOnGl(() -> layerHideShow(key, userId, layer, isHide, record, frameId, mine))) {
            return;
        }
        if (layer == null) {
            return;
        }
        setLayerVisible(layer, !isHide);
        if (record || mine) {
            LayerAction.HideShowAction action = LayerAction.HideShowAction.newBuilder().setLayerId(layer.getId())
                    .setIsHide(isHide).build();
            pushAction(key, newFragment(key, userId, frameId, null, action, null),
                    new Step(() -> setLayerVisible(layer, isHide), () -> setLayerVisible(layer, !isHide)), mine);
        } else {
            notifyLayersChanged();
            requestRenderForce();
        }
    }

    private void setLayerVisible(Layer layer, boolean visible) {
        layer.setVisible2(visible);
        DrawModel.GifFrameData.Builder frame = selectedFrame();
        if (frame != null) {
            frame.putAllVisLayersInfo(layer.getId(), DrawModel.VisLayerInfo.newBuilder().setVisible(visible)
                    .setOpacity(layer.getOpacity()).build());
        }
    }

    /** Shows or hides the layers of a room member's group (not recorded). */
    public void mpGroupHideShow(Layer layer, boolean isHide) {
        int key = layerManager.findKey(layer);
        if (key < 0) {
            return;
        }
        for (Layer l : layerManager.getGroupLayers(key)) {
            l.setVisible2(!isHide);
        }
        notifyLayersChanged();
        requestRenderForce();
    }

    public void lockLayerAlpha(int key, int userId, int frameId, Layer layer, boolean lock, boolean record, boolean mine) {
        if (runOnGl(() -> lockLayerAlpha(key, userId, frameId, layer, lock, record, mine))) {
            return;
        }
        if (layer == null) {
            return;
        }
        layer.setLockAlpha(lock);
        if (record || mine) {
            LayerAction.LockLayerAlphaAction action = LayerAction.LockLayerAlphaAction.newBuilder()
                    .setLayerId(layer.getId()).setIsLock(lock).build();
            pushAction(key, newFragment(key, userId, frameId, null, action, null),
                    new Step(() -> layer.setLockAlpha(!lock), () -> layer.setLockAlpha(lock)), mine);
        } else {
            notifyLayersChanged();
        }
    }

    /** Renames a layer (a room member's renames are recorded as theirs). */
    public void modifyLayerName(int key, int userId, String layerId, String name, boolean mine) {
        if (runOnGl(() -> modifyLayerName(key, userId, layerId, name, mine))) {
            return;
        }
        Layer layer = layerManager.findLayer(key, layerId);
        if (layer == null) {
            return;
        }
        final String old = layer.getName();
        layer.setName(name);
        LayerAction.ModifyLayerNameAct action = LayerAction.ModifyLayerNameAct.newBuilder().setLayerId(layerId)
                .setName(name == null ? "" : name).setOldName(old).build();
        pushAction(key, newFragment(key, userId, currentFrameId(), null, action, null),
                new Step(() -> layer.setName(old), () -> layer.setName(name)), mine && key == MINE_KEY);
    }

    /**
     * Clips the layer to the layer (or clip group) under it, or releases it. A replayed action
     * brings the clip settings of the layers it changed.
     */
    public void layerClipMask(int key, int userId, int frameId, Any given, LayerAction.ClipMaskAction clipAction, boolean b,
                              Layer layer, boolean isClip, boolean record, boolean mine) {
        if (runOnGl(() -> layerClipMask(key, userId, frameId, given, clipAction, b, layer, isClip, record, mine))) {
            return;
        }
        ArrayList<Layer> group = layerManager.getGroupLayers(key);
        final HashMap<Layer, DrawModel.LayerInfo.Builder> before = new HashMap<>();
        final HashMap<Layer, DrawModel.LayerInfo> after = new HashMap<>();
        if (clipAction != null) {
            for (DrawModel.LayerInfo info : clipAction.getClipMasklayerInfosList()) {
                Layer l = layerManager.findLayer(key, info.getId());
                if (l != null) {
                    before.put(l, l.getBuilder().clone());
                    after.put(l, info);
                }
            }
        } else if (layer != null) {
            for (Layer l : group) {
                before.put(l, l.getBuilder().clone());
            }
            int index = group.indexOf(layer);
            if (isClip && index > 0) {
                Layer base = group.get(index - 1);
                if (base.getClipMaskType() == DrawModel.LayerInfo.ClipMaskType.Mask_NONE) {
                    base.setClipMaskType(DrawModel.LayerInfo.ClipMaskType.MASK_BOTTOM);
                    base.setClipMaskGroupId(base.getBuilder().getLayerNo());
                } else if (base.getClipMaskType() == DrawModel.LayerInfo.ClipMaskType.MASK_TOP) {
                    base.setClipMaskType(DrawModel.LayerInfo.ClipMaskType.MASK_MIDDLE);
                }
                layer.setClipMaskGroupId(base.getClipMaskGroupId());
                layer.setClipMaskType(DrawModel.LayerInfo.ClipMaskType.MASK_TOP);
            } else if (!isClip) {
                layer.setClipMaskType(DrawModel.LayerInfo.ClipMaskType.Mask_NONE);
                layer.setClipMaskGroupId(0);
                normalizeClipGroups(group);
            }
            for (Layer l : group) {
                if (!before.get(l).build().equals(l.getBuilder().build())) {
                    after.put(l, l.getBuilder().build());
                } else {
                    before.remove(l);
                }
            }
        }
        final Runnable apply = () -> applyInfos(after);
        apply.run();
        if (record || mine) {
            LayerAction.ClipMaskAction.Builder action = LayerAction.ClipMaskAction.newBuilder()
                    .setLayerId(layer != null ? layer.getId() : clipAction != null ? clipAction.getLayerId() : "").setIsClip(isClip);
            if (clipAction != null) {
                action = clipAction.toBuilder();
            } else {
                action.addAllClipMasklayerInfos(after.values());
            }
            final HashMap<Layer, DrawModel.LayerInfo> undoInfos = new HashMap<>();
            for (Map.Entry<Layer, DrawModel.LayerInfo.Builder> e : before.entrySet()) {
                undoInfos.put(e.getKey(), e.getValue().build());
            }
            pushAction(key, newFragment(key, userId, frameId, given, action.build(), null),
                    new Step(() -> applyInfos(undoInfos), apply), mine);
        } else {
            notifyLayersChanged();
            requestRenderForce();
        }
    }

    /** Clip groups after a layer left one: a base with nothing on it is a plain layer again, the last clipped one is the top. */
    private static void normalizeClipGroups(ArrayList<Layer> group) {
        for (int i = 0; i < group.size(); i++) {
            Layer l = group.get(i);
            DrawModel.LayerInfo.ClipMaskType type = l.getClipMaskType();
            boolean nextClipped = i + 1 < group.size() && (group.get(i + 1).getClipMaskType() == DrawModel.LayerInfo.ClipMaskType.MASK_MIDDLE
                    || group.get(i + 1).getClipMaskType() == DrawModel.LayerInfo.ClipMaskType.MASK_TOP);
            if (type == DrawModel.LayerInfo.ClipMaskType.MASK_BOTTOM && !nextClipped) {
                l.setClipMaskType(DrawModel.LayerInfo.ClipMaskType.Mask_NONE);
                l.setClipMaskGroupId(0);
            } else if (type == DrawModel.LayerInfo.ClipMaskType.MASK_MIDDLE && !nextClipped) {
                l.setClipMaskType(DrawModel.LayerInfo.ClipMaskType.MASK_TOP);
            }
        }
    }

    private void applyInfos(Map<Layer, DrawModel.LayerInfo> infos) {
        for (Map.Entry<Layer, DrawModel.LayerInfo> e : infos.entrySet()) {
            e.getKey().setClipMaskType(e.getValue().getClipMaskType());
            e.getKey().setClipMaskGroupId(e.getValue().getClipMaskGroupId());
        }
        notifyLayersChanged();
        requestRenderForce();
    }

    /** Flips a layer (layerId) or, with an empty id, every layer of the key horizontally. */
    public void flipCanvas(int key, int userId, int frameId, boolean record, String layerId, boolean mine) {
        if (runOnGl(() -> flipCanvas(key, userId, frameId, record, layerId, mine))) {
            return;
        }
        final ArrayList<Layer> layers = new ArrayList<>();
        if (layerId == null || layerId.isEmpty()) {
            layers.addAll(layerManager.getGroupLayers(key));
        } else {
            Layer layer = layerManager.findLayer(key, layerId);
            if (layer != null) {
                layers.add(layer);
            }
        }
        if (layers.isEmpty()) {
            return;
        }
        final Runnable flip = () -> {
            for (Layer layer : layers) {
                layer.drawInto(mergeDrawer, 0);
            }
            requestRenderForce();
        };
        flip.run();
        if (record || mine) {
            LayerAction.FlipAction action = LayerAction.FlipAction.newBuilder().setLayerId(layerId == null ? "" : layerId).build();
            pushAction(key, newFragment(key, userId, frameId, null, action, null), new Step(flip, flip), mine);
        }
    }

    public void changeBgColor(int key, int userId, int frameId, int color, boolean record, boolean mine) {
        if (runOnGl(() -> changeBgColor(key, userId, frameId, color, record, mine))) {
            return;
        }
        DrawModel.DrawData.Builder data = drawData();
        if (data == null) {
            return;
        }
        final int old = data.getBgColor();
        data.setBgColor(color);
        if (record || mine) {
            LayerAction.ChangeBgColorAction action = LayerAction.ChangeBgColorAction.newBuilder().setNewColor(color)
                    .setOldColor(old).build();
            pushAction(key, newFragment(key, userId, frameId, null, action, null),
                    new Step(() -> data.setBgColor(old), () -> data.setBgColor(color)), mine);
        } else {
            requestRenderForce();
        }
    }

    /** Hides (isHide) or shows the background colour; in the selected GIF frame too. */
    public void changeBgVisible(int key, int userId, int frameId, boolean isHide, boolean record, boolean mine) {
        if (runOnGl(() -> changeBgVisible(key, userId, frameId, isHide, record, mine))) {
            return;
        }
        DrawModel.DrawData.Builder data = drawData();
        if (data == null) {
            return;
        }
        final Runnable apply = () -> setBgHidden(data, isHide);
        apply.run();
        if (record || mine) {
            LayerAction.ChangeBgVisibleAction action = LayerAction.ChangeBgVisibleAction.newBuilder().setIsVisible(!isHide).build();
            pushAction(key, newFragment(key, userId, frameId, null, action, null),
                    new Step(() -> setBgHidden(data, !isHide), apply), mine);
        } else {
            requestRenderForce();
        }
    }

    private void setBgHidden(DrawModel.DrawData.Builder data, boolean hide) {
        data.setBgIsHide(hide);
        mGifMakeData.setSelectedFrameBgVisible(!hide);
        notifyLayersChanged();
    }

    /** The light table (onion skin of the neighbouring GIF frames) on or off. */
    public void switchTouguangtai(int key, boolean on, boolean mine) {
        if (runOnGl(() -> switchTouguangtai(key, on, mine))) {
            return;
        }
        DrawModel.DrawData.Builder data = drawData();
        if (data != null) {
            data.setTouguangtaiOn(on);
        }
        if (mine) {
            sendPaintMsg(ActionManager.wrap(key, mMineUserId, currentFrameId(),
                    LayerAction.SwitchTouguangtaiAction.newBuilder().setOn(on).build()));
        }
        autoSaveDraft();
        requestRenderForce();
    }

    // ---- canvas size ----

    /**
     * Gives the canvas a new size: every layer's pixels in the source rectangle go to dst, scaled to
     * the new size when the image is resized, else as they are (the canvas is cropped or extended).
     */
    public void changeCanvasSize(int key, int userId, CanvasSizeChangeRet ret, boolean record, Runnable onDone, boolean mine) {
        if (runOnGl(() -> changeCanvasSize(key, userId, ret, record, onDone, mine))) {
            return;
        }
        float replayScale = !mine && replayManager != null && replayManager.getCanvasScale() > 0 ? replayManager.getCanvasScale() : 1f;
        final int oldW = mWidth;
        final int oldH = mHeight;
        final int newW = Math.max(1, Math.round(ret.width * replayScale));
        final int newH = Math.max(1, Math.round(ret.height * replayScale));
        float srcW = ret.srcWidth > 0 ? ret.srcWidth : oldW;
        float srcH = ret.srcHeight > 0 ? ret.srcHeight : oldH;
        float sx = ret.image ? newW / srcW : 1f;
        float sy = ret.image ? newH / srcH : 1f;
        final ArrayList<Layer> layers = orderedLayers();
        ActionFragment fragment = null;
        if (record || mine) {
            LayerAction.ChangeCanvasSize action = LayerAction.ChangeCanvasSize.newBuilder()
                    .setOldWidth(ret.oldWidth > 0 ? ret.oldWidth : oldW).setOldHeight(ret.oldHeight > 0 ? ret.oldHeight : oldH)
                    .setWidth(ret.width).setHeight(ret.height).setSrcX(ret.srcX).setSrcY(ret.srcY)
                    .setSrcWidth(srcW).setSrcHeight(srcH).setDstX(ret.dstX).setDstY(ret.dstY).setImage(ret.image).build();
            fragment = newFragment(key, userId, currentFrameId(), null, action, null);
            String[] names = fragment.getPreDataNames(layers.size());
            for (int i = 0; i < layers.size(); i++) {
                writeData(names[i], layers.get(i).toBytes());
            }
        }
        ArrayList<TextureFrameBuffer> sources = new ArrayList<>();
        for (Layer layer : layers) {
            sources.add(textureOf(readPixels(layer.getLayerBitmap())));
        }
        setDraftSize(newW, newH, null, true);
        float dstX = ret.dstX * replayScale;
        float dstY = ret.dstY * replayScale;
        ArrayList<PointDef> corners = quadCorners(quadPoints(new RectF(dstX, dstY, dstX + srcW * sx, dstY + srcH * sy)));
        RectF texRect = new RectF(ret.srcX / oldW, ret.srcY / oldH, (ret.srcX + srcW) / oldW, (ret.srcY + srcH) / oldH);
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).getLayerBitmap().clearSurface(0);
            rasterize(layers.get(i), sources.get(i), corners, 2, 2, texRect, true);
            sources.get(i).release();
        }
        updateSizeInfo();
        if (fragment != null) {
            final ActionFragment f = fragment;
            String[] after = f.getAfterDataNames(layers.size());
            for (int i = 0; i < layers.size(); i++) {
                writeData(after[i], layers.get(i).toBytes());
            }
            pushAction(key, fragment, new Step(() -> restoreSize(layers, f.getPreDataNames(), oldW, oldH),
                    () -> restoreSize(layers, f.getAfterDataNames(), newW, newH)), mine);
        } else {
            requestRenderForce();
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    private void restoreSize(List<Layer> layers, String[] names, int width, int height) {
        setDraftSize(width, height, null, true);
        for (int i = 0; i < layers.size() && names != null && i < names.length; i++) {
            byte[] bytes = readData(names[i]);
            if (bytes != null) {
                layers.get(i).writeBytes(ByteBuffer.wrap(bytes));
            }
        }
        updateSizeInfo();
    }

    private void updateSizeInfo() {
        DrawModel.DrawData.Builder data = drawData();
        if (data != null) {
            data.setCanvasWidth(mWidth).setCanvasHeight(mHeight);
            if (data.getMaxCanvasSize() < Math.max(mWidth, mHeight)) {
                data.setMaxCanvasSize(Math.max(mWidth, mHeight));
            }
            data.setFinalMem((long) layerManager.getLayerCount() * mWidth * mHeight * 4);
            if (data.getMaxMem() < data.getFinalMem()) {
                data.setMaxMem(data.getFinalMem());
            }
        }
        if (mDrawInfo != null) {
            mDrawInfo.getExportDraftInfo().setCanvasWidth(mWidth).setCanvasHeight(mHeight);
        }
    }

    // ---- bucket fill ----

    /**
     * Fills the area of like colour around (x, y) on the layer (sampled from the layer or from all
     * layers) with the colour, inside the limits (canvas coordinates, max exclusive).
     */
    public void paintPotFillColor(Any given, int key, int userId, int frameId, Layer layer, SurfaceDrawer drawer, int x, int y,
                                  int minX, int minY, int maxX, int maxY, int newColor, boolean sampleAll, boolean record,
                                  int ver, boolean mine, boolean fromTouch) {
        if (layer == null || x < 0 || y < 0 || x >= mWidth || y >= mHeight) {
            return;
        }
        int w = mWidth;
        int h = mHeight;
        int[] argb = CanvasRenderer.flipAndSwapPixels(sampleAll ? composeCanvas(false, mPaintParams.currentGifFrame)
                : readPixels(layer.getLayerBitmap()), w, h, true);
        FloodFill fill = new FloodFill(argb[y * w + x], newColor, w, h, minX, minY, maxX, maxY, 0);
        java.nio.IntBuffer work = java.nio.IntBuffer.allocate(w * h);
        Rect bounds = new Rect(fill.fill(java.nio.IntBuffer.wrap(argb), work, x, y, false));
        bounds.intersect(0, 0, w, h);
        if (bounds.isEmpty()) {
            return;
        }
        ActionFragment fragment = null;
        if (record || mine) {
            LayerAction.PaintPotAction action = LayerAction.PaintPotAction.newBuilder().setLayerId(layer.getId())
                    .setX(x).setY(y).setMinX(minX).setMinY(minY).setMaxX(maxX).setMaxY(maxY).setNewColor(newColor)
                    .setSampleForAll(sampleAll).setVer(ver).build();
            fragment = newFragment(key, userId, frameId, given, action, bounds);
            saveRectDataSync(key, fragment, fragment.getPreDataName(), layer, bounds, false);
        }
        drawer.uploadIntRegion(java.nio.IntBuffer.wrap(CanvasRenderer.flipAndSwapPixels(work.array(), w, h, true)), 0, 0, w, h);
        layer.composite(drawer, mergeDrawer, 1f, 0, 0, false);
        drawer.clearSurface(0);
        if (fragment != null) {
            pushAction(key, fragment, null, mine);
        } else {
            requestRender(bounds, key);
        }
    }

    // ---- filters ----

    private Layer filterLayer;
    private int[] filterBackup;
    private SurfaceDrawer filterTemp;
    private Message filterParams;

    /**
     * Shows the filter with the settings on the layer (called again as the settings change); the
     * layer's pixels before it are kept until endSettingFilter.
     */
    public void beginSettingFilter(Layer layer, LayerAction.FilterAction.FilterType type, Message.Builder params) {
        final Message built = params.build();
        if (runOnGl(() -> beginSettingFilterOnGl(layer, type, built))) {
            return;
        }
        beginSettingFilterOnGl(layer, type, built);
    }

    private void beginSettingFilterOnGl(Layer layer, LayerAction.FilterAction.FilterType type, Message params) {
        if (layer == null || !layer.hasBitmap()) {
            return;
        }
        if (filterLayer != layer || filterBackup == null) {
            filterLayer = layer;
            filterBackup = readPixels(layer.getLayerBitmap());
        } else {
            layer.writeBytes(ByteBuffer.wrap(toBytes(filterBackup)));
        }
        filterParams = params;
        applyFilter(layer, type, params);
        requestRenderForce();
    }

    /** Keeps the filter (recorded as a FilterAction) or puts the layer back as it was. */
    public void endSettingFilter(boolean apply, LayerAction.FilterAction.FilterType type, boolean mine) {
        if (runOnGl(() -> endSettingFilter(apply, type, mine))) {
            return;
        }
        Layer layer = filterLayer;
        int[] backup = filterBackup;
        filterLayer = null;
        filterBackup = null;
        if (layer == null || backup == null) {
            return;
        }
        if (!apply) {
            layer.writeBytes(ByteBuffer.wrap(toBytes(backup)));
            requestRenderForce();
            return;
        }
        int key = layerManager.findKey(layer);
        LayerAction.FilterAction action = LayerAction.FilterAction.newBuilder().setLayerId(layer.getId()).setType(type)
                .setParams(Any.pack(filterParams != null ? filterParams : LayerAction.FilterAction.NoneParams.getDefaultInstance())).build();
        ActionFragment fragment = newFragment(key, mMineUserId, currentFrameId(), null, action, fullRect(mWidth, mHeight));
        writeData(fragment.getPreDataName(), toBytes(backup));
        steps.put(fragment.getNumber(), pixelStep(fragment, layer, fullRect(mWidth, mHeight)));
        pushAction(key, fragment, null, mine);
    }

    /** A recorded FilterAction on the layer. */
    public void replaySettingFilter(int key, int userId, Any given, Layer layer, LayerAction.FilterAction.FilterType type, Any params,
                                    boolean record, boolean mine) {
        if (layer == null) {
            return;
        }
        Message message = unpackFilterParams(type, params);
        ActionFragment fragment = null;
        Rect rect = fullRect(mWidth, mHeight);
        if (record || mine) {
            LayerAction.FilterAction action = LayerAction.FilterAction.newBuilder().setLayerId(layer.getId()).setType(type)
                    .setParams(params).build();
            fragment = newFragment(key, userId, currentFrameId(), given, action, rect);
            saveRectDataSync(key, fragment, fragment.getPreDataName(), layer, rect, false);
        }
        applyFilter(layer, type, message);
        if (fragment != null) {
            pushAction(key, fragment, null, mine);
        } else {
            requestRenderForce();
        }
    }

    private static byte[] toBytes(int[] px) {
        ByteBuffer buffer = ByteBuffer.allocate(px.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asIntBuffer().put(px);
        return buffer.array();
    }

    private static Message unpackFilterParams(LayerAction.FilterAction.FilterType type, Any params) {
        try {
            switch (type) {
                case COLOR_ELEMENTS:
                    return params.unpack(LayerAction.FilterAction.ColorElementsParams.class);
                case GAUSSIAN_BLUR:
                    return params.unpack(LayerAction.FilterAction.GaussianBlurParams.class);
                case GRID:
                    return params.unpack(LayerAction.FilterAction.GridParams.class);
                case GRAIN:
                    return params.unpack(LayerAction.FilterAction.GrainParams.class);
                case BLOOM:
                    return params.unpack(LayerAction.FilterAction.BloomParams.class);
                case MOSAIC:
                    return params.unpack(LayerAction.FilterAction.MosaicParams.class);
                case SHARPEN:
                    return params.unpack(LayerAction.FilterAction.SharpenParams.class);
                case DISPERSION:
                    return params.unpack(LayerAction.FilterAction.DispersionParams.class);
                case EMBOSS:
                case OUTLINE:
                    return params.unpack(LayerAction.FilterAction.SimpleParams.class);
                default:
                    return LayerAction.FilterAction.NoneParams.getDefaultInstance();
            }
        } catch (InvalidProtocolBufferException e) {
            return LayerAction.FilterAction.NoneParams.getDefaultInstance();
        }
    }

    /** A canvas-sized work surface (filters, the canvas picture). */
    private SurfaceDrawer workDrawer() {
        if (filterTemp == null) {
            filterTemp = new SurfaceDrawer(mHSJCanvasBufferManager);
        }
        filterTemp.resize(mWidth, mHeight);
        return filterTemp;
    }

    /** The pixels of a canvas-sized surface as GL reads them back (RGBA bytes, rows from the bottom). */
    private int[] readPixels(SurfaceDrawer drawer) {
        return drawer.readIntPixels(0, 0, mWidth, mHeight).array();
    }

    /** A canvas-sized texture holding pixels as readPixels gives them. */
    private TextureFrameBuffer textureOf(int[] px) {
        TextureFrameBuffer texture = new TextureFrameBuffer(mWidth, mHeight);
        new SurfaceDrawer(texture, mHSJCanvasBufferManager).uploadIntRegion(java.nio.IntBuffer.wrap(px), 0, 0, mWidth, mHeight);
        return texture;
    }

    /** Runs the filter's passes on the layer (through a work surface). */
    private void applyFilter(Layer layer, LayerAction.FilterAction.FilterType type, Message params) {
        SurfaceDrawer filterTemp = workDrawer();
        SurfaceDrawer surface = layer.getLayerBitmap();
        switch (type) {
            case COLOR_ELEMENTS:
                FilterPasses.applyColorElements(surface, filterTemp, ((LayerAction.FilterAction.ColorElementsParams) params).toBuilder());
                break;
            case GAUSSIAN_BLUR: {
                LayerAction.FilterAction.GaussianBlurParams blur = (LayerAction.FilterAction.GaussianBlurParams) params;
                if (blur.getBlurStep() > 0) {
                    FilterPasses.applyBlur(surface, filterTemp, Math.max(1, blur.getBlurSize()), blur.getBlurStep(), false);
                }
                break;
            }
            case GRID:
                FilterPasses.applyGrid(surface, filterTemp, ((LayerAction.FilterAction.GridParams) params).toBuilder());
                break;
            case GRAIN:
                FilterPasses.applyGrain(surface, filterTemp, ((LayerAction.FilterAction.GrainParams) params).toBuilder());
                break;
            case BLOOM:
                FilterPasses.applyBloom(layer, surface, filterTemp, ((LayerAction.FilterAction.BloomParams) params).toBuilder(), false);
                break;
            case MOSAIC:
                int size = ((LayerAction.FilterAction.MosaicParams) params).getSize();
                if (size > 1) {
                    FilterPasses.applyFade(surface, filterTemp, size);
                }
                break;
            case GRAY:
                FilterPasses.applyBasicFilter(surface, filterTemp);
                break;
            case SHARPEN:
                FilterPasses.applyAlphaFilter(surface, filterTemp, ((LayerAction.FilterAction.SharpenParams) params).getSharpness());
                break;
            case INVERT:
                FilterPasses.applyTextureFilter(surface, filterTemp);
                break;
            case DISPERSION: {
                LayerAction.FilterAction.DispersionParams d = (LayerAction.FilterAction.DispersionParams) params;
                FilterPasses.applyOffsetFilter(surface, filterTemp, d.getStrength(), mWidth, mHeight, d.getCenterx(), d.getCentery());
                break;
            }
            case EMBOSS:
                FilterPasses.applyEmboss(surface, filterTemp, ((LayerAction.FilterAction.SimpleParams) params).toBuilder(), mWidth, mHeight);
                break;
            case OUTLINE:
                FilterPasses.applyStrengthFilter(surface, filterTemp, ((LayerAction.FilterAction.SimpleParams) params).toBuilder(), mWidth, mHeight);
                break;
            default:
                break;
        }
    }

    // ---- placing a photo or text, moving a layer, selections ----

    private static final int TRANSFORM_NONE = 0;
    private static final int TRANSFORM_PHOTO = 1;
    private static final int TRANSFORM_LAYER = 2;
    private static final int TRANSFORM_SELECTION = 3;
    private static final int TRANSFORM_SELECTION_MOVE = 4;

    private int transformMode = TRANSFORM_NONE;
    private int transformKey;
    private TextureFrameBuffer transformSource;
    private RectF transformTexRect = new RectF(0, 0, 1, 1);
    private boolean transformFlipV;
    private DeformationController deformation;
    private Layer transformLayer;
    private int[] transformBackup;
    private int photoType;
    private Bitmap photoBitmap;
    private String photoPath;
    private PlacePhotoView placePhotoView;
    private MoveLayerCallback moveLayerCallback;
    private PlacePhotoView.PhotoTarget photoTarget = PlacePhotoView.PhotoTarget.NEW_LAYER;
    private boolean photoToBackground;
    private final ArrayList<List<LayerAction.MsgPoint>> deformHistory = new ArrayList<>();
    private int deformIndex = -1;
    private SurfaceDrawer selectionMask;
    private int selectionKey;
    private int selectionMoveType;
    private final ArrayList<Any> selectionActions = new ArrayList<>();
    private final ArrayList<Object[]> selectionSteps = new ArrayList<>();
    private int selectionIndex;

    private int deformationColumns() {
        return deformation != null ? deformation.getColumns() : 2;
    }

    private int deformationRows() {
        return deformation != null ? deformation.getRows() : 2;
    }

    /**
     * The triangles of a deformation grid (points row by row from the top-left) and their texture
     * coordinates over texRect of the source (v from the top; flipV for a source stored from the
     * bottom row, as the layers are).
     */
    private static FloatBuffer[] gridBuffers(List<? extends android.graphics.PointF> points, int cols, int rows, RectF texRect, boolean flipV) {
        int cells = (cols - 1) * (rows - 1);
        FloatBuffer pos = ByteBuffer.allocateDirect(cells * 6 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        FloatBuffer tex = ByteBuffer.allocateDirect(cells * 6 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        int[][] corners = {{0, 0}, {1, 0}, {0, 1}, {0, 1}, {1, 0}, {1, 1}};
        for (int r = 0; r < rows - 1; r++) {
            for (int c = 0; c < cols - 1; c++) {
                for (int[] corner : corners) {
                    int cc = c + corner[0];
                    int rr = r + corner[1];
                    android.graphics.PointF p = points.get(rr * cols + cc);
                    pos.put(p.x).put(p.y).put(0f);
                    float u = texRect.left + (texRect.right - texRect.left) * cc / (cols - 1);
                    float v = texRect.top + (texRect.bottom - texRect.top) * rr / (rows - 1);
                    tex.put(u).put(flipV ? 1f - v : v);
                }
            }
        }
        pos.position(0);
        tex.position(0);
        return new FloatBuffer[]{pos, tex};
    }

    /** Draws the source through the grid onto the layer and returns the rect it covers. */
    private Rect rasterize(Layer layer, TextureFrameBuffer source, List<? extends android.graphics.PointF> points, int cols, int rows,
                           RectF texRect, boolean flipV) {
        TextureFrameBuffer target = layer.getLayerBitmap().getSurface();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFrameBufferId());
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, target.getTextureId(), 0);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        drawGrid(AppState.getToolManager().buildFlippedOrthoMatrix(mWidth, mHeight), source, gridBuffers(points, cols, rows, texRect, flipV));
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return pointsBounds(points);
    }

    private Rect pointsBounds(List<? extends android.graphics.PointF> points) {
        RectF r = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (android.graphics.PointF p : points) {
            r.union(p.x, p.y);
        }
        Rect bounds = new Rect((int) Math.floor(r.left) - 1, (int) Math.floor(r.top) - 1, (int) Math.ceil(r.right) + 1, (int) Math.ceil(r.bottom) + 1);
        if (!bounds.intersect(0, 0, mWidth, mHeight)) {
            bounds.setEmpty();
        }
        return bounds;
    }

    /** The four corners (top-left, top-right, bottom-left, bottom-right) of a quad given as two triangles (6 vertices). */
    private static ArrayList<PointDef> quadCorners(float[] p) {
        PointDef v0 = new PointDef(p[0], p[1]);
        PointDef v1 = new PointDef(p[3], p[4]);
        PointDef v2 = new PointDef(p[6], p[7]);
        PointDef v5 = new PointDef(p[15], p[16]);
        ArrayList<PointDef> corners = new ArrayList<>();
        if (side(v0, v5, v1) * side(v0, v5, v2) < 0) {
            // v0, v5 are a diagonal: v1 under v0, v2 right of it
            Collections.addAll(corners, v0, v2, v1, v5);
        } else {
            // v0, v2 are a diagonal: v1 right of v0, v5 under it
            Collections.addAll(corners, v0, v1, v5, v2);
        }
        return corners;
    }

    private static float side(PointDef a, PointDef b, PointDef p) {
        return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
    }

    /** A rect as two triangles, the way PlacePhotoActionV3 is replayed (top-left, top-right, bottom-right / bottom-right, top-right, bottom-left). */
    private static float[] quadPoints(RectF r) {
        return new float[]{r.left, r.top, 0f, r.right, r.top, 0f, r.right, r.bottom, 0f,
                r.right, r.bottom, 0f, r.right, r.top, 0f, r.left, r.bottom, 0f};
    }

    /** The bounds of the pixels that are not transparent, in canvas coordinates (empty when none). */
    private Rect contentBounds(int[] px, int[] mask) {
        int minX = mWidth, minY = mHeight, maxX = -1, maxY = -1;
        for (int row = 0; row < mHeight; row++) {
            int y = mHeight - 1 - row;
            for (int x = 0; x < mWidth; x++) {
                int i = row * mWidth + x;
                if (px[i] != 0 && (mask == null || mask[i] >>> 24 != 0)) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        return maxX < 0 ? new Rect() : new Rect(minX, minY, maxX + 1, maxY + 1);
    }

    private DeformationController newDeformation(RectF rect, int bmW, int bmH) {
        LayerAction.DeformationParams params = LayerAction.DeformationParams.newBuilder()
                .setType(LayerAction.PhotoDeformationType.Standard).setBmW(bmW).setBmH(bmH)
                .setCanvasW(mWidth).setCanvasH(mHeight)
                .setLeft(rect.left).setTop(rect.top).setRight(rect.right).setBottom(rect.bottom).build();
        return new DeformationController(params, true, this::requestRender);
    }

    private void startTransform(int mode, int key, TextureFrameBuffer source, RectF rect, RectF texRect, boolean flipV, PlacePhotoView view) {
        releaseTransform();
        transformMode = mode;
        transformKey = key;
        transformSource = source;
        transformTexRect = texRect;
        transformFlipV = flipV;
        placePhotoView = view;
        deformation = newDeformation(rect, source.getWidth(), source.getHeight());
        deformHistory.clear();
        deformIndex = -1;
        pushDeformationState();
        if (view != null) {
            ui(view::resetState);
        }
        requestRenderForce();
    }

    private void releaseTransform() {
        if (transformSource != null) {
            transformSource.release();
            transformSource = null;
        }
        if (deformation != null) {
            deformation.recycleIcons();
            deformation = null;
        }
        transformMode = selectionMask != null ? TRANSFORM_SELECTION : TRANSFORM_NONE;
        transformLayer = null;
        transformBackup = null;
        photoBitmap = null;
        photoPath = null;
        moveLayerCallback = null;
    }

    private void transformTouch(int action, float x, float y) {
        if (deformation == null) {
            return;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            deformation.onTouchDown(x, y);
        } else if (action == MotionEvent.ACTION_MOVE) {
            deformation.onTouchMove(x, y);
        } else if (action == MotionEvent.ACTION_UP) {
            deformation.onTouchUp();
            pushDeformationState();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            deformation.onTouchCancel();
        }
        requestRender();
    }

    private void pushDeformationState() {
        if (deformation == null) {
            return;
        }
        ArrayList<LayerAction.MsgPoint> state = msgPoints(deformation.getPoints());
        while (deformHistory.size() > deformIndex + 1) {
            deformHistory.remove(deformHistory.size() - 1);
        }
        if (deformHistory.isEmpty() || !deformHistory.get(deformHistory.size() - 1).equals(state)) {
            deformHistory.add(state);
        }
        deformIndex = deformHistory.size() - 1;
    }

    private static ArrayList<LayerAction.MsgPoint> msgPoints(List<PointDef> points) {
        ArrayList<LayerAction.MsgPoint> result = new ArrayList<>();
        for (PointDef p : points) {
            result.add(LayerAction.MsgPoint.newBuilder().setX(p.x).setY(p.y).build());
        }
        return result;
    }

    /**
     * Starts placing a picture (type 0 a photo, 1 text) on the canvas: it can be moved, scaled and
     * deformed until endPlacePhoto. With fitCanvas it starts over the whole canvas; photoPath names
     * the file it came from, when there is one.
     */
    public void beginPlacePhoto(Bitmap bitmap, int type, PlacePhotoView view, boolean fitCanvas, String photoPath) {
        if (runOnGl(() -> beginPlacePhoto(bitmap, type, view, fitCanvas, photoPath))) {
            return;
        }
        if (bitmap == null || mWidth <= 0) {
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        RectF rect;
        if (fitCanvas) {
            rect = new RectF(0, 0, mWidth, mHeight);
        } else {
            float scale = Math.min(1f, Math.min(mWidth * 0.8f / bw, mHeight * 0.8f / bh));
            float w = bw * scale;
            float h = bh * scale;
            rect = new RectF((mWidth - w) / 2f, (mHeight - h) / 2f, (mWidth + w) / 2f, (mHeight + h) / 2f);
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        startTransform(TRANSFORM_PHOTO, MINE_KEY, new TextureFrameBuffer(copy), rect, new RectF(0, 0, 1, 1), false, view);
        photoType = type;
        photoBitmap = copy;
        this.photoPath = photoPath;
    }

    /** Starts moving and scaling the whole current layer. */
    public void beginMoveAndScaleLayer(PlacePhotoView view, MoveLayerCallback callback) {
        if (runOnGl(() -> beginMoveAndScaleLayer(view, callback))) {
            return;
        }
        Layer layer = layerManager.getCurrentLayer(MINE_KEY);
        if (layer == null) {
            return;
        }
        int[] px = readPixels(layer.getLayerBitmap());
        Rect bounds = contentBounds(px, null);
        if (bounds.isEmpty()) {
            if (callback != null) {
                callback.onLayerEmpty();
            }
            return;
        }
        startTransform(TRANSFORM_LAYER, MINE_KEY, textureOf(px), new RectF(bounds), texRectOf(bounds), true, view);
        transformLayer = layer;
        transformBackup = px;
        moveLayerCallback = callback;
        layer.getLayerBitmap().clearSurface(0);
        if (callback != null) {
            callback.onMoveBegin();
        }
    }

    private RectF texRectOf(Rect bounds) {
        return new RectF(bounds.left / (float) mWidth, bounds.top / (float) mHeight,
                bounds.right / (float) mWidth, bounds.bottom / (float) mHeight);
    }

    /** Starts a selection: the strokes drawn now outline the area (undoSelection / redoSelection step through them). */
    public void beginLayerSelection(int key) {
        if (runOnGl(() -> beginLayerSelection(key))) {
            return;
        }
        if (selectionMask == null) {
            selectionMask = new SurfaceDrawer(mHSJCanvasBufferManager);
        }
        selectionMask.resize(mWidth, mHeight);
        selectionMask.clearSurface(0);
        selectionKey = key;
        selectionActions.clear();
        selectionSteps.clear();
        selectionIndex = 0;
        transformMode = TRANSFORM_SELECTION;
        if (key == MINE_KEY) {
            selectionLineType = getmLineType(MINE_KEY);
            setLineType(DrawModel.DrawLine.LineType.SALIXLEAF_SOLID, MINE_KEY);
        }
    }

    private DrawModel.DrawLine.LineType selectionLineType;
    private boolean userSelectionStroke;
    private byte[] selectionPre;

    /** A selection stroke went into the mask: it is kept for the selection's undo and its recorded action. */
    private void onSelectionStroke(Rect rect) {
        while (selectionSteps.size() > selectionIndex) {
            selectionSteps.remove(selectionSteps.size() - 1);
            selectionActions.remove(selectionActions.size() - 1);
        }
        byte[] after = selectionMask.readRegionBytes(rect);
        selectionSteps.add(new Object[]{new Rect(rect), selectionPre, after});
        if (userSelectionStroke && !strokePoints.isEmpty()) {
            selectionActions.add(Any.pack(DrawModel.DrawLine.newBuilder().setLineType(DrawModel.DrawLine.LineType.SALIXLEAF_SOLID)
                    .setPenId(registerBrush(currentBrush())).addAllPoints(strokePoints).setRandomSeed(strokeSeed).setVer(STROKE_VER).build()));
        } else {
            selectionActions.add(Any.pack(LayerAction.RedoUndoMsg.getDefaultInstance()));
        }
        selectionIndex = selectionSteps.size();
        if (paintEventListener != null) {
            paintEventListener.onModeChanged(1);
        }
    }

    public boolean canSelUndo() {
        return selectionMask != null && transformMode == TRANSFORM_SELECTION && selectionIndex > 0;
    }

    public boolean canSelRedo() {
        return selectionMask != null && transformMode == TRANSFORM_SELECTION && selectionIndex < selectionSteps.size();
    }

    public void undoSelection() {
        queueEvent(() -> {
            if (canSelUndo()) {
                Object[] step = selectionSteps.get(--selectionIndex);
                selectionMask.uploadRect(ByteBuffer.wrap((byte[]) step[1]), (Rect) step[0]);
                requestRenderForce();
                if (paintEventListener != null) {
                    paintEventListener.onModeChanged(1);
                }
            }
        });
    }

    public void redoSelection() {
        queueEvent(() -> {
            if (canSelRedo()) {
                Object[] step = selectionSteps.get(selectionIndex++);
                selectionMask.uploadRect(ByteBuffer.wrap((byte[]) step[2]), (Rect) step[0]);
                requestRenderForce();
                if (paintEventListener != null) {
                    paintEventListener.onModeChanged(1);
                }
            }
        });
    }

    /**
     * The selection outline is done. The user's own cancel (mine) drops the selection; a replayed
     * selection keeps its mask for the move that follows.
     */
    public void endLayerSelection(boolean hide, boolean mine, int key) {
        if (runOnGl(() -> endLayerSelection(hide, mine, key))) {
            return;
        }
        if (selectionKey == MINE_KEY && selectionLineType != null) {
            setLineType(selectionLineType, MINE_KEY);
            selectionLineType = null;
        }
        if (mine) {
            clearSelection();
        } else if (transformMode == TRANSFORM_SELECTION) {
            transformMode = TRANSFORM_NONE;
        }
        requestRenderForce();
    }

    private void clearSelection() {
        if (selectionMask != null) {
            selectionMask.clearSurface(0);
        }
        selectionMask = null;
        selectionActions.clear();
        selectionSteps.clear();
        selectionIndex = 0;
        if (transformMode == TRANSFORM_SELECTION) {
            transformMode = TRANSFORM_NONE;
        }
    }

    /** Lifts the selected pixels to move them: moveType 0 copies them, 1 cuts them out of the layer. */
    public void beginLayerSelectionMove(int moveType, PlacePhotoView view) {
        if (runOnGl(() -> beginLayerSelectionMove(moveType, view))) {
            return;
        }
        Layer layer = layerManager.getCurrentLayer(selectionKey);
        if (selectionMask == null || layer == null) {
            return;
        }
        if (selectionLineType != null) {
            setLineType(selectionLineType, MINE_KEY);
            selectionLineType = null;
        }
        int[] px = readPixels(layer.getLayerBitmap());
        int[] mask = readPixels(selectionMask);
        Rect bounds = contentBounds(px, mask);
        if (bounds.isEmpty()) {
            ToastHelper.show(R.string.layer_empty, ToastHelper.ToastType.WARNING);
            return;
        }
        startTransform(TRANSFORM_SELECTION_MOVE, selectionKey, textureOf(liftSelection(px, mask)), new RectF(bounds), texRectOf(bounds), true, view);
        transformLayer = layer;
        transformBackup = px.clone();
        selectionMoveType = moveType;
        if (moveType == 1) {
            cutSelection(px, mask);
            layer.writeBytes(ByteBuffer.wrap(toBytes(px)));
        }
    }

    /** The selected part of the pixels (by the mask's coverage). */
    private static int[] liftSelection(int[] px, int[] mask) {
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            out[i] = scale(px[i], (mask[i] >>> 24) / 255f);
        }
        return out;
    }

    private static void cutSelection(int[] px, int[] mask) {
        for (int i = 0; i < px.length; i++) {
            px[i] = scale(px[i], 1f - (mask[i] >>> 24) / 255f);
        }
    }

    /** A read-back pixel (RGBA bytes, premultiplied) with its four bytes times k. */
    private static int scale(int p, float k) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            out |= Math.round(((p >>> shift) & 0xff) * k) << shift;
        }
        return out;
    }

    public void flipPhotoSelected(boolean apply) {
        if (runOnGl(() -> flipPhotoSelected(apply))) {
            return;
        }
        if (transformSource != null) {
            transformTexRect = new RectF(transformTexRect.right, transformTexRect.top, transformTexRect.left, transformTexRect.bottom);
            requestRenderForce();
        }
    }

    /** Where the placed picture goes: the background (the bottom), a new layer or the current one. */
    public void photoTargetChange(int key, boolean isBackground, PlacePhotoView.PhotoTarget target) {
        photoToBackground = isBackground;
        photoTarget = target;
    }

    public void photoDeformationTypeChange(LayerAction.PhotoDeformationType type) {
        queueEvent(() -> {
            if (deformation != null) {
                deformation.setDeformationType(type);
                deformHistory.clear();
                deformIndex = -1;
                pushDeformationState();
                requestRenderForce();
            }
        });
    }

    public void photoDeformationUndo() {
        queueEvent(() -> {
            if (deformation != null && deformIndex > 0) {
                deformation.setPoints(deformHistory.get(--deformIndex));
                requestRenderForce();
            }
        });
    }

    public void photoDeformationRedo() {
        queueEvent(() -> {
            if (deformation != null && deformIndex + 1 < deformHistory.size()) {
                deformation.setPoints(deformHistory.get(++deformIndex));
                requestRenderForce();
            }
        });
    }

    public void resetPhotoMatrix() {
        queueEvent(() -> {
            if (deformation != null) {
                deformation.reset();
                pushDeformationState();
                requestRenderForce();
            }
        });
    }

    /**
     * Ends placing: with apply the picture (or the moved layer or selection) is drawn where it is
     * now and recorded; otherwise everything is as before.
     */
    public void endPlacePhoto(boolean apply) {
        if (runOnGl(() -> endPlacePhoto(apply))) {
            return;
        }
        int mode = transformMode;
        if (deformation == null || transformSource == null) {
            releaseTransform();
            return;
        }
        if (!apply) {
            if ((mode == TRANSFORM_LAYER || mode == TRANSFORM_SELECTION_MOVE) && transformLayer != null && transformBackup != null) {
                transformLayer.writeBytes(ByteBuffer.wrap(toBytes(transformBackup)));
            }
            if (mode == TRANSFORM_SELECTION_MOVE) {
                clearSelection();
            }
            releaseTransform();
            requestRenderForce();
            return;
        }
        int key = transformKey;
        boolean distortion = deformation.getParams().getType() == LayerAction.PhotoDeformationType.Distortion;
        ArrayList<PointDef> points = new ArrayList<>();
        for (PointDef p : deformation.getPoints()) {
            points.add(new PointDef(p));
        }
        int cols = deformationColumns();
        int rows = deformationRows();
        if (mode == TRANSFORM_PHOTO) {
            Layer target = photoTargetLayer(key);
            String name = UUID.randomUUID().toString();
            File file = new File(CacheManager.getCacheDir(), name);
            FileHelper.saveBitmap(file.getAbsolutePath(), photoBitmap, true, 72, 100);
            String md5 = com.vondear.rxtools.RxFileTool.getFileMd5Hex(file);
            Message msg;
            if (distortion) {
                msg = LayerAction.DeformationAction.newBuilder().setLayerId(target.getId()).setImagePath(name).setMd5(md5 == null ? "" : md5)
                        .setType(photoType).setVersion(1).setDeforParams(deformation.getParams()).addAllPoints(msgPoints(points)).build();
            } else {
                msg = placeV3(target.getId(), name, md5, photoType, points, cols, rows);
            }
            ActionFragment fragment = actionManager.createFragment(key, mMineUserId, currentFrameId(), msg, fullRect(mWidth, mHeight));
            File named = new File(CacheManager.getCacheDir(), fragment.getPhotoDataName());
            file.renameTo(named);
            fragment.setAction(ActionManager.wrap(key, mMineUserId, currentFrameId(), renamePhoto(msg, named.getName())));
            Rect bounds = pointsBounds(points);
            if (!bounds.isEmpty()) {
                saveRectDataSync(key, fragment, fragment.getPreDataName(), target, bounds, false);
            }
            rasterize(target, transformSource, points, cols, rows, transformTexRect, transformFlipV);
            if (photoType == 0) {
                DrawModel.DrawData.Builder data = drawData();
                if (data != null) {
                    data.setPicCount(data.getPicCount() + 1);
                }
            }
            pushAction(key, fragment, null, true);
        } else if (mode == TRANSFORM_LAYER) {
            Layer layer = transformLayer;
            Message msg = distortion
                    ? LayerAction.DeformationAction.newBuilder().setLayerId(layer.getId()).setType(2).setVersion(1)
                    .setDeforParams(deformation.getParams()).addAllPoints(msgPoints(points)).build()
                    : placeV3(layer.getId(), "", "", 2, points, cols, rows);
            ActionFragment fragment = actionManager.createFragment(key, mMineUserId, currentFrameId(), msg, fullRect(mWidth, mHeight));
            writeData(fragment.getPreDataName(), toBytes(transformBackup));
            steps.put(fragment.getNumber(), pixelStep(fragment, layer, fullRect(mWidth, mHeight)));
            rasterize(layer, transformSource, points, cols, rows, transformTexRect, true);
            pushAction(key, fragment, null, true);
        } else if (mode == TRANSFORM_SELECTION_MOVE) {
            Layer layer = transformLayer;
            Message moveParams = distortion
                    ? LayerAction.DeformationAction.newBuilder().setLayerId(layer.getId()).setType(3).setVersion(1)
                    .setDeforParams(deformation.getParams()).addAllPoints(msgPoints(points)).build()
                    : placeV3(layer.getId(), "", "", 3, points, cols, rows);
            Message msg = distortion
                    ? LayerAction.LayerSelectionDeformation.newBuilder().addAllAllActions(selectionActions.subList(0, selectionIndex))
                    .setMoveParams((LayerAction.DeformationAction) moveParams).setCopy(selectionMoveType == 0).build()
                    : LayerAction.LayerSelectionMoveV2.newBuilder().addAllAllActions(selectionActions.subList(0, selectionIndex))
                    .setMoveParams(Any.pack(moveParams)).setMoveType(selectionMoveType).build();
            ActionFragment fragment = actionManager.createFragment(key, mMineUserId, currentFrameId(), msg, fullRect(mWidth, mHeight));
            writeData(fragment.getPreDataName(), toBytes(transformBackup));
            steps.put(fragment.getNumber(), pixelStep(fragment, layer, fullRect(mWidth, mHeight)));
            rasterize(layer, transformSource, points, cols, rows, transformTexRect, true);
            clearSelection();
            pushAction(key, fragment, null, true);
        }
        releaseTransform();
        requestRenderForce();
    }

    private static Message renamePhoto(Message msg, String name) {
        if (msg instanceof LayerAction.DeformationAction) {
            return ((LayerAction.DeformationAction) msg).toBuilder().setImagePath(name).build();
        }
        return ((LayerAction.PlacePhotoActionV3) msg).toBuilder().setImagePath(name).build();
    }

    private static LayerAction.PlacePhotoActionV3 placeV3(String layerId, String imagePath, String md5, int type,
                                                         List<PointDef> points, int cols, int rows) {
        PointDef tl = points.get(0);
        PointDef tr = points.get(cols - 1);
        PointDef bl = points.get((rows - 1) * cols);
        PointDef br = points.get(rows * cols - 1);
        return LayerAction.PlacePhotoActionV3.newBuilder().setLayerId(layerId).setImagePath(imagePath)
                .setMd5(md5 == null ? "" : md5).setType(type).setVersion(1)
                .setX1(tl.x).setY1(tl.y).setX2(tr.x).setY2(tr.y).setX3(br.x).setY3(br.y).setX4(bl.x).setY4(bl.y).build();
    }

    /** The layer a placed picture goes on: a new one (at the bottom for the background) or the current one. */
    private Layer photoTargetLayer(int key) {
        Layer current = layerManager.getCurrentLayer(key);
        if (!photoToBackground && photoTarget == PlacePhotoView.PhotoTarget.CURRENT_LAYER && current != null) {
            return current;
        }
        addLayer(key, mMineUserId, currentFrameId(), null, true);
        Layer layer = layerManager.getCurrentLayer(key);
        if (photoToBackground) {
            ArrayList<Layer> group = layerManager.getGroupLayers(key);
            int index = group.indexOf(layer);
            if (index > 0) {
                swapLayer(key, mMineUserId, currentFrameId(), null, null, false, index, 0, true, true, true);
            }
        }
        return layer;
    }

    /**
     * A recorded picture placement: the picture at imagePath drawn onto the two triangles of points
     * (x, y, z per vertex).
     */
    public void loadBitmapToLayer(int key, int userId, int frameId, LayerAction.PlacePhotoActionV3 action, Layer layer,
                                  String imagePath, float[] points, int version, boolean mine) {
        if (layer == null || imagePath == null) {
            return;
        }
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return;
        }
        placeBitmap(key, userId, frameId, action != null ? Any.pack(action) : null, layer, bitmap, points,
                action != null ? action.getType() : 0, mine, mine);
    }

    private void placeBitmap(int key, int userId, int frameId, Any given, Layer layer, Bitmap bitmap, float[] points, int type,
                             boolean record, boolean mine) {
        ArrayList<PointDef> corners = quadCorners(points);
        TextureFrameBuffer source = new TextureFrameBuffer(bitmap);
        ActionFragment fragment = null;
        Rect bounds = pointsBounds(corners);
        if (record || mine) {
            Message msg = given == null ? placeV3(layer.getId(), "", "", type, corners, 2, 2) : null;
            fragment = msg != null ? actionManager.createFragment(key, userId, frameId, msg, bounds)
                    : actionManager.createFragment(given, bounds);
            if (msg != null) {
                File named = new File(CacheManager.getCacheDir(), fragment.getPhotoDataName());
                FileHelper.saveBitmap(named.getAbsolutePath(), bitmap, true, 72, 100);
                String md5 = com.vondear.rxtools.RxFileTool.getFileMd5Hex(named);
                fragment.setAction(ActionManager.wrap(key, userId, frameId,
                        ((LayerAction.PlacePhotoActionV3) msg).toBuilder().setImagePath(named.getName()).setMd5(md5 == null ? "" : md5).build()));
            }
            if (!bounds.isEmpty()) {
                saveRectDataSync(key, fragment, fragment.getPreDataName(), layer, bounds, false);
            }
        }
        rasterize(layer, source, corners, 2, 2, new RectF(0, 0, 1, 1), false);
        source.release();
        if (fragment != null) {
            pushAction(key, fragment, null, mine);
        } else {
            requestRenderForce();
        }
    }

    /** A recorded move of a whole layer: its content drawn onto the quad of points. */
    public void moveAndScaleLayerV3(int key, int userId, int frameId, LayerAction.PlacePhotoActionV3 action, Layer layer,
                                    float[] points, boolean mine) {
        moveLayerContent(key, userId, frameId, action != null ? Any.pack(action) : null, layer, quadCorners(points), 2, 2, null, mine, mine);
    }

    /** A recorded deformation of a whole layer's content through the action's grid. */
    public void layerDeformation(int key, int userId, int frameId, Any given, LayerAction.DeformationAction action, Layer layer,
                                 boolean record, boolean mine) {
        DeformationController grid = gridOf(action);
        moveLayerContent(key, userId, frameId, given, layer, grid.getPoints(), grid.getColumns(), grid.getRows(),
                boundsOf(action.getDeforParams()), record, mine);
    }

    private DeformationController gridOf(LayerAction.DeformationAction action) {
        DeformationController grid = new DeformationController(action.getDeforParams(), false, null);
        grid.setPoints(action.getPointsList());
        return grid;
    }

    private static Rect boundsOf(LayerAction.DeformationParams params) {
        return new Rect((int) params.getLeft(), (int) params.getTop(), (int) Math.ceil(params.getRight()), (int) Math.ceil(params.getBottom()));
    }

    private void moveLayerContent(int key, int userId, int frameId, Any given, Layer layer, List<PointDef> points, int cols, int rows,
                                  Rect base, boolean record, boolean mine) {
        if (layer == null) {
            return;
        }
        int[] px = readPixels(layer.getLayerBitmap());
        Rect bounds = base != null ? base : contentBounds(px, null);
        if (bounds.isEmpty()) {
            return;
        }
        ActionFragment fragment = null;
        if (record || mine) {
            fragment = given != null ? actionManager.createFragment(given, null)
                    : actionManager.createFragment(key, userId, frameId, placeV3(layer.getId(), "", "", 2, points, cols, rows), null);
            writeData(fragment.getPreDataName(), toBytes(px));
            steps.put(fragment.getNumber(), pixelStep(fragment, layer, fullRect(mWidth, mHeight)));
        }
        TextureFrameBuffer source = textureOf(px);
        layer.getLayerBitmap().clearSurface(0);
        rasterize(layer, source, points, cols, rows, texRectOf(bounds), true);
        source.release();
        if (fragment != null) {
            pushAction(key, fragment, null, mine);
        } else {
            requestRenderForce();
        }
    }

    /** A recorded photo deformation: the picture drawn through the action's grid. */
    public void imgDeformation(Any given, int key, int userId, int frameId, LayerAction.DeformationAction action, Layer layer,
                               String imagePath, int version, boolean record, boolean mine) {
        if (layer == null || imagePath == null) {
            return;
        }
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return;
        }
        DeformationController grid = gridOf(action);
        TextureFrameBuffer source = new TextureFrameBuffer(bitmap);
        Rect bounds = pointsBounds(grid.getPoints());
        ActionFragment fragment = null;
        if ((record || mine) && !bounds.isEmpty()) {
            fragment = newFragment(key, userId, frameId, given, action, bounds);
            saveRectDataSync(key, fragment, fragment.getPreDataName(), layer, bounds, false);
        }
        rasterize(layer, source, grid.getPoints(), grid.getColumns(), grid.getRows(), new RectF(0, 0, 1, 1), false);
        source.release();
        if (fragment != null) {
            pushAction(key, fragment, null, mine);
        } else {
            requestRenderForce();
        }
    }

    /** A recorded selection move (older form): the selected pixels onto the quad, copied (0) or cut (1). */
    public void moveAndScaleLayerSelection(Layer layer, float[] points, int moveType) {
        moveSelection(selectionKey, mMineUserId, currentFrameId(), null, layer, quadCorners(points), 2, 2, moveType, false, false);
    }

    public void moveAndScaleLayerSelectionV3(int key, int userId, int frameId, LayerAction.PlacePhotoActionV3 action, Layer layer,
                                             float[] points, int moveType, boolean mine) {
        moveSelection(key, userId, frameId, null, layer, quadCorners(points), 2, 2, moveType, mine, mine);
    }

    /** A recorded selection deformation: the selected pixels through the grid, copied or cut. */
    public void LayerSelectionDeformation(int key, int userId, int frameId, Any selectionAction, LayerAction.DeformationAction action,
                                          Layer layer, boolean copy, boolean record, boolean mine) {
        DeformationController grid = gridOf(action);
        moveSelection(key, userId, frameId, selectionAction, layer, grid.getPoints(), grid.getColumns(), grid.getRows(),
                copy ? 0 : 1, record, mine);
    }

    private void moveSelection(int key, int userId, int frameId, Any given, Layer layer, List<PointDef> points, int cols, int rows,
                               int moveType, boolean record, boolean mine) {
        if (layer == null || selectionMask == null) {
            clearSelection();
            return;
        }
        int[] px = readPixels(layer.getLayerBitmap());
        int[] mask = readPixels(selectionMask);
        Rect bounds = contentBounds(px, mask);
        if (bounds.isEmpty()) {
            clearSelection();
            return;
        }
        ActionFragment fragment = null;
        if ((record || mine) && given != null) {
            fragment = actionManager.createFragment(given, null);
            writeData(fragment.getPreDataName(), toBytes(px));
            steps.put(fragment.getNumber(), pixelStep(fragment, layer, fullRect(mWidth, mHeight)));
        }
        TextureFrameBuffer source = textureOf(liftSelection(px, mask));
        if (moveType == 1) {
            cutSelection(px, mask);
            layer.writeBytes(ByteBuffer.wrap(toBytes(px)));
        }
        rasterize(layer, source, points, cols, rows, texRectOf(bounds), true);
        source.release();
        clearSelection();
        if (fragment != null) {
            pushAction(key, fragment, null, mine);
        } else {
            requestRenderForce();
        }
    }

    // ---- GIF frames ----

    /** The selected frame, or null while the drawing has no frames. */
    private DrawModel.GifFrameData.Builder selectedFrame() {
        return frameById(mGifMakeData.getSelectedFrameId());
    }

    private DrawModel.GifFrameData.Builder frameById(int id) {
        for (DrawModel.GifFrameData.Builder frame : mGifMakeData.getFrameBuilders()) {
            if (frame.getId() == id) {
                return frame;
            }
        }
        return null;
    }

    private int frameIndex(int id) {
        List<DrawModel.GifFrameData.Builder> frames = mGifMakeData.getFrameBuilders();
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public boolean shouldChangeGifSelFrame(int frameId) {
        return frameId > 0 && frameId != mGifMakeData.getSelectedFrameId() && frameById(frameId) != null;
    }

    /** Selects a frame: the layers take its visibility and opacity, the background its visibility. */
    public void changeLayersInfoBySelFrameId(int frameId) {
        DrawModel.GifFrameData.Builder frame = frameById(frameId);
        if (frame == null) {
            return;
        }
        mGifMakeData.setSelectedFrameId(frameId);
        mPaintParams.currentGifFrame = frame;
        Map<String, DrawModel.VisLayerInfo> vis = frame.getAllVisLayersInfoMap();
        for (Layer layer : orderedLayers()) {
            DrawModel.VisLayerInfo info = vis.get(layer.getId());
            layer.setVisible2(info != null && info.getVisible());
            if (info != null) {
                layer.setOpacity(info.getOpacity());
            }
        }
        DrawModel.DrawData.Builder data = drawData();
        if (data != null) {
            data.setBgIsHide(!frame.getBgVisible());
        }
        if (paintEventListener != null) {
            paintEventListener.onVisLayersUpdated(mMineUserId, new HashMap<>(vis));
        }
        notifyLayersChanged();
        requestRenderForce();
    }

    public void setLayersInfoByGifFrameData(DrawModel.GifFrameData.Builder frame) {
        if (frame != null) {
            changeLayersInfoBySelFrameId(frame.getId());
        }
    }

    /** The GIF panel opens (a drawing without frames gets its first one, as the layers are now) or closes. */
    public void setGifMakeOpen(boolean open) {
        if (runOnGl(() -> setGifMakeOpen(open))) {
            return;
        }
        gifMakeOpen = open;
        if (open && mGifMakeData.getFrameBuilders().isEmpty()) {
            DrawModel.DrawData.Builder data = drawData();
            GifFrameManager.AddResult result = mGifMakeData.addFrame(0, -1, null, data == null || !data.getBgIsHide());
            mGifMakeData.setSelectedFrameId(result.frameId);
            mPaintParams.currentGifFrame = result.frame;
            if (paintEventListener != null) {
                paintEventListener.onGifDataChanged(true);
            }
        }
        if (!open) {
            stopPreviewGif();
        }
        requestRenderForce();
    }

    /** Adds a frame after afterId (-1: the selected one) with the layers as they are (or the given visibility) and selects it. */
    public void addNewGifFrame(int key, int afterId, int frameId, Map<String, DrawModel.VisLayerInfo> vis, boolean bgVisible, boolean mine) {
        if (runOnGl(() -> addNewGifFrame(key, afterId, frameId, vis, bgVisible, mine))) {
            return;
        }
        final int before = mGifMakeData.getSelectedFrameId();
        GifFrameManager.AddResult result = mGifMakeData.addFrame(afterId, frameId, vis, bgVisible);
        final DrawModel.GifFrameData frame = result.frame.build();
        final int index = frameIndex(result.frameId);
        changeLayersInfoBySelFrameId(result.frameId);
        LayerAction.AddFrameAction action = LayerAction.AddFrameAction.newBuilder().setFrameId(result.frameId)
                .setSrcFrameId(result.selectedFrameId).setBgVisible(bgVisible).build();
        pushAction(key, newFragment(key, userIdOf(key), result.frameId, null, action, null), new Step(() -> {
            mGifMakeData.removeFrame(frame.getId());
            changeLayersInfoBySelFrameId(before);
            gifChanged(false);
        }, () -> {
            mGifMakeData.getFrameData().addDatas(Math.min(index, mGifMakeData.getFrameBuilders().size()), frame);
            changeLayersInfoBySelFrameId(frame.getId());
            gifChanged(true);
        }), mine);
        gifChanged(true);
    }

    private void gifChanged(boolean isNew) {
        if (paintEventListener != null) {
            paintEventListener.onGifDataChanged(isNew);
        }
    }

    public void deleteGifFrame(int key, int frameId, boolean bgVisible, boolean mine) {
        if (runOnGl(() -> deleteGifFrame(key, frameId, bgVisible, mine))) {
            return;
        }
        final int index = frameIndex(frameId);
        if (index < 0) {
            return;
        }
        final DrawModel.GifFrameData frame = frameById(frameId).build();
        GifFrameManager.RemoveResult result = mGifMakeData.removeFrame(frameId);
        if (result != null && result.currentFrame != null) {
            changeLayersInfoBySelFrameId(result.currentFrame.getId());
        } else {
            mPaintParams.currentGifFrame = null;
        }
        LayerAction.DeleteFrameAction action = LayerAction.DeleteFrameAction.newBuilder().setFrameId(frameId).setBgVisible(bgVisible).build();
        pushAction(key, newFragment(key, userIdOf(key), frameId, null, action, null), new Step(() -> {
            mGifMakeData.getFrameData().addDatas(Math.min(index, mGifMakeData.getFrameBuilders().size()), frame);
            changeLayersInfoBySelFrameId(frame.getId());
            gifChanged(false);
        }, () -> {
            GifFrameManager.RemoveResult again = mGifMakeData.removeFrame(frame.getId());
            if (again != null && again.currentFrame != null) {
                changeLayersInfoBySelFrameId(again.currentFrame.getId());
            }
            gifChanged(false);
        }), mine);
        gifChanged(false);
    }

    public void swapGifFrame(int key, int from, int to, boolean b, boolean mine) {
        if (runOnGl(() -> swapGifFrame(key, from, to, b, mine))) {
            return;
        }
        int size = mGifMakeData.getFrameBuilders().size();
        if (from < 0 || to < 0 || from >= size || to >= size || from == to) {
            return;
        }
        moveFrame(from, to);
        LayerAction.ReorderFrameAction action = LayerAction.ReorderFrameAction.newBuilder().setSrcIndex(from).setDstIndex(to).build();
        pushAction(key, newFragment(key, userIdOf(key), currentFrameId(), null, action, null),
                new Step(() -> moveFrame(to, from), () -> moveFrame(from, to)), mine);
    }

    private void moveFrame(int from, int to) {
        DrawModel.GifAllFrameData.Builder data = mGifMakeData.getFrameData();
        DrawModel.GifFrameData frame = data.getDatas(from);
        data.removeDatas(from);
        data.addDatas(to, frame);
        gifChanged(false);
    }

    /** Makes every layer of the key a frame of its own (only that layer visible), after the frame srcFrameId. */
    public void layerToFrames(int key, int srcFrameId, Map<String, DrawModel.VisLayerInfo> vis, boolean mine) {
        if (runOnGl(() -> layerToFrames(key, srcFrameId, vis, mine))) {
            return;
        }
        final DrawModel.GifAllFrameData before = mGifMakeData.getFrameData().build();
        int after = srcFrameId > 0 ? srcFrameId : -1;
        DrawModel.DrawData.Builder data = drawData();
        boolean bg = data == null || !data.getBgIsHide();
        int last = -1;
        for (Layer layer : layerManager.getGroupLayers(key)) {
            HashMap<String, DrawModel.VisLayerInfo> only = new HashMap<>();
            only.put(layer.getId(), DrawModel.VisLayerInfo.newBuilder().setVisible(true).setOpacity(layer.getOpacity()).build());
            GifFrameManager.AddResult result = mGifMakeData.addFrame(after, -1, only, bg);
            after = result.frameId;
            last = result.frameId;
            mGifMakeData.setSelectedFrameId(result.frameId);
        }
        final DrawModel.GifAllFrameData done = mGifMakeData.getFrameData().build();
        if (last > 0) {
            changeLayersInfoBySelFrameId(last);
        }
        LayerAction.LayerToFrameAction action = LayerAction.LayerToFrameAction.newBuilder().setSrcFrameId(srcFrameId).build();
        pushAction(key, newFragment(key, userIdOf(key), currentFrameId(), null, action, null),
                new Step(() -> restoreFrames(before), () -> restoreFrames(done)), mine);
        gifChanged(true);
    }

    private void restoreFrames(DrawModel.GifAllFrameData frames) {
        mGifMakeData.setFrameData(frames.toBuilder());
        if (frames.getDatasCount() > 0) {
            changeLayersInfoBySelFrameId(frames.getSelFrameId() > 0 ? frames.getSelFrameId() : frames.getDatas(0).getId());
        }
        gifChanged(false);
    }

    /** Shows or hides a layer in every frame (the user's own toggle). */
    public void setLayerVisibleInAllFrames(int key, String layerId, boolean visible, boolean mine) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (DrawModel.GifFrameData.Builder frame : mGifMakeData.getFrameBuilders()) {
            ids.add(frame.getId());
        }
        setLayerVisibleInAllFrames(key, layerId, ids, visible, mine);
    }

    /** Shows or hides a layer in the frames named. */
    public void setLayerVisibleInAllFrames(int key, String layerId, List<Integer> frameIds, boolean visible, boolean mine) {
        if (runOnGl(() -> setLayerVisibleInAllFrames(key, layerId, frameIds, visible, mine))) {
            return;
        }
        Layer layer = layerManager.findLayer(key, layerId);
        if (layer == null) {
            return;
        }
        final DrawModel.GifAllFrameData before = mGifMakeData.getFrameData().build();
        for (DrawModel.GifFrameData.Builder frame : mGifMakeData.getFrameBuilders()) {
            if (frameIds.contains(frame.getId())) {
                frame.putAllVisLayersInfo(layerId, DrawModel.VisLayerInfo.newBuilder().setVisible(visible)
                        .setOpacity(layer.getOpacity()).build());
            }
        }
        final DrawModel.GifAllFrameData done = mGifMakeData.getFrameData().build();
        changeLayersInfoBySelFrameId(currentFrameId());
        LayerAction.LayerVisibleInAllFramesAction action = LayerAction.LayerVisibleInAllFramesAction.newBuilder()
                .setLayerId(layerId).addAllFrameIds(frameIds).setVisible(visible).build();
        pushAction(key, newFragment(key, userIdOf(key), currentFrameId(), null, action, null),
                new Step(() -> restoreFrames(before), () -> restoreFrames(done)), mine);
    }

    /** Plays the frames on the canvas (GifPreviewTask) until stopPreviewGif. */
    public void startPreviewGif() {
        if (runOnGl(this::startPreviewGif)) {
            return;
        }
        List<DrawModel.GifFrameData.Builder> frames = new ArrayList<>(mGifMakeData.getFrameBuilders());
        if (frames.isEmpty()) {
            return;
        }
        mGifMakeData.setPlaying(true);
        mGifPreviewFrameIndex = 0;
        if (paintEventListener != null) {
            ui(() -> paintEventListener.showPlayTouchOverlay());
        }
        queueEvent(new GifPreviewTask(this, frames, mGifMakeData.getSelectedFrameId(), mGifMakeData.getFrameDelay()));
    }

    public void stopPreviewGif() {
        if (!mGifMakeData.isPlaying()) {
            return;
        }
        final int selected = previewStartFrame();
        mGifMakeData.setPlaying(false);
        mGifPreviewHandler.removeCallbacksAndMessages(null);
        queueEvent(() -> {
            changeLayersInfoBySelFrameId(selected);
            requestRenderForce();
        });
    }

    private int previewStartFrame() {
        DrawModel.GifFrameData.Builder frame = mPaintParams.currentGifFrame;
        return frame != null ? frame.getId() : mGifMakeData.getSelectedFrameId();
    }

    public void refreshGifFrameThumbs() {
        if (paintEventListener != null) {
            paintEventListener.onPanelOpened();
        }
    }

    /** A thumbnail of the frame at the position (for the frame list). */
    public Bitmap genGifFrameThumbBitmap(int position) {
        List<DrawModel.GifFrameData.Builder> frames = mGifMakeData.getFrameBuilders();
        if (position < 0 || position >= frames.size() || mWidth <= 0) {
            return null;
        }
        return toBitmap(composeCanvas(true, frames.get(position)), 200 * 200 * 4);
    }

    /**
     * A frame of the GIF or video being made; the index after the last frame is the cover frame
     * again (the export's closing frame). withBg draws the background, fullSize keeps the canvas size.
     */
    public Bitmap genGifFrameBitmap(int index, boolean withBg, boolean fullSize, boolean skipExtraFrame) {
        List<DrawModel.GifFrameData.Builder> frames = mGifMakeData.getFrameBuilders();
        if (frames.isEmpty()) {
            return toBitmap(composeCanvas(withBg, null), fullSize ? Integer.MAX_VALUE : 1024 * 1024 * 4);
        }
        DrawModel.GifFrameData.Builder frame = index < frames.size() ? frames.get(Math.max(0, index))
                : frames.get(Math.max(0, Math.min(frames.size() - 1, mGifMakeData.getFrameData().getCoverPos())));
        return toBitmap(composeCanvas(withBg, frame), fullSize ? Integer.MAX_VALUE : 1024 * 1024 * 4);
    }

    public void finishGenGifFrame() {
        requestRenderForce();
    }

    // ---- the picture of the canvas ----

    /** Every layer, key by key, each group from the bottom up. */
    private ArrayList<Layer> orderedLayers() {
        ArrayList<Layer> result = new ArrayList<>();
        SparseArray<ArrayList<Layer>> groups = layerManager.getLayerGroups();
        for (int i = 0; i < groups.size(); i++) {
            result.addAll(groups.valueAt(i));
        }
        return result;
    }

    /** How opaque a layer shows: from the frame when it has the layer, else from the layer (0 when hidden). */
    private float visibleOpacity(Layer layer, DrawModel.GifFrameData.Builder frame) {
        if (frame != null && frame.getAllVisLayersInfoMap().containsKey(layer.getId())) {
            DrawModel.VisLayerInfo info = frame.getAllVisLayersInfoMap().get(layer.getId());
            return info.getVisible() ? info.getOpacity() : 0f;
        }
        if (frame != null && !mGifMakeData.getFrameBuilders().isEmpty()) {
            return 0f;
        }
        return layer.isVisible() ? layer.getOpacity() : 0f;
    }

    /**
     * The canvas as it shows (as readPixels gives it): the background (unless hidden or not wanted;
     * a hidden one is underColor) and the visible layers with their opacity and blend mode.
     */
    public int[] composeCanvas(boolean withBg, DrawModel.GifFrameData.Builder frame) {
        return composeCanvas(withBg, frame, 0);
    }

    private int[] composeCanvas(boolean withBg, DrawModel.GifFrameData.Builder frame, int underColor) {
        DrawModel.DrawData.Builder data = drawData();
        boolean bgHidden = data == null || (frame != null ? !frame.getBgVisible() : data.getBgIsHide());
        mergeDrawer.clearSurface(!withBg ? 0 : bgHidden ? underColor : data.getBgColor() | 0xff000000);
        SurfaceDrawer temp = workDrawer();
        for (Layer layer : orderedLayers()) {
            float opacity = visibleOpacity(layer, frame);
            if (opacity > 0f && layer.hasBitmap()) {
                mergeDrawer.mergeLayers(layer.getLayerBitmap(), temp, opacity, 1f, false, 0, layer.getBlendMode().getNumber(), false);
            }
        }
        return readPixels(mergeDrawer);
    }

    /** A bitmap of canvas pixels, scaled down to fit maxBytes (4 bytes a pixel). */
    private Bitmap toBitmap(int[] px, long maxBytes) {
        int[] argb = CanvasRenderer.flipAndSwapPixels(px, mWidth, mHeight, true);
        Bitmap bitmap = Bitmap.createBitmap(argb, mWidth, mHeight, Bitmap.Config.ARGB_8888);
        long bytes = (long) mWidth * mHeight * 4;
        if (maxBytes > 0 && bytes > maxBytes) {
            double scale = Math.sqrt(maxBytes / (double) bytes);
            int w = Math.max(1, (int) (mWidth * scale));
            int h = Math.max(1, (int) (mHeight * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        }
        return bitmap;
    }

    public void captureBitmap(int maxBytes, boolean keepAlpha, boolean fullSize, CaptureCallback callback) {
        captureBitmap(maxBytes, keepAlpha, fullSize, callback, true);
    }

    /**
     * The canvas as a bitmap of at most maxBytes (unless fullSize), on the GL thread. keepAlpha
     * leaves a hidden background transparent (PNG), else it is white; without withBg the layers alone.
     */
    public void captureBitmap(int maxBytes, boolean keepAlpha, boolean fullSize, CaptureCallback callback, boolean withBg) {
        queueEvent(() -> {
            if (!checkGLContextValid() || mWidth <= 0 || mHeight <= 0) {
                callback.onError(getContext().getString(R.string.load_fail));
                return;
            }
            try {
                int[] px = composeCanvas(withBg, mPaintParams.currentGifFrame, keepAlpha ? 0 : Color.WHITE);
                Bitmap bitmap = toBitmap(px, fullSize ? Long.MAX_VALUE : maxBytes);
                callback.onCaptured(bitmap);
                callback.onCaptureProgress(bitmap, bitmap.getWidth(), bitmap.getHeight());
            } catch (OutOfMemoryError e) {
                callback.onError(getContext().getString(R.string.load_fail));
            }
        });
    }

    /** Writes the layers as a PSD file (with the bitmap as its merged image); the listener gets its path. */
    public void writeToPSD(int id, Bitmap bitmap, PaintViewResultListener listener) {
        queueEvent(() -> {
            String path = null;
            try {
                path = PsdExporter.export(id, mDrawInfo, layerManager, bitmap, mergeDrawer);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onResult(path);
                listener.onSaveSuccess();
            }
        });
    }

    // ---- saving ----

    private static final int COVER_BYTES = 600 * 600 * 4;

    /** Something changed since the draft was last saved. */
    public boolean checkShouldSave() {
        return hasInitCanvas && mDrawInfo != null && !isReplayDraft()
                && (actionManager.getAllActionsMaxNumber() != mSaveNumber || mDrawInfo.getExportDraftInfo().getIsAutoSave());
    }

    /** A work can be published only with its background shown. */
    public boolean checkShouldPublish() {
        DrawModel.DrawData.Builder data = drawData();
        return data != null && !data.getBgIsHide();
    }

    /** Queues an auto-save of the draft's data (the auto-save thread writes it). */
    public void autoSaveDraft() {
        if (mDrawInfo == null || !hasInitCanvas || mIsSaveDraft || !mAutoSaveManager.isAutoSave() || isReplayDraft()) {
            return;
        }
        syncPaintTime();
        DrawInfo.SaveStorageData data = mDrawInfo.saveData(MINE_KEY, getRedoUndoActionFragments(false), getLastActionFragments(),
                getTransferActionFragments(), mGifMakeData.getFrameData(), layerManager, true);
        actionManager.flushActions();
        mAutoSaveManager.requestSave(data);
    }

    private void syncPaintTime() {
        if (mDrawInfo != null && paintTime > 0) {
            mDrawInfo.getExportDraftInfo().setPaintTime(mDrawInfo.getExportDraftInfo().getPaintTime() + paintTime);
            paintTime = 0;
        }
    }

    /** An auto-save could not be written: the user is offered to save the draft. */
    public void onAutoSaveFailed(int errorCode) {
        ui(() -> {
            if (!(getContext() instanceof Activity) || ((Activity) getContext()).isFinishing()) {
                return;
            }
            net.evretro.pandapaint.dialog.CommonDialog.Builder builder = new net.evretro.pandapaint.dialog.CommonDialog.Builder(getContext());
            builder.setTitle(R.string.hint);
            builder.setMessage(getContext().getString(R.string.save_failed_error_code) + errorCode);
            builder.setConfirmButton(R.string.save, new ViewClickRelay(new SaveDraftListener(this)));
            builder.setCancelButton(R.string.cancel, null);
            builder.build().show();
        });
    }

    public void beginSaveDraft(boolean isRestore) {
        beginSaveDraft(null, isRestore);
    }

    /**
     * Saves the draft: a cover is captured, then SaveDraftWorker writes the data and, unless it is
     * a restore (a room draft rebuilt from its actions), the layer files.
     */
    public void beginSaveDraft(PaintViewSaveListener listener, boolean isRestore) {
        saveDraft(listener != null ? listener : defaultSaveListener(), isRestore, !isRestore);
    }

    public void saveDraft(PaintViewSaveListener listener) {
        saveDraft(listener, false, true);
    }

    public void saveDraft(PaintViewSaveListener listener, boolean isRestore, boolean compressLayers) {
        if (mDrawInfo == null || mIsSaveDraft) {
            return;
        }
        syncPaintTime();
        captureBitmap(COVER_BYTES, false, false, new SaveCoverCallback(this, listener, isRestore, compressLayers));
    }

    private PaintViewSaveListener defaultSaveListener() {
        return new PaintViewSaveListener() {
            @Override
            public void onSaveFailed(int errorCode) {
                ToastHelper.show(getContext().getString(R.string.save_failed_error_code) + errorCode, ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onSaveSucceeded() {
                ToastHelper.show(R.string.save_succ, ToastHelper.ToastType.SUCCESS);
            }

            @Override
            public void onSaveDone() {
            }
        };
    }

    /** Saves, then copies the draft into a new one with the title. */
    public void saveAsDraft(String title, boolean isMine) {
        mSaveAsDraftCommon = true;
        mSaveAsDraftTitle = title;
        beginSaveDraft(null, false);
    }

    /**
     * The user leaves without saving: a draft never saved is deleted, otherwise the auto-saved
     * changes are dropped and the draft stays as last saved.
     */
    public void giveUpDraft() {
        mAutoSaveManager.stop();
        final DrawInfo drawInfo = mDrawInfo;
        if (drawInfo == null) {
            return;
        }
        new Thread(() -> {
            synchronized (SaveWorker.LOCK) {
                if (!new File(drawInfo.getPaintDataPath()).exists()) {
                    PaintLocalDao.getInstance().deleteDrawInfos(Collections.singletonList(drawInfo));
                    drawInfo.deleteFolder();
                } else {
                    FileHelper.deleteFile(drawInfo.getAutoSavePaintDataPath());
                    FileHelper.deleteFile(drawInfo.getAutoSaveBrushDataPath());
                    drawInfo.getExportDraftInfo().setIsAutoSave(false);
                    drawInfo.saveExportDraftInfo(getContext());
                    PaintLocalDao.getInstance().saveDrawInfo(drawInfo);
                }
            }
        }).start();
    }

    /** After a save: photos no action names and layer files of layers gone are deleted. */
    public void clearNoUseFiles() {
        if (mDrawInfo == null) {
            return;
        }
        HashSet<String> photos = new HashSet<>();
        ArrayList<String> paths = new ArrayList<>();
        getPhotosPath(paths, new ArrayList<>());
        for (String path : paths) {
            photos.add(new File(path).getName());
        }
        for (ActionFragment fragment : getRedoUndoActionFragments(true)) {
            if (fragment.getPhotoFileName() != null) {
                photos.add(fragment.getPhotoFileName());
            }
        }
        File[] photoFiles = new File(mDrawInfo.getPhotoFolderPath()).listFiles();
        if (photoFiles != null) {
            for (File file : photoFiles) {
                if (!photos.contains(file.getName())) {
                    file.delete();
                }
            }
        }
        HashSet<String> layers = new HashSet<>();
        for (Layer layer : orderedLayers()) {
            layers.add(layer.getId());
        }
        File[] layerFiles = new File(mDrawInfo.getLayerFolderPath()).listFiles();
        if (layerFiles != null) {
            for (File file : layerFiles) {
                if (!layers.contains(file.getName())) {
                    file.delete();
                }
            }
        }
    }

    /** The draft's data files a published work carries (the paint data and the brush data). */
    public List<File> getFileListExceptPhotoForShare(boolean saveAsImage) {
        ArrayList<File> files = new ArrayList<>();
        if (mDrawInfo != null) {
            File paint = new File(mDrawInfo.getPaintDataPath());
            File brush = new File(mDrawInfo.getBrushDataPath());
            if (paint.exists()) {
                files.add(paint);
            }
            if (brush.exists()) {
                files.add(brush);
            }
        }
        return files;
    }

    /** Every action of the draft (merged for good, then in the undo window). */
    private List<Any> allActions() {
        ArrayList<Any> actions = new ArrayList<>();
        DrawModel.DrawData.Builder data = drawData();
        if (data != null) {
            actions.addAll(data.getAllActionsList());
        }
        for (ActionFragment fragment : getTransferActionFragments()) {
            actions.add(fragment.getAction());
        }
        for (ActionFragment fragment : getRedoUndoActionFragments(true)) {
            actions.add(fragment.getAction());
        }
        return actions;
    }

    private static Any inner(Any action) {
        try {
            if (action != null && action.is(LayerAction.PaintMsg.class)) {
                return action.unpack(LayerAction.PaintMsg.class).getMsg();
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return action;
    }

    private static int userOf(Any action) {
        try {
            if (action != null && action.is(LayerAction.PaintMsg.class)) {
                return action.unpack(LayerAction.PaintMsg.class).getUserId();
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** The photos the draft's actions placed (their files in the draft's photo folder). */
    public void getPhotosPath(ArrayList<String> imagePathList, ArrayList<String> describeList) {
        if (mDrawInfo == null) {
            return;
        }
        String folder = mDrawInfo.getPhotoFolderPath();
        for (Any action : allActions()) {
            Any msg = inner(action);
            try {
                String path = null;
                int type = -1;
                if (msg.is(LayerAction.PlacePhotoActionV3.class)) {
                    LayerAction.PlacePhotoActionV3 a = msg.unpack(LayerAction.PlacePhotoActionV3.class);
                    path = a.getImagePath();
                    type = a.getType();
                } else if (msg.is(LayerAction.DeformationAction.class)) {
                    LayerAction.DeformationAction a = msg.unpack(LayerAction.DeformationAction.class);
                    path = a.getImagePath();
                    type = a.getType();
                } else if (msg.is(LayerAction.PlacePhotoActionV2.class)) {
                    LayerAction.PlacePhotoActionV2 a = msg.unpack(LayerAction.PlacePhotoActionV2.class);
                    path = a.getImagePath();
                    type = a.getType();
                } else if (msg.is(LayerAction.PlacePhotoAction.class)) {
                    LayerAction.PlacePhotoAction a = msg.unpack(LayerAction.PlacePhotoAction.class);
                    path = a.getImagePath();
                    type = a.getType();
                }
                if (type == 0 && path != null && !path.isEmpty()) {
                    String full = folder + File.separator + path;
                    if (!imagePathList.contains(full)) {
                        imagePathList.add(full);
                        describeList.add(path);
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
    }

    public int getPicCount() {
        DrawModel.DrawData.Builder data = drawData();
        return data != null ? data.getPicCount() : 0;
    }

    /** Strokes of the drawing: all of them, or the user's own. */
    public int getDrawLineCount(boolean all) {
        int count = 0;
        for (Any action : allActions()) {
            if (inner(action).is(DrawModel.DrawLine.class) && (all || userOf(action) == mMineUserId || userOf(action) == 0)) {
                count++;
            }
        }
        return count;
    }

    /** Strokes per user (into perUser) and in all. */
    public int getTotalLineCount(SparseIntArray perUser) {
        int total = 0;
        for (Any action : allActions()) {
            if (inner(action).is(DrawModel.DrawLine.class)) {
                int user = userOf(action);
                perUser.put(user, perUser.get(user) + 1);
                total++;
            }
        }
        return total;
    }

    // ---- multiplayer rooms ----

    /** The user controls the layer of MINE_KEY (always, outside a room). */
    public boolean inMyControl() {
        if (paintVariables == null || !paintVariables.isMultiPlayer() || mRoomData == null) {
            return true;
        }
        if (mRoomData.getControls() != null) {
            for (WebSocketDataEntity.ControlLayerInfo control : mRoomData.getControls()) {
                if (control.getLayerId() == MINE_KEY) {
                    return control.getUserId() == mMineUserId;
                }
            }
        }
        if (mRoomData.getMembers() != null) {
            for (WebSocketDataEntity.Member member : mRoomData.getMembers()) {
                if (member.getMemberId() == mMineUserId) {
                    return member.getLayerId() == MINE_KEY;
                }
            }
        }
        return true;
    }

    /** The user draws on another layer group (a room layer he was given control of). */
    public void changeMineKey(int key) {
        if (key == MINE_KEY) {
            return;
        }
        BrushModel.Brush.Builder brush = AppState.brushCache.get(MINE_KEY);
        DrawModel.DrawLine.LineType type = getmLineType(MINE_KEY);
        MINE_KEY = key;
        actionManager.setMineKey(key);
        if (brush != null && AppState.brushCache.get(key) == null) {
            AppState.brushCache.put(key, brush);
        }
        setLineType(type, key);
        layerView(key);
        if (layerManager.getGroupLayers(key).isEmpty() && mWidth > 0) {
            createLayerInternal(key, null, null);
        }
        notifyLayersChanged();
    }

    /**
     * The room's state arrived: the canvas is made (one layer group per member's layer) unless it
     * was loaded from the room's draft, and the history is asked for.
     */
    public void initMultiPlayerCanvas(WebSocketDataEntity.RoomInitData data) {
        initMultiPlayerCanvas(data, false);
    }

    public void initMultiPlayerCanvas(WebSocketDataEntity.RoomInitData data, boolean loadFailed) {
        if (data != null) {
            mRoomData = data;
        }
        if (!ifGLReady) {
            mPauseRunnable.add(() -> initMultiPlayerCanvas(null, loadFailed));
            return;
        }
        if (mRoomData == null || mHasInitMultiPlayerCanvas) {
            return;
        }
        mHasInitMultiPlayerCanvas = true;
        if (mRoomData.getMembers() != null) {
            for (WebSocketDataEntity.Member member : mRoomData.getMembers()) {
                if (member.getMemberId() == mMineUserId && member.getLayerId() > 0) {
                    MINE_KEY = member.getLayerId();
                    actionManager.setMineKey(MINE_KEY);
                }
            }
        }
        if (!hasInitCanvas) {
            if (mDrawInfo == null) {
                mDrawInfo = DrawInfo.createDrawInfo(mRoomData.getRoom().getName(), DrawInfo.newFolderName());
            }
            mDrawInfo.getExportDraftInfo().setRoomId(mRoomData.getRoom().getId()).setMpVer(mRoomData.getRoom().getPaintVersion());
            int width = mDrawInfo.getExportDraftInfo().getCanvasWidth() > 0 ? mDrawInfo.getExportDraftInfo().getCanvasWidth() : windowWidth;
            int height = mDrawInfo.getExportDraftInfo().getCanvasHeight() > 0 ? mDrawInfo.getExportDraftInfo().getCanvasHeight() : windowHeight;
            DrawInfo info = mDrawInfo;
            loadCanvas(width, height, 72, null);
            mDrawInfo = info;
            layerManager.clear();
        }
        if (mRoomData.getMembers() != null) {
            for (WebSocketDataEntity.Member member : mRoomData.getMembers()) {
                addMemberLayer(member);
            }
        }
        if (layerManager.getGroupLayers(MINE_KEY).isEmpty()) {
            createLayerInternal(MINE_KEY, null, null);
        }
        ReplayController replay = buildReplay(true);
        replay.reset();
        replay.setOwnDraft(false);
        replay.setProgressListener(null);
        mReadyToReceiveMsg = false;
        notifyLayersChanged();
        if (paintEventListener != null) {
            paintEventListener.onRoomInitialized(mDrawInfo != null ? mDrawInfo.getExportDraftInfo().getSyncPos() : 0, mRoomData);
        }
    }

    private void addMemberLayer(WebSocketDataEntity.Member member) {
        int key = member.getLayerId();
        if (key <= 0) {
            return;
        }
        addRenderAssist(key, member.getNick(), member.getMemberId());
        if (layerManager.getGroupLayers(key).isEmpty() && mWidth > 0) {
            createLayerInternal(key, null, null);
        }
    }

    /** Back in the room after a lost connection: the history since then is asked for. */
    public void reconnect(WebSocketDataEntity.RoomInitData data) {
        mRoomData = data;
        if (paintEventListener != null) {
            paintEventListener.onRoomInitialized(mDrawInfo != null ? mDrawInfo.getExportDraftInfo().getSyncPos() : 0, data);
            paintEventListener.refreshLayersData();
        }
    }

    public void joinPlayer(WebSocketDataEntity.Member member) {
        if (mRoomData == null || member == null) {
            return;
        }
        if (mRoomData.getMembers() == null) {
            mRoomData.setMembers(new ArrayList<>());
        }
        for (int i = mRoomData.getMembers().size() - 1; i >= 0; i--) {
            if (mRoomData.getMembers().get(i).getMemberId() == member.getMemberId()) {
                mRoomData.getMembers().remove(i);
            }
        }
        mRoomData.getMembers().add(member);
        addMemberLayer(member);
        if (paintEventListener != null) {
            paintEventListener.refreshLayersData();
        }
    }

    public void offlinePlayer(WebSocketDataEntity.OffLineMsg msg) {
        if (mRoomData == null || mRoomData.getMembers() == null || msg == null) {
            return;
        }
        for (WebSocketDataEntity.Member member : mRoomData.getMembers()) {
            if (member.getMemberId() == msg.getUserId()) {
                member.setTcpStatus(0);
            }
        }
        if (paintEventListener != null) {
            paintEventListener.refreshLayersData();
        }
    }

    public void kickMember(int userId) {
        if (mRoomData == null || mRoomData.getMembers() == null) {
            return;
        }
        for (int i = mRoomData.getMembers().size() - 1; i >= 0; i--) {
            if (mRoomData.getMembers().get(i).getMemberId() == userId) {
                mRoomData.getMembers().remove(i);
            }
        }
        if (paintEventListener != null) {
            paintEventListener.refreshLayersData();
        }
    }

    /** A room member's action (base64 of its PaintMsg) arrived live. */
    public void receiveOtherPaintMsg(WebSocketDataEntity.PaintData data, boolean live) {
        if (data == null || data.getData() == null) {
            return;
        }
        byte[] bytes = Base64.decode(data.getData(), Base64.DEFAULT);
        if (!mReadyToReceiveMsg) {
            mHisPDatas.add(new HistoryPaintData(bytes, data.getSeq(), 1));
            return;
        }
        applyRoomAction(bytes, data.getSeq(), true);
    }

    /** The room took the user's action with its sequence number. */
    public void onReceiveSendPaintMsgResponse(WebSocketDataEntity.SendPaintDataResponse response) {
        if (response != null && mDrawInfo != null && response.getSeq() > mDrawInfo.getExportDraftInfo().getSyncPos()) {
            mDrawInfo.getExportDraftInfo().setSyncPos(response.getSeq());
        }
    }

    /** An item of the room's history (from a downloaded package). */
    public void addPaintData(HistoryPaintData data) {
        if (!mReadyToReceiveMsg && mIsSaveDraft) {
            mHisPDatas.add(data);
            return;
        }
        applyRoomAction(data.data, data.index, false);
    }

    /** An item of the room's history that came inline. */
    public void addPaintData(WebSocketDataEntity.HistoryPaintItem item) {
        if (!mReadyToReceiveMsg && mIsSaveDraft) {
            mHisPDatas.add(item);
            return;
        }
        if (item.getData() != null) {
            applyRoomAction(Base64.decode(item.getData(), Base64.DEFAULT), item.getSeq(), false);
        }
    }

    private void applyRoomAction(byte[] bytes, int seq, boolean play) {
        try {
            Any action = Any.parseFrom(bytes);
            if (userOf(action) == mMineUserId && !play) {
                // the user's own actions come back in the history: they are in the draft already
                if (mDrawInfo != null && mDrawInfo.getExportDraftInfo().getSyncPos() >= seq) {
                    return;
                }
            }
            ReplayController replay = buildReplay(true);
            replay.addOtherReplayAction(action);
            if (mDrawInfo != null && seq > mDrawInfo.getExportDraftInfo().getSyncPos()) {
                mDrawInfo.getExportDraftInfo().setSyncPos(seq);
            }
            if (play && !replay.isReplaying()) {
                replay.continueReplay();
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /** Takes the actions that came while the canvas could not (a save); with play they are drawn. */
    public void addAllPaintDataReceiveWhenNotReady(boolean play) {
        mReadyToReceiveMsg = true;
        if (play && replayManager != null && !replayManager.isReplaying()) {
            replayManager.continueReplay();
        }
    }

    /** The room's history is in: it is drawn, then live actions follow as they come. */
    public void notifyStartReplayMultiPaint() {
        mReadyToReceiveMsg = true;
        if (!mHisPDatas.isEmpty()) {
            for (Object data : new ArrayList<>(mHisPDatas)) {
                if (data instanceof HistoryPaintData) {
                    HistoryPaintData item = (HistoryPaintData) data;
                    applyRoomAction(item.data, item.index, false);
                } else if (data instanceof WebSocketDataEntity.HistoryPaintItem) {
                    addPaintData((WebSocketDataEntity.HistoryPaintItem) data);
                }
            }
            mHisPDatas.clear();
        }
        ReplayController replay = buildReplay(true);
        if (!replay.isReplaying()) {
            replay.continueReplay();
        }
        canvasReady();
    }
}
