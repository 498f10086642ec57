/*
 * Holds one album's danmaku list as decoded from JSON, plus two client-only paging flags. Jackson
 * fills data and pageNo from the reply. The loading and loadFinish flags change only through their
 * setters and are never read from or written to JSON. Later pages are appended with addDanmu
 * rather than replacing the list.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * A page of an album's danmaku (#107009); the cache keeps the loaded list with its paging state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DanmuList extends ResultBase {
    /**
     * Starts as an empty list so addDanmu works on a fresh instance. setData can replace it with
     * null, including when Jackson reads a JSON null. addDanmu needs it non-null, and setData does
     * not check.
     */
    private List<DanmuBean> data = new ArrayList<>();
    private int pageNo;
    @JsonIgnore
    private boolean loading;
    @JsonIgnore
    private boolean loadFinish;

    public List<DanmuBean> getData() {
        return data;
    }

    public void setData(List<DanmuBean> data) {
        this.data = data;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    @JsonIgnore
    public boolean isLoading() {
        return loading;
    }

    @JsonIgnore
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @JsonIgnore
    public boolean isLoadFinish() {
        return loadFinish;
    }

    @JsonIgnore
    public void setLoadFinish(boolean loadFinish) {
        this.loadFinish = loadFinish;
    }

    /**
     * Appends in arrival order and does not remove duplicates. A null argument is ignored, and an
     * empty list changes nothing.
     */
    public void addDanmu(List<DanmuBean> danmus) {
        if (danmus != null) {
            data.addAll(danmus);
        }
    }
}
