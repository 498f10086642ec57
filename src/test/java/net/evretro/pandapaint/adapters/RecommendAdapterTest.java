/*
 * Checks that RecommendAdapter drops its topic row when a page with no topics replaces a page that
 * had them.
 */
package net.evretro.pandapaint.adapters;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.model.result.work.WorksResult;
import net.evretro.pandapaint.net.bean.TopicBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendAdapterTest {

    /** A page without topics after one with them shows no topic row: the list is its works alone. */
    @Test
    public void pageWithoutTopicsAfterOneWithThemShowsNoTopicRow() {
        RecommendAdapter adapter = new RecommendAdapter(0);
        WorksResult withTopics = new WorksResult();
        withTopics.setFaction(List.of(new TopicBean.DataBean()));
        withTopics.setWorks(new ArrayList<>(List.of(new Work())));
        adapter.setData(withTopics);
        WorksResult withoutTopics = new WorksResult();
        withoutTopics.setWorks(new ArrayList<>(List.of(new Work(), new Work())));
        // The second page has no faction list set, only two works.
        adapter.setData(withoutTopics);
        // The page holds only its two works, so the count is 2; a topic row kept from the first
        // page would give 3.
        assertEquals(2, adapter.getItemCount());
    }
}
