/*
 * A serializable data holder for one emoji: its bitmap, numeric code, name, description and size
 * in pixels.
 */
package net.evretro.pandapaint.im.view.face;

import android.graphics.Bitmap;

import java.io.Serializable;

import net.evretro.pandapaint.utils.DensityUtils2;

public class Emoji implements Serializable {

    /**
     * Converted once, when the class loads, so every new Emoji starts with the same 32 dp size in
     * pixels.
     */
    private static final int DEFAULT_SIZE = DensityUtils2.dp(32f);

    private Bitmap bitmap;
    // 表情Code
    private int code;
    // 表情名
    private String name;
    // 表情描述
    private String description;
    // 表情宽
    private int width = DEFAULT_SIZE;
    // 表情高
    private int height = DEFAULT_SIZE;

    /**
     * Fields stay null or zero until set, except width and height, which start at DEFAULT_SIZE and
     * can be overridden through the setters without any checks.
     */
    public Emoji() {
    }

    public int getWidth() {
        return width;
    }

    public String getName() {
        return name;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    public int getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getDescription() {
        return description;
    }
}
