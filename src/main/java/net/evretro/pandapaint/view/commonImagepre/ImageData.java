/*
 * Serializable record for one preview page: image source paths, author, load flags, list index and
 * type.
 */
package net.evretro.pandapaint.view.commonImagepre;

import java.io.Serializable;

public class ImageData implements Serializable {
    public String path, localPath, author;
    public boolean local, cacheable;

    public boolean original;

    public int index;

    public int type;
}
