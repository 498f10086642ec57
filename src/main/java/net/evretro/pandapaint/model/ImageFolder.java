/*
 * Plain holder for one folder of local images: its id, directory, display name, cover path, a
 * count and the image list. It has no JSON annotations and no logic, so every field is set by
 * hand.
 */
package net.evretro.pandapaint.model;

import java.util.ArrayList;

/**
 * A folder of local images (MediaImageLoader).
 */
public class ImageFolder {
    private String id;
    private String dir;
    private String name;
    private String firstImagePath;
    /**
     * Stored on its own rather than derived from datas, so it keeps whatever value was set even
     * when datas changes size.
     */
    private int count;
    private ArrayList<ImageInfo> datas;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<ImageInfo> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<ImageInfo> datas) {
        this.datas = datas;
    }
}
