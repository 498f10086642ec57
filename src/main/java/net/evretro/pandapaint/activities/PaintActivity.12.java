package net.evretro.pandapaint.activities;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.StatisticsData;
import net.evretro.pandapaint.paint.BrushFastSetttingView;
import net.evretro.pandapaint.paint.GifMakeView;
import net.evretro.pandapaint.paint.PaintParentView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.layer.LayerManager;
import net.evretro.pandapaint.paint.model.LayerAction;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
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
import net.evretro.pandapaint.paint.utils.MpLogManager;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PaintColorIndicatorView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.paint.ExportPictureView;

import pub.devrel.easypermissions.EasyPermissions;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener
        , LayerManagerView.LayerManagerEventListener, LayerSettingView.LayerSettingListener
        , CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener
        , PaintView.PaintViewListener, EasyPermissions.PermissionCallbacks
        , ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback
        , ExportPictureView.ShareCallback {

    private int currentMode;

    private View overflowMenuView;

    private GifMakeView gifMakeView;
    private View gifControlView;

    private View toolbarView;
    private View controlView;

    private View bottomPanel;
    private LayerManagerView layerManagerView;

    private View brushPanelView;
    private BrushFastSetttingView brushFastSettingView;

    private PaintColorIndicatorView colorIndicatorView;
    private int drawableHeight;

    private long lastActionTime;

    public final String placeholderText = StringDecoder.decode("");

    private LinkedHashMap<String, Integer> colorCacheMap;
    private PaintParentView paintParentView;
    int currentUserId;
    private View referPicRootView;
    PaintView paintView;

    private int colorState = 1;
    private int brushState = 0;
    private View loadingView;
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

    private boolean isRoomExpired = false;
    private Handler countdownHandler;

    @Override
    public void onPositionChanged(float x, float y, int id) {
        showColorIndicator2(x, y, id);
    }

    @Override
    public void onLayerFocused(Layer layer) {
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
                paintView.copyLayer(paintView.MINE_KEY, currentUserId, paintView.getGifMakeData().getCurrentFrameId()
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
                paintView.deleteLayer(paintView.MINE_KEY, currentUserId, paintView.getGifMakeData().getCurrentFrameId()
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
                            builder.setMessageText(msg);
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
                    builder.setMessageText(String.format(getString(R.string.mp_paint_error), e.getMessage()));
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
                , paintView.getGifMakeData().getCurrentFrameId(), isVisible, true, true));
    }

    @Override
    public void onPhotoDeformationTypeChanged(LayerAction.PhotoDeformationType type) {
        paintView.photoDeformationTypeChange(type);
    }

}
