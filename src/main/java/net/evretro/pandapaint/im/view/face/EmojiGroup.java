/*
 * Holds one emoji folder as a plain mutable record: its index, folder name, first asset path, row
 * and column counts, and a list of emojis that grows through addEmoji.
 */
package net.evretro.pandapaint.im.view.face;

import java.util.ArrayList;

/**
 * 表情文件夹对象
 */

public class EmojiGroup {
    private int index;
    private String folderName;
    private String path;
    private int rows;
    private int columns;
    /**
     * Starts empty and is never replaced; getEmojis returns this same list, so entries added
     * through it or through addEmoji all end up in one place.
     */
    private ArrayList<Emoji> emojis = new ArrayList<>();

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void addEmoji(Emoji emoji) {
        this.emojis.add(emoji);
    }

    public int getIndex() {
        return index;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getPath() {
        return path;
    }

    public int getRows() {
        return rows;
    }

    public ArrayList<Emoji> getEmojis() {
        return emojis;
    }

    public int getColumns() {
        return columns;
    }


    public void setIndex(int index) {
        this.index = index;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }
}
