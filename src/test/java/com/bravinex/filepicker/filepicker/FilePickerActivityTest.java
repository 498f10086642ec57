/*
 * Drives the file picker screen under Robolectric in the two modes the app starts it in. Each test
 * sets the shared FilePickerConfig singleton first, clearing earlier picks, and then builds the
 * activity. The brush test writes a .bru file into the app folder, taps the first row and
 * confirms. The font test serves the media store through a local ContentProvider backed by an
 * in-memory SQLite table, then polls the second tab's list until its off-thread scan fills it.
 */
package com.bravinex.filepicker.filepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Picking a brush file as the brush import starts the picker: one .bru under the app's folder, picked and confirmed. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

    @Test
    public void picksABrushFileFromTheAppFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File brush = new File(FileHelper.getAppDir(), "x.bru");
        try (FileOutputStream out = new FileOutputStream(brush)) {
            out.write(new byte[] {1, 2, 3});
        }
        // The config is a singleton that outlives a test, so earlier picks would otherwise count
        // toward the limit of one.
        FilePickerConfig.getInstance().selectedFiles.clear(); // as the brush import leaves it after its last pick
        FilePickerConfig.getInstance().useBruTypes().setMaxSelectable(1);

        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        // Runs the work the activity posted while loading, so the list has rows before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // findViewById returns the first list with this id in the tree, which is the one the test
        // expects to show the app folder.
        RecyclerView common = picker.findViewById(R.id.rv_file_list);
        // Clicks the first row, which the test takes to be x.bru as the only brush file written.
        common.getChildAt(0).performClick();
        picker.findViewById(R.id.tv_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Confirming stores the picked file in the shared config, which is where the caller reads
        // it.
        assertEquals(brush.getPath(), FilePickerConfig.getInstance().selectedFiles.get(0).getPath());
    }

    @Test
    public void theAllTabListsEveryFontKind() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File fonts = new File(Environment.getExternalStorageDirectory(), "Fonts");
        fonts.mkdirs();
        for (String name : new String[] {"a.ttf", "b.ttc"}) {
            File font = new File(fonts, name);
            new FileOutputStream(font).close();
            // Each file is added to the rows the provider below serves.
            MediaFiles.paths.add(font.getPath());
        }
        // Registers MediaFiles under the "media" authority, so media store queries reach it.
        Robolectric.buildContentProvider(MediaFiles.class).create("media");
        FilePickerConfig.getInstance().selectedFiles.clear();
        FilePickerConfig.getInstance().useTtfTypes().setMaxSelectable(1); // as the font menu starts the picker

        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        // "android:switcher:<pager id>:<position>" is the tag a FragmentPagerAdapter gives its
        // pages; position 1 is the second tab.
        RecyclerView all = picker.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").requireView().findViewById(R.id.rv_file_list);
        // Up to 100 rounds of 50 ms, about five seconds, before the count is checked.
        for (int i = 0; i < 100 && all.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50); // the media store scan runs off the main thread
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Both the .ttf and the .ttc file must be listed.
        assertEquals(2, all.getAdapter().getItemCount());
    }

    /** The media store's files table, as a provider of the "media" authority. */
    public static class MediaFiles extends ContentProvider {
        /**
         * Static, so paths added by a test stay for later queries in the same run.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A fresh in-memory database on each query, so the rows always match the current
            // paths.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            // Columns are named after the media store's files table; only _data and title get
            // values.
            db.execSQL("create table files (_id integer primary key, _data text, mime_type text, _size integer, date_added integer, title text)");
            for (String path : paths) {
                db.execSQL("insert into files (_data, title) values (?, ?)", new Object[] {path, new File(path).getName()});
            }
            // The caller's projection, selection and sort order are evaluated by SQLite against
            // these rows.
            return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        }

        /**
         * The remaining operations are not backed by data and return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
