/*
 * Turns a tap on a blend mode row into a blend mode change, then updates the dialog's selection,
 * list and label and tells its listener.
 */
package net.evretro.pandapaint.view;

import android.view.View;

import net.evretro.pandapaint.paint.model.DrawModel;

class BlendModeClickListener implements View.OnClickListener {

    final BlendModeAdapter adapter;

    BlendModeClickListener(BlendModeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        DrawModel.LayerInfo.BlendMode blendMode = DrawModel.LayerInfo.BlendMode.NORMAL;
        // Position 1 gives MULTIPLY, 2 gives SCREEN and 3 gives LINEAR_DODGE. Position 0 and any
        // other position keep NORMAL.
        switch (position) {
            case 1:
                blendMode = DrawModel.LayerInfo.BlendMode.MULTIPLY;
                break;
            case 2:
                blendMode = DrawModel.LayerInfo.BlendMode.SCREEN;
                break;
            case 3:
                blendMode = DrawModel.LayerInfo.BlendMode.LINEAR_DODGE;
                break;
        }
        // The check uses the layer's stored mode, not selectedBlendIndex, so a tap on the current
        // mode changes and reports nothing.
        if (adapter.layerSettingView.layer.getBlendMode() == blendMode) {
            return;
        }
        adapter.layerSettingView.selectedBlendIndex = position;
        adapter.notifyDataSetChanged();
        adapter.layerSettingView.blendModeName.
                setText(adapter.layerSettingView.blendModeNames[adapter.layerSettingView.selectedBlendIndex]);
        if (adapter.layerSettingView.listener != null) {
            adapter.layerSettingView.listener.onBlendModeChanged(adapter.layerSettingView.layer, blendMode);
        }
    }
}
