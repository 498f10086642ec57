/*
 * Shows a group's administrators in a grid and reloads them page by page from the IM SDK. initData
 * reads the group model from the intent, sizes the grid, wires the adapter and calls
 * refreshAdmins. refreshAdmins resets the paging state and calls fetchAdminsPage; each page
 * callback appends to fetchedAdmins and then either asks for the next page or hands off to
 * refreshAdapterData. refreshAdapterData copies the results into displayMembers, the list the
 * adapter was built with, and appends entries for the invite tile, the add-admin tile and any
 * padding. A RESULT_OK from either picker starts a new refresh.
 */
package net.evretro.pandapaint.im.ui.group.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.ext.group.TIMGroupMemberRoleFilter;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.imhelper.GroupHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.im.adapter.GroupMemberAdapter;
import net.evretro.pandapaint.im.model.PtwGroupDetailInfoModel;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;

/**
 * 群管理员
 */
public class GroupAdminsActivity extends BaseActivity {
	private PtwGroupDetailInfoModel groupInfo;
	private TopBar topBar;
	private RecyclerView recyclerView;
	private ScrollView scrollView;
	private GroupMemberAdapter memberAdapter;
	/**
	 * Backing list handed to the adapter's constructor; refreshAdapterData clears and refills it
	 * in place rather than replacing it.
	 */
	List<TIMGroupMemberInfo> displayMembers = new ArrayList<>();
	/**
	 * Collects admins across the pages of one refresh; emptied when a refresh starts and again
	 * after its contents are copied out.
	 */
	List<TIMGroupMemberInfo> fetchedAdmins = new ArrayList<>();
	/**
	 * Starts at 3 and is recomputed by calculateSpanCount before the grid is built; padding and
	 * the item decoration also read it.
	 */
	private int spanCount = 3;
	private long nextCursor = 0;  // 第一次拉取成员信息时必须传入0
	private int requestCount = 0;  // 本轮已拉取的次数
	/**
	 * Request codes passed to GroupInviteMembersActivity; onActivityResult refreshes only for
	 * these two.
	 */
	private int inviteRequestCode = 3001;
	private int addAdminRequestCode = 3002;
	/**
	 * Stops refreshAdmins from starting while a load is running; cleared on completion, on error,
	 * and when the page cap is reached.
	 */
	private boolean isLoading = false;

	@Override
	protected void setActiContentView() {
		setContentView(R.layout.activity_group_amins);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (getIntent() != null) {
			groupInfo = (PtwGroupDetailInfoModel) getIntent().getSerializableExtra(StringDecoder.decode(""));
			if (groupInfo == null) {
				finish();
			}
		} else {
			finish();
		}
		// Must run before the layout manager is created, because the grid's column count is read
		// from spanCount there.
		calculateSpanCount();
		GridLayoutManager layoutManager = new GridLayoutManager(mActivity, spanCount) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}

			@Override
			public boolean canScrollHorizontally() {
				return false;
			}
		};
		recyclerView.setLayoutManager(new GridLayoutManager(mActivity, spanCount));
		recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtils2.dpToPx(12.0F)));
		memberAdapter = new GroupMemberAdapter(mActivity, displayMembers, new GroupMemberAdapter.OnMemberClickListener() {
			@Override
			public void onMemberClick(String identify) {
				if (identify != null) {
					// The identifiers of the entries built in refreshAdapterData send taps to the
					// member picker in modes 1003 and 1004; any other identifier is parsed as a
					// numeric user id.
					if (identify.equals(StringDecoder.decode(""))) {
						GroupInviteMembersActivity.start(GroupAdminsActivity.this, groupInfo, 1003, inviteRequestCode);
					} else if (identify.equals(StringDecoder.decode(""))) {
						GroupInviteMembersActivity.start(GroupAdminsActivity.this, groupInfo, 1004, addAdminRequestCode);
					} else {
						// If the identifier is not numeric, parseInt throws, the exception is
						// printed and the tap does nothing.
						try {
							FansHelper.openUserCenter(mActivity, Integer.parseInt(identify));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		recyclerView.setAdapter(memberAdapter);
		//刷新管理员信息
		refreshAdmins();
	}

	/**
	 * totalSpace is computed once, from the starting spanCount of 3, and stays fixed during the
	 * loop. In dp, a 360 screen leaves 320: 3 gives 135+90, 4 gives 180+90, 5 gives 225+90, all
	 * under 320, but 6 gives 270+90, which is not, so the loop stops at 6 and the result is 5. If
	 * the width is too small for 3, the result is 2.
	 */
	private void calculateSpanCount() {
		int screenWidth = DensityUtils2.getScreenWidth(mActivity) - DensityUtils2.dpToPx(40.0F);  // 去掉左右Margin
		int itemWidth = DensityUtils2.dpToPx(45.0F);
		int totalSpace = (spanCount - 1) * itemWidth;
		while (spanCount * itemWidth + totalSpace < screenWidth) {
			spanCount++;
		}
		spanCount = spanCount - 1;
	}

	@Override
	protected void initView() {
		topBar = (TopBar) findViewById(R.id.topBar);
		scrollView = findViewById(R.id.scrollView);
		recyclerView = findViewById(R.id.recyclerView);
	}

	public static void start(Context context, PtwGroupDetailInfoModel groupInfo) {
		Intent intent = new Intent(context, GroupAdminsActivity.class);
		intent.putExtra(StringDecoder.decode(""), groupInfo);
		context.startActivity(intent);
	}

	@Override
	protected void bindListener() {
	}

	/**
	 * Each refresh starts from cursor 0 with an empty accumulator; it returns early if a load is
	 * already running.
	 */
	private void refreshAdmins() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		nextCursor = 0;
		requestCount = 0;
		fetchedAdmins.clear();
		showBaseLoadingDialog();
		fetchAdminsPage();
	}

	private void fetchAdminsPage() {
		requestCount++;
		// The counter is raised before the check, so the first and second calls fetch and a third
		// call shows whatever was gathered.
		if (requestCount >= 3) {  // 最多拉取两页
			refreshAdapterData();
			isLoading = false;
			dismissBaseLoadingDialog();
			return;
		}

		GroupHelper.getInstance().getGroupMembers(groupInfo.getGroupId(), TIMGroupMemberRoleFilter.Admin, nextCursor, new GroupHelper.GroupMembersCallback() {
			@Override
			public void onMembersLoaded(long cursor, List<TIMGroupMemberInfo> members) {
				// A returned cursor of 0 marks the last page; any other value is passed to the
				// next request to continue.
				nextCursor = cursor;
				fetchedAdmins.addAll(members);
				if (nextCursor == 0) {
					refreshAdapterData();
					isLoading = false;
					dismissBaseLoadingDialog();
				} else {
					fetchAdminsPage();
				}
			}

			@Override
			public void onMembersError(int code, String desc) {
				// On error the grid keeps its previous contents; partial pages stay in
				// fetchedAdmins until the next refresh clears them.
				ToastHelper.showToast(desc, ToastHelper.ToastType.ERROR);
				isLoading = false;
				dismissBaseLoadingDialog();
			}
		});
	}

	/**
	 * Example with spanCount 5 and one admin: 1 admin plus 2 action tiles is 3 entries, so 2
	 * padding entries fill the first row to 5; with three or more admins no padding is added.
	 */
	private void refreshAdapterData() {
		displayMembers.clear();
		displayMembers.addAll(fetchedAdmins);
		fetchedAdmins.clear();
		TIMGroupMemberInfo inviteInfo = new TIMGroupMemberInfo(StringDecoder.decode(""));
		TIMGroupMemberInfo addInfo = new TIMGroupMemberInfo(StringDecoder.decode(""));
		displayMembers.add(inviteInfo);
		displayMembers.add(addInfo);
		if (displayMembers.size() < spanCount) {
			int emptyCount = spanCount - displayMembers.size();
			for (int i = 0; i < emptyCount; i++) {
				TIMGroupMemberInfo emptyMember = new TIMGroupMemberInfo(StringDecoder.decode(""));
				displayMembers.add(emptyMember);
			}
		}
		memberAdapter.setMembers(displayMembers);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == inviteRequestCode || requestCode == addAdminRequestCode) {
				refreshAdmins();
			}
		}
	}

	/**
	 * Non-static inner class so it can read the activity's spanCount; gives each item a top gap of
	 * spacing pixels and no side or bottom inset.
	 */
	public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public SpacesItemDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.left = 0;
			outRect.right = 0;
			outRect.bottom = 0;
			outRect.top = spacing;

			if (parent.getChildPosition(view) % spanCount == 0) {
				outRect.left = 0;
			}
		}
	}
}
