/*
 * Event that carries one ImageFolder reference as a public field.
 */
package net.evretro.pandapaint.event;

import net.evretro.pandapaint.model.ImageFolder;

public class FolderHolder {

    public ImageFolder folder;

    /**
     * 构造函数
     *
     * @param folder 文件夹对象
     */
    public FolderHolder(ImageFolder folder) {
        this.folder = folder;
    }
}
