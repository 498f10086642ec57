/*
 * Holds one emoji category for the picker: an id, two integer settings named icon and style, and
 * the tab's own list of emojis.
 */
package net.evretro.pandapaint.im.view.face;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个Tab表情分类
 */

public class EmojiTab {
    private int id;
    private int icon;
    private int style;

    public void setIcon(int icon) {
        this.icon = icon;
    }

    private List<Emoji> emojis = new ArrayList<>();

    /**
     * Copies the entries into this tab's own list instead of keeping the caller's list, so later
     * changes to the source do not show here; passing null throws.
     */
    public void setEmojis(List<Emoji> emojis) {
        this.emojis.clear();
        this.emojis.addAll(emojis);
    }

    public List<Emoji> getEmojis() {
        return emojis;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getStyle() {
        return style;
    }

    public void setTitle(String title) {
    }

    public void setPreview(Bitmap bitmap) {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
