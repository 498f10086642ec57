/*
 * Shows the logged-in user's conversations from the list held in ConversationManager.messages, and
 * lets the user delete or pin one from a long-press menu or select several in an edit mode. The
 * adapter is bound to that same list, so refreshList sets pin flags on it, sorts it in place and
 * then tells the adapter to redraw. Reloads go through EventBus: the fragment posts LevelHolder
 * events and handles LevelHolder, OptionItem, StubFourteen, StubSix and StubEight events on the
 * main thread. initViews must run before setListeners and before any handler that touches the
 * views or the adapter.
 */
package net.evretro.pandapaint.im.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.LevelHolder;
import net.evretro.pandapaint.event.OptionItem;
import net.evretro.pandapaint.event.StubEight;
import net.evretro.pandapaint.event.StubFourteen;
import net.evretro.pandapaint.event.StubSix;
import net.evretro.pandapaint.event.TripleIntHolder;
import net.evretro.pandapaint.im.support.ConversationStore;
import net.evretro.pandapaint.im.support.MessageNotifier;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.session.store.ConversationManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.im.adapter.ConversationAdapter;
import net.evretro.pandapaint.im.model.BaseMessage;
import net.evretro.pandapaint.im.model.ConversationItem;
import net.evretro.pandapaint.model.IMConvTop;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.ContextMenuRecyclerView;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会话列表
 */
public class ConversationFragment extends BaseFragment
        implements ProfileManager.ProfileListener, ConversationAdapter.OnConversationClickListener, View.OnClickListener {

    private SmartRefreshLayout refreshLayout;

    private ConversationAdapter conversationAdapter;
    private EmptyRecyclerView recyclerView;
    private NoDataAndErrorDataView emptyView;
    private View optLayout;

    private TextView selectAllButton;
    private TextView optButton;
    private HorizontalDividerItemDecoration dividerDecoration;

    /**
     * messages is reached both through this instance and statically through ConversationManager,
     * so both names refer to the one list the adapter renders.
     */
    private ConversationManager dataManager = ConversationManager.getInstance();

    //视图是否已创建
    private boolean viewCreated = false;
    /**
     * Lets onResume skip scheduleRefresh on the first resume; later resumes queue a delayed
     * refresh as well as the direct refreshList call.
     */
    private boolean firstResume = true;
    //是否开始加载数据
    private boolean loadStarted = false;
    //是否在前台
    private boolean resumed = false;

    //是否刷新中
    private boolean refreshing = false;

    /**
     * Tied to the Looper of the thread that builds the fragment; scheduleRefresh uses it to delay
     * and merge refreshes.
     */
    private Handler handler = new Handler();

    /**
     * setEditMode casts both the host context and the grandparent fragment to this type, so both
     * must implement it.
     */
    public interface EditModeListener {
        void onEditModeChanged(boolean editMode);
    }

    public static ConversationFragment newInstance() {
        return new ConversationFragment();
    }


    /**
     * Returns early while refreshing is set. It clears the load-more finished state and the
     * recycler's empty or error state, then posts LevelHolder(3); the list is rebuilt when a
     * level-2 LevelHolder reaches onImCoversationEvent.
     */
    private void requestRefresh() {
        if (refreshing)
            return;
        refreshLayout.setLoadmoreFinished(false);
        recyclerView.reset();
        EventBus.getDefault().post(new LevelHolder(3));
    }

    /**
     * When logged out, shows the not-logged-in state. Otherwise, and only while resumed, it sets
     * each message's pin state from the stored top list, with a linear search per message.
     * Example: messages A and B, top list holding B with time T: B gets timestamp T and pinned
     * true, and A gets pinned false. A message with an empty conversation id keeps its old flag.
     * The adapter is notified even when not resumed.
     */
    private void refreshList() {
        if (!IMManager.getInstance().isLoggedIn()) {
            showNotLoginState();
        } else {
            if (resumed) {
                ArrayList<IMConvTop.IMConvTopItemVal> tops =
                        ConversationStore.getInstance().getTopItemVals(AppState.loginUser.getId());

                for (int i = 0; i < dataManager.messages.size(); i++) {
                    boolean isTop = false;
                    String convId = dataManager.messages.get(i).getConversationId();
                    if (!TextUtils.isEmpty(convId)) {
                        for (int m = 0; m < tops.size(); m++) {
                            if (convId.equals(tops.get(m).getConvId())) {
                                dataManager.messages.get(i).setTimestamp(tops.get(m).getTopTime());
                                isTop = true;
                                break;
                            }
                        }
                        dataManager.messages.get(i).setPinned(isTop);
                    }
                }

                // Sorts in place using BaseMessage's natural ordering; the adapter shares this
                // list, so the new order shows after the notify below.
                Collections.sort(dataManager.messages);
            }

            conversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the old decoration first, so calling this again on a theme change replaces the
     * divider instead of stacking a second one. The color comes from the theme attribute; the left
     * inset is 58dp and the right inset is 0.
     */
    private void setupDivider() {
        if (dividerDecoration != null)
            recyclerView.removeItemDecoration(dividerDecoration);
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.all_line_gray, typedValue, true);
        dividerDecoration = new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(typedValue.data)
                .sizeResId(R.dimen.divider)
                .marginProvider(new HorizontalDividerItemDecoration.MarginProvider() {
                    @Override
                    public int dividerRightMargin(int position, RecyclerView parent) {
                        return 0;
                    }

                    @Override
                    public int dividerLeftMargin(int position, RecyclerView parent) {
                        return SmartUtil.dp2px(58.0f);
                    }
                })
                .build();

        recyclerView.addItemDecoration(dividerDecoration);
    }

    /**
     * 删除弹出框
     */
    private void showDeleteDialog(final ConversationItem item) {
        CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setMessage(StringDecoder.decode(""));
        builder.setConfirmButton(R.string.ok, (v) -> {
            if (item != null) {
                if (dataManager.session == null) {
                    ToastHelper.show(ResourceHelper.getString(R.string.delete_error), ToastHelper.ToastType.ERROR);
                } else {
                    if (dataManager.session.deleteConversation(item.getConversationType(), item.getConversationId())) {
                        //删除置顶
                        ConversationStore.getInstance().removeTopConv(AppState.loginUser.getId(), item.getConversationId());
                        ConversationManager.messages.remove(item);
                        conversationAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new TripleIntHolder(2,
                            0, getUnreadCount()));
                    }
                }
            }

        });
        builder.setCancelButton(StringDecoder.decode(""), null);
        builder.build().show();
    }

    /**
     * Guarded by viewCreated because it touches views that exist only after initViews. The retry
     * text leads to the retry handler set in setListeners.
     */
    private void showNotLoginState() {
        if (viewCreated) {
            conversationAdapter.clearConversations();
            recyclerView.setError();
            emptyView.getErrorTv().setText(ResourceHelper.getString(R.string.im_not_login));
            emptyView.getRetryTv().setText(ResourceHelper.getString(R.string.im_click_login));
        }
    }

    @Override
    public void onLoginRequired() {
        showNotLoginState();
    }

    // region Override Methods
    @Override
    protected void initData() {
    }

    @Override
    protected void setListeners() {
        // When logged out, the pull animation is stopped at once, because no refresh will follow
        // to end it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                if (IMManager.getInstance().isLoggedIn()) {
                    requestRefresh();
                } else {
                    refreshLayout.finishRefresh();
                    showNotLoginState();
                }
            }
        });

        // Posts the same LevelHolder(1) that loadDataIfNeeded posts when not logged in and not
        // logging in.
        emptyView.setRetryHandler(() -> {
            EventBus.getDefault().post(new LevelHolder(1));
        });

        selectAllButton.setOnClickListener(this);
        optButton.setOnClickListener(this);
    }

    @Override
    protected void initViews(View view) {
        // Set first, so that showNotLoginState and onImLoginEvent may touch the views from here
        // on.
        viewCreated = true;

        // Paired with removeListener in onDestroy.
        ProfileManager.getInstance().addListener(this);

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recylerview);
        emptyView = (NoDataAndErrorDataView) view.findViewById(R.id.view_no_data);
        optLayout = view.findViewById(R.id.opt_layout);

        selectAllButton = (TextView) view.findViewById(R.id.selectAllBtn);
        optButton = (TextView) view.findViewById(R.id.optBtn);

        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setRefreshHeader(new WaterDropHeader(getActivity()));
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setDragRate(1.2f);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        setupDivider();

        // Passes the shared list itself, which is why edits to ConversationManager.messages only
        // need a notify.
        conversationAdapter = new ConversationAdapter(getActivity(), dataManager.messages, this);
        conversationAdapter.setHasStableIds(true);
        // Reads AppState.loginUser, so a login user object must exist when the view is built.
        conversationAdapter.setSelectedIds(ConversationStore.getInstance().getNotReceiveConvIds(AppState.loginUser.getId()));


        recyclerView.setAdapter(conversationAdapter);
        //设置空页面
        recyclerView.setEmptyView(emptyView);
        // With no item animator, the frequent notifyDataSetChanged calls redraw without change
        // animations.
        recyclerView.setItemAnimator(null);
        // Needed for onCreateContextMenu and onContextItemSelected to be called for long presses
        // on rows.
        registerForContextMenu(recyclerView);

        View root = view.findViewById(R.id.root);

        themeListener = new ThemeApplier.ThemeBuilder(getActivity())
                .addViewTint(root, R.attr.bg_color)
                .addViewTint(recyclerView, R.attr.item_clor)
                .build();

    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_conversation, container, false);
    }

    // endregion


    @Override
    protected void onThemeChanged(Resources.Theme newTheme, int newUiModeNight) {
        // May run before initViews or after the view is gone, hence the null checks. The divider
        // is rebuilt so that it takes the new theme's line color.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            setupDivider();
            ConversationAdapter adapter = (ConversationAdapter) recyclerView.getAdapter();
            adapter.onUiModeChange(newTheme, newUiModeNight);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs its body at most once per fragment instance because of loadStarted. When logged in with
     * a non-empty list, it does nothing. With an empty list, it shows loading if
     * dataManager.isClosed is set; otherwise autoRefresh triggers the refresh listener and so
     * requestRefresh.
     */
    public void loadDataIfNeeded() {
        if (loadStarted) {
            return;
        }
        loadStarted = true;

        if (IMManager.getInstance().isLoggedIn()) {
            if (ConversationManager.messages.size() == 0) {
                if (dataManager.isClosed) {
                    recyclerView.setLoading();
                } else {
                    refreshLayout.autoRefresh();
                }
            }
        } else {
            if (IMManager.getInstance().loggingIn) {
                recyclerView.setLoading();
            } else {
                EventBus.getDefault().post(new LevelHolder(1));
            }
        }
    }

    /**
     * The unread flag serves as the selection mark here: selectAllBtn sets it and clearSelection
     * clears it. Only ConversationItem entries are deleted, and dataManager.session must be
     * non-null. Successes are collected and removed after the loop, because removing during the
     * for-each would throw ConcurrentModificationException. Entries whose delete fails stay in the
     * list. When nothing was removed, a warning toast is shown instead.
     */
    public void deleteSelected() {
        List<BaseMessage> removeList = new ArrayList<>();
        for (BaseMessage c : ConversationManager.messages) {
            if (c.isUnread() && c instanceof ConversationItem) {
                ConversationItem conversation = (ConversationItem) c;
                if (dataManager.session.deleteConversation(conversation.getConversationType(),
                    conversation.getConversationId())) {
                    removeList.add(c);
                }
            }
        }

        if (removeList.size() > 0) {
            ConversationManager.messages.removeAll(removeList);
            conversationAdapter.notifyDataSetChanged();
        } else {
            ToastHelper.show(StringDecoder.decode(""),
                ToastHelper.ToastType.WARNING);
        }

    }

    /**
     * Adds getSortTime() of each message whose conversation id is not in the user's not-receive
     * list. Example: values 2, 0 and 5, with the third id in that list, give 2. A null list gives
     * 0.
     */
    public int getUnreadCount() {
        int count = 0;
        if (ConversationManager.messages != null) {
            ArrayList<String> notReceiverIds =
                ConversationStore.getInstance().getNotReceiveConvIds(AppState.loginUser.getId());
            int size = ConversationManager.messages.size();
            for (int i = 0; i < size; i++) {
                BaseMessage message = ConversationManager.messages.get(i);
                if (!notReceiverIds.contains(message.getConversationId())) {
                    count += message.getSortTime();
                }
            }
        }
        return count;
    }

    /**
     * Casts getContext() and the grandparent fragment to EditModeListener, so both must implement
     * it and a parent fragment must exist. Leaving edit mode also clears the selection marks.
     */
    public void setEditMode(boolean editMode) {
        if (editMode) {
            conversationAdapter.setEditMode(1);
            conversationAdapter.notifyDataSetChanged();
            ConversationFragment.EditModeListener listener =
                (ConversationFragment.EditModeListener) getContext();
            if (listener != null) {
                listener.onEditModeChanged(true);
            }
            EditModeListener listener1 =
                (EditModeListener) getParentFragment().getParentFragment();
            if (listener1 != null) {
                listener1.onEditModeChanged(true);
            }
            optLayout.setVisibility(View.VISIBLE);
        } else {
            conversationAdapter.setEditMode(0);
            conversationAdapter.notifyDataSetChanged();
            optLayout.setVisibility(View.GONE);
            ConversationFragment.EditModeListener listener =
                (ConversationFragment.EditModeListener) getContext();
            if (listener != null) {
                listener.onEditModeChanged(false);
            }
            EditModeListener listener1 =
                (EditModeListener) getParentFragment().getParentFragment();
            if (listener1 != null) {
                listener1.onEditModeChanged(false);
            }
            clearSelection();
        }
    }

    /**
     * Cancels every pending callback and message on the handler before posting, so calls that come
     * close together merge. Example: calls at 0 ms and 300 ms give a single refreshList at about
     * 800 ms.
     */
    public void scheduleRefresh() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshRunnable, 500L);
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshList();
        }
    };

    /**
     * Does not notify the adapter; the caller must redraw.
     */
    public void clearSelection() {
        for (BaseMessage c : ConversationManager.messages) {
            c.setUnread(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Deletion runs only after the user confirms in the dialog.
            case R.id.optBtn: {
                new AlertDialog.Builder(getContext())
                    .setTitle(R.string.hint)
                    .setMessage(R.string.chat_multi_del_tips)
                    .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                        deleteSelected();
                    })
                    .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    }).show();
            }
            break;

            case R.id.selectAllBtn: {
                // Marks every message, but deleteSelected acts only on ConversationItem entries.
                for (BaseMessage c : ConversationManager.messages) {
                    c.setUnread(true);
                }
                conversationAdapter.notifyDataSetChanged();
            }
            break;

        }
    }

    /**
     * The item ids match those added in onCreateContextMenu (1 delete, 2 toggle pin); id 3 enters
     * edit mode. The position is checked against the current list size before the lookup. The cast
     * assumes a ConversationItem, which is the only type the menu is built for.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenuRecyclerView.RecyclerContextMenuInfo info =
            (ContextMenuRecyclerView.RecyclerContextMenuInfo) item.getMenuInfo();

        int userId = AppState.loginUser.getId();
        if (info != null && info.position < ConversationManager.messages.size()) {
            ConversationItem item1 = (ConversationItem) ConversationManager.messages.get(info.position);

            switch (item.getItemId()) {
                case 1:
                    if (item1 != null)
                        showDeleteDialog(item1);

                    break;
                case 2:
                    if (item1.isPinned()) {
                        ConversationStore.getInstance().removeTopConv(userId, item1.getConversationId());
                    } else {
                        ConversationStore.getInstance().addTopConv(userId, item1.getConversationId());
                    }
                    // Re-reads the top list just changed, so the pin flags and order update at
                    // once.
                    refreshList();
                    break;
                case 3:
                    setEditMode(true);

            }
        }
        return super.onContextItemSelected(item);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds entries only for ConversationItem rows. The pin entry's label follows the item's
     * current pinned flag.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ContextMenuRecyclerView.RecyclerContextMenuInfo info =
            (ContextMenuRecyclerView.RecyclerContextMenuInfo) menuInfo;
        if (info != null && info.position < ConversationManager.messages.size()) {
            BaseMessage item = ConversationManager.messages.get(info.position);
            if (item instanceof ConversationItem) {
                menu.add(0, 1, 0, getString(R.string.conversation_del));
                if (item.isPinned()) {
                    menu.add(0, 2, 0, getString(R.string.im_group_cancle_top));
                } else {
                    menu.add(0, 2, 0, getString(R.string.im_group_top));
                }
            }


        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProfileManager.getInstance().removeListener(this);
    }

    /**
     * Level 2 ends a refresh: it stops the animation, clears refreshing, rebuilds the list, then
     * shows the empty state when the adapter has no items. Level 4 refreshes now, level 5 after
     * the debounce, and level 6 shows loading. Other levels, including the 1 and 3 that this class
     * posts, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImCoversationEvent(LevelHolder loopEvent) {
        switch (loopEvent.level) {
            case 2:
                refreshLayout.finishRefresh();
                refreshing = false;
                refreshList();
                if (conversationAdapter.getItemCount() == 0)
                    recyclerView.setEmpty();
                else
                    recyclerView.reset();
                break;

            case 4:
                refreshList();
                break;

            case 5:
                scheduleRefresh();
                break;

            case 6:
                recyclerView.setLoading();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImLoginEvent(OptionItem event) {
        // Ignored until the views exist.
        if (viewCreated) {
            if (event.enabled) {
                refreshLayout.autoRefresh();
                recyclerView.reset();
            } else {
                recyclerView.setError();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(StubFourteen event) {
        showNotLoginState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotReceiveListChangedEvent(StubSix event) {
        // Null until initViews has built the adapter.
        if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getUnreadCount();
        // Once cleared, refreshList stops re-deriving pin state and sorting until the next resume.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume){
            scheduleRefresh();
        }
        // Posts the current unread total on each resume.
        EventBus.getDefault().post(new TripleIntHolder(2,
            0, getUnreadCount()));
        firstResume = false;
        MessageNotifier.getInstance().cancelNotification();
        // Set before refreshList so that this call re-derives pins and sorts.
        resumed = true;
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopListChangedEvent(StubEight event) {
        refreshList();
    }
}
