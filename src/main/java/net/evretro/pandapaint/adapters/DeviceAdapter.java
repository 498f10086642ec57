/*
 * Binds a list of login devices, showing each device's name and creation time next to a delete
 * button. The row whose device id equals AppState.searchKeyword gets extra text after its name and
 * loses its delete button. Each delete button carries its DevicesBean.DataBean as a tag, so a
 * click handler can read from the view which device was tapped.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.net.bean.DevicesBean;
import net.evretro.pandapaint.theme.ThemeDrawables;

/** 
 * 登录设备列表适配器
 */
public class DeviceAdapter extends BaseAdapter<DevicesBean.DataBean,DeviceAdapter.ViewHolder> {

	
	
	public DeviceAdapter(Context context) {
		super(context, R.layout.item_device);
	}

	@Override
	protected ViewHolder createViewHolder(View view) {
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		DevicesBean.DataBean bean = items.get(position);

		holder.timeView.setText(bean.getCreateTime());

		// AppState.searchKeyword is the receiver of equals, so it must be non-null when rows bind.
		if (AppState.searchKeyword.equals(bean.getDeviceId())) {
			holder.nameView.setText(bean.getDevice() + StringDecoder.decode(""));
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			holder.nameView.setText(bean.getDevice());
			holder.deleteButton.setVisibility(View.VISIBLE);
		}

		// The tag is the bean itself, not the position, so the handler gets the device even if the
		// list shifts later.
		holder.deleteButton.setTag(items.get(position));

		bindClick(holder.deleteButton);
	}

	protected class ViewHolder extends RecyclerView.ViewHolder {

		public View rootView;

		TextView nameView;
		TextView timeView;
		Button deleteButton;


		public ViewHolder(View rootView) {
			super(rootView);
			this.rootView = rootView;
			nameView = (TextView) rootView.findViewById(R.id.tv_name);
			timeView = (TextView) rootView.findViewById(R.id.tv_time);
			deleteButton = (Button) rootView.findViewById(R.id.btn_del);

			// The accent state drawable is built once per holder here rather than on every bind.
			deleteButton.setBackgroundDrawable(ThemeDrawables.createAccentStateDrawable(context));
		}
	}
}
