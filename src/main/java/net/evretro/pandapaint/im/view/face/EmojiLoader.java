/*
 * Builds emoji data into static lists that the rest of the picker reads through getTabs and
 * getEmojis. loadEmojis fills a flat list with emojis from one asset folder, each with a bitmap
 * scaled to 30dp. loadTabs calls scanFolders, which turns each non-empty prefix folder from
 * ResourcePathResolver into an EmojiGroup, and then copies every group into an EmojiTab with a
 * preview bitmap. When ResourcePathResolver.enabled is set, fetchTabs asks the support loader for
 * more emojis and appends one extra tab when its callback runs. Both lists are cleared at the
 * start of each reload, so a reload replaces earlier content.
 */
package net.evretro.pandapaint.im.view.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.session.store.ResourcePathResolver;

/**
 * 表情加载器
 */

public class EmojiLoader {

    private static ArrayList<Emoji> emojis = new ArrayList<>();
    private static Context appContext = DrawApplication.getInstance();

    private static ArrayList<EmojiTab> tabs = new ArrayList<>();

    /**
     * Target widths in pixels: images in the flat list are scaled down to 30dp, while tab previews
     * and the sizes recorded on scanned emojis use 76dp.
     */
    private static int emojiSize = SmartUtil.dp2px(30f);
    private static int tabIconSize = SmartUtil.dp2px(76f);

    /**
     * Each flag makes its load method return at once while that kind of load is already running;
     * the flag is cleared only when the method reaches its end.
     */
    private static boolean loadingEmojis = false;
    private static boolean loadingTabs = false;

    /**
     * Opens the asset at path and decodes it; if the result is wider than scaleWidth, it scales it
     * down and keeps the aspect ratio. For example, a 200x100 image with scaleWidth 76 gets factor
     * 0.38 and becomes 76x38, while narrower images come back unchanged. On any exception the
     * stack trace is printed and whatever bitmap was set so far is returned, which may be null.
     */
    public static Bitmap decodeScaledBitmap(Context context, String path, int scaleWidth) {
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            stream = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap.getWidth() > scaleWidth) {
                float factor = (scaleWidth * 1.0f) / bitmap.getWidth();
                Bitmap temp = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()
                                * factor),
                        (int) (bitmap.getHeight() * factor), true);
                // The unscaled source is recycled once the smaller copy exists, so only the copy
                // stays in memory.
                bitmap.recycle();
                bitmap = temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the asset stream even when decoding or scaling throws.
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static ArrayList<EmojiTab> getTabs() {
        return tabs;
    }

    public static ArrayList<Emoji> getEmojis() {
        return emojis;
    }


    /**
     * 加载分页
     */
    public static void loadTabs() {
        if (loadingTabs)
            return;
        loadingTabs = true;
        // Each group's index becomes the tab id, its row count the icon value, its column count
        // the style, and its first asset path the preview, scaled to tabIconSize.
        ArrayList<EmojiGroup> folders = scanFolders();
        // Clearing before the loop makes each call replace the tab list rather than append to it.
        tabs.clear();
        for (int i = 0; i < folders.size(); i++) {
            EmojiGroup group = folders.get(i);
            EmojiTab tab = new EmojiTab();
            tab.setId(group.getIndex());
            tab.setTitle(group.getFolderName());
            tab.setIcon(group.getRows());
            tab.setStyle(group.getColumns());
            tab.setPreview(decodeScaledBitmap(DrawApplication.getInstance(), group.getPath(), tabIconSize));
            tab.setEmojis(group.getEmojis());
            tabs.add(tab);
        }
        // The fetched tab is added after all scanned tabs, at whatever point the support loader
        // invokes its callback.
        if (ResourcePathResolver.enabled) {
            fetchTabs();
        }
        loadingTabs = false;
    }


    /**
     * Skips index 0 of prefixes. Each later prefix whose asset listing is non-empty becomes a
     * group with 4 rows, and 2 columns for index 1 or 3 for higher ones. Empty folders are left
     * out, so group indexes can have gaps. An IOException ends the scan and returns the groups
     * built so far.
     */
    private static ArrayList<EmojiGroup> scanFolders() {
        ArrayList<EmojiGroup> folders = new ArrayList<>();
        try {

            for (int i = 1; i < ResourcePathResolver.prefixes.length; i++) {
                String filename = ResourcePathResolver.prefixes[i];

                String[] children = appContext.getAssets().list(filename);
                if (children == null || children.length <= 0) {
                    continue;
                }
                EmojiGroup folder = new EmojiGroup();
                folder.setRows(4);
                folder.setColumns(i == 1 ? 2 : 3);
                folder.setIndex(i);
                folder.setFolderName(filename);
                for (String child : children) {
                    // The first child listed becomes the folder path, which loadTabs decodes as
                    // the tab preview.
                    if (TextUtils.isEmpty(folder.getPath())) {
                        folder.setPath(filename + File.separator + child);
                    }
                    Emoji emoji = new Emoji();
                    emoji.setDescription(child.replace(StringDecoder.decode(""), ""));
                    // The code is the file name with the decoded string removed, parsed as an int.
                    // For example, a name that reduces to "1005" gives code 1005. The code also
                    // keys the name lookup in ResourcePathResolver.messages. A name that does not
                    // reduce to an integer throws NumberFormatException, which the IOException
                    // handler does not catch.
                    int code = Integer.parseInt(child.replace(StringDecoder.decode(""), ""));
                    emoji.setCode(code);
                    emoji.setName(ResourcePathResolver.messages.get(code));
                    emoji.setWidth(tabIconSize);
                    emoji.setHeight(tabIconSize);
                    folder.addEmoji(emoji);
                }
                folders.add(folder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return folders;
    }

    /**
     * 加载表情
     */
    public static void loadEmojis() {
        if (loadingEmojis)
            return;
        loadingEmojis = true;
        try {
            emojis.clear();
            // Every file in the decoded asset folder becomes one Emoji, whose description and code
            // come from its file name with the decoded string stripped.
            String[] children = appContext.getAssets().list(StringDecoder.decode(""));
            if (children != null) {
                for (String child : children) {
                    Emoji emoji = new Emoji();
                    emoji.setDescription(child.replace(StringDecoder.decode(""), ""));
                    emoji.setName(StringDecoder.decode(""));
                    emoji.setCode(Integer.parseInt(child.replace(StringDecoder.decode(""), "")));
                    emoji.setBitmap(decodeScaledBitmap(appContext, StringDecoder.decode("") + child, emojiSize));
                    emojis.add(emoji);
                }
            }
            // Orders by the numeric value of the description, so 2 comes before 10, the reverse of
            // a plain string sort.
            Collections.sort(emojis, new Comparator<Emoji>() {
                @Override
                public int compare(Emoji o1, Emoji o2) {
                    try {
                        int index1 = Integer.parseInt(o1.getDescription());
                        int index2 = Integer.parseInt(o2.getDescription());
                        if (index1 > index2) {
                            return 1;
                        } else if (index1 == index2) {
                            return 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached when index1 is smaller than index2, and also when either description
                    // fails to parse.
                    return -1;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        loadingEmojis = false;
    }

    /**
     * 获取表情并创建分页
     */
    public static void fetchTabs() {
        // Each onLoaded call appends one tab with id 100, icon 4 and style 2 holding a copy of the
        // delivered emojis, so repeated calls add repeated tabs.
        net.evretro.pandapaint.im.support.EmojiLoader.loadEmojis(DrawApplication.getInstance(), new net.evretro.pandapaint.im.support.EmojiLoader.EmojiListCallback() {
            @Override
            public void onLoaded(List<Emoji> emoticons) {
                EmojiTab tab = new EmojiTab();
                tab.setId(100);
                tab.setTitle(StringDecoder.decode(""));
                tab.setIcon(4);
                tab.setStyle(2);
                tab.setEmojis(emoticons);
                tabs.add(tab);
            }
        });
    }
}
