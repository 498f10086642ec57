/*
 * Dialog fragment that shows export format rows and reports the tapped one as a code from 0 to 4
 * to an ExportListener, then closes itself. The caller must call setFormatOptions, and usually
 * setExportListener, before the dialog is shown. onCreateView inflates and themes the layout,
 * binds the five rows, wires their clicks, deletes cached exports older than an hour, and only
 * then applies the option flags to row visibility. If no options were given, as after the system
 * recreates the fragment, the dialog dismisses itself at once.
 */
package net.evretro.pandapaint.view.paint;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.sharesdk.framework.Platform;

import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.vondear.rxtools.RxFileTool;

import java.io.File;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.FileHelper;

/**
 * 此类用于显示导出画布文件格式选项
 */
public class ExportPictureView extends BaseDialogFragment implements View.OnClickListener {

	private View pngFormatView;
	private View jpgFormatView;
	private View psdFormatView;
	private View mp4FormatView;
	private View gifFormatView;

	/**
	 * May be null; onClick then only closes the dialog.
	 */
	private ExportListener exportListener;

	/**
	 * Must be set before onCreateView runs; a null value makes the dialog dismiss itself instead
	 * of showing rows.
	 */
	private FormatOptions formatOptions;

	/**
	 * onFormatSelected gets 0–4 from this dialog; onShare is called by ExportPictureView2 with a
	 * target code, its share type, a Platform (null for album and local-storage targets) and the
	 * watermark switch state.
	 */
	public interface ExportListener {
		void onFormatSelected(int format);
		void onShare(int shareTo, int format, Platform platform, boolean addWatermark);
	}

	public interface ShareCallback {
		void onResult(Platform platform, String message, int target);
	}

	/**
	 * A row is shown only when its flag is true; MP4 also needs API 18 (JELLY_BEAN_MR2), so there
	 * it stays hidden even when requested.
	 */
	private void updateVisibility() {
		pngFormatView.setVisibility(formatOptions.png ? View.VISIBLE : View.GONE);
		jpgFormatView.setVisibility(formatOptions.jpg ? View.VISIBLE : View.GONE);
		psdFormatView.setVisibility(formatOptions.psd ? View.VISIBLE : View.GONE);
		mp4FormatView.setVisibility(formatOptions.mp4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
									? View.VISIBLE : View.GONE);
		gifFormatView.setVisibility(formatOptions.gif ? View.VISIBLE : View.GONE);
	}

	private void setupClicksAndPurgeCache() {
		pngFormatView.setOnClickListener(this);
		jpgFormatView.setOnClickListener(this);
		psdFormatView.setOnClickListener(this);
		// MP4 gets no click listener below API 18, matching its forced GONE state in
		// updateVisibility.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			mp4FormatView.setOnClickListener(this);
		gifFormatView.setOnClickListener(this);

		// A missing folder or a failed listing (null array) ends the purge quietly, since clicks
		// are already wired.
		final String folder = FileHelper.getDirPath(2);
		final File root = new File(folder);
		if (!root.exists()) return;
		final long curTime = System.currentTimeMillis();
		final File[] files = root.listFiles();
		if (files == null) return;
		// 删除一小时前导出的文件，文件名为导出时间戳
		for (File f : files) {
			String name = f.getName();
			name = FileHelper.getBaseName(name);
			try {
				// A name that is not a plain long throws and is skipped by the empty catch.
				// Example: a file stamped 4,000,000 ms before now exceeds 3,600,000 and is
				// deleted; one stamped 3,000,000 ms before stays.
				long time = Long.valueOf(name);
				if (curTime - time > 3600*1000) {
					RxFileTool.deleteFile(f);
				}
			} catch (Exception e) {}
		}
	}

	private void bindViews(View view) {
		pngFormatView = view.findViewById(R.id.png_format);
		jpgFormatView = view.findViewById(R.id.jpg_format);
		psdFormatView = view.findViewById(R.id.psd_format);
		mp4FormatView = view.findViewById(R.id.mp4_format);
		gifFormatView = view.findViewById(R.id.gif_format);

		// One 4 dp radius in pixels and the same themed color give every row the same rounded
		// background.
		int r = SmartUtil.dp2px(4.0F);
		pngFormatView.setBackground(ThemeDrawables.createSolidRoundedDrawable(r,
				ThemeUtils.resolveAttrFromContext(context, R.attr.replied_comment_bg).data));
		jpgFormatView.setBackground(ThemeDrawables.createSolidRoundedDrawable(r,
				ThemeUtils.resolveAttrFromContext(context, R.attr.replied_comment_bg).data));
		psdFormatView.setBackground(ThemeDrawables.createSolidRoundedDrawable(r,
				ThemeUtils.resolveAttrFromContext(context, R.attr.replied_comment_bg).data));
		mp4FormatView.setBackground(ThemeDrawables.createSolidRoundedDrawable(r,
				ThemeUtils.resolveAttrFromContext(context, R.attr.replied_comment_bg).data));
		gifFormatView.setBackground(ThemeDrawables.createSolidRoundedDrawable(r,
				ThemeUtils.resolveAttrFromContext(context, R.attr.replied_comment_bg).data));
	}

	public void setExportListener(ExportListener l) {
		this.exportListener = l;
	}

	// 供外部调用传参
	public void setFormatOptions(FormatOptions options) {
		this.formatOptions = options;
	}

	/**
	 * Plain flags that default to false, so any format not set explicitly is hidden.
	 */
	public static class FormatOptions {
		public boolean png;
		public boolean jpg;
		public boolean psd;
		public boolean mp4;
		public boolean gif;
	}

	@Override
	public void onClick(View v) {
		// PNG or any unmatched id stays 0; JPG is 1, PSD 2, MP4 3, GIF 4. The listener runs before
		// dismiss.
		int formatType = 0;
		switch (v.getId()) {
			case R.id.jpg_format: { formatType = 1; break; }
			case R.id.psd_format: { formatType = 2; break; }
			case R.id.mp4_format: { formatType = 3; break; }
			case R.id.gif_format: { formatType = 4; break; }
			default: break;
		}
		if (exportListener != null)
			exportListener.onFormatSelected(formatType);
		dismiss();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_export_picture, container, false);
		applyThemeBackground(getDialog().getWindow(), view);
		bindViews(view);
		// The purge runs before the null-options check, so it happens even when the dialog closes
		// at once.
		setupClicksAndPurgeCache();
		// recreated by the system: the options and the listener were not passed again
		if (formatOptions == null) {
			dismiss();
			return view;
		}
		updateVisibility();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Width comes from getDialogWidth; -2 is WRAP_CONTENT, so the height fits the visible
		// rows.
		getDialog().getWindow().setLayout(getDialogWidth(), -2);
	}
}
