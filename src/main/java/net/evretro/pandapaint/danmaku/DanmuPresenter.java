/*
 * Drives a DanmakuView for one work at a time. bindView and bindSource must come before
 * startDanmu, which resets the view, registers this object as its callback and either prepares
 * from cached pages or requests the next page. Responses reach onSuccess2, which merges them into
 * the shared DanmuCache list and prepares the view for page 1 or appends later pages. prepared
 * replays the whole cached list, and each drawingFinished calls scheduleNextPage again to continue
 * paging.
 */
package net.evretro.pandapaint.danmaku;

import android.graphics.Color;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.DanmuBean;
import net.evretro.pandapaint.net.bean.DanmuList;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.work.album.DanmuListParam;
import net.evretro.pandapaint.utils.DensityUtils2;

public class DanmuPresenter implements DrawHandler.Callback, NetCallback<ResultBase> {

    private DanmakuView danmakuView;

    private DanmuList danmuList;

    private DanmakuContext context;

    private DanmuSource source;

    private NetContract.Presenter presenter;

    private BaseDanmakuParser drawHandler;

    /**
     * Used as the gap between successive danmaku start times in addDanmakuList.
     */
    private int pageSize = 500;
    private long nextTime = 0;

    private int page = 1;

    /**
     * -1 means nothing is playing; startDanmu sets it to the bound work id and stopDanmu clears
     * it.
     */
    private int activeWorkId = -1;

    static {
        StringDecoder.decode("");
    }

    public DanmuPresenter() {
        presenter = new NetPresenter(this);
        context = createContext();
        drawHandler = createDrawHandler();
    }

    /**
     * Type 1 is the same key given three lines and overlap prevention in createContext. The
     * position field of the tag receives the current source's work id.
     */
    private BaseDanmaku createDanmaku(long time, DanmuBean bean) {
        BaseDanmaku dm = this.context.mDanmakuFactory.createDanmaku(1, this.context);
        if (dm != null) {
            dm.text = bean.getContent();
            dm.padding = DensityUtils2.dp(3);
            dm.setTime(time);
            dm.textSize = DensityUtils2.sp(14);
            dm.textShadowColor = 45;
            dm.textColor = Color.WHITE;
            dm.userId = bean.getUserId();
            DanmuItem item = new DanmuItem(bean, source.getWorkId());
            dm.setTag(1, item);
        }
        return dm;
    }

    private void appendDanmakus(List<DanmuBean> danmuBeanList) {
        addDanmakuList(danmuBeanList, false);
    }

    /**
     * Start times are spaced pageSize apart, from 0 when reset and otherwise from the view's
     * current time. Example: a reset with three beans gives 0, 500 and 1000.
     */
    private void addDanmakuList(List<DanmuBean> danmuBeanList, boolean reset) {
        nextTime = reset ? 0 : danmakuView.getCurrentTime();
        for (DanmuBean d : danmuBeanList) {
            BaseDanmaku dm = createDanmaku(nextTime, d);
            danmakuView.addDanmaku(dm);
            nextTime += pageSize;
        }
    }

    private DanmakuContext createContext() {
        Map<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, 3);

        Map<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        DanmakuContext d = DanmakuContext.create();
        d.setDanmakuStyle(2, 3);
        d.setCacheStuffer(new SelfDanmuStyle(), null);
        d.setDuplicateMergingEnabled(false);
        d.setScrollSpeedFactor(1.8f);
        d.setScaleTextSize(1f);
        d.setMaximumLines(maxLinesPair);
        d.preventOverlapping(overlappingEnablePair);
        d.setDanmakuMargin(10);

        return d;
    }

    /**
     * page is compared with the highest page already in the cache. Example: the cache holds pageNo
     * 2 and startDanmu set page to 1, so the view is prepared from cache and page jumps to 3; the
     * next drawingFinished finds 3 > 2 and requests page 3.
     */
    private void scheduleNextPage() {
        boolean enableLoad = page <= danmuList.getPageNo();
        if (enableLoad) {
            if (page == 1) {
                this.danmakuView.prepare(this.drawHandler, context);
            }
            page = danmuList.getPageNo() + 1;
        } else {
            loadDanmuPage();
        }
    }

    private BaseDanmakuParser createDrawHandler() {
        return new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };
    }

    private void loadDanmuPage() {


        // The loading flag blocks a second request while one is in flight, and loadFinish stops
        // paging once a page came back empty.
        if (presenter != null && !danmuList.isLoadFinish() && !danmuList.isLoading()) {
            danmuList.setLoading(true);
            DanmuListParam param = new DanmuListParam(source.getType(), page, source.getWorkId());
            presenter.postRequest(param);
        }
    }

    // region interface
    public void addDanmu(DanmuBean bean) {
        // The bean goes into the cached data first, so if the view is not prepared yet, the
        // prepared callback replays it with the rest of the list.
        danmuList.getData().add(bean);
        if (danmakuView.isPrepared()) {
            danmakuView.addDanmaku(createDanmaku(danmakuView.getCurrentTime(), bean));
        } else {
            danmakuView.prepare(this.drawHandler, context);
        }
    }

    public void release() {
        if (this.presenter != null) {
            this.presenter.destroy();
            this.presenter = null;
        }
        danmakuView.release();
    }

    @Override
    public void onError2(IParam param, ApiException exception) {
        DanmuListParam listParam = (DanmuListParam) param;
        // Clearing the flag on that work's cached list lets a later loadDanmuPage retry the same
        // page.
        DanmuCache.getInstance().getDanmuList(listParam.getWorkId()).setLoading(false);
    }

    public boolean canResume() {
        return danmakuView.isPrepared() && danmakuView.isPaused();
    }

    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        DanmuListParam listParam = (DanmuListParam) param;
        long workId = listParam.getWorkId();
        int pageNo = listParam.getPageNo();
        DanmuList workDanmuList = DanmuCache.getInstance().getDanmuList(workId);
        workDanmuList.setLoading(false);

        // Only a param code of 107010 is processed; any other code leaves just the loading flag
        // cleared.
        if (107010 == param.code()) {
            DanmuList list = (DanmuList) result;
            List<DanmuBean> danmuBeanList = list.getData();

            // A null or empty page marks the list finished, which stops further requests in
            // loadDanmuPage.
            if (danmuBeanList != null && danmuBeanList.size() > 0) {
                workDanmuList.addDanmu(danmuBeanList);
                // Results for a work that is no longer bound still go into the cache but leave the
                // view and page untouched.
                if (this.source.getWorkId() == workId) {
                    if (pageNo == 1) {
                        danmakuView.prepare(this.drawHandler, context);
                    } else {
                        appendDanmakus(danmuBeanList);
                    }
                }
            } else {
                workDanmuList.setLoadFinish(true);
            }

            workDanmuList.setPageNo(pageNo);

            if (this.source.getWorkId() == workId) {
                page++;
            }
        }
    }

    public void resume() {
        if (danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    public void pause() {
        if (danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    public void bindSource(DanmuSource source) {
        this.source = source;
        this.danmuList = DanmuCache.getInstance().getDanmuList(source.getWorkId());
    }

    public void bindView(DanmakuView view) {
        this.danmakuView = view;
    }

    public void stopDanmu() {

        // Repeated stops do nothing; clearing activeWorkId lets startDanmu restart the same work
        // later.
        if (this.activeWorkId == -1) {
            return;
        }
        this.activeWorkId = -1;

        danmakuView.removeAllDanmakus(true);
        danmakuView.setCallback(null);
        danmakuView.stop();
        danmakuView.hide();
    }

    public void startDanmu() {
        // Starting the work that is already active does nothing, so duplicate calls do not reset
        // playback.
        if (this.source != null && this.source.getWorkId() != this.activeWorkId) {
            this.activeWorkId = this.source.getWorkId();
            page = 1;
            nextTime = 0;
            danmakuView.show();
            danmakuView.seekTo(0L);
            danmakuView.removeAllDanmakus(true);
            danmakuView.setCallback(this);
            danmakuView.enableDanmakuDrawingCache(true);
            scheduleNextPage();
        }
    }

    @Override
    public void updateTimer(DanmakuTimer timer) {

    }

    @Override
    public void drawingFinished() {
        scheduleNextPage();
    }

    @Override
    public void danmakuShown(BaseDanmaku danmaku) {

    }

    @Override
    public void prepared() {
        // Clears entries added earlier and replays the full cached list from time 0 before
        // starting playback.
        danmakuView.removeAllDanmakus(true);
        addDanmakuList(danmuList.getData(), true);
        danmakuView.start();
    }
    // endregion
}
