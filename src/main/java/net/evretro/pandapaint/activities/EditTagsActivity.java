/*
 * Lets the user choose topic tags from three lists, a server-provided system list, a stored list
 * of earlier picks and a list of newly added tags, plus an optional drawing idea, then returns the
 * choice to the calling activity. initData uses the views that initView assigns: it builds the
 * adapters, fills the system list from a preferences cache and then from the network, fills the
 * stored list from a JSON file, and shows any idea passed in the intent. Adapters report
 * selections over EventBus as TopicPosition events, and onSelectTag undoes a selection once the
 * tag limit is reached. Tags and ideas picked in child activities arrive through onActivityResult.
 * saveAndFinish needs at least one selected system tag; it rewrites the stored-tags file and sets
 * the result intent.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.DrawIdeaTagAdapter;
import net.evretro.pandapaint.adapters.SystemTagAdapter;
import net.evretro.pandapaint.adapters.TagAdapter;
import net.evretro.pandapaint.api.WorkApiService;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.event.TopicPosition;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.decoration.LeftRightItemSpaceDecoration;
import net.evretro.pandapaint.view.list.FlowLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditTagsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for TopicListActivity; its result carries one tag that is added or selected in
     * onActivityResult.
     */
    private static final int REQUESTCODE_ADDLABEL = 100;
    /**
     * Request code for DrawIdeaActivity; its result carries a DrawIdea that replaces the one
     * shown.
     */
    private static final int REQUESTCODE_permission = 101;
    /**
     * Intent extra key under which the caller passes the tags that were already selected;
     * restoreSelection reads it, and it is assigned once in the static block.
     */
    public static final String selectedTagsKey;
    private TopBar topBar;
    private View storedView;
    private RecyclerView sysRecyclerView;
    private RecyclerView customRecyclerView;
    private RecyclerView newRecyclerView;
    private SystemTagAdapter systemTagAdapter;
    private TagAdapter customTagAdapter;
    private TagAdapter newTagAdapter;
    /**
     * Stored tags that are left after filtering in loadStoredTopics; saveAndFinish uses them to
     * pad the saved list up to 10 entries.
     */
    private ArrayList<TopicBean.DataBean> storedTopics = new ArrayList<>();
    /**
     * Set by loadTopics and cleared by updateLoadState, so that only one system-tag request runs
     * at a time.
     */
    private boolean loading = false;

    @BindView(R.id.click_load_again)
    TextView click_load_again;

    @BindView(R.id.layout_add_topic)
    View layout_add_topic;

    @BindView(R.id.layout_add_draw_idea)
    View layout_add_draw_idea ;

    @BindView(R.id.draw_idea_view)
    View draw_idea_view;

    @BindView(R.id.draw_idea_line)
    View draw_idea_line;

    private DrawIdeaTagAdapter drawIdeaAdapter;

    private RecyclerView drawIdeaRecyclerView;

    private boolean editMode;

    private DrawIdea drawIdea; //当前选择的灵感
    private int fromType ; //来源类型：为2时可以添加灵感

    static {
        StringDecoder.decode("");
        selectedTagsKey = StringDecoder.decode("");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectTag(TopicPosition topicPosition) {
        // The adapter has already marked the tag selected before posting, so the limit check
        // counts the new tag too. On refusal the flag is reverted and the list that sent the event
        // is redrawn: 1 redraws the system list, 2 the custom list (built with 2), and any other
        // value the new-tag list (built with 3).
        if (topicPosition.topic.isSelected()) {
            if (!canAddTag(true)) {
                topicPosition.topic.setSelected(false);
                if (topicPosition.position == 1) {
                    systemTagAdapter.notifyDataSetChanged();
                } else if (topicPosition.position == 2) {
                    customTagAdapter.notifyDataSetChanged();
                } else {
                    newTagAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private boolean canAddTag(boolean showToast) {
        // Used when a tag is already selected, hence the limit of 11. Example: system tags 0,
        // counted as 1, plus 4 new and 5 custom gives 10, which is below 11, so it is allowed. One
        // more custom tag makes 11 and is refused, so at most 10 tags are counted.
        return checkTagLimit(showToast, true);
    }

    private boolean checkTagLimit(boolean showToast, boolean includeSys) {
        // With includeSys false the limit is 10 and the check runs before the tag is added. A
        // count of 9 passes and becomes 10 after the add, so both paths cap the total at 10.
        int limit = includeSys ? 11 : 10;
        // An empty system selection still takes one slot, which leaves room for the system tag
        // that saveAndFinish insists on.
        int count = Math.max(systemTagAdapter.getSelectedTags().size(), 1); //系统标签至少按1个计算
        count += newTagAdapter.getSelectedTags().size();
        count += customTagAdapter.getSelectedTags().size();

        if (count >= limit) {
            if (showToast) {
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
            }
            return false;
        }
        return true;
    }

    /**
     * Runs after both success and failure. The retry prompt shows only when the system list is
     * empty, so a failed refresh over cached tags shows nothing.
     */
    private void updateLoadState() {
        if (systemTagAdapter.getItemCount() == 0) {
            click_load_again.setVisibility(View.VISIBLE);
            click_load_again.setText(R.string.load_fail_click_load_again);
            click_load_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTopics();
                }
            });
        } else {
            click_load_again.setVisibility(View.GONE);
        }
        loading = false;
    }

    private void loadStoredTopics() {
        //显示常用的
        String filePath = FileHelper.getStoredTagsPath();
        // The stored file holds the list that saveAndFinish wrote on a previous visit.
        TopicBean storedTopic = JsonUtils.readObject(filePath, TopicBean.class);
        if (storedTopic != null && storedTopic.getData() != null && storedTopic.getData().size() != 0) {
            //删去不存在的标签
            for (int i = 0; i < storedTopic.getData().size(); ++i) {
                // Entries with an id of zero or below are dropped. The i-- keeps the loop from
                // skipping the element that moves into the removed slot.
                if (storedTopic.getData().get(i).getId() <= 0) { //不存在的标签，删除
                    storedTopic.getData().remove(i);
                    i--;
                }
            }

            // Every stored entry was invalid, so the stored section is hidden rather than shown
            // empty.
            if (storedTopic.getData().size() == 0) {
                storedView.setVisibility(View.GONE);
                customRecyclerView.setVisibility(View.GONE);
                return;
            }

            //去除系统标签里面有的
            List<String> sysTags = new ArrayList<>();
            // loadTopics is asynchronous, so when initData calls this method the system list holds
            // only the tags cached in preferences. Ids are compared as strings.
            if (systemTagAdapter != null) {
                TopicBean sysTopic = systemTagAdapter.getTopic();
                if (sysTopic != null) {
                    List<TopicBean.DataBean> datas = sysTopic.getData();
                    if (datas != null) {
                        for (TopicBean.DataBean data : datas) {
                            if (data != null) {
                                sysTags.add(String.valueOf(data.getId()));
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < storedTopic.getData().size(); ++i) {
                TopicBean.DataBean topic = storedTopic.getData().get(i);
                if (topic != null) {
                    if (sysTags.contains(String.valueOf(topic.getId()))) { //去除有的,
                        storedTopic.getData().remove(i);
                        i--;
                    } else {
                        // Stored tags start unselected; restoreSelection may select them later.
                        topic.setSelected(false); //将选中置为false,默认都没选中
                    }
                }
            }

            storedTopics.addAll(storedTopic.getData());

            // Gives the custom adapter its topic, which restoreSelection and findAndSelectTopic
            // later read.
            customTagAdapter.bindTopic(storedTopic, false, null);
        } else {
            storedView.setVisibility(View.GONE);
            customRecyclerView.setVisibility(View.GONE);
        }
    }

    private void loadTopics() {
        // The retry listener and the initData call can both land here, and this guard keeps a
        // second request from starting.
        if (loading) {
            return;
        }

        loading = true;

        if (systemTagAdapter.getItemCount() == 0) {
            click_load_again.setText(R.string.loading);
            click_load_again.setVisibility(View.VISIBLE);
            // While the request runs, the prompt reads as loading and tapping it does nothing;
            // updateLoadState restores the retry listener if the list is still empty.
            click_load_again.setOnClickListener(null);
        }
        RetrofitManager.getInstance().createPrimaryService(WorkApiService.class)
                .getFactions().enqueue(new Callback<TopicBean>() {

            @Override
            public void onFailure(Call<TopicBean> call, Throwable t) {
                updateLoadState();
            }

            @Override
            public void onResponse(Call<TopicBean> call, Response<TopicBean> response) {
                TopicBean topicBean = response.body();
                // A response without a body, or without data, leaves the current system list
                // untouched and only updates the load state.
                if (topicBean != null) {
                    if (topicBean.getData() != null) {
                        systemTagAdapter.initTopic(topicBean,
                                editMode, StringDecoder.decode(""));
                        systemTagAdapter.notifyDataSetChanged();
                        //默认选中的系统标签
                        restoreSelection();

                        String jsonValue = JsonUtils.toJson(topicBean);
                        // Caches the full response for the next initData, which builds the system
                        // list from it before the network answers.
                        PrefsHelper.setStringValue(jsonValue);
                    }
                }

                updateLoadState();
            }
        });
    }

    /**
     * Applies the caller's earlier selection across the three lists by equals. Example: if the
     * intent holds A (a system tag), B (a stored tag) and C (in neither list), then A and B are
     * marked selected and C becomes the whole data of the new-tag list.
     */
    private void restoreSelection() {
        Intent intent = getIntent();
        List<TopicBean.DataBean> selectedPreserved =
                intent.getParcelableArrayListExtra(selectedTagsKey);
        if (selectedPreserved != null && systemTagAdapter != null
                && newTagAdapter != null
                && customTagAdapter != null) {

            if (systemTagAdapter.getTopic() == null) {
                return;
            }

            List<TopicBean.DataBean> dataList = systemTagAdapter.getTopic().getData();

            if (dataList == null) {
                return;
            }

            for (TopicBean.DataBean item : dataList) {
                for (TopicBean.DataBean itemb : selectedPreserved) {
                    if (item.equals(itemb)) {
                        item.setSelected(true);
                    }
                }
            }



            TopicBean customTopic = customTagAdapter.getTopic();
            if (customTopic == null) {
                return;
            }

            List<TopicBean.DataBean> customDataList = customTopic.getData();
            if (customDataList == null) {
                return;
            }

            for (TopicBean.DataBean dd : customDataList) {
                for (TopicBean.DataBean ddo : selectedPreserved) {
                    if (dd.equals(ddo)) {
                        dd.setSelected(true);
                    }
                }
            }


            // removeAll also matches by equals, so only tags found in neither list are left for
            // the new-tag list.
            selectedPreserved.removeAll(dataList);
            selectedPreserved.removeAll(customDataList);

            TopicBean topic = newTagAdapter.getTopic();
            if (topic == null) {
                return;
            }
            // This replaces the new-tag data, so it relies on initNewTagList having given the
            // adapter a topic beforehand.
            topic.setData(selectedPreserved);

            systemTagAdapter.notifyDataSetChanged();
            newTagAdapter.notifyDataSetChanged();
            customTagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 在各标签列表中查找并选中
     */
    private TopicBean.DataBean findAndSelectTopic(TopicBean.DataBean topic) {
        // Matches by id. A system match first clears the other system selections, so one system
        // tag stays selected, while custom and new matches add to the existing selection. Returns
        // the matched list item, or null when no list holds the id.
        TopicBean systemTopic = systemTagAdapter.getTopic();
        if (systemTopic != null && systemTopic.getData() != null) {
            for (TopicBean.DataBean data : systemTopic.getData()) {
                if (data.getId() == topic.getId()) {
                    systemTagAdapter.clearSelection();
                    data.setSelected(true);
                    systemTagAdapter.notifyDataSetChanged();
                    return data;
                }
            }
        }

        TopicBean customTopic = customTagAdapter.getTopic();
        if (customTopic != null && customTopic.getData() != null) {
            for (TopicBean.DataBean data : customTopic.getData()) {
                if (data.getId() == topic.getId()) {
                    data.setSelected(true);
                    customTagAdapter.notifyDataSetChanged();
                    return data;
                }
            }
        }

        TopicBean newTopic = newTagAdapter.getTopic();
        if (newTopic != null && newTopic.getData() != null) {
            for (TopicBean.DataBean data : newTopic.getData()) {
                if (data.getId() == topic.getId()) {
                    data.setSelected(true);
                    newTagAdapter.notifyDataSetChanged();
                    return data;
                }
            }
        }

        return null;
    }

    @Override
    protected void bindListener() {
        layout_add_topic.setOnClickListener(this);
        layout_add_draw_idea.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        //恢复旧的存储的标签
        String oldTags = PrefsHelper.getStringValue();
        TopicBean sysTopic = null;
        if (!TextUtils.isEmpty(oldTags)) {
            sysTopic = JsonUtils.parseObject(TopicBean.class, oldTags);
        }

        systemTagAdapter = new SystemTagAdapter(this, sysTopic, editMode, StringDecoder.decode(""));
        sysRecyclerView.setAdapter(systemTagAdapter);
        // Posted so that the cached system tags are drawn again after the first layout pass.
        sysRecyclerView.post(new Runnable() {
            @Override
            public void run() {//重绘
                systemTagAdapter.notifyDataSetChanged();
            }
        });

        customTagAdapter = new TagAdapter(this, 2);
        customRecyclerView.setAdapter(customTagAdapter);

        newTagAdapter = new TagAdapter(this, 3);
        newRecyclerView.setAdapter(newTagAdapter);


        drawIdeaAdapter = new DrawIdeaTagAdapter(this);
        drawIdeaRecyclerView.setAdapter(drawIdeaAdapter);


        initNewTagList();
        loadTopics();
        loadStoredTopics();


        // An idea passed by the caller is shown straight away and is returned again by
        // saveAndFinish.
        drawIdea = getIntent().getParcelableExtra(StringDecoder.decode(""));


        //显示已经选择的灵感
        if (null != drawIdea) {
            ArrayList<DrawIdea>  ideas = new ArrayList<DrawIdea>();
            ideas.add(drawIdea);
            drawIdeaAdapter.replaceIdeas(ideas);
        }

        Intent intent = getIntent();
        // Only the value 2 shows the idea section; a missing extra defaults to 0 and hides it.
        fromType = intent.getIntExtra(StringDecoder.decode(""),0); //默认0，不能添加灵感
        if (fromType == 2) {  //等于2，可以添加灵感
            draw_idea_view.setVisibility(View.VISIBLE);
            draw_idea_line.setVisibility(View.VISIBLE);
        }else{
            draw_idea_view.setVisibility(View.GONE);
            draw_idea_line.setVisibility(View.GONE);

        }
    }

    @Override
    protected void initView() {
        topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        storedView = findViewById(R.id.textView_stored);
        sysRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_sys);
        customRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_custom);
        newRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_new);

        drawIdeaRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_drawIdea);
        //分割线
        HorizontalDividerItemDecoration separator = new HorizontalDividerItemDecoration.Builder(this)
                .color(ThemeUtils.resolveAttrFromContext(this,
                        R.attr.all_line_gray).data)
                .sizeResId(R.dimen.divider)
                .marginProvider(new HorizontalDividerItemDecoration.MarginProvider() {
                    @Override
                    public int dividerLeftMargin(int position, RecyclerView parent) {
                        return ResourceHelper.getDimensionPixelSize(R.dimen.margin_normal_plus);
                    }

                    @Override
                    public int dividerRightMargin(int position, RecyclerView parent) {
                        return 0;
                    }
                })
                .build();
        // Only the system list gets row dividers; the other lists get horizontal spacing between
        // items instead.
        sysRecyclerView.addItemDecoration(separator);

        // Every list uses a FlowLayoutManager, and nested scrolling is turned off on each of them.
        FlowLayoutManager layoutManager = new FlowLayoutManager(this, true);
        sysRecyclerView.setLayoutManager(layoutManager);
        sysRecyclerView.setNestedScrollingEnabled(false);


        FlowLayoutManager customLayoutManager = new FlowLayoutManager(this, true);
        customRecyclerView.addItemDecoration(new LeftRightItemSpaceDecoration(AndroidUtils.dpToPx(10.0f)));
        customRecyclerView.setLayoutManager(customLayoutManager);
        customRecyclerView.setNestedScrollingEnabled(false);


        FlowLayoutManager newLayoutManager = new FlowLayoutManager(this, true);
        newRecyclerView.addItemDecoration(new LeftRightItemSpaceDecoration(AndroidUtils.dpToPx(10.0f)));
        newRecyclerView.setLayoutManager(newLayoutManager);
        newRecyclerView.setNestedScrollingEnabled(false);


        FlowLayoutManager drawIdeaLayoutManager = new FlowLayoutManager(this, true);
        drawIdeaRecyclerView.addItemDecoration(new LeftRightItemSpaceDecoration(AndroidUtils.dpToPx(10.0f)));
        drawIdeaRecyclerView.setLayoutManager(drawIdeaLayoutManager);
        drawIdeaRecyclerView.setNestedScrollingEnabled(false);


    }

    /**
     * 初始化底部添加tag列表
     */
    private void initNewTagList() {
        // Wraps a copy of the adapter's current selection in a new topic, so the new-tag list has
        // a non-null data list that onActivityResult can append to.
        TopicBean topic = new TopicBean();
        topic.setData(new ArrayList<TopicBean.DataBean>(newTagAdapter.getSelectedTags()));
        newTagAdapter.bindTopic(topic, false, "");
    }

    private void saveAndFinish() {
        // Without a selected system tag, nothing is saved and the screen stays open.
        ArrayList<TopicBean.DataBean> result = systemTagAdapter.getSelectedTags();
        if (result == null || result.size() == 0) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
            return;
        }



        // New and custom selections go first. Stored tags are then added until the list reaches
        // 10, with duplicates skipped by equals. Example: 3 new, 2 custom and 12 stored tags give
        // 5 plus the first 5 stored tags that are not already present, 10 in total. Eleven or more
        // selections are saved in full, because the loop adds no entries past 10.
        List<TopicBean.DataBean> datas = new LinkedList<>();

        //全部存储
        datas.addAll(newTagAdapter.getSelectedTags());
        datas.addAll(customTagAdapter.getSelectedTags());

        //尽量缓存旧的数据
        for (TopicBean.DataBean bean : storedTopics) {
            if (datas.size() >= 10) {
                break;
            }

            if (!datas.contains(bean)) {
                datas.add(bean);
            }
        }

        TopicBean saveTopic = new TopicBean();
        saveTopic.setData(datas);

        JsonUtils.writeObject(FileHelper.getStoredTagsPath(), saveTopic);

        // The returned list has the system selections first, then the custom ones, then the new
        // ones.
        result.addAll(customTagAdapter.getSelectedTags());
        result.addAll(newTagAdapter.getSelectedTags());

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(StringDecoder.decode(""), result);
        intent.putExtra(StringDecoder.decode(""), true);
        if (drawIdea != null) { //存储选中的灵感
            intent.putExtra(StringDecoder.decode(""), drawIdea);
        }


        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaves without calling setResult, so the caller gets the default cancelled result.
        super.onBackPressed();
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_edit_label);
        // Registers once the layout is set, so TopicPosition events reach onSelectTag; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);//注册
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_add_topic:
                Intent tpics_intent = new Intent(this, TopicListActivity.class);
                tpics_intent.putExtra(StringDecoder.decode(""),1);
                startActivityForResult(tpics_intent, REQUESTCODE_ADDLABEL);
                break;
            case R.id.layout_add_draw_idea:
                DrawIdeaActivity.startForResult(mActivity , REQUESTCODE_permission);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//注销
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled child changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUESTCODE_ADDLABEL) { //处理TopicListActivity返回的信息
            TopicBean.DataBean newTopic = data.getParcelableExtra(StringDecoder.decode(""));
            if (newTopic == null) {
                return;
            }

            // Checked before the tag is known to exist in a list, against the limit of 10 that
            // excludes the new tag.
            if (!checkTagLimit(true, false)) {
                return;
            }
            //在已有标签中查找
            if (findAndSelectTopic(newTopic) == null) { //没找到要查找的内容, 才能向新的数组中设置选中数据
                newTopic.setSelected(true);
                // Appends to the list that initNewTagList or restoreSelection set, and the tag is
                // shown as selected.
                newTagAdapter.getTopic().getData().add(newTopic);
                newTagAdapter.notifyDataSetChanged();
            }
        }else if (requestCode == REQUESTCODE_permission){
            // A newly chosen idea replaces the one shown and the one that saveAndFinish returns.
            if (null !=  data) {
                //选择了灵感
                drawIdea = data.getParcelableExtra(StringDecoder.decode(""));
                if (null != drawIdea) {
                    ArrayList<DrawIdea> ideas = new ArrayList<>();
                    ideas.add(drawIdea);
                    drawIdeaAdapter.replaceIdeas(ideas);
                }
            }
        }
    }
}
