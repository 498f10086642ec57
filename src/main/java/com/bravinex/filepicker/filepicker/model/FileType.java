package com.bravinex.filepicker.filepicker.model;

/**
 * A kind of file the picker offers: its title, its extensions (without the dot) and its icon.
 */
public class FileType {
    public final String title;
    public final String[] extensions;
    public final int iconId;

    public FileType(String title, String[] extensions, int iconId) {
        this.title = title;
        this.extensions = extensions;
        this.iconId = iconId;
    }
}
