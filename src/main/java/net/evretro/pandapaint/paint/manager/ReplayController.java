/*
 * Replays a recorded drawing onto a PaintView, one protobuf action at a time. drawTask pulls the
 * next action with nextReplayAction, filters it with shouldSkipAction and dispatches it through
 * applyAction. Most branches of applyAction end in scheduleNextAction, which reposts drawTask, or
 * selectionTask while a layer selection is open, so the replay is a self-continuing chain of
 * posted tasks; the current link of that chain is kept in pendingTask so pause, resume and save
 * can pick it up. Strokes are spread over several frames by renderLine and its continuation
 * opacityTask, while opacity changes and canvas zooms take animated detours before rejoining the
 * chain. Tasks are posted on a main-looper Handler but do their work inside paintView.queueEvent,
 * and they return at once unless replayState is playing; the collaborators given through the
 * setters must be in place before startReplay.
 */
package net.evretro.pandapaint.paint.manager;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.protobuf.Any;
import com.google.protobuf.BoolValue;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.BLogManager;
import net.evretro.pandapaint.model.BLogModel;
import net.evretro.pandapaint.model.CanvasSizeChangeRet;
import net.evretro.pandapaint.paint.BrushJsonUtils;
import net.evretro.pandapaint.paint.HSJPath;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.SurfaceDrawer;
import net.evretro.pandapaint.paint.layer.LayerManager;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.model.ActionFragment;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.LayerAction;

/**
 * Replay engine
 * 回放控制器 - 负责加载、播放、暂停、恢复画板回放过程
 */
public class ReplayController {

    /** 播放状态: 空闲 */
    private static final int STATE_IDLE = 0;
    /** 播放状态: 播放中 */
    private static final int STATE_PLAYING = 1;
    /** 播放状态: 暂停 */
    private static final int STATE_PAUSED = 2;
    /** 播放状态: 结束 */
    private static final int STATE_FINISHED = 3;

    /**
     * The view everything is drawn into; every task does its work inside its queueEvent, and most
     * actions are forwarded to its layer and canvas methods.
     */
    PaintView paintView;
    /**
     * Main-looper handler created by startReplay and reset; it carries the delayed task posts, and
     * pauseReplay removes everything pending on it.
     */
    private Handler handler;
    /**
     * Drawer passed to mergeLineToLayer when a finished stroke is merged into its layer.
     */
    private SurfaceDrawer paintBrush;

    /**
     * Source of the recorded draw data, the brush data and the photo folder; rescaleDataOnce edits
     * its builders in place.
     */
    private DrawInfo drawInfo;
    /**
     * Brush set through setBrush; renderLine hands a builder copy of it to buildStrokeLayer for
     * the leaf line types.
     */
    private BrushModel.Brush brush;

    private LayerManager layerManager;
    /**
     * Path being built for the current stroke or shape; it is reset before each new DrawLine and
     * reseeded from the line's random seed.
     */
    private HSJPath drawPath;

    /**
     * Area the last build call reported as changed; renderLine replaces it with the Rect the
     * drawer returns.
     */
    private Rect dirtyRect;
    /**
     * Union of the areas changed in the current frame of a stroke, sent with requestRender.
     */
    private Rect lineRect;
    /**
     * Union of all frames of the current stroke; used for saving and merging once the stroke ends,
     * then emptied.
     */
    private Rect mergedRect;

    /**
     * Stroke being rendered; non-null from applyAction until renderLine finishes it, which is what
     * isReplayIdle tests.
     */
    private DrawModel.DrawLine drawLine;
    /**
     * Copy of the current stroke's brush; null when no brush matched the stroke's pen id, in which
     * case the stroke is skipped.
     */
    private BrushModel.Brush.Builder brushBuilder;

    /**
     * Index of the next point of drawLine to add to drawPath; 0 means the stroke has not begun,
     * and renderLine sets it back to 0 after merging.
     */
    private int pointIndex;
    /**
     * Path points added since the last render request; renderLine stops adding points for the
     * frame once this reaches the frame budget.
     */
    private int accumulatedCost;
    /**
     * Replay speed level; sampleCountFor(renderRate) caps the per-frame budget of NORMAL strokes.
     */
    private int renderRate;
    /**
     * Delay in milliseconds before the next task when the view has no render in progress.
     */
    private long frameDelay;
    /**
     * Current draft size; ChangeCanvasSize replaces it during replay and applyDraftSize restores
     * it from draftWidthBase and canvasRateBase.
     */
    private float draftWidth;
    /**
     * Draft width captured by withDraftWidth, copied back into draftWidth by applyDraftSize.
     */
    private float draftWidthBase;
    private float draftHeight;
    /**
     * Draft height captured by withDraftHeight; applyDraftSize copies it back into draftHeight.
     */
    private float canvasRateBase;
    /**
     * Scale of the displayed canvas against the recorded draft; photo placements, canvas size
     * changes and the draft size are multiplied by it.
     */
    private float canvasScale;
    /**
     * Scale the stored coordinates currently match; rescaleDataOnce multiplies them by canvasScale
     * / baseCanvasScale and then sets this to canvasScale.
     */
    private float baseCanvasScale;
    /**
     * When set, applyDraftSize resets the background and the draft size before each replay start.
     */
    private boolean isDraftNew;
    /**
     * Base figure for the per-frame point budget of NORMAL strokes in renderLine, and the budget
     * itself for all other line types.
     */
    private int sampleCount;
    /**
     * Work identifier used as the key of the stroke statistics written in finishReplay.
     */
    private String workId;
    /**
     * True for a temporary replay of the autosave data: it runs at rate 32, ignores ScaleAction
     * and sets opacity without animation.
     */
    private boolean isTempReplay;
    private float viewHeight;
    private float viewWidth;
    /**
     * FULL_CANVAS keeps the view matrix at identity; only FOLLOW_VIEW lets plain (non-temporary,
     * non-draft) replays apply ScaleAction, see shouldSkipAction.
     */
    private PaintView.REPLAY_MODE replayMode;
    /**
     * Whether the draft being replayed belongs to the logged-in user; with isDraftReplay it
     * decides whether actions come from the other-replay list.
     */
    public boolean isOwnDraft;
    /**
     * Set by reset; in this mode drawTask reports no progress and ScaleAction and opacity changes
     * are applied without animation.
     */
    private boolean isDraftReplay;
    /**
     * Number of entries in the chosen all-actions list; replayIndex values below it read from that
     * list.
     */
    private int allActionsCount;
    /**
     * Number of redo/undo entries replayed after the all-actions list.
     */
    private int redoUndoCount;
    /**
     * Denominator for progress: allActionsCount plus redoUndoCount.
     */
    private int totalActionCount;
    /**
     * Number of actions pulled so far, skipped ones included; the numerator for progress.
     */
    private int replayedCount;
    /**
     * Highest percentage already reported, so listeners only see increasing values.
     */
    private int lastProgress;
    /**
     * Redo/undo action list captured from the draw data; nextReplayAction reads it at replayIndex
     * minus allActionsCount.
     */
    private List<Any> otherReplayActions;
    private ProgressListener progressListener;
    /**
     * Task that continues the chain: drawTask, selectionTask, opacityTask or opacityStepTask.
     * pauseReplay keeps it so resumeReplay, continueReplay and setSaving can rerun it.
     */
    private Runnable pendingTask;
    /**
     * Callbacks run once by finishReplay and then dropped.
     */
    private List<Runnable> pendingRunnables;
    /**
     * Position in the combined all-actions plus redo/undo sequence; advanced only when an action
     * is returned.
     */
    private int replayIndex;
    /**
     * Position within the open selection's nested action list; reset to 0 when a selection begins.
     */
    private int layerSelectionIndex;
    /**
     * One of the STATE_ constants; every task returns at once unless it holds STATE_PLAYING.
     */
    private int replayState;
    /**
     * Action returned by the previous nextReplayAction call; in another user's draft it is
     * compared by identity to tell that the head of the list was already used.
     */
    private Any lastAction;
    /**
     * Redo or undo action whose view call failed; drawTask applies it again before pulling a new
     * action.
     */
    private Any pendingAction;
    /**
     * Whether finishReplay writes per-user stroke statistics; decided by setWorkId.
     */
    private boolean logEnabled;

    /**
     * Per layer key, the render targets (stroke, fill and mask drawers and the isDrawing flag);
     * applyAction creates a missing entry through addRenderAssist.
     */
    private SparseArray<PaintView.LayerView> layerViews;

    /**
     * Author of the action being applied, from the PaintMsg wrapper or the logged-in user.
     */
    private int userId;
    /**
     * Layer key of the action being applied: the PaintMsg key in multiplayer drafts, 0 in other
     * wrapped actions, MINE_KEY for unwrapped ones.
     */
    private int layerKey;
    /**
     * Frame id of the action being applied, 0 for unwrapped actions.
     */
    private int frameId;
    /**
     * True while the action came from the redo/undo part of the sequence; such strokes are saved
     * as fragments like other users' strokes.
     */
    private boolean isFromExtra;

    /**
     * The user's own brush and line type for MINE_KEY, saved before replay and put back by
     * finishReplay, because replayed unwrapped strokes overwrite the brush cache for that key.
     */
    private BrushModel.Brush.Builder mineBrushBuilder;
    private DrawModel.DrawLine.LineType mineLineType;
    /**
     * Per user id, the ids of brushes with a custom mask texture used in replayed strokes; their
     * counts go into the log at finish.
     */
    private SparseArray<HashSet<String>> userStrokeSets;

    /**
     * Per user id, the last known pen position; renderLine stores a stroke's end point there and
     * resetReplayState clears the hasPosition flags.
     */
    private SparseArray<PaintView.PointState> viewStates;

    // 矩阵变换属性
    private float matrixScaleX;
    /**
     * With matrixScaleX above, the view's matrix values captured when a ScaleAction starts; they
     * are the starting point of the canvas animation.
     */
    private float matrixTransY;
    private float matrixTransX;
    private float matrixSkewX;
    private float matrixSkewY;
    /**
     * Target values of the canvas animation taken from the ScaleAction; the translations are
     * converted with the view-to-draft ratio.
     */
    private float skewX;
    private float transY;
    private float scaleX;
    private float skewY;
    private float transX;

    // 透明度过渡动画
    private float opacityCurrent;
    /**
     * Opacity animation state: opacityCurrent steps toward opacityTarget on opacityLayer, and
     * opacityFrameId is passed with each step.
     */
    private float opacityTarget;
    private Layer opacityLayer;
    private int opacityFrameId;

    // 图层选择播放
    private LayerAction.LayerSelectionMove layerSelectionMove;
    /**
     * With layerSelectionMove above, the open layer selection; while any of the three is non-null
     * scheduleNextAction runs selectionTask, and nextSelectionAction reads the first non-null in
     * the order Move, MoveV2, Deformation. layerSelectionAny keeps the wrapped message of a
     * deformation.
     */
    private LayerAction.LayerSelectionMoveV2 layerSelectionMoveV2;
    private LayerAction.LayerSelectionDeformation layerSelectionDeform;
    private Any layerSelectionAny;

    // PropertyValuesHolder 属性名
    private final String propertyKeyA = StringDecoder.decode("");
    /**
     * propertyKeyA to propertyKeyE pair each PropertyValuesHolder in animateCanvasState with its
     * getAnimatedValue lookup: A scale, B translate x, C translate y, D skew x, E skew y.
     */
    private final String propertyKeyB = StringDecoder.decode("");
    private final String propertyKeyC = StringDecoder.decode("");
    private final String propertyKeyD = StringDecoder.decode("");
    private final String propertyKeyE = StringDecoder.decode("");

    /**
     * 渲染定时任务
     */
    private Runnable drawTask = new RendererOwnerA(this) {
        @Override
        public void run() {
            // The work runs on the view's queue; a run that finds the replay paused, finished or
            // saving simply ends, which breaks the chain until something reruns pendingTask.
            paintView.queueEvent(() -> {
                if (replayState != STATE_PLAYING || saving) return;
                if (paintView.checkGLContextValid()) {
                    Any action;
                    // A failed redo/undo left in pendingAction is retried first, without being
                    // counted again.
                    if (pendingAction != null) {
                        action = pendingAction;
                        pendingAction = null;
                    } else {
                        // Skipped actions still count toward replayedCount so progress keeps pace
                        // with totalActionCount; the null that ends the sequence is counted too.
                        do {
                            action = nextReplayAction();
                            replayedCount++;
                        } while (action != null && shouldSkipAction(action));
                    }
                    // No action left: the replay finishes.
                    if (action == null) {
                        finishReplay();
                    } else {
                        // Draft replays do not report progress here.
                        if (!isDraftReplay) {
                            reportProgress();
                        }
                        applyAction(action);
                    }
                } else {
                    // Without a valid GL context nothing is applied; a retry is posted 300 ms
                    // later.
                    handler.postDelayed(new ViewEventTask(this, this), 300L);
                }
            });
        }
    };

    /**
     * 图层选择播放任务
     */
    private Runnable selectionTask = new RendererOwnerC(this) {
        @Override
        public void run() {
            // Feeds the nested actions of the open selection one at a time; each applyAction ends
            // in scheduleNextAction, which keeps choosing this task while a selection field is
            // set.
            paintView.queueEvent(() -> {
                if (replayState != STATE_PLAYING) return;
                if (paintView.checkGLContextValid()) {
                    Any action = nextSelectionAction();
                    while (action != null && shouldSkipAction(action)) {
                        action = nextSelectionAction();
                    }
                    // Nested actions used up: the selection's move parameters become the last
                    // action. The type-3 branches of PlacePhotoActionV2, PlacePhotoActionV3 and
                    // DeformationAction clear the matching selection field, after which scheduling
                    // falls back to drawTask.
                    if (action == null) {
                        if (layerSelectionMove != null) {
                            action = layerSelectionMove.getMoveParams();
                        } else if (layerSelectionMoveV2 != null) {
                            action = layerSelectionMoveV2.getMoveParams();
                        } else if (layerSelectionDeform != null) {
                            action = Any.pack(layerSelectionDeform.getMoveParams());
                        }
                        // The selection is ended and counted as one replayed action before its
                        // final placement is applied.
                        paintView.endLayerSelection(true, false, layerKey);
                        replayedCount++;
                        reportProgress();
                    }
                    applyAction(action);
                } else {
                    handler.postDelayed(new ViewEventTaskB(this, this), 300L);
                }
            });
        }
    };

    /**
     * 笔触分帧渲染的续帧任务
     */
    private Runnable opacityTask = new RendererOwnerB(this) {
        @Override
        public void run() {
            // Continues the stroke in drawLine from pointIndex; renderLine reposts this task until
            // the stroke is complete.
            paintView.queueEvent(() -> {
                if (replayState != STATE_PLAYING) return;
                if (paintView.checkGLContextValid()) {
                    renderLine();
                } else {
                    handler.postDelayed(new ViewEventTaskC(this, this), 300L);
                }
            });
        }
    };

    /**
     * 透明度渐变动画任务
     */
    private Runnable opacityStepTask = new Runnable() {
        public void run() {
            paintView.queueEvent(new Runnable() {
                public void run() {
                    if (replayState != STATE_PLAYING) return;
                    if (paintView.checkGLContextValid()) {
                        // opacityCurrent moves 0.1 per run toward opacityTarget and is clamped at
                        // it; from 0.2 to 0.5 it takes about three runs, the last one reporting
                        // completion.
                        boolean isComplete = true;
                        if (opacityCurrent < opacityTarget) {
                            opacityCurrent += 0.1F;
                            if (opacityCurrent >= opacityTarget) {
                                opacityCurrent = opacityTarget;
                            } else {
                                isComplete = false;
                            }
                        } else {
                            opacityCurrent -= 0.1F;
                            if (opacityCurrent <= opacityTarget) {
                                opacityCurrent = opacityTarget;
                            } else {
                                isComplete = false;
                            }
                        }
                        // Each step passes opacityTarget together with whether the animation is
                        // complete.
                        paintView.changeLayerOpacity(layerKey, userId, opacityLayer, opacityTarget,
                                false, opacityFrameId, false, isComplete);
                        // Until complete the task reposts itself; afterwards drawTask resumes
                        // pulling actions.
                        if (!isComplete) {
                            handler.post(opacityStepTask);
                            pendingTask = opacityStepTask;
                        } else {
                            handler.post(drawTask);
                            pendingTask = drawTask;
                        }
                    } else {
                        // Retry after 300 ms by queueing this inner runnable on the view again.
                        Runnable self = this;
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                paintView.queueEvent(self);
                            }
                        }, 300L);
                    }
                }
            });
        }
    };

    /**
     * 渲染一条笔触 - 根据采样点数量分帧渲染
     */
    private void renderLine() {
        // Does one frame of work on drawLine, then schedules either its own continuation
        // (opacityTask) or the next action; it runs on the view's queue and needs a layerViews
        // entry for layerKey.
        if (drawLine == null) {
            return;
        }

        // The layer's drawers: strokeDrawer builds the stroke, fillDrawer and maskDrawer serve the
        // leaf line types and the merge.
        PaintView.LayerView layerView = layerViews.get(layerKey);
        SurfaceDrawer bitmapBrush = layerView.strokeDrawer;
        SurfaceDrawer fillDrawer = layerView.fillDrawer;
        SurfaceDrawer maskDrawer = layerView.maskDrawer;
        dirtyRect.setEmpty();

        DrawModel.DrawLine.LineType lineType = drawLine.getLineType();
        lineRect.setEmpty();

        // Non-NORMAL lines use sampleCount unchanged as the per-frame point budget.
        int samplePerFrame = sampleCount;
        // 根据笔刷大小动态调整采样数
        if (lineType == DrawModel.DrawLine.LineType.NORMAL) {
            // For NORMAL lines the budget simplifies to 800 × sampleCount / ((1 / spacing + 1) ×
            // width), so wide or densely spaced brushes get fewer path points per frame. Example:
            // width 40, spacing 0.1, sampleCount 4 gives 3200 / 440 ≈ 7.3, rounded to 7.
            float displayWidth = brushBuilder.getWidth();
            double ratio = displayWidth / 400;
            // Spacing is kept at least 1 / width. A width of 0 makes the formula NaN, which rounds
            // to 0 and so ends as a budget of 1.
            double spacingCalc = Math.max(brushBuilder.getSpacing(), 1.0F / displayWidth);
            int computed = (int) Math.round(2.0 * 400 * 400
                    / ((1.0 / spacingCalc + 1.0) * displayWidth * displayWidth) * ratio * sampleCount);
            // The result is kept between 1 and sampleCountFor(renderRate); rate 8 caps it at 58,
            // rate 1 at 2.
            int maxSamples = sampleCountFor(renderRate);
            if (computed > maxSamples) {
                samplePerFrame = maxSamples;
            } else if (computed < 1) {
                samplePerFrame = 1;
            } else {
                samplePerFrame = computed;
            }
        }

        float lastPointX = 0.0F;
        float lastPointY = 0.0F;
        boolean needRender = false;

        // 笔触线型: 分帧逐段构建路径
        if (lineType == DrawModel.DrawLine.LineType.NORMAL
                || lineType == DrawModel.DrawLine.LineType.SALIXLEAF
                || lineType == DrawModel.DrawLine.LineType.SALIXLEAF_SOLID) {
            DrawModel.DrawPoint startPoint;
            DrawModel.DrawPoint endPoint;
            // First frame of a stroke: the path starts at point 0. A one-point stroke also gets a
            // segment to the same point so it leaves a mark; strokes with ver below 1 use pressure
            // 100 for it.
            if (pointIndex == 0) {
                startPoint = drawLine.getPoints(0);
                int before = drawPath.getPointCount();
                drawPath.beginStroke(startPoint.getX(), startPoint.getY(), startPoint.getPressure());
                if (drawLine.getPointsCount() == 1) {
                    float pressure = drawLine.getVer() < 1 ? 100.0F : startPoint.getPressure();
                    lastPointX = startPoint.getX();
                    lastPointY = startPoint.getY();
                    drawPath.lineToWithPressure(lastPointX, lastPointY, pressure);
                }
                pointIndex++;
                // Cost is the number of points the path reports as added, not the number of input
                // points consumed.
                accumulatedCost += drawPath.getPointCount() - before;
            }
            // Input points are added until the stroke is exhausted or the budget is used; the
            // budget counts across calls until a render resets accumulatedCost.
            while (pointIndex < drawLine.getPointsCount() && accumulatedCost < samplePerFrame) {
                int beforeCost = drawPath.getPointCount();
                startPoint = drawLine.getPoints(pointIndex);
                endPoint = drawLine.getPoints(pointIndex - 1);
                int ver = drawLine.getVer();
                // Point 1: versions up to 2 draw a straight line to the midpoint of points 0 and
                // 1; later versions add nothing here and the first curve starts from point 0. In a
                // two-point stroke index 1 is handled here, not by the last-point branch.
                if (pointIndex == 1) {
                    if (ver <= 2) {
                        lastPointX = (startPoint.getX() + endPoint.getX()) / 2.0F;
                        lastPointY = (startPoint.getY() + endPoint.getY()) / 2.0F;
                        drawPath.lineToWithPressure(lastPointX, lastPointY, startPoint.getPressure());
                    }
                } else if (pointIndex == drawLine.getPointsCount() - 1) {
                    // Last point: a straight line to it for versions up to 3, otherwise a curve
                    // with the previous point as control.
                    lastPointX = startPoint.getX();
                    lastPointY = startPoint.getY();
                    if (ver <= 3) {
                        drawPath.lineToWithPressure(lastPointX, lastPointY, startPoint.getPressure());
                    } else {
                        drawPath.quadToWithPressure(endPoint.getX(), endPoint.getY(), lastPointX, lastPointY,
                                startPoint.getPressure(), ver);
                    }
                } else {
                    // Middle points: a curve with the previous point as control, ending at the
                    // midpoint between previous and current, so consecutive curves join smoothly.
                    // Previous (10, 10) and current (20, 30) end the curve at (15, 20).
                    lastPointX = (endPoint.getX() + startPoint.getX()) / 2.0F;
                    lastPointY = (endPoint.getY() + startPoint.getY()) / 2.0F;
                    drawPath.quadToWithPressure(endPoint.getX(), endPoint.getY(), lastPointX,
                            lastPointY, startPoint.getPressure(), ver);
                }
                pointIndex++;
                accumulatedCost += drawPath.getPointCount() - beforeCost;
            }

            if (accumulatedCost < samplePerFrame && pointIndex < drawLine.getPointsCount()) {
                // 本帧未完成，等待下一帧继续
            } else {
                // Points were built this frame: leaf line types go through buildStrokeLayer with a
                // flag telling whether the stroke is complete, NORMAL lines through
                // buildBrushStrokeDefault with the texture folder.
                needRender = true;
                if (lineType != DrawModel.DrawLine.LineType.NORMAL) {
                    boolean isLastPoint = pointIndex >= drawLine.getPointsCount();
                    dirtyRect = bitmapBrush.buildStrokeLayer(lineType.getNumber(), brushBuilder,
                            drawPath, brush.toBuilder(), fillDrawer, isLastPoint, maskDrawer);
                } else {
                    dirtyRect = bitmapBrush.buildBrushStrokeDefault(drawPath, brushBuilder,
                            drawInfo.getTexturesFolderPath());
                }
                lineRect.union(dirtyRect);
            }
        } else {
            // 图形线型: 一次性构建整条路径
            DrawModel.DrawPoint startPoint;
            DrawModel.DrawPoint endPoint;
            // Shapes are rebuilt from scratch in one frame from the first and last point only;
            // pointIndex jumps to the end so the stroke completes in this call.
            drawPath.resetPath();
            bitmapBrush.resetClip();

            startPoint = drawLine.getPoints(0);
            int pathIndex = drawLine.getPointsCount();
            endPoint = drawLine.getPoints(pathIndex - 1);
            drawPath.beginShape(startPoint.getX(), startPoint.getY());
            drawPath.shapeTo(brushBuilder.getVer(), lineType, HSJPath.SHAPE_STYLE.STROKE,
                    endPoint.getX(), endPoint.getY());
            lastPointX = endPoint.getX();
            lastPointY = endPoint.getY();
            dirtyRect = bitmapBrush.buildBrushStrokeDefault(drawPath, brushBuilder,
                    drawInfo.getTexturesFolderPath());
            lineRect.union(dirtyRect);
            pointIndex = pathIndex;
            needRender = true;
        }

        // The frame's area is aligned to the paint border before being added to the stroke's total
        // area.
        paintView.alignPaintRectToBorder(lineRect);
        mergedRect.union(lineRect);

        // Stroke complete.
        if (pointIndex >= drawLine.getPointsCount()) {
            // 笔触全部渲染完成 - 合并到图层并记录动作
            PaintView.PointState state = viewStates.get(userId);
            // The user's pen position becomes the stroke's end point; in another user's draft that
            // user's label is moved there.
            if (state != null) {
                state.x = lastPointX;
                state.y = lastPointY;
                state.hasPosition = true;
                if (!isOwnDraft && isDraftReplay) {
                    paintView.setUserLabelPos(userId, lastPointX, lastPointY);
                }
            }
            // Strokes from another user's draft or from the redo/undo part are recorded as action
            // fragments with their pixel data and the draft is autosaved; strokes inside a
            // selection deformation are not.
            if (((isDraftReplay && !isOwnDraft) || isFromExtra) && layerSelectionDeform == null) {
                ActionFragment fragment = paintView.getActionManager().createLineFragment(layerKey, userId, frameId,
                        paintView.getDrawInfo(), drawLine, mergedRect, false);
                paintView.saveRectDataSync(layerKey, fragment, fragment.getPreDataName(),
                        layerManager.getCurrentLayer(layerKey), mergedRect, false);
                paintView.autoSaveDraft();
            }
            // The finished stroke is merged into its layer, then the stroke area and drawer clips
            // are cleared before the next stroke; drawLine becomes null and the layer is no longer
            // marked as drawing.
            paintView.mergeLineToLayer(layerKey, bitmapBrush, fillDrawer, paintBrush,
                    brushBuilder, mergedRect, drawLine.getLineType());
            mergedRect.setEmpty();
            bitmapBrush.resetClip();
            fillDrawer.resetClip();
            if (lineType == DrawModel.DrawLine.LineType.SALIXLEAF_SOLID) {
                maskDrawer.resetClip();
            }
            pointIndex = 0;
            if (needRender) {
                paintView.requestRender(lineRect, layerKey);
                accumulatedCost = 0;
            }
            scheduleNextAction();
            drawLine = null;
            layerViews.get(layerKey).isDrawing = false;
        } else {
            // Stroke incomplete: what was built is rendered, then opacityTask continues it,
            // delayed by frameDelay when the view has no render running, otherwise straight onto
            // the view queue.
            if (needRender) {
                paintView.requestRender(lineRect, layerKey);
                accumulatedCost = 0;
            }
            if (paintView.getmCurRenderCount() == 0) {
                handler.postDelayed(opacityTask, frameDelay);
            } else {
                paintView.queueEvent(opacityTask);
            }
            // pendingTask points at the stroke continuation, so a pause resumes mid-stroke.
            pendingTask = opacityTask;
        }
    }

    /**
     * 缩放消息坐标以适应当前画布尺寸
     */
    private GeneratedMessageV3 rescaleMessage(Any messageAny) {
        // Returns a copy of the message with its coordinates multiplied by scaleFactor(), still
        // wrapped in its PaintMsg if it had one. It returns null for types it does not scale and
        // on a parse error, and callers then keep the original entry.
        LayerAction.PaintMsg.Builder paintMsgBuilder = null;
        Any innerMsg = messageAny;
        try {
            // 先尝试解包 PaintMsg
            if (messageAny.is(LayerAction.PaintMsg.class)) {
                paintMsgBuilder = messageAny.unpack(LayerAction.PaintMsg.class).toBuilder();
                innerMsg = paintMsgBuilder.getMsg();
            }

            GeneratedMessageV3 rescaledMsg = null;

            // DrawLine: point x and y are scaled, a factor of 2 turning (100, 50) into (200, 100);
            // pressures stay as recorded.
            if (innerMsg.is(DrawModel.DrawLine.class)) {
                // 缩放绘图点坐标
                float scale = scaleFactor();
                DrawModel.DrawLine.Builder lineBuilder = innerMsg.unpack(DrawModel.DrawLine.class).toBuilder();
                for (DrawModel.DrawPoint.Builder pointBuilder : lineBuilder.getPointsBuilderList()) {
                    pointBuilder.setX(pointBuilder.getX() * scale).setY(pointBuilder.getY() * scale);
                }
                rescaledMsg = lineBuilder.build();
            } else if (innerMsg.is(LayerAction.PlacePhotoAction.class)) {
                // 缩放照片位置坐标
                float scale = scaleFactor();
                LayerAction.PlacePhotoAction.Builder photoBuilder = innerMsg.unpack(LayerAction.PlacePhotoAction.class).toBuilder();
                photoBuilder.setLeft(photoBuilder.getLeft() * scale)
                        .setTop(photoBuilder.getTop() * scale)
                        .setWidth(photoBuilder.getWidth() * scale)
                        .setHeight(photoBuilder.getHeight() * scale);
                rescaledMsg = photoBuilder.build();
            } else if (innerMsg.is(LayerAction.LayerSelectionMove.class)) {
                // 缩放选择区域移动
                LayerAction.LayerSelectionMove.Builder selMoveBuilder = innerMsg.unpack(LayerAction.LayerSelectionMove.class).toBuilder();
                // Selection containers are scaled by recursing into each nested action; nested
                // types the recursion does not scale are kept as they are.
                List<Any> actions = selMoveBuilder.getAllActionsList();
                for (int i = 0; i < actions.size(); i++) {
                    GeneratedMessageV3 msg = rescaleMessage(actions.get(i));
                    if (msg != null) {
                        selMoveBuilder.setAllActions(i, Any.pack(msg));
                    }
                }
                rescaledMsg = selMoveBuilder.build();
            } else if (innerMsg.is(LayerAction.LayerSelectionMoveV2.class)) {
                // 缩放选择区域移动 V2
                LayerAction.LayerSelectionMoveV2.Builder selMoveV2Builder = innerMsg.unpack(LayerAction.LayerSelectionMoveV2.class).toBuilder();
                List<Any> actions = selMoveV2Builder.getAllActionsList();
                for (int i = 0; i < actions.size(); i++) {
                    GeneratedMessageV3 msg = rescaleMessage(actions.get(i));
                    if (msg != null) {
                        selMoveV2Builder.setAllActions(i, Any.pack(msg));
                    }
                }
                rescaledMsg = selMoveV2Builder.build();
            } else if (innerMsg.is(LayerAction.LayerSelectionDeformation.class)) {
                // 缩放选择区域变形
                LayerAction.LayerSelectionDeformation.Builder selDeformBuilder = innerMsg.unpack(LayerAction.LayerSelectionDeformation.class).toBuilder();
                List<Any> actions = selDeformBuilder.getAllActionsList();
                for (int i = 0; i < actions.size(); i++) {
                    GeneratedMessageV3 msg = rescaleMessage(actions.get(i));
                    if (msg != null) {
                        selDeformBuilder.setAllActions(i, Any.pack(msg));
                    }
                }
                // The deformation's move parameters go through the DeformationAction branch of the
                // recursion, which returns the bare DeformationAction for the cast.
                GeneratedMessageV3 deformParams = rescaleMessage(Any.pack(selDeformBuilder.getMoveParams()));
                selDeformBuilder.setMoveParams((LayerAction.DeformationAction) deformParams);
                rescaledMsg = selDeformBuilder.build();
            } else if (innerMsg.is(LayerAction.PaintPotAction.class)) {
                // 缩放油漆桶填充点
                float scale = scaleFactor();
                LayerAction.PaintPotAction.Builder potBuilder = innerMsg.unpack(LayerAction.PaintPotAction.class).toBuilder();
                // The fill point stays float, but the bounds are truncated to int after scaling;
                // 15 at factor 1.5 becomes 22.
                potBuilder.setX(potBuilder.getX() * scale)
                        .setY(potBuilder.getY() * scale)
                        .setMinX((int) (potBuilder.getMinX() * scale))
                        .setMinY((int) (potBuilder.getMinY() * scale))
                        .setMaxX((int) (potBuilder.getMaxX() * scale))
                        .setMaxY((int) (potBuilder.getMaxY() * scale));
                rescaledMsg = potBuilder.build();
            } else if (innerMsg.is(LayerAction.DeformationAction.class)) {
                // 缩放变形参数
                float scale = scaleFactor();
                LayerAction.DeformationAction.Builder deformBuilder = innerMsg.unpack(LayerAction.DeformationAction.class).toBuilder();
                LayerAction.DeformationParams.Builder deformParamsBuilder = deformBuilder.getDeforParams().toBuilder();
                // Bitmap size, canvas size, bounds and control points of the deformation all scale
                // by the same factor.
                deformParamsBuilder.setBmH(deformParamsBuilder.getBmH() * scale)
                        .setBmW(deformParamsBuilder.getBmW() * scale)
                        .setCanvasH(deformParamsBuilder.getCanvasH() * scale)
                        .setCanvasW(deformParamsBuilder.getCanvasW() * scale)
                        .setLeft(deformParamsBuilder.getLeft() * scale)
                        .setRight(deformParamsBuilder.getRight() * scale)
                        .setTop(deformParamsBuilder.getTop() * scale)
                        .setBottom(deformParamsBuilder.getBottom() * scale);
                deformBuilder.setDeforParams(deformParamsBuilder);
                for (LayerAction.MsgPoint.Builder pointBuilder : deformBuilder.getPointsBuilderList()) {
                    pointBuilder.setX(pointBuilder.getX() * scale).setY(pointBuilder.getY() * scale);
                }
                rescaledMsg = deformBuilder.build();
            }

            // The result is rewrapped in the original PaintMsg so user, key and frame id are kept.
            if (paintMsgBuilder != null && rescaledMsg != null) {
                return paintMsgBuilder.setMsg(Any.pack(rescaledMsg)).build();
            }
            return rescaledMsg;
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
    }

    /**
     * 重新缩放绘图数据中各动作的坐标
     */
    private void rescaleDrawData(DrawModel.DrawData.Builder dataBuilder) {
        // A null builder, meaning no such data, is ignored.
        if (dataBuilder == null) {
            return;
        }

        // Both lists are rewritten in place entry by entry, so their lengths and order stay the
        // same.
        List<Any> allActions = dataBuilder.getAllActionsList();
        for (int i = 0; i < allActions.size(); i++) {
            GeneratedMessageV3 rescaled = rescaleMessage(allActions.get(i));
            if (rescaled != null) {
                dataBuilder.setAllActions(i, Any.pack(rescaled));
            }
        }

        List<Any> redoActions = dataBuilder.getRedoUndoActionsList();
        for (int i = 0; i < redoActions.size(); i++) {
            GeneratedMessageV3 rescaled = rescaleMessage(redoActions.get(i));
            if (rescaled != null) {
                dataBuilder.setRedoUndoActions(i, Any.pack(rescaled));
            }
        }
    }

    /**
     * 画布缩放比例变化时重新缩放所有数据
     */
    final void rescaleDataOnce() {
        // Runs only when the scale has changed; setting baseCanvasScale afterwards makes
        // scaleFactor 1, so a second call does nothing. Base 1 and canvas 0.5 halve every brush
        // width and coordinate; moving back to 1 doubles them again, with PaintPot bounds keeping
        // their truncation losses.
        if (canvasScale != baseCanvasScale) {
            rescaleBrushData(drawInfo.getBrushDataBuilder());
            rescaleBrushData(drawInfo.getAutoSaveBrushDataBuilder());
            rescaleDrawData(drawInfo.getDrawDataBuilder());
            rescaleDrawData(drawInfo.getAutoSaveDrawDataBuilder());
            baseCanvasScale = canvasScale;
        }
    }

    /**
     * 缩放笔刷数据中的笔刷宽度
     */
    private void rescaleBrushData(BrushModel.BrushData.Builder brushDataBuilder) {
        if (brushDataBuilder != null) {
            // Each brush info is rebuilt with width and small width scaled and written back under
            // the same key.
            Map<String, BrushModel.BrushInfo> brushInfosMap = brushDataBuilder.getBrushInfosMap();
            for (String key : brushInfosMap.keySet()) {
                BrushModel.BrushInfo.Builder infoBuilder = brushInfosMap.get(key).toBuilder();
                BrushModel.Brush.Builder brushBuilder = infoBuilder.getBrush().toBuilder();
                brushBuilder.setSmallWidth(brushBuilder.getSmallWidth() * scaleFactor());
                brushBuilder.setWidth(brushBuilder.getWidth() * scaleFactor());
                infoBuilder.setBrush(brushBuilder.build());
                brushDataBuilder.putBrushInfos(key, infoBuilder.build());
            }
        }
    }

    /**
     * 获取或创建图层状态
     */
    private Layer obtainLayerState(int key, String layerId) {
        // Returns the layer with this id under the key, creating it in layerManager when missing,
        // so actions on layers never added still have a target.
        Layer layer = layerManager.findLayer(key, layerId);
        return layer == null ? layerManager.createLayer(key, paintView.mHSJCanvasBufferManager, layerId) : layer;
    }

    /**
     * 获取下一个回放动作
     */
    private Any nextReplayAction() {
        Any action = null;
        // Another user's draft: actions come from the head of the autosave other-replay list,
        // which addOtherReplayAction fills.
        if (isDraftReplay && !isOwnDraft) {
            // 草稿回放 - 从 otherReplayActions 获取
            List<Any> otherActions = drawInfo.getAutoSaveDrawDataBuilder().getOtherReplayActionsList();
            if (otherActions.size() > 0) {
                action = otherActions.get(0);
                // The head is removed only on the following call, once it is found to be the same
                // object returned last time, so the action being applied stays in the list until
                // the next one is requested.
                if (lastAction != null && lastAction == action) {
                    drawInfo.getAutoSaveDrawDataBuilder().removeOtherReplayActions(0);
                    otherActions = drawInfo.getAutoSaveDrawDataBuilder().getOtherReplayActionsList();
                    if (otherActions.size() > 0) {
                        action = otherActions.get(0);
                    }
                }
                if (action != null) {
                    // drawInfo is flagged that an other-replay action has been taken.
                    drawInfo.removeOtherReplayAction = true;
                }
            }
            isFromExtra = false;
        } else {
            // 普通回放
            List<Any> actions;
            // Plain replays read the main draw data, temporary and draft replays the autosave
            // data. Five actions plus two redo/undo entries give indices 0–4 from this list, 5–6
            // from otherReplayActions entries 0–1, and null at 7.
            if (!isTempReplay && !isDraftReplay) {
                actions = drawInfo.getDrawDataBuilder().getAllActionsList();
            } else {
                actions = drawInfo.getAutoSaveDrawDataBuilder().getAllActionsList();
            }
            if (replayIndex < allActionsCount) {
                action = actions.get(replayIndex);
                isFromExtra = false;
            } else if (replayIndex < allActionsCount + redoUndoCount) {
                action = otherReplayActions.get(replayIndex - allActionsCount);
                isFromExtra = true;
            }
        }
        // replayIndex advances only on a returned action, so the null at the end is returned again
        // on later calls.
        if (action != null) {
            replayIndex++;
        }
        lastAction = action;
        return action;
    }

    /**
     * 获取下一个图层选择播放动作
     */
    private Any nextSelectionAction() {
        // Returns the next nested action of the first non-null selection in the order Move,
        // MoveV2, Deformation, or null once its list is used up.
        if (layerSelectionMove != null) {
            if (layerSelectionIndex < layerSelectionMove.getAllActionsCount()) {
                return layerSelectionMove.getAllActions(layerSelectionIndex++);
            }
        } else if (layerSelectionMoveV2 != null) {
            if (layerSelectionIndex < layerSelectionMoveV2.getAllActionsCount()) {
                return layerSelectionMoveV2.getAllActions(layerSelectionIndex++);
            }
        } else if (layerSelectionDeform != null) {
            if (layerSelectionIndex < layerSelectionDeform.getAllActionsCount()) {
                return layerSelectionDeform.getAllActions(layerSelectionIndex++);
            }
        }
        return null;
    }

    /**
     * 检查文件 MD5 是否不匹配
     */
    private boolean isMd5Mismatch(File file, String expectedMd5) {
        // A mismatch needs both hashes present and different; if either is empty the file counts
        // as matching and is used.
        String fileMd5 = com.vondear.rxtools.RxFileTool.getFileMd5Hex(file);
        return !TextUtils.isEmpty(fileMd5) && !TextUtils.isEmpty(expectedMd5)
                && !fileMd5.equals(expectedMd5);
    }

    /**
     * 获取画布缩放因子
     */
    private float scaleFactor() {
        // Factor that brings stored coordinates from baseCanvasScale to canvasScale, for example
        // 0.5 / 1 = 0.5.
        return canvasScale / baseCanvasScale;
    }

    /**
     * 判断是否为图层操作动作
     */
    private boolean isLayerOpAction(Any action) {
        // View and layer-state actions that compactRedoUndo keeps apart from the undo stack.
        return action.is(LayerAction.ScaleAction.class)
                || action.is(LayerAction.HideShowAction.class)
                || action.is(LayerAction.LockLayerAlphaAction.class)
                || action.is(LayerAction.ChangeBgVisibleAction.class);
    }

    /**
     * 判断是否应跳过该动作
     */
    private boolean shouldSkipAction(Any action) {
        // In another user's draft, PaintMsg actions by the logged-in user are skipped; a message
        // that fails to parse is not skipped.
        if (isDraftReplay) {
            if (action.is(LayerAction.PaintMsg.class)) {
                try {
                    LayerAction.PaintMsg paintMsg = action.unpack(LayerAction.PaintMsg.class);
                    if (!isOwnDraft && paintMsg.getUserId() == AppState.loginUser.getId()) {
                        return true;
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
        } else if (isTempReplay) {
            // Temporary non-draft replays skip every ScaleAction; plain replays keep it only in
            // FOLLOW_VIEW mode.
            if (action.is(LayerAction.ScaleAction.class)) {
                return true;
            }
        } else if (replayMode != PaintView.REPLAY_MODE.FOLLOW_VIEW
                && action.is(LayerAction.ScaleAction.class)) {
            return true;
        }
        return false;
    }

    /**
     * 调度下一条动作的渲染
     */
    private void scheduleNextAction() {
        // While a selection is open the chain continues with selectionTask, otherwise with
        // drawTask. With no render running on the view the task waits frameDelay on the handler;
        // otherwise it goes straight onto the view queue behind the pending render. pendingTask is
        // updated so pause and resume pick up the same task.
        int renderCount = paintView.getmCurRenderCount();
        if (layerSelectionMove == null && layerSelectionMoveV2 == null
                && layerSelectionDeform == null) {
            if (renderCount == 0) {
                handler.postDelayed(drawTask, frameDelay);
            } else {
                paintView.queueEvent(drawTask);
            }
            pendingTask = drawTask;
        } else {
            if (renderCount == 0) {
                handler.postDelayed(selectionTask, frameDelay);
            } else {
                paintView.queueEvent(selectionTask);
            }
            pendingTask = selectionTask;
        }
    }

    /**
     * 报告播放进度
     */
    private void reportProgress() {
        // Truncated percentage of pulled actions, 37 of 120 giving 30; only increases reach the
        // listener.
        int progress = (int) ((float) replayedCount * 1.0F / (float) totalActionCount * 100.0F);
        if (progress > lastProgress) {
            lastProgress = progress;
            if (progressListener != null) {
                progressListener.onProgress(progress);
            }
        }
    }

    /**
     * 播放完成处理
     */
    private void finishReplay() {
        // Unless replaying another user's draft, the user's own brush and line type saved at start
        // are put back under MINE_KEY.
        if ((!isDraftReplay || isOwnDraft) && !paintView.isReplayDraft()) {
            AppState.brushCache.put(paintView.MINE_KEY, mineBrushBuilder);
            paintView.setLineType(mineLineType, paintView.MINE_KEY);
        }

        replayState = STATE_FINISHED;
        if (progressListener != null) {
            progressListener.onFinish();
        }

        // Registered callbacks run once, in order, and the list is emptied.
        for (Runnable task : pendingRunnables) {
            if (task != null) {
                task.run();
            }
        }
        pendingRunnables.clear();

        // With logging on, each user's count of distinct custom-mask brush ids is written to the
        // log entry for this work, creating the entry with the current time when none exists, and
        // all entries are saved.
        if (logEnabled) {
            for (int i = 0; i < userStrokeSets.size(); i++) {
                int uid = userStrokeSets.keyAt(i);
                HashSet<String> strokeSet = userStrokeSets.valueAt(i);
                if (strokeSet != null) {
                    BLogModel.BLogItem logItem = BLogManager.getInstance()
                            .findLog(AppState.loginUser.getId(), workId, uid);
                    if (logItem == null) {
                        logItem = new BLogModel.BLogItem();
                        BLogManager.getInstance().addLog(AppState.loginUser.getId(), logItem);
                        logItem.setTime(System.currentTimeMillis());
                    }
                    logItem.setUserId(uid);
                    logItem.setCount(strokeSet.size());
                    logItem.setWorkId(workId);
                }
            }
            BLogManager.getInstance().saveAll();
        }
    }

    /**
     * 重置回放状态
     */
    private void resetReplayState() {
        // Returns layers, path and counters to the start so the sequence replays from index 0; the
        // users' pen positions are marked unknown.
        layerManager.resetLayers();
        drawPath.resetPath();
        drawLine = null;
        pointIndex = 0;
        accumulatedCost = 0;
        pendingTask = null;
        replayIndex = 0;
        replayedCount = 0;
        lastProgress = 0;
        for (int i = 0; i < viewStates.size(); i++) {
            viewStates.valueAt(i).hasPosition = false;
        }
    }

    /**
     * 应用草稿尺寸
     */
    private void applyDraftSize() {
        // Only for drafts flagged new: the autosave background is set to opaque white and shown,
        // and the draft size restored from the captured base values, undoing ChangeCanvasSize
        // changes from an earlier run.
        if (isDraftNew) {
            DrawModel.DrawData.Builder dataBuilder = drawInfo.getAutoSaveDrawDataBuilder();
            dataBuilder.setBgColor(0xFFFFFFFF).setBgIsHide(false);
            draftWidth = draftWidthBase;
            draftHeight = canvasRateBase;
            // The initial rate type is used, or the current one when the initial is Unknown.
            DrawModel.DrawData.CanvasRateType rateType = dataBuilder.getInitRateType();
            if (rateType == DrawModel.DrawData.CanvasRateType.Unknown) {
                rateType = dataBuilder.getCanvasRateType();
            }
            // The view gets the draft size times canvasScale, truncated; 1080 × 1920 at 0.5 gives
            // 540 × 960.
            paintView.setDraftSize((int) (draftWidth * canvasScale),
                    (int) (draftHeight * canvasScale), rateType, false);
        }
    }

    /**
     * 动画更新画布状态 (缩放/平移/斜切)
     */
    private void animateCanvasState(float oldScaleX, float newScaleX,
                                    float oldTransX, float newTransX,
                                    float oldTransY, float newTransY,
                                    float oldSkewX, float newSkewX,
                                    float oldSkewY, float newSkewY,
                                    long duration) {
        // Scale, translation and skew are animated together from the captured view matrix to the
        // ScaleAction's target over duration milliseconds.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat(propertyKeyA, oldScaleX, newScaleX),
                PropertyValuesHolder.ofFloat(propertyKeyB, oldTransX, newTransX),
                PropertyValuesHolder.ofFloat(propertyKeyC, oldTransY, newTransY),
                PropertyValuesHolder.ofFloat(propertyKeyD, oldSkewX, newSkewX),
                PropertyValuesHolder.ofFloat(propertyKeyE, oldSkewY, newSkewY)
        );
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            // If the mode turns FULL_CANVAS during the animation, it is cancelled and the canvas
            // reset to identity; a cancelled ValueAnimator still ends, so the listener below
            // schedules the next action.
            if (replayMode == PaintView.REPLAY_MODE.FULL_CANVAS) {
                animator.cancel();
                paintView.setCanvasState(1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F);
            } else {
                float scaleX = (float) animation.getAnimatedValue(propertyKeyA);
                float transX = (float) animation.getAnimatedValue(propertyKeyB);
                float transY = (float) animation.getAnimatedValue(propertyKeyC);
                float skewX = (float) animation.getAnimatedValue(propertyKeyD);
                float skewY = (float) animation.getAnimatedValue(propertyKeyE);
                // The same animated value is used for x and y scale.
                paintView.setCanvasState(scaleX, scaleX, transX, transY, skewX, skewY);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
            }

            // The framework reports the end through one of the two overloads depending on the
            // platform level, so both continue the replay chain.
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                scheduleNextAction();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scheduleNextAction();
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

    /**
     * 设置为正常速度
     */
    private void resetSpeedNormal() {
        // Normal preset: rate 1, sample count 8, 20 ms delay.
        setSpeedMode(false);
    }

    /**
     * Set while the draft is being saved; drawTask reads it from queued work, so it is volatile.
     */
    private volatile boolean saving;
    private int saveStatus;

    /** Nothing is being replayed now (a save of the draft waits until then). */
    public boolean isReplayIdle() {
        // True when not playing or when no stroke is being rendered.
        return replayState != STATE_PLAYING || drawLine == null;
    }

    /** While the draft is saved no further action is applied; afterwards the replay goes on. */
    public void setSaving(boolean saving) {
        this.saving = saving;
        // Clearing the flag reruns the task that drawTask stopped at while saving.
        if (!saving && replayState == STATE_PLAYING && pendingTask != null) {
            pendingTask.run();
        }
    }

    /** The result of the last save of the draft (0: saved). */
    public void setSaveStatus(int status) {
        saveStatus = status;
    }

    /**
     * 添加待执行任务
     */
    public void addPendingRunnable(Runnable runnable) {
        // Runs once, when the replay finishes.
        pendingRunnables.add(runnable);
    }

    /**
     * 添加其他回放动作
     */
    public void addOtherReplayAction(Any action) {
        // Appends to the autosave list that nextReplayAction reads in another user's draft.
        drawInfo.getAutoSaveDrawDataBuilder().addOtherReplayActions(action);
    }

    /**
     * 在指定缩放比例下重新回放
     */
    public void replayAtScale(final float targetScale) {
        // On the view queue: stop, set the new scale and start over from the first action.
        // baseCanvasScale is left as is, so rescaleDataOnce sees the difference.
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                pauseReplay();
                canvasScale = targetScale;
                resetReplayState();
                replayState = STATE_PLAYING;
                startReplayThread(isTempReplay, true);
            }
        });
    }

    /**
     * 获取画布缩放比例
     */
    public float getCanvasScale() {
        return canvasScale;
    }

    /**
     * 获取草稿宽度
     */
    public float getDraftWidth() {
        return draftWidth;
    }

    /**
     * 获取回放模式
     */
    public PaintView.REPLAY_MODE getReplayMode() {
        return replayMode;
    }

    /**
     * 是否播放完成
     */
    public boolean isReplayFinished() {
        return replayState == STATE_FINISHED;
    }

    /**
     * 开始回放
     */
    public void startReplay(boolean isTemp, boolean startImmediately) {
        // The user's own brush and line type are saved so finishReplay can restore them.
        if (!paintView.isReplayDraft()) {
            mineBrushBuilder = AppState.brushCache.get(paintView.MINE_KEY);
            mineLineType = paintView.getmLineType(paintView.MINE_KEY);
        }

        drawPath.resetPath();
        pointIndex = 0;
        accumulatedCost = 0;
        isTempReplay = isTemp;

        // Temporary replays run at rate 32 (250 samples, 1 ms delay); otherwise the current rate
        // is reapplied to refresh sampleCount, frameDelay and the view's rate.
        if (isTemp) {
            setRenderRate(32);
        } else {
            setRenderRate(renderRate);
        }

        handler = new Handler(Looper.getMainLooper());
        if (startImmediately) {
            replayState = STATE_PLAYING;
            // The first drawTask runs 300 ms after start.
            handler.postDelayed(drawTask, 300L);
            pendingTask = drawTask;
        }

        replayedCount = 0;
        DrawModel.DrawData.Builder dataBuilder;
        // Counts come from the autosave data for temporary replays and the main data otherwise;
        // the redo/undo list is replayed after the all-actions list.
        if (isTempReplay) {
            dataBuilder = drawInfo.getAutoSaveDrawDataBuilder();
        } else {
            dataBuilder = drawInfo.getDrawDataBuilder();
        }
        allActionsCount = dataBuilder.getAllActionsCount();
        redoUndoCount = dataBuilder.getRedoUndoActionsCount();
        totalActionCount = allActionsCount + redoUndoCount;
        otherReplayActions = dataBuilder.getRedoUndoActionsList();
        lastProgress = 0;
    }

    /**
     * 是否为草稿回放
     */
    public boolean isDraftReplay() {
        return isDraftReplay;
    }

    /**
     * 是否正在播放
     */
    public boolean isReplaying() {
        return replayState == STATE_PLAYING;
    }

    /**
     * 暂停回放
     */
    public void pauseReplay() {
        // Only a playing replay pauses. Posted tasks are removed from the handler; work already
        // queued on the view returns because the state is no longer playing. pendingTask stays for
        // resumeReplay.
        if (replayState == STATE_PLAYING) {
            replayState = STATE_PAUSED;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * 重新开始回放
     */
    public void restartReplay(boolean isTemp, boolean startImmediately) {
        // Same as startReplay, preceded by the draft size reset and a forced render.
        applyDraftSize();
        paintView.requestRenderForce();
        startReplay(isTemp, startImmediately);
    }

    /**
     * 设置视图宽度
     */
    public ReplayController withViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
        return this;
    }

    /**
     * 设置图层视图
     */
    public void setLayerViews(SparseArray<PaintView.LayerView> views) {
        layerViews = views;
    }

    /**
     * 设置草稿 ID
     */
    public void setWorkId(String draftId, boolean isTemp, boolean enableLog) {
        workId = draftId;
        // Logging needs a non-empty id and either an explicit request or a non-temporary replay.
        logEnabled = (enableLog || !isTemp) && !TextUtils.isEmpty(draftId);
    }

    /**
     * 设置当前笔刷
     */
    public void setBrush(BrushModel.Brush brush) {
        this.brush = brush;
    }

    /**
     * 设置绘制笔刷引用
     */
    public void setPaintBrush(SurfaceDrawer drawer) {
        paintBrush = drawer;
    }

    /**
     * 设置视图高度
     */
    public ReplayController withViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
        return this;
    }

    /**
     * 设置草稿高度
     */
    public ReplayController withDraftHeight(float height) {
        this.draftHeight = height;
        // The height is also kept as the base that applyDraftSize restores.
        this.canvasRateBase = height;
        return this;
    }

    /**
     * 设置草稿宽度
     */
    public ReplayController withDraftWidth(float width) {
        this.draftWidth = width;
        // The width is also kept as the base that applyDraftSize restores.
        this.draftWidthBase = width;
        return this;
    }

    /**
     * 设置回放模式
     */
    public void setReplayMode(PaintView.REPLAY_MODE mode) {
        replayMode = mode;
        // Switching to FULL_CANVAS resets the canvas to identity at once.
        if (mode == PaintView.REPLAY_MODE.FULL_CANVAS) {
            paintView.setCanvasState(1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        }
    }

    /**
     * 启动回放线程
     */
    public void startReplayThread(boolean isTemp, boolean startImmediately) {
        // The view is passed weakly to the background task; the draft size reset and a forced
        // render happen first on the calling thread.
        WeakReference<PaintView> weakRef = new WeakReference<>(paintView);
        applyDraftSize();
        paintView.requestRenderForce();
        new Thread(new PaintViewTask(this, weakRef, isTemp, startImmediately)).start();
    }

    /**
     * 压缩撤销/重做操作列表
     */
    public void compactRedoUndo() {
        // Simulates undo and redo per layer key over the recorded PaintMsg actions to shrink the
        // redo/undo history. Per key, undoMap is the undo stack, redoMap the redo stack, otherMap
        // held layer-op actions and allMap every fragment still relevant.
        SparseArray<List<ActionFragment>> undoMap = new SparseArray<>();
        SparseArray<List<ActionFragment>> otherMap = new SparseArray<>();
        SparseArray<List<ActionFragment>> redoMap = new SparseArray<>();
        SparseArray<List<ActionFragment>> allMap = new SparseArray<>();

        DrawModel.DrawData.Builder dataBuilder = drawInfo.getAutoSaveDrawDataBuilder();
        List<Any> redoUndoActions = dataBuilder.getRedoUndoActionsList();
        List<Any> otherRedoUndoActions = dataBuilder.getOtherReplayActionsList();

        // Redo/undo actions first, then other-replay actions, numbered from 1 in that order;
        // non-PaintMsg actions take a number but are not kept.
        List<Any> allRedoActions = new ArrayList<>();
        allRedoActions.addAll(redoUndoActions);
        allRedoActions.addAll(otherRedoUndoActions);

        int actionNumber = 1;
        for (Any actionAny : allRedoActions) {
            if (actionAny.is(LayerAction.PaintMsg.class)) {
                try {
                    LayerAction.PaintMsg paintMsg = actionAny.unpack(LayerAction.PaintMsg.class);
                    Any innerAny = paintMsg.getMsg();
                    int msgKey = paintMsg.getKey();

                    List<ActionFragment> redoList = redoMap.get(msgKey);
                    if (redoList == null) {
                        redoList = new ArrayList<>();
                        redoMap.put(msgKey, redoList);
                    }
                    List<ActionFragment> undoList = undoMap.get(msgKey);
                    if (undoList == null) {
                        undoList = new ArrayList<>();
                        undoMap.put(msgKey, undoList);
                    }
                    List<ActionFragment> otherList = otherMap.get(msgKey);
                    if (otherList == null) {
                        otherList = new ArrayList<>();
                        otherMap.put(msgKey, otherList);
                    }
                    List<ActionFragment> allList = allMap.get(msgKey);
                    if (allList == null) {
                        allList = new ArrayList<>();
                        allMap.put(msgKey, allList);
                    }

                    ActionFragment fragment = new ActionFragment(null, actionNumber, actionAny);
                    allList.add(fragment);

                    // Undo moves the newest undo entry to the redo stack, redo moves it back; an
                    // empty stack leaves both unchanged.
                    if (innerAny.is(LayerAction.RedoUndoMsg.class)) {
                        boolean isUndo = innerAny.unpack(LayerAction.RedoUndoMsg.class).getUndo();
                        if (isUndo) {
                            if (undoList.size() > 0) {
                                redoList.add(undoList.remove(undoList.size() - 1));
                            }
                        } else if (redoList.size() > 0) {
                            undoList.add(redoList.remove(redoList.size() - 1));
                        }
                    } else if (isLayerOpAction(innerAny)) {
                        // View and layer-state changes are held aside, to be committed with the
                        // strokes they came before.
                        otherList.add(fragment);
                    } else {
                        // A new action drops the redo stack and is pushed on the undo stack.
                        redoList.clear();
                        undoList.add(fragment);

                        // 超出缓存上限时压缩
                        while (redoList.size() + undoList.size() > CacheManager.keepCount) {
                            // Over the limit, the oldest undo entry becomes permanent: appended to
                            // the all-actions list after any held layer-op action numbered before
                            // it. With a limit of 2, strokes A, B, C make the undo stack A, B, C;
                            // A is appended and the stack becomes B, C.
                            ActionFragment oldest = undoList.get(0);

                            // 先处理其他操作
                            while (otherList.size() > 0) {
                                ActionFragment otherFrag = otherList.get(0);
                                if (otherFrag.getNumber() > oldest.getNumber()) {
                                    break;
                                }
                                dataBuilder.addAllActions(otherFrag.getAction());
                                otherList.remove(0);
                            }
                            dataBuilder.addAllActions(oldest.getAction());
                            undoList.remove(0);
                        }

                        // 清理过期的动作记录
                        int minNumber = Integer.MAX_VALUE;
                        // Fragments older than the oldest entry still reversible, the bottom of
                        // the undo stack or else the oldest undone entry, are dropped; with B, C
                        // left, A's fragment goes.
                        if (undoList.size() > 0) {
                            minNumber = undoList.get(0).getNumber();
                        } else if (redoList.size() > 0) {
                            minNumber = redoList.get(redoList.size() - 1).getNumber();
                        }
                        while (allList.size() > 0 && allList.get(0).getNumber() < minNumber) {
                            allList.remove(0);
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
            actionNumber++;
        }

        // 合并所有动作片段并重新排序
        List<ActionFragment> allFragments = new ArrayList<>();
        for (int i = 0; i < allMap.size(); i++) {
            allFragments.addAll(allMap.valueAt(i));
        }
        Collections.sort(allFragments, paintView.mFragComparator);

        dataBuilder.clearRedoUndoActions();
        for (ActionFragment fragment : allFragments) {
            dataBuilder.addRedoUndoActions(fragment.getAction());
        }
        dataBuilder.clearOtherReplayActions();

        allActionsCount = dataBuilder.getAllActionsCount();
        redoUndoCount = dataBuilder.getRedoUndoActionsCount();
        totalActionCount = allActionsCount + redoUndoCount;
        otherReplayActions = dataBuilder.getRedoUndoActionsList();
    }

    /**
     * 设置渲染频率
     */
    public void setRenderRate(int rate) {
        // Derives the per-frame sample cap, a frame delay of 16 / rate ms floored and at least 1,
        // and a view render rate of rate / 3 rounded and at least 1. Rate 16 gives 122 samples, 1
        // ms and view rate 5; rate 1 gives 2, 16 ms and 1.
        this.renderRate = rate;
        this.sampleCount = sampleCountFor(rate);
        this.frameDelay = (long) Math.max(Math.floor(1.0F / (float) rate * 16.0F), 1.0);
        paintView.setmRenderRate(Math.max(Math.round((float) rate / 3.0F), 1));
    }

    /**
     * 设置是否为自己的草稿
     */
    public void setOwnDraft(boolean isOwn) {
        isOwnDraft = isOwn;
    }

    /**
     * 获取草稿高度
     */
    public float getDraftHeight() {
        return draftHeight;
    }

    /**
     * 恢复回放
     */
    public void resumeReplay() {
        // A paused replay reruns the task it stopped at. A finished draft replay continues with
        // new actions; any other finished replay starts over from the first action.
        if (replayState == STATE_PAUSED) {
            if (pendingTask != null) {
                replayState = STATE_PLAYING;
                pendingTask.run();
            }
        } else if (replayState == STATE_FINISHED) {
            if (isDraftReplay) {
                continueReplay();
            } else {
                resetReplayState();
                replayState = STATE_PLAYING;
                startReplayThread(isTempReplay, true);
            }
        }
    }

    /**
     * 设置绘制信息
     */
    public void setDrawInfo(DrawInfo drawInfo) {
        this.drawInfo = drawInfo;
    }

    /**
     * 设置画布缩放比例
     */
    public ReplayController withCanvasScale(float scale) {
        canvasScale = scale;
        return this;
    }

    /**
     * 设置绘制视图
     */
    public void setPaintView(PaintView paintView) {
        this.paintView = paintView;
    }

    /**
     * 设置视图状态集合
     */
    public void setViewStates(SparseArray<PaintView.PointState> states) {
        viewStates = states;
    }

    /**
     * 设置回放速度
     * @param isFast true=快速, false=正常
     */
    public void setSpeedMode(boolean isFast) {
        // Fixed presets that set sampleCount apart from sampleCountFor(renderRate): fast uses 4
        // samples with a cap of 58, normal 8 with a cap of 2, so at normal speed renderLine's
        // NORMAL budget never exceeds 2.
        if (isFast) {
            renderRate = 8;
            sampleCount = 4;
            frameDelay = 10L;
            paintView.setmRenderRate(8);
        } else {
            renderRate = 1;
            sampleCount = 8;
            frameDelay = 20L;
            paintView.setmRenderRate(1);
        }
    }

    /**
     * 应用单个回放动作 - 核心回放方法
     */
    public void applyAction(Any action) {
        // Applies one action. Most branches schedule the next action directly; strokes hand over
        // to renderLine, opacity changes outside temporary and draft replay to opacityStepTask,
        // and zooms to the canvas animation, each of which schedules the next action when done.
        try {
            Any innerAction = action;
            boolean hasPaintMsg = false;

            // A PaintMsg wrapper supplies author, layer key (only in multiplayer drafts, 0
            // otherwise) and frame; the view switches GIF frame first when needed.
            if (action.is(LayerAction.PaintMsg.class)) {
                LayerAction.PaintMsg paintMsg = action.unpack(LayerAction.PaintMsg.class);
                innerAction = paintMsg.getMsg();
                userId = paintMsg.getUserId();
                if (paintView.isMultiPlayerDraft()) {
                    layerKey = paintMsg.getKey();
                } else {
                    layerKey = 0;
                }
                frameId = paintMsg.getFrameId();
                if (paintView.shouldChangeGifSelFrame(frameId)) {
                    paintView.changeLayersInfoBySelFrameId(frameId);
                }
                hasPaintMsg = true;
            } else {
                // Unwrapped actions belong to the local user, except during a selection
                // deformation, which keeps the key and user it was opened with.
                if (layerSelectionDeform == null) {
                    layerKey = paintView.MINE_KEY;
                    userId = AppState.loginUser.getId();
                }
                frameId = 0;
            }

            // Passed to most view calls: true in another user's draft or for the redo/undo part.
            boolean isOtherUser = (isDraftReplay && !isOwnDraft) || isFromExtra;

            // A layer key seen for the first time gets its render targets created.
            if (layerViews.get(layerKey) == null) {
                paintView.addRenderAssist(layerKey, "", userId);
            }

            if (innerAction.is(DrawModel.DrawLine.class)) {
                mergedRect.setEmpty();
                drawPath.resetPath();
                drawLine = innerAction.unpack(DrawModel.DrawLine.class);
                paintView.setLineType(drawLine.getLineType(), layerKey);

                // The brush is looked up by pen id in the autosave brushes first, then the main
                // brushes; with neither, the stroke is skipped.
                BrushModel.Brush brush = drawInfo.getBrushByCertificate(drawInfo.getAutoSaveBrushDataBuilder(),
                        drawLine.getPenId());
                if (brush == null) {
                    brush = drawInfo.getBrushByCertificate(drawInfo.getBrushDataBuilder(), drawLine.getPenId());
                }
                if (brush != null) {
                    brushBuilder = brush.toBuilder();
                } else {
                    brushBuilder = null;
                }

                if (brushBuilder != null) {
                    // With logging, brushes with a custom mask texture are collected per author of
                    // wrapped strokes.
                    if (hasPaintMsg && logEnabled && BrushJsonUtils.hasCustomMaskTex(brushBuilder)) {
                        HashSet<String> strokeSet = userStrokeSets.get(userId);
                        if (strokeSet == null) {
                            strokeSet = new HashSet<>();
                            userStrokeSets.put(userId, strokeSet);
                        }
                        strokeSet.add(brushBuilder.getId());
                    }

                    Layer layer = obtainLayerState(layerKey, drawLine.getLayerId());
                    layerManager.setCurrentLayer(layerKey, layer);
                    // The stroke's brush becomes the cached brush for this key, which is why
                    // finishReplay restores MINE_KEY's brush.
                    AppState.brushCache.put(layerKey, brushBuilder);
                    // rgbToAlpha defaults to true when the brush does not set it.
                    if (!brushBuilder.hasRgbToAlpha()) {
                        brushBuilder.setRgbToAlpha(BoolValue.newBuilder().setValue(true));
                    }
                    drawPath.setRandomSeed(drawLine.getRandomSeed(), brushBuilder.getUseTexOffset());
                    layerViews.get(layerKey).isDrawing = true;
                    // Renders the first frame; renderLine schedules everything after it.
                    renderLine();
                } else {
                    scheduleNextAction();
                }
            } else if (innerAction.is(LayerAction.AddLayerAction.class)) {
                LayerAction.AddLayerAction addLayerAction = innerAction.unpack(LayerAction.AddLayerAction.class);
                paintView.insertLayer(layerKey, userId, frameId, addLayerAction.getLayerId(),
                        addLayerAction.getSrcLayerId(), isOtherUser, false);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.CopyLayerAction.class)) {
                LayerAction.CopyLayerAction copyLayerAction = innerAction.unpack(LayerAction.CopyLayerAction.class);
                // The source layer is created if needed before it is looked up for copying.
                obtainLayerState(layerKey, copyLayerAction.getSrcLayerId());
                Layer srcLayer = layerManager.findLayer(layerKey, copyLayerAction.getSrcLayerId());
                paintView.copyLayer(layerKey, userId, frameId, copyLayerAction.getLayerId(), srcLayer,
                        isOtherUser, copyLayerAction.getVer(), false);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.DeleteLayerAction.class)) {
                LayerAction.DeleteLayerAction deleteLayerAction = innerAction.unpack(LayerAction.DeleteLayerAction.class);
                // Deleting a layer that does not exist is ignored.
                Layer layer = layerManager.findLayer(layerKey, deleteLayerAction.getLayerId());
                if (layer != null) {
                    paintView.deleteLayer(layerKey, userId, frameId, deleteLayerAction.getClipMasklayerInfosList(),
                            false, false, layer, isOtherUser, false);
                }
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.ClearLayerAction.class)) {
                LayerAction.ClearLayerAction clearLayerAction = innerAction.unpack(LayerAction.ClearLayerAction.class);
                Layer layer = obtainLayerState(layerKey, clearLayerAction.getLayerId());
                paintView.clearLayer(layerKey, userId, frameId, layer, isOtherUser, false);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.PlacePhotoAction.class)
                    || innerAction.is(LayerAction.PlacePhotoActionV2.class)) {
                int version;
                Layer layer;
                if (innerAction.is(LayerAction.PlacePhotoAction.class)) {
                    // 旧版本照片放置
                    LayerAction.PlacePhotoAction placePhotoAction = innerAction.unpack(LayerAction.PlacePhotoAction.class);
                    version = placePhotoAction.getVersion();
                    layer = obtainLayerState(layerKey, placePhotoAction.getLayerId());
                    float left = placePhotoAction.getLeft();
                    float top = placePhotoAction.getTop();
                    float right = placePhotoAction.getLeft() + placePhotoAction.getWidth();
                    float bottom = placePhotoAction.getTop() + placePhotoAction.getHeight();
                    // Two triangles covering the photo rectangle, three floats (x, y, 0) per
                    // vertex: top-left, bottom-left, top-right, then top-right, bottom-left,
                    // bottom-right.
                    float[] points = new float[]{
                            left, top, 0.0F, left, bottom, 0.0F, right, top, 0.0F,
                            right, top, 0.0F, left, bottom, 0.0F, right, bottom, 0.0F
                    };
                    // Types 0 and 1 load the image from the photo folder, retrying with a fragment
                    // removed from the path; if neither file exists nothing is placed. Type 2
                    // moves and scales the layer content.
                    if (placePhotoAction.getType() == 0 || placePhotoAction.getType() == 1) {
                        String imagePath = drawInfo.getPhotoFolderPath() + File.separator + placePhotoAction.getImagePath();
                        if (new File(imagePath).exists()) {
                            paintView.loadBitmapToLayer(layerKey, userId, frameId, null, layer, imagePath, points,
                                    version, false);
                        } else {
                            // 去掉路径中的特定片段后重试
                            imagePath = imagePath.replace(StringDecoder.decode(""), "");
                            if (new File(imagePath).exists()) {
                                paintView.loadBitmapToLayer(layerKey, userId, frameId, null, layer, imagePath, points,
                                        version, false);
                            }
                        }
                    } else if (placePhotoAction.getType() == 2) {
                        paintView.moveAndScaleLayerV3(layerKey, userId, frameId, null, layer, points, false);
                    }
                    layerManager.setCurrentLayer(layerKey, layer);
                } else {
                    // V2 版本照片放置
                    LayerAction.PlacePhotoActionV2 placePhotoActionV2 = innerAction.unpack(LayerAction.PlacePhotoActionV2.class);
                    layer = obtainLayerState(layerKey, placePhotoActionV2.getLayerId());
                    // Nine values in Android's row-major matrix order: scale x, skew x, translate
                    // x, skew y, scale y, translate y, then the perspective row.
                    float[] mat = new float[]{
                            placePhotoActionV2.getScalex(), placePhotoActionV2.getSkewx(), placePhotoActionV2.getTransx(),
                            placePhotoActionV2.getSkewy(), placePhotoActionV2.getScaley(), placePhotoActionV2.getTransy(),
                            placePhotoActionV2.getPersp0(), placePhotoActionV2.getPersp1(), placePhotoActionV2.getPersp2()
                    };
                    Matrix matrix = new Matrix();
                    matrix.setValues(mat);
                    float halfW = draftWidth;
                    float halfH = draftHeight;
                    // The draft's corners at full width and height, as two triangles in the same
                    // vertex order as above, mapped by the matrix and multiplied by canvasScale.
                    float[] src = new float[]{0, 0, 0, halfH, halfW, 0, halfW, 0, 0, halfH, halfW, halfH};
                    matrix.mapPoints(src);
                    float[] dst = new float[]{
                            src[0] * canvasScale, src[1] * canvasScale, 0.0F,
                            src[2] * canvasScale, src[3] * canvasScale, 0.0F,
                            src[4] * canvasScale, src[5] * canvasScale, 0.0F,
                            src[6] * canvasScale, src[7] * canvasScale, 0.0F,
                            src[8] * canvasScale, src[9] * canvasScale, 0.0F,
                            src[10] * canvasScale, src[11] * canvasScale, 0.0F
                    };
                    if (placePhotoActionV2.getType() == 0 || placePhotoActionV2.getType() == 1) {
                        String imagePath = drawInfo.getPhotoFolderPath() + File.separator + placePhotoActionV2.getImagePath();
                        if (new File(imagePath).exists()) {
                            paintView.loadBitmapToLayer(layerKey, userId, frameId, null, layer, imagePath, dst, 1, false);
                        } else {
                            imagePath = imagePath.replace(StringDecoder.decode(""), "");
                            if (new File(imagePath).exists()) {
                                paintView.loadBitmapToLayer(layerKey, userId, frameId, null, layer, imagePath, dst, 1, false);
                            }
                        }
                    } else if (placePhotoActionV2.getType() == 2) {
                        paintView.moveAndScaleLayerV3(layerKey, userId, frameId, null, layer, dst, false);
                    } else if (placePhotoActionV2.getType() == 3 && layerSelectionMove != null) {
                        // Type 3 applies to the open LayerSelectionMove and closes it.
                        paintView.moveAndScaleLayerSelection(layer, dst, layerSelectionMove.getMoveType());
                        layerSelectionMove = null;
                    }
                    layerManager.setCurrentLayer(layerKey, layer);
                }
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.DeformationAction.class)) {
                LayerAction.DeformationAction deformationAction = innerAction.unpack(LayerAction.DeformationAction.class);
                Layer layer = obtainLayerState(layerKey, deformationAction.getLayerId());
                // Versions below 1 are treated as 1.
                int version = Math.max(1, deformationAction.getVersion());
                if (deformationAction.getType() == 0 || deformationAction.getType() == 1) {
                    String imagePath = drawInfo.getPhotoFolderPath() + File.separator + deformationAction.getImagePath();
                    boolean fileExists = false;
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        fileExists = true;
                    } else {
                        imagePath = imagePath.replace(StringDecoder.decode(""), "");
                        imageFile = new File(imagePath);
                        if (imageFile.exists()) {
                            fileExists = true;
                        } else {
                            imagePath = null;
                            imageFile = null;
                        }
                    }
                    // The image is deformed only when a file was found and its MD5 does not
                    // contradict the recorded one.
                    if (fileExists && !isMd5Mismatch(imageFile, deformationAction.getMd5())) {
                        paintView.imgDeformation(action, layerKey, userId, frameId, deformationAction, layer, imagePath,
                                version, isOtherUser, false);
                    }
                } else if (deformationAction.getType() == 2) {
                    paintView.layerDeformation(layerKey, userId, frameId, action, deformationAction, layer, isOtherUser, false);
                } else if (deformationAction.getType() == 3 && layerSelectionDeform != null) {
                    // Type 3 ends an open selection deformation, using the wrapped message saved
                    // when it began.
                    paintView.LayerSelectionDeformation(layerKey, userId, frameId, layerSelectionAny, deformationAction, layer,
                            layerSelectionDeform.getCopy(), isOtherUser, false);
                    layerSelectionDeform = null;
                    layerSelectionAny = null;
                }
                layerManager.setCurrentLayer(layerKey, layer);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.PlacePhotoActionV3.class)) {
                LayerAction.PlacePhotoActionV3 placePhotoActionV3 = innerAction.unpack(LayerAction.PlacePhotoActionV3.class);
                Layer layer = obtainLayerState(layerKey, placePhotoActionV3.getLayerId());
                int version = Math.max(1, placePhotoActionV3.getVersion());
                Matrix matrix = new Matrix();
                float draftW = draftWidth;
                float draftH = draftHeight;
                // Maps the draft rectangle onto itself scaled by canvasScale, a plain scale; at
                // 0.5 the corner (200, 100) becomes (100, 50).
                matrix.setPolyToPoly(
                        new float[]{0.0F, 0.0F, draftW, 0.0F, draftW, draftH, 0.0F, draftH},
                        0,
                        new float[]{0.0F, 0.0F, draftW * canvasScale, 0.0F, draftW * canvasScale,
                                draftH * canvasScale, 0.0F, draftH * canvasScale},
                        0,
                        4
                );
                float[] src = new float[]{
                        placePhotoActionV3.getX1(), placePhotoActionV3.getY1(),
                        placePhotoActionV3.getX2(), placePhotoActionV3.getY2(),
                        placePhotoActionV3.getX3(), placePhotoActionV3.getY3(),
                        placePhotoActionV3.getX4(), placePhotoActionV3.getY4()
                };
                float[] dst = new float[8];
                matrix.mapPoints(dst, src);
                // Quad corners 1, 2, 3, 4 become triangles (1, 2, 3) and (3, 2, 4).
                float[] points = new float[]{
                        dst[0], dst[1], 0.0F,
                        dst[2], dst[3], 0.0F,
                        dst[4], dst[5], 0.0F,
                        dst[4], dst[5], 0.0F,
                        dst[2], dst[3], 0.0F,
                        dst[6], dst[7], 0.0F
                };
                if (placePhotoActionV3.getType() == 0 || placePhotoActionV3.getType() == 1) {
                    String imagePath = drawInfo.getPhotoFolderPath() + File.separator + placePhotoActionV3.getImagePath();
                    boolean fileExists = false;
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        fileExists = true;
                    } else {
                        imagePath = imagePath.replace(StringDecoder.decode(""), "");
                        imageFile = new File(imagePath);
                        if (imageFile.exists()) {
                            fileExists = true;
                        } else {
                            imagePath = null;
                            imageFile = null;
                        }
                    }
                    if (fileExists && !isMd5Mismatch(imageFile, placePhotoActionV3.getMd5())) {
                        paintView.loadBitmapToLayer(layerKey, userId, frameId, placePhotoActionV3, layer, imagePath,
                                points, version, false);
                    }
                } else if (placePhotoActionV3.getType() == 2) {
                    // Type 2 also clears an open LayerSelectionMoveV2.
                    paintView.moveAndScaleLayerV3(layerKey, userId, frameId, placePhotoActionV3, layer, points, false);
                    layerSelectionMoveV2 = null;
                } else if (placePhotoActionV3.getType() == 3 && layerSelectionMoveV2 != null) {
                    paintView.moveAndScaleLayerSelectionV3(layerKey, userId, frameId, placePhotoActionV3, layer, points,
                            layerSelectionMoveV2.getMoveType(), false);
                    layerSelectionMoveV2 = null;
                }
                layerManager.setCurrentLayer(layerKey, layer);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.ReorderLayerAction.class)) {
                LayerAction.ReorderLayerAction reorderLayerAction = innerAction.unpack(LayerAction.ReorderLayerAction.class);
                paintView.swapLayer(layerKey, userId, frameId, action, reorderLayerAction, false,
                        reorderLayerAction.getSrcLayerIndex(), reorderLayerAction.getDstLayerIndex(),
                        true, isOtherUser, false);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.ChangeLayerOpacityAction.class)) {
                // 图层透明度渐变动画 (临时回放或草稿回放时直接设置)
                LayerAction.ChangeLayerOpacityAction opacityAction = innerAction.unpack(LayerAction.ChangeLayerOpacityAction.class);
                Layer layer = obtainLayerState(layerKey, opacityAction.getLayerId());
                // Temporary and draft replays set the opacity at once; otherwise opacityStepTask
                // steps it and resumes drawTask when done.
                if (isTempReplay || isDraftReplay) {
                    paintView.changeLayerOpacity(layerKey, userId, layer, opacityAction.getOpacity(),
                            isOtherUser, frameId, false, true);
                    scheduleNextAction();
                } else {
                    opacityLayer = layer;
                    opacityCurrent = layer.getOpacity();
                    opacityTarget = opacityAction.getOpacity();
                    handler.post(opacityStepTask);
                    pendingTask = opacityStepTask;
                    opacityFrameId = frameId;
                }
            } else if (innerAction.is(LayerAction.ChangeLayerBlendModelAction.class)) {
                LayerAction.ChangeLayerBlendModelAction blendModeAction = innerAction.unpack(LayerAction.ChangeLayerBlendModelAction.class);
                Layer layer = obtainLayerState(layerKey, blendModeAction.getLayerId());
                DrawModel.LayerInfo.BlendMode blendMode = DrawModel.LayerInfo.BlendMode.forNumber(blendModeAction.getDstBlendMode());
                paintView.changeLayerBlendMode(layerKey, userId, frameId, layer, blendMode, isOtherUser, false);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.HideShowAction.class)) {
                LayerAction.HideShowAction hideShowAction = innerAction.unpack(LayerAction.HideShowAction.class);
                Layer layer = layerManager.findLayer(layerKey, hideShowAction.getLayerId());
                if (layer != null) {
                    paintView.layerHideShow(layerKey, userId, layer, hideShowAction.getIsHide(), isOtherUser, frameId, false);
                }
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.ScaleAction.class)) {
                // Temporary and draft replays ignore zoom; otherwise the view animates from its
                // current matrix to the recorded one.
                if (isTempReplay || isDraftReplay) {
                    scheduleNextAction();
                } else {
                    // Android matrix indices: 0 scale x, 1 skew x, 2 translate x, 3 skew y, 5
                    // translate y.
                    float[] matrixValues = paintView.getMatrixValues();
                    matrixScaleX = matrixValues[0];
                    matrixTransX = matrixValues[2];
                    matrixTransY = matrixValues[5];
                    matrixSkewX = matrixValues[1];
                    matrixSkewY = matrixValues[3];
                    LayerAction.ScaleAction scaleAction = innerAction.unpack(LayerAction.ScaleAction.class);
                    scaleX = scaleAction.getScalex();
                    float scaleRatio;
                    // Recorded translations are converted with a view-to-draft ratio chosen by
                    // comparing the view aspect with draftHeight / draftWidth.
                    if (viewWidth / viewHeight < draftHeight / draftWidth) {
                        scaleRatio = viewWidth / draftHeight;
                    } else {
                        scaleRatio = viewHeight / draftWidth;
                    }
                    transX = scaleAction.getTransx() * scaleRatio;
                    transY = scaleAction.getTransy() * scaleRatio;
                    skewX = scaleAction.getSkewX();
                    skewY = scaleAction.getSkewY();
                    // Zoom level is the length of the first matrix column, so rotation alone
                    // leaves it unchanged.
                    float oldScale = (float) Math.sqrt(matrixScaleX * matrixScaleX + matrixSkewY * matrixSkewY);
                    float newScale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
                    // Duration from zoom is (sqrt(ratio) − 1) × 300 ms clamped to 300–1200; from
                    // movement, the larger translation change / 15 divided by sqrt(ratio), clamped
                    // the same way; the longer wins. Zoom 1 to 16 gives 900 ms, a 30000 shift
                    // gives 2000 / 4 = 500 ms, so 900 ms.
                    double scaleDiff = newScale >= oldScale ? newScale / oldScale : oldScale / newScale;
                    // 缩放变化越大动画越长，限制在 300~1200ms
                    float scaleDelay = Math.max(Math.min((float) ((Math.sqrt(scaleDiff) - 1.0) * 300.0), 1200.0F), 300.0F);
                    float deltaX = transX - matrixTransX;
                    float deltaY = transY - matrixTransY;
                    double moveDelay = (Math.abs(deltaX) > Math.abs(deltaY) ? Math.abs(deltaX) : Math.abs(deltaY)) / 15.0F;
                    float delayTime = Math.max(Math.min((float) (moveDelay / Math.sqrt(scaleDiff)), 1200.0F), 300.0F);
                    long finalDelay = (long) Math.max(delayTime, scaleDelay);
                    // The animation starts on the main thread and its end schedules the next
                    // action, so nothing is scheduled here.
                    handler.post(() -> animateCanvasState(matrixScaleX, scaleX,
                            matrixTransX, transX, matrixTransY, transY,
                            matrixSkewX, skewX, matrixSkewY, skewY, finalDelay));
                }
            } else if (innerAction.is(LayerAction.FlipAction.class)) {
                LayerAction.FlipAction flipAction = innerAction.unpack(LayerAction.FlipAction.class);
                paintView.flipCanvas(layerKey, userId, frameId, isOtherUser, flipAction.getLayerId(), false);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.MergeLayerDownAction.class)) {
                LayerAction.MergeLayerDownAction mergeLayerDownAction = innerAction.unpack(LayerAction.MergeLayerDownAction.class);
                Layer srcLayer = layerManager.findLayer(layerKey, mergeLayerDownAction.getSrcLayerId());
                Layer dstLayer = layerManager.findLayer(layerKey, mergeLayerDownAction.getDstLayerId());
                int version = mergeLayerDownAction.getVersion();
                paintView.mergeLayerDown(layerKey, userId, frameId, mergeLayerDownAction, false,
                        srcLayer, dstLayer, version, false, isOtherUser, false);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.LockLayerAlphaAction.class)) {
                LayerAction.LockLayerAlphaAction lockAction = innerAction.unpack(LayerAction.LockLayerAlphaAction.class);
                Layer layer = layerManager.findLayer(layerKey, lockAction.getLayerId());
                if (layer != null) {
                    paintView.lockLayerAlpha(layerKey, userId, frameId, layer, lockAction.getIsLock(), isOtherUser, false);
                }
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.ChangeBgColorAction.class)) {
                LayerAction.ChangeBgColorAction changeBgColorAction = innerAction.unpack(LayerAction.ChangeBgColorAction.class);
                paintView.changeBgColor(layerKey, userId, frameId, changeBgColorAction.getNewColor(),
                        isOtherUser, false);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.ChangeBgVisibleAction.class)) {
                LayerAction.ChangeBgVisibleAction changeBgVisibleAction = innerAction.unpack(LayerAction.ChangeBgVisibleAction.class);
                // The callee gets the negation of the recorded isVisible.
                paintView.changeBgVisible(layerKey, userId, frameId, !changeBgVisibleAction.getIsVisible(),
                        isOtherUser, false);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.LayerSelectionMove.class)) {
                // A selection begins: selectionTask replays its nested actions from index 0.
                layerSelectionMove = innerAction.unpack(LayerAction.LayerSelectionMove.class);
                paintView.beginLayerSelection(layerKey);
                layerSelectionIndex = 0;
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.LayerSelectionMoveV2.class)) {
                layerSelectionMoveV2 = innerAction.unpack(LayerAction.LayerSelectionMoveV2.class);
                paintView.beginLayerSelection(layerKey);
                layerSelectionIndex = 0;
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.LayerSelectionDeformation.class)) {
                // The wrapped action is kept for the LayerSelectionDeformation call that closes
                // the selection.
                layerSelectionAny = action;
                layerSelectionDeform = innerAction.unpack(LayerAction.LayerSelectionDeformation.class);
                paintView.beginLayerSelection(layerKey);
                layerSelectionIndex = 0;
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.PaintPotAction.class)) {
                LayerAction.PaintPotAction paintPotAction = innerAction.unpack(LayerAction.PaintPotAction.class);
                Layer layer = obtainLayerState(layerKey, paintPotAction.getLayerId());
                int minX = paintPotAction.getMinX();
                int minY = paintPotAction.getMinY();
                int maxX = paintPotAction.getMaxX();
                int maxY = paintPotAction.getMaxY();
                // The fill point is truncated to int pixels and filled through the layer's stroke
                // drawer.
                paintView.paintPotFillColor(action, layerKey, userId, frameId, layer,
                        layerViews.get(layerKey).strokeDrawer, (int) paintPotAction.getX(), (int) paintPotAction.getY(),
                        minX, minY, maxX, maxY, paintPotAction.getNewColor(),
                        paintPotAction.getSampleForAll(), isOtherUser, paintPotAction.getVer(), false, false);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.WindowSizeChangeAction.class)) {
                scheduleNextAction(); // 窗口大小变化无需处理
            } else if (innerAction.is(LayerAction.ChangeCanvasSize.class)) {
                LayerAction.ChangeCanvasSize changeCanvasSize = innerAction.unpack(LayerAction.ChangeCanvasSize.class);
                CanvasSizeChangeRet retData = new CanvasSizeChangeRet();
                // The size change is computed at the current canvas scale, and the resulting width
                // and height become the draft size used by later photo placements.
                retData.setValue(changeCanvasSize, canvasScale);
                paintView.changeCanvasSize(layerKey, userId, retData, isOtherUser, null, false);
                draftWidth = retData.width;
                draftHeight = retData.height;
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.FilterAction.class)) {
                LayerAction.FilterAction filterAction = innerAction.unpack(LayerAction.FilterAction.class);
                Layer layer = obtainLayerState(layerKey, filterAction.getLayerId());
                paintView.replaySettingFilter(layerKey, userId, action, layer, filterAction.getType(),
                        filterAction.getParams(), isOtherUser, false);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.ClipMaskAction.class)) {
                LayerAction.ClipMaskAction clipMaskAction = innerAction.unpack(LayerAction.ClipMaskAction.class);
                paintView.layerClipMask(layerKey, userId, frameId, action, clipMaskAction, false, null, false,
                        isOtherUser, false);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.RedoUndoMsg.class)) {
                boolean isUndo = innerAction.unpack(LayerAction.RedoUndoMsg.class).getUndo();
                boolean result;
                if (isUndo) {
                    result = paintView.undo(layerKey, false, true);
                } else {
                    result = paintView.redo(layerKey, false, true);
                }
                // When the view cannot undo or redo yet, the action is kept in pendingAction so
                // drawTask retries it instead of pulling a new one.
                if (!result) {
                    pendingAction = action;
                }
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.ModifyLayerNameAct.class)) {
                LayerAction.ModifyLayerNameAct modifyLayerNameAct = innerAction.unpack(LayerAction.ModifyLayerNameAct.class);
                paintView.modifyLayerName(layerKey, userId, modifyLayerNameAct.getLayerId(),
                        modifyLayerNameAct.getName(), isOtherUser);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.AddFrameAction.class)) {
                LayerAction.AddFrameAction addFrameAction = innerAction.unpack(LayerAction.AddFrameAction.class);
                paintView.addNewGifFrame(layerKey, addFrameAction.getSrcFrameId(), addFrameAction.getFrameId(),
                        null, addFrameAction.getBgVisible(), isOtherUser);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.DeleteFrameAction.class)) {
                LayerAction.DeleteFrameAction deleteFrameAction = innerAction.unpack(LayerAction.DeleteFrameAction.class);
                paintView.deleteGifFrame(layerKey, deleteFrameAction.getFrameId(), deleteFrameAction.getBgVisible(),
                        isOtherUser);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.SwitchTouguangtaiAction.class)) {
                LayerAction.SwitchTouguangtaiAction switchTouguangtaiAction = innerAction.unpack(LayerAction.SwitchTouguangtaiAction.class);
                paintView.switchTouguangtai(layerKey, switchTouguangtaiAction.getOn(), isOtherUser);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.ReorderFrameAction.class)) {
                LayerAction.ReorderFrameAction reorderFrameAction = innerAction.unpack(LayerAction.ReorderFrameAction.class);
                paintView.swapGifFrame(layerKey, reorderFrameAction.getSrcIndex(), reorderFrameAction.getDstIndex(),
                        false, isOtherUser);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.LayerVisibleInAllFramesAction.class)) {
                LayerAction.LayerVisibleInAllFramesAction visibleInAllFramesAction = innerAction.unpack(
                        LayerAction.LayerVisibleInAllFramesAction.class);
                paintView.setLayerVisibleInAllFrames(layerKey, visibleInAllFramesAction.getLayerId(),
                        visibleInAllFramesAction.getFrameIdsList(), visibleInAllFramesAction.getVisible(), isOtherUser);
                scheduleNextAction();
            } else if (innerAction.is(LayerAction.LayerToFrameAction.class)) {
                LayerAction.LayerToFrameAction layerToFrameAction = innerAction.unpack(LayerAction.LayerToFrameAction.class);
                paintView.layerToFrames(layerKey, layerToFrameAction.getSrcFrameId(), null, isOtherUser);
                scheduleNextAction();
            } else {
                // Action types not listed are passed over.
                scheduleNextAction();
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否按草稿尺寸初始化
     */
    public ReplayController withDraftNew(boolean isNew) {
        isDraftNew = isNew;
        return this;
    }

    /**
     * 设置图层管理器
     */
    public void setLayerManager(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    /**
     * 重置回放控制器
     */
    public void reset() {
        // Prepares for a draft replay: drops the listener, clears stroke progress, switches to
        // draft mode at normal speed and creates a new main-looper handler.
        progressListener = null;
        drawPath.resetPath();
        pointIndex = 0;
        accumulatedCost = 0;
        isTempReplay = false;
        isDraftReplay = true;
        resetSpeedNormal();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 设置回放索引
     */
    public void setReplayIndex(int index) {
        // Position the next nextReplayAction call reads in the combined sequence.
        replayIndex = index;
    }

    /**
     * 设置进度监听器
     */
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * 继续回放 (草稿回放用)
     */
    public void continueReplay() {
        // Own drafts continue at rate 16 and save the user's brush for restoring at finish; other
        // users' drafts run at normal speed.
        if (isOwnDraft) {
            setRenderRate(16);
            if (!paintView.isReplayDraft()) {
                mineBrushBuilder = AppState.brushCache.get(paintView.MINE_KEY);
                mineLineType = paintView.getmLineType(paintView.MINE_KEY);
            }
        } else {
            resetSpeedNormal();
        }
        // If not already playing, runs the task the chain stopped at, or drawTask when none was
        // recorded.
        if (replayState != STATE_PLAYING) {
            replayState = STATE_PLAYING;
            if (pendingTask == null) {
                pendingTask = drawTask;
            }
            pendingTask.run();
        }
    }

    /**
     * 根据渲染频率计算每帧采样点数
     */
    private int sampleCountFor(int renderRate) {
        // (4 × rate − 3) × 2: rate 1 gives 2, 8 gives 58, 16 gives 122, 32 gives 250.
        return (4 * renderRate - 3) * 2;
    }

    /**
     * Receives increasing percentages from reportProgress and one onFinish call from finishReplay.
     */
    public interface ProgressListener {
        /** 进度回调 */
        void onProgress(int progress);

        /** 完成回调 */
        void onFinish();
    }

    public ReplayController() {
        // Defaults: rate 1, equal scales so the factor is 1, FULL_CANVAS, not a draft replay,
        // idle. sampleCount and frameDelay stay 0 until setRenderRate or setSpeedMode, and
        // startReplay or reset creates the handler.
        renderRate = 1;
        baseCanvasScale = 1.0F;
        dirtyRect = new Rect();
        lineRect = new Rect();
        mergedRect = new Rect();
        drawPath = new HSJPath();
        replayMode = PaintView.REPLAY_MODE.FULL_CANVAS;
        isDraftReplay = false;
        isFromExtra = false;
        userStrokeSets = new SparseArray<>();
        pendingRunnables = new ArrayList<>();
        isTempReplay = false;
        replayIndex = 0;
        layerSelectionIndex = 0;
        replayState = STATE_IDLE;
        lastAction = null;
        handler = null;
        pendingAction = null;
    }
}
