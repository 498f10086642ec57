// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMImageElem: an image by local path; once sent it holds the stored original and thumb sizes.
package com.tencent.imsdk;

import android.graphics.BitmapFactory;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private String path = "";
    private int level;
    private final ArrayList<TIMImage> images = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** 0 sends the original, otherwise a compressed copy. */
    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList<TIMImage> getImageList() {
        return images;
    }

    void upload(LocalImServer server) throws java.io.IOException {
        String uuid = server.store(path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(server.fileOf(uuid).getPath(), o);
        long w = Math.max(o.outWidth, 0), h = Math.max(o.outHeight, 0);
        images.clear();
        images.add(new TIMImage(TIMImageType.Original, uuid, w, h));
        images.add(scaled(TIMImageType.Thumb, uuid, w, h, 198));
    }

    private static TIMImage scaled(TIMImageType type, String uuid, long w, long h, long max) {
        long side = Math.max(w, h);
        if (side <= max) {
            return new TIMImage(type, uuid, w, h);
        }
        return new TIMImage(type, uuid, w * max / side, h * max / side);
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
