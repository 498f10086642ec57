/*
 * Dialog fragment listing share platforms and save targets for an export, arranged by the
 * shareType set before it is shown. onCreateView inflates and binds the views, then setupRecyclers
 * fills one or two horizontal lists. A tap on any item calls ExportListener.onShare and dismisses.
 * Types 0 and 1 show five platforms above and album and local storage below; type 2 shows QQ,
 * WeChat and local storage in one row; any other type shows QQ, WeChat, album and local storage
 * plus a watermark switch.
 */
package net.evretro.pandapaint.view.paint;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.themes.classic.CustomPlatformPageAdapter;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.VipUtils;

/**
 * 此类用于显示导出画布的分享与保存选项
 */
public class ExportPictureView2 extends BaseDialogFragment implements View.OnClickListener {

	private RecyclerView primaryRecycler;
	private RecyclerView secondaryRecycler;
	private SwitchCompat watermarkSwitch;
	private View watermarkSwitchLayout;
	private View dividerView;

	private ExportPictureView.ExportListener exportListener;

	/**
	 * Chooses the list layout and is passed back unchanged as the format argument of onShare;
	 * defaults to 0.
	 */
	private int shareType;

	/**
	 * Shared by every item tap so that quick repeated taps across items are filtered together.
	 */
	private long lastClickTime = 0L;

	private void setupPlaceholder() {

	}

	private void setupRecyclers() {
		primaryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		secondaryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

		View.OnClickListener onSharePlatformItemClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps within 1000 ms of the last accepted tap are dropped, and only accepted taps
				// move the timestamp. Example: taps at 0, 600 and 1200 ms keep the first and the
				// last, since 1200 − 0 ≥ 1000.
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastClickTime < 1000) return;
				else
					lastClickTime = currentTime;

				// A CustomerLogo tag is a local target whose id (0 album, 1 local storage, from
				// its constructor) becomes the target code; any other tag is treated as a Platform
				// and sent with code 2. The switch state is read even when its layout is hidden.
				if (v.getTag() instanceof CustomerLogo) {
					CustomerLogo item = ResHelper.forceCast(v.getTag());
					if (exportListener != null)
						exportListener.onShare(item.id, shareType, null, watermarkSwitch.isChecked());
				} else {
					Platform platform = ResHelper.forceCast(v.getTag());
					if (exportListener != null)
						exportListener.onShare(2, shareType, platform, watermarkSwitch.isChecked());
				}
				dismiss();
			}
		};

		// One listener instance serves every platform added to the primary list and only shows
		// result toasts.
		PlatformActionListener platformActionListener = new ShareActionListener();

		final ArrayList<Object> primaryList = new ArrayList<>();
		final ArrayList<Object> secondaryList = new ArrayList<>();

		switch (shareType) {
			case 0: case 1: {
				primaryList.add(ShareSDK.getPlatform(QQ.NAME));
				primaryList.add(ShareSDK.getPlatform(QZone.NAME));
				primaryList.add(ShareSDK.getPlatform(Wechat.NAME));
				primaryList.add(ShareSDK.getPlatform(WechatMoments.NAME));
				primaryList.add(ShareSDK.getPlatform(SinaWeibo.NAME));

				// The last constructor argument is the id sent as the onShare target: 0 here for
				// the album, 1 for local storage.
				secondaryList.add(new CustomerLogo(getString(R.string.xiangce),
												BitmapFactory.decodeResource(getResources(), R.drawable.save_to_photo1),
												null,0));
				secondaryList.add(new CustomerLogo(getString(R.string.local_storage),
												BitmapFactory.decodeResource(getResources(), R.drawable.local_storage),
												null,1));
				// The secondary row stays visible for these types, so it gets its own adapter
				// below.
				watermarkSwitchLayout.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
				break;
			}
			case 2: {
				primaryList.add(ShareSDK.getPlatform(QQ.NAME));
				primaryList.add(ShareSDK.getPlatform(Wechat.NAME));
				primaryList.add(new CustomerLogo(getString(R.string.local_storage),
										   BitmapFactory.decodeResource(getResources(), R.drawable.local_storage),
										   null,1));

				// Hiding the second row here also makes the adapter step at the end skip it.
				secondaryRecycler.setVisibility(View.GONE);
				watermarkSwitchLayout.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
				break;
			}
			default: {
				primaryList.add(ShareSDK.getPlatform(QQ.NAME));
				primaryList.add(ShareSDK.getPlatform(Wechat.NAME));
				primaryList.add(new CustomerLogo(getString(R.string.xiangce),
											  BitmapFactory.decodeResource(getResources(), R.drawable.save_to_photo1),
											  null,0));
				primaryList.add(new CustomerLogo(getString(R.string.local_storage),
						                  	  BitmapFactory.decodeResource(getResources(), R.drawable.local_storage),
						                	  null,1));
				
				// Non-VIP users get the switch forced on and disabled; VIP users get the stored
				// preference (default true), and each later toggle is written back under the same
				// key.
				boolean isVIP = VipUtils.isVip();
				watermarkSwitch.setChecked(!isVIP || PrefsHelper.getBoolean4(StringDecoder.decode(""), true));
				watermarkSwitch.setEnabled(isVIP);
				watermarkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						PrefsHelper.setBoolean(StringDecoder.decode(""), isChecked);
					}
				});
				break;
			}
		}

		// Only primary items get the listener; the secondary list holds CustomerLogo items only,
		// so no platform is missed.
		for (Object o: primaryList) {
			if (o instanceof Platform) ((Platform) o).setPlatformActionListener(platformActionListener);
		}

		RecyclerView.Adapter<CustomPlatformPageAdapter.ViewHolder> primaryAdapter =
				new CustomPlatformPageAdapter(context, primaryList, onSharePlatformItemClick, 1);

		primaryAdapter.setHasStableIds(true);
		primaryRecycler.setAdapter(primaryAdapter);

		// Type 2 never gets a second adapter; in the default case the row stays visible and
		// receives an empty list.
		if (secondaryRecycler.getVisibility() == View.VISIBLE) {
			RecyclerView.Adapter<CustomPlatformPageAdapter.ViewHolder> secondaryAdapter =
					new CustomPlatformPageAdapter(context, secondaryList, onSharePlatformItemClick, 1);

			secondaryAdapter.setHasStableIds(true);
			secondaryRecycler.setAdapter(secondaryAdapter);
		}
	}

	private static class ShareActionListener implements PlatformActionListener {
		@Override
		public void onCancel(Platform platform, int i) {
			ToastHelper.showToast(R.string.ssdk_oks_share_canceled);
		}
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			ToastHelper.showToast(R.string.ssdk_oks_share_completed);
		}
		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			// A null throwable is replaced by one with an empty message so getMessage can be
			// called safely for the toast text.
			throwable = throwable == null ? new Throwable("") : throwable;
			ToastHelper.showToast(ResourceHelper.getString(R.string.ssdk_oks_share_failed) + throwable.getMessage());
		}
	}

	private void bindViews(View view) {
		primaryRecycler = view.findViewById(R.id.recyclerView1);
		secondaryRecycler = view.findViewById(R.id.recyclerView2);
		watermarkSwitch = view.findViewById(R.id.water_mark_switch);
		watermarkSwitchLayout = view.findViewById(R.id.water_mark_switchLayout);
		dividerView = view.findViewById(R.id.view_divider);
	}

	public void setExportListener(ExportPictureView.ExportListener l) {
		this.exportListener = l;
	}

	// 供外部调用传参
	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_export_picture2, container, false);
		applyThemeBackground(getDialog().getWindow(), view);
		bindViews(view);
		setupPlaceholder();
		setupRecyclers();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Same sizing as the format dialog: dialog width, height wrapping the content.
		getDialog().getWindow().setLayout(getDialogWidth(), -2);
	}

	@Override
	public void onClick(View v) {}
}
