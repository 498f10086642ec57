/*
 * Caches GL texture names keyed by file or asset path in two lazily created singletons, a regular
 * one and a persistent one, so a path that uploads successfully is not uploaded again while it
 * stays cached. loadTexture picks the cache and returns the stored id on a hit. Otherwise it
 * decodes a bitmap, uploads it to a new texture, records it with addEntry and returns the new id.
 * Each cache holds up to 100 entries and deletes the oldest GL texture to make room. The GLES
 * calls need a current GL context on the calling thread.
 */
package net.evretro.pandapaint.paint.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.conceal.ConcealHelper;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

public class TextureManager {
    private static TextureManager instance;
    private static TextureManager persistentInstance;
    /**
     * Kept in insertion order, so index 0 is always the oldest entry and the first one evicted.
     */
    private ArrayList<TextureEntry> entries = new ArrayList<>();

    public static class TextureEntry {
        public String path;
        public int textureId;

        public TextureEntry(String str, int i) {
            this.path = str;
            this.textureId = i;
        }
    }

    private TextureManager() {
    }

    public static TextureManager getInstance() {
        if (instance == null) {
            synchronized (TextureManager.class) {
                if (instance == null) {
                    instance = new TextureManager();
                }
            }
        }
        return instance;
    }

    public static TextureManager getPersistentInstance() {
        if (persistentInstance == null) {
            synchronized (TextureManager.class) {
                if (persistentInstance == null) {
                    persistentInstance = new TextureManager();
                }
            }
        }
        return persistentInstance;
    }

    /**
     * A path that is already present is ignored, and the first id stays. At 100 entries the first
     * entry's texture is deleted from GL and the entry is dropped before the new one is appended,
     * so the list never grows past 100; the 101st distinct path evicts the 1st.
     */
    public void addEntry(String str, int i) {
        if (findEntry(str) != null) {
            return;
        }
        if (this.entries.size() >= 100) {
            int[] iArr = {this.entries.get(0).textureId};
            GLES20.glDeleteTextures(1, iArr, 0);
            this.entries.remove(0);
        }
        this.entries.add(new TextureEntry(str, i));
    }

    /**
     * Forgets every entry without deleting any GL texture, so later loads of the same paths create
     * new textures.
     */
    public void clear() {
        this.entries.clear();
    }

    /**
     * z requests mipmaps, z2 reads str as an asset rather than a file path, and z3 selects the
     * persistent cache. Lookup and insertion go to the chosen singleton, not to the instance this
     * method is called on. Returns -1 when the bitmap decodes to null or the asset read throws
     * IOException.
     */
    public int loadTexture(String str, boolean z, boolean z2, boolean z3) {
        TextureManager textureManager;
        if (z3) {
            textureManager = getPersistentInstance();
        } else {
            textureManager = getInstance();
        }
        TextureManager textureManager2 = textureManager;
        TextureEntry findEntry = textureManager2.findEntry(str);
        if (findEntry == null) {
            try {
                Bitmap bitmap = null;
                if (z2) {
                    InputStream open = DrawApplication.getInstance().getAssets().open(str);
                    // Sizes the buffer from available() and does one read, then passes the bytes
                    // through ConcealHelper.restoreBytes before decoding them.
                    byte[] bArr = new byte[open.available()];
                    open.read(bArr);
                    byte[] restoreBytes = ConcealHelper.restoreBytes(bArr);
                    bitmap = BitmapFactory.decodeByteArray(restoreBytes, 0, restoreBytes.length, new BitmapFactory.Options());
                    open.close();
                } else {
                    bitmap = BitmapFactory.decodeFile(str, new BitmapFactory.Options());
                }
                if (bitmap != null) {
                    int[] iArr = new int[1];
                    GLES20.glGenTextures(1, iArr, 0);
                    GLES20.glActiveTexture(33984);
                    GLES20.glBindTexture(3553, iArr[0]);
                    GLUtils.texImage2D(3553, 0, bitmap, 0);
                    // With z set, mipmaps are generated and a different minification filter value
                    // is passed. The magnification filter and both wrap settings are the same
                    // either way.
                    if (z) {
                        GLES20.glGenerateMipmap(3553);
                    }
                    if (z) {
                        GLES20.glTexParameteri(3553, 10241, 9984);
                    } else {
                        GLES20.glTexParameteri(3553, 10241, 9729);
                    }
                    GLES20.glTexParameteri(3553, 10240, 9729);
                    GLES20.glTexParameteri(3553, 10242, 33071);
                    GLES20.glTexParameteri(3553, 10243, 33071);
                    // The bitmap is recycled after texImage2D has taken its pixels. The binding is
                    // then reset to 0 so later GL calls do not change this texture.
                    bitmap.recycle();
                    GLES20.glBindTexture(3553, 0);
                    GlErrorChecker.checkGlError();
                    // Recorded only after an upload, so a path whose decode gave null is tried
                    // again on the next call.
                    textureManager2.addEntry(str, iArr[0]);
                    return iArr[0];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on a cache hit, or after a null decode or an IOException; the last two leave
        // findEntry null and fall through to -1.
        if (findEntry != null) {
            return findEntry.textureId;
        }
        return -1;
    }

    /**
     * Linear scan of at most 100 entries comparing paths with equals; returns the first match, or
     * null.
     */
    public TextureEntry findEntry(String str) {
        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            if (((TextureEntry) this.entries.get(i)).path.equals(str)) {
                return (TextureEntry) this.entries.get(i);
            }
        }
        return null;
    }
}
