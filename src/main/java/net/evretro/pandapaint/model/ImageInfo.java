package net.evretro.pandapaint.model;

/**
 * A local image (MediaImageLoader); editPath is set once the image was edited.
 */
public class ImageInfo {
    public String path;
    public String editPath;
    public String displayName;
    public long time;
    public int width;
    public int height;
}
