/*
 * Shows the user's IM groups of one type in a pull-to-refresh list, and gates the creation of a
 * new group. A refresh can start from the autoRefresh calls at startup, from the retry button,
 * from a create result or from several EventBus events. Each refresh calls loadGroups, which asks
 * the IM SDK for the group list, keeps only groups of the label type and refills the groupModels
 * list that the adapter reads. The create button checks app login, IM login and VIP status or
 * level, then asks the server for a count through the presenter. onSuccess2 compares that count
 * with an allowance before it opens the create screen.
 */
package net.evretro.pandapaint.im.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.StubSix;
import net.evretro.pandapaint.event.StubTen;
import net.evretro.pandapaint.event.OptionItem;
import net.evretro.pandapaint.event.ServerInfo;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.imhelper.GroupManager;
import net.evretro.pandapaint.im.support.ConversationStore;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.im.adapter.MyImGroupListAdapter;
import net.evretro.pandapaint.im.model.BaseMessage;
import net.evretro.pandapaint.im.model.PtwGroupDetailInfoModel;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.GroupCountBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.imgroup.GetSeverGroupCountParam;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyImGroupsActivity extends BaseActivity implements View.OnClickListener, MyImGroupListAdapter.OnConversationActionListener, NetCallback<ResultBase> {

  @BindView(R.id.view_no_data)
  NoDataAndErrorDataView noDataView;
  @BindView(R.id.rv_topics)
  EmptyRecyclerView recyclerView;
  @BindView(R.id.root_view)
  RelativeLayout rootView;
  @BindView(R.id.search_editlayout)
  RelativeLayout searchView;
  @BindView(R.id.swipe_refresh_layout)
  SmartRefreshLayout smartRefreshLayout;
  @BindView(R.id.topbar_im_group)
  TopBar topBar;
  private MyImGroupListAdapter adapter;
  private HorizontalDividerItemDecoration itemDecoration;
  /**
   * The adapter is built around this same list instance in initView. loadGroups clears and refills
   * the list in place, so the adapter sees the new contents after notifyDataSetChanged.
   */
  public List<PtwGroupDetailInfoModel> groupModels = new LinkedList();
  /**
   * This is true while a group-list request is outstanding. loadGroups returns early while it is
   * set, and the search button refuses to open.
   */
  private boolean isLoading = false;
  /**
   * This is true only after the latest group-list request succeeded. An error or a missing IM
   * login resets it to false, which blocks search.
   */
  private boolean isDataLoaded = false;
  /**
   * It is created in setActiContentView and destroyed in onDestroy, and it is used only to send
   * the group-count request.
   */
  private NetContract.Presenter presenter;
  /**
   * This is set at the start of initView, and onImLoginEvent ignores events that arrive before
   * then.
   */
  private boolean viewInitialized = false;

  /**
   * The method ends in one of three ways: success, SDK error or no IM login. Each of them clears
   * isLoading, dismisses the loading dialog and ends the refresh animation, so a later refresh can
   * start again.
   */
  private void loadGroups() {
    if (this.isLoading)
      return;
    this.isLoading = true;
    // When IM is not logged in, the code after the callback block runs instead and shows a
    // not-logged-in toast.
    if (IMManager.getInstance().isLoggedIn()) {
      TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {//动态匿名内部类

        /**
         * 出错返回
         * @param code 错误码
         * @param desc 错误描述
         */
        @Override
        public void onError(int code, String desc) {
          MyImGroupsActivity.this.isLoading = false;
          MyImGroupsActivity.this.isDataLoaded = false;
          MyImGroupsActivity.this.dismissBaseLoadingDialog();
          MyImGroupsActivity.this.smartRefreshLayout.finishRefresh();
          ToastHelper.showToast(desc, ToastHelper.ToastType.ERROR);
        }

        /**
         * 成功返回
         * @param groups 群列表
         */
        @Override
        public void onSuccess(List<TIMGroupBaseInfo> groups) {
          MyImGroupsActivity.this.isLoading = false;
          MyImGroupsActivity.this.isDataLoaded = true;
          MyImGroupsActivity.this.dismissBaseLoadingDialog();
          MyImGroupsActivity.this.smartRefreshLayout.finishRefresh();
          // The list is cleared even when the SDK returns no groups, so groups from the previous
          // load disappear.
          MyImGroupsActivity.this.groupModels.clear();
          // Only a result with zero groups calls setEmpty. If groups come back but none has the
          // label type, the list ends up empty without that call.
          if (groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
              TIMGroupBaseInfo info = groups.get(i);
              // Only groups whose type equals GroupManager.Keys.label are kept. For example, if
              // three groups come back and one matches, groupModels ends with one model.
              if (GroupManager.Keys.label.equals(info.getGroupType()) ){
                PtwGroupDetailInfoModel model = new PtwGroupDetailInfoModel();
                model.setGroupId(info.getGroupId());
                model.setGroupName(info.getGroupName());
                // The face URL goes into the introduction field, and onDownloadEvent later
                // overwrites that field with event.token.
                model.setIntroduction(info.getFaceUrl());
                MyImGroupsActivity.this.groupModels.add(model);
              }
            }
          } else
            MyImGroupsActivity.this.recyclerView.setEmpty();
          // The adapter is null until initView runs, so a response that arrives earlier skips the
          // redraw.
          if (MyImGroupsActivity.this.adapter != null)
            MyImGroupsActivity.this.adapter.notifyDataSetChanged();
        }
      });
      // This return keeps the not-logged-in handling below from running as well.
      return;
    }
    dismissBaseLoadingDialog();
    smartRefreshLayout.finishRefresh();
    isLoading = false;
    isDataLoaded = false;
    ToastHelper.showToast(R.string.im_not_login);
  }

  /**
   * The request carries the logged-in user's id. The presenter was built with this activity as its
   * callback, so the outcome is handled in onSuccess2 or onError2.
   */
  private void requestGroupCount() {
    GetSeverGroupCountParam getSeverGroupCountParam = new GetSeverGroupCountParam(AppState.loginUser.getId());
    presenter.getRequest(getSeverGroupCountParam);
  }

  public static void start(Context context) {
    context.startActivity(new Intent(context, MyImGroupsActivity.class));
  }

  /**
   * Any earlier divider is removed before a new one is added, so calling this again does not stack
   * dividers. The divider colour comes from the theme attribute all_line_gray.
   */
  private void setupItemDecoration() {
    if (this.itemDecoration != null)
      this.recyclerView.removeItemDecoration(this.itemDecoration);
    TypedValue typedValue = new TypedValue();
    getTheme().resolveAttribute(R.attr.all_line_gray, typedValue, true);
    this.itemDecoration = new HorizontalDividerItemDecoration.Builder(this).color(typedValue.data).sizeResId(R.dimen.divider)
            .marginProvider(new HorizontalDividerItemDecoration.MarginProvider() {//动态匿名内部类
      @Override
      public int dividerLeftMargin(int position, RecyclerView parent) {
        // Every divider starts 58dp from the left edge and runs to the right edge.
        return SmartUtil.dp2px(58.0F);
      }

      @Override
      public int dividerRightMargin(int position, RecyclerView parent) {
        return 0;
      }
    }).build();
    this.recyclerView.addItemDecoration(this.itemDecoration);
  }

  @Override
  public void onError2(IParam param, ApiException e) {
    // Only failures whose request code is 111006 show a toast, and other failures are ignored
    // here.
    if (111006 == param.code())
      ToastHelper.showToast(ResourceHelper.getString(R.string.get_group_info_error), ToastHelper.ToastType.ERROR);
  }

  @Override
  public void onConversationClick(BaseMessage message) {
    showBaseLoadingDialog();
    IMManager.getInstance().loginIfNeeded(new IMManager.LoginCallback() {//动态匿名内部类
      @Override
      public void onLoginFailed(String error) {
        MyImGroupsActivity.this.dismissBaseLoadingDialog();
        ToastHelper.showToast(error, ToastHelper.ToastType.ERROR);
      }

      @Override
      public void onLoginStart() {}

      @Override
      public void onLoginSuccess() {
        MyImGroupsActivity.this.dismissBaseLoadingDialog();
        message.loadAvatar(MyImGroupsActivity.this.mActivity);
      }
    });
  }

  @Override
  protected void bindListener() {
    this.searchView.setOnClickListener(this);
    // It pairs with the unregister call in onDestroy, and the @Subscribe methods below receive
    // events only between the two calls.
    EventBus.getDefault().register(this);
    this.smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout layout) {
        MyImGroupsActivity.this.loadGroups();
      }
    });
    this.noDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
      @Override
      public void retry() {
        // Retry goes through the same pull-to-refresh path, which ends in loadGroups.
        MyImGroupsActivity.this.smartRefreshLayout.autoRefresh();
      }
    });
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    // Both initData and initView call autoRefresh. If both reach loadGroups while a request is
    // still running, the isLoading guard drops the second call.
    this.smartRefreshLayout.autoRefresh();
  }

  @Override
  protected void initView() {
    this.viewInitialized = true;
    this.topBar.setNavigationClickListener(null);
    this.topBar.setRightText(getResources().getString(R.string.im_create_group), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Group creation needs app login, then IM login, then VIP status or a user level of 5 or
        // more, and only then is the group count requested. If IM is not logged in, the same VIP
        // and level check runs after loginIfNeeded succeeds.
        if (AppState.loginUser.hasLogin())
          if (IMManager.getInstance().isLoggedIn()) {
            if (VipUtils.isVip() || AppState.loginUser.getLevel() >= 5)
              MyImGroupsActivity.this.requestGroupCount();
            else
              DialogUtils.showVipUpgradeDialog(MyImGroupsActivity.this.mActivity);
          }else {
            MyImGroupsActivity.this.showBaseLoadingDialog();
            IMManager.getInstance().loginIfNeeded(new IMManager.LoginCallback() {//动态匿名内部类
              @Override
              public void onLoginFailed(String error) {
                MyImGroupsActivity.this.dismissBaseLoadingDialog();
                ToastHelper.showToast(error, ToastHelper.ToastType.ERROR);
              }

              @Override
              public void onLoginStart() {}

              @Override
              public void onLoginSuccess() {
                MyImGroupsActivity.this.dismissBaseLoadingDialog();
                if (VipUtils.isVip() || AppState.loginUser.getLevel() >= 5) {
                  MyImGroupsActivity.this.requestGroupCount();
                } else {
                  DialogUtils.showVipUpgradeDialog(mActivity);
                }
              }
            });
          }
        else
          ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
      }
    });
    // Load-more is disabled because loadGroups fetches the whole list in one SDK call.
    this.smartRefreshLayout.setEnableLoadmore(false);
    this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
    setupItemDecoration();
    this.adapter = new MyImGroupListAdapter(this, this.groupModels, this);
    // Stable ids are turned on before the adapter is attached to the RecyclerView, since
    // RecyclerView forbids changing this once observers are registered.
    this.adapter.setHasStableIds(true);
    // The adapter's selection is seeded with the ids that ConversationStore returns from
    // getNotReceiveConvIds for the current user.
    this.adapter.setSelectedIds(ConversationStore.getInstance().getNotReceiveConvIds(AppState.loginUser.getId()));
    this.recyclerView.setAdapter(this.adapter);
    // The recycler view shows noDataView when it is empty or in its error state, and the view's
    // retry handler starts a refresh.
    this.recyclerView.setEmptyView(this.noDataView);
    this.recyclerView.setItemAnimator(null);
    registerForContextMenu(this.recyclerView);
    this.smartRefreshLayout.autoRefresh();
    // The search box gets a solid rounded background with a 20dp radius, coloured from the
    // im_group_search_bgcolor theme attribute.
    this.searchView.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(20.0F), ThemeUtils.resolveAttrFromContext(this, R.attr.im_group_search_bgcolor).data));
  }

  /**
   * 成功返回
   */
  @Override
  public void onSuccess2(IParam param, ResultBase result) {
    // The allowance i comes from the user's VIP and level. A vipId of 3 gives 2, any other vipId
    // of 1 or more gives 1, and anything else gives 0. A level of 5 or more adds 1. For example,
    // vipId 3 at level 6 gives i = 3, so a server count of 3 shows the upgrade dialog, while a
    // count of 2 opens the create screen.
    if (111006 == param.code()) {//获取可以创建群的数量
      int count = ((GroupCountBean)result).getData();
      int i = 0;
      if (AppState.loginUser.getVipId() == 3) {
        i = 2;
      } else if (AppState.loginUser.getVipId() >= 1) {
        i = 1;
      }
      if (AppState.loginUser.getLevel() >= 5) {
        i++;
      }
      if (count >= i) {
        DialogUtils.showVipUpgradeDialog(mActivity);
      } else {
        // Request code 101 matches the check in onActivityResult, which reloads the list after a
        // successful return.
        CreateImGroupActivity.start5(mActivity, 101, null);
      }
    }
  }

  @Override
  public void onConversationSelect(BaseMessage message) {
    message.loadAvatar(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // A resultCode of -1 is Activity.RESULT_OK, so only a successful return from request 101
    // reloads the groups.
    if (resultCode == -1 && requestCode == 101)
      loadGroups();
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    // Search is refused with an info toast while a load is running or before any successful load.
    // Otherwise the ids of the groups currently listed are passed to the search screen.
    if (v.getId() == R.id.search_editlayout) {//搜索
      if (this.isLoading) {
        ToastHelper.showInfo(StringDecoder.decode(""));
        return;
      }
      if (!this.isDataLoaded) {
        ToastHelper.showInfo(StringDecoder.decode(""));
        return;
      }
      ArrayList arrayList = new ArrayList();
      // The ids keep list order, and an empty group list passes an empty list.
      for(PtwGroupDetailInfoModel ptw : this.groupModels) {
        arrayList.add(ptw.getGroupId());
      }
      SearchImGroupActivity.launch(this.mActivity, arrayList);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    presenter.destroy();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownloadEvent(ServerInfo event) {
    if (event != null) {
      for (int i = 0; i < this.groupModels.size(); i++) {
        if (((PtwGroupDetailInfoModel)this.groupModels.get(i)).getGroupId().equals(event.name)) {
          ((PtwGroupDetailInfoModel)this.groupModels.get(i)).setGroupName(event.path);
          ((PtwGroupDetailInfoModel)this.groupModels.get(i)).setNotice(event.host);
          ((PtwGroupDetailInfoModel)this.groupModels.get(i)).setIntroduction(event.token);
        }
      }
      this.adapter.notifyDataSetChanged();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onImLoginEvent(OptionItem event) {
    if (this.viewInitialized) {
      if (event.enabled) {
        this.smartRefreshLayout.autoRefresh();
        this.recyclerView.reset();
        return;
      }
      this.recyclerView.setError();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMyGroupsChangedEvent(StubTen event) {
    this.smartRefreshLayout.autoRefresh();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onNotReceiveListChangedEvent(StubSix event) {
    if (this.adapter != null)
      this.adapter.notifyDataSetChanged();
  }

  @Override
  protected void setActiContentView() {
    setContentView(R.layout.activity_my_im_groups);
    // The presenter is created here, with this activity as its NetCallback, so it already exists
    // when initView wires up the create button that calls requestGroupCount.
    this.presenter = new NetPresenter(this);
  }
}
