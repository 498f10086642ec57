/*
 * Response model for a list page: it carries banners, TopicBean.DataBean entries, works, a count
 * and a page index on top of ResultBase's fields, and it starts out with status 1.
 */
package net.evretro.pandapaint.model.result.work;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import net.evretro.pandapaint.model.result.Banner;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.TopicBean;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorksResult extends ResultBase {
    private List<Banner> banner;
    private List<TopicBean.DataBean> faction;
    private List<Work> works;
    private int count;
    /**
     * Held as text, not as a number.
     */
    private String pageIndex;

    /**
     * Deserializers that call this no-arg constructor keep status 1 unless the JSON supplies
     * another value, so a reply without a status key still passes RxNetExecutor's status == 1
     * success check.
     */
    public WorksResult() {
        //网络返回数据时默认成功
        setStatus(1);
    }

    public List<Banner> getBanner() {
        return banner;
    }

    public void setBanner(List<Banner> banner) {
        this.banner = banner;
    }

    public List<TopicBean.DataBean> getFaction() {
        return faction;
    }

    public void setFaction(List<TopicBean.DataBean> faction) {
        this.faction = faction;
    }

    public List<Work> getWorks() {
        return works;
    }

    public void setWorks(List<Work> works) {
        this.works = works;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }
}
