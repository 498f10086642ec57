/*
 * Deletes a user font after the user confirms, in this order: its database row, then the font
 * file, then the adapter entry.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import com.vondear.rxtools.RxFileTool;

import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.utils.PrefsHelper;

class DeleteFontClickListener implements View.OnClickListener {

    private final FontMenuItemClickListener menu;

    DeleteFontClickListener(FontMenuItemClickListener menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // The file and the list entry are removed only when the database delete reports success.
        if(PaintLocalDao.getInstance().deleteFontById(menu.fontId)) {
            RxFileTool.deleteFileOrDir(menu.fontFile);
            menu.adapter.removeFont(menu.fontId);
            // After removal, the adapter's current selection, if there is one, is saved to
            // preferences; a null selection leaves the stored value unchanged.
            String curFontName = menu.adapter.getSelectedId();
            if(curFontName != null) {
                PrefsHelper.setStringA(curFontName);
            }
        }
    }
}
