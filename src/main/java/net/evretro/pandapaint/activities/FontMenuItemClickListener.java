/*
 * Handles the font popup menu: one item opens a file picker limited to a single TTF file, and the
 * other asks before deleting the font this listener was built for. DeleteFontClickListener reads
 * fontId, fontFile and adapter when the user confirms, while font only supplies the name shown in
 * the prompt.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.bravinex.filepicker.filepicker.FilePickerActivity;
import com.bravinex.filepicker.filepicker.FilePickerConfig;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.WordsFontAdapter;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.result.FontsResult;

class FontMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final PaintActivity activity;
    private final FontsResult.FontResult font;
    final String fontId;
    final String fontFile;
    final WordsFontAdapter adapter;

    FontMenuItemClickListener(
            PaintActivity activity,
            FontsResult.FontResult font,
            String fontId,
            String fontFile,
            WordsFontAdapter adapter) {
        this.activity = activity;
        this.font = font;
        this.fontId = fontId;
        this.fontFile = fontFile;
        this.adapter = adapter;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_font:
                // getInstance returns a shared config, and it is set up here just before the
                // picker is started; none of these settings go into the intent itself.
                FilePickerConfig filePickerConfig = FilePickerConfig.getInstance();
                filePickerConfig.useTtfTypes();
                filePickerConfig.setMaxSelectable(1);
                Intent intent = new Intent(activity, FilePickerActivity.class);
                // The picked file comes back through the activity's onActivityResult with request
                // code 106.
                activity.startActivityForResult(intent, 106);
                break;
            case R.id.delete_font:
                CommonDialog.Builder builder = new CommonDialog.Builder(activity);
                // The font's name fills the placeholder in the delete prompt.
                builder.setMessage(String.format(activity.getString(R.string.delete_font_hint), font.getName()));
                builder.setConfirmButton(R.string.ok, new DeleteFontClickListener(this));
                builder.setCancelButton(R.string.cancel, null);
                builder.setMessageGravity(Gravity.CENTER);
                builder.build().show();
                break;
        }
        // Returns true for every item, including unmatched ids, so the click is always reported as
        // handled.
        return true;
    }
}
