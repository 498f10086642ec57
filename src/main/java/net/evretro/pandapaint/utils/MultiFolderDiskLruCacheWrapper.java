/*
 * Acts as Glide's DiskCache and sends each key to one of two DiskLruCacheWrapper instances, each
 * created on first use. Keys whose toString contains the PathKey tag go to the IM cache folder
 * from FileHelper, and all other keys go to the image folder under the app cache directory.
 * Factory.build hands Glide this wrapper. PathKey and CacheKey are signatures that callers attach
 * to requests, and the PathKey tag later decides the folder. get, put and delete each delegate to
 * the cache that cacheFor picks, and clear empties the caches that exist.
 */
package net.evretro.pandapaint.utils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import java.io.File;
import java.security.MessageDigest;

import net.evretro.pandapaint.DrawApplication;

/**
 * Glide 磁盘缓存：聊天图片（以 PathKey 为签名）存入 IM 缓存目录，其余图片存入通用图片缓存目录，
 * 两者可分别统计与清理
 */
public class MultiFolderDiskLruCacheWrapper implements DiskCache {

    /**
     * Each folder gets this limit separately, so the two folders together can hold up to twice
     * Glide's default size.
     */
    private static final long CACHE_SIZE = DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE;

    /**
     * The tag is hashed into PathKey's digest and printed by its toString, and cacheFor matches it
     * in a key's string form. Changing it moves path-keyed images to new cache entries.
     */
    private static final String PATH_KEY_TAG = "MultiFolderPathKey";

    public enum CacheFolder {
        /**
         * The path is resolved when the enum is first used, which calls getCacheDir on
         * DrawApplication.getInstance(), so the application instance must exist by then.
         */
        IMAGE(new File(DrawApplication.getInstance().getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR).getPath());

        public final String path;

        CacheFolder(String path) {
            this.path = path;
        }
    }

    public static class Factory implements DiskCache.Factory {
        @Override
        public DiskCache build() {
            return new MultiFolderDiskLruCacheWrapper();
        }
    }

    /**
     * 本地文件路径签名：同一路径的图片共用缓存，存入 IM 缓存目录
     */
    public static class PathKey implements Key {
        private final String path;

        public PathKey(String path) {
            this.path = path;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Prefixing the tag keeps a PathKey's digest distinct from a CacheKey built from the
            // same string.
            messageDigest.update((PATH_KEY_TAG + path).getBytes(CHARSET));
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hash use only the path, the same input as the digest, so in-memory
            // lookups agree with disk keys.
            return o instanceof PathKey && path.equals(((PathKey) o).path);
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }

        @NonNull
        @Override
        public String toString() {
            // cacheFor finds the tag in this output when it appears inside Glide's composite keys.
            return PATH_KEY_TAG + "{" + path + "}";
        }
    }

    /**
     * 网络地址签名：同一地址的图片共用缓存
     */
    public static class CacheKey implements Key {
        private final String url;

        public CacheKey(String url) {
            this.url = url;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Only the URL feeds the digest, matching equals and hashCode below.
            messageDigest.update(url.getBytes(CHARSET));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CacheKey && url.equals(((CacheKey) o).url);
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }

        @NonNull
        @Override
        public String toString() {
            return "CacheKey{" + url + "}";
        }
    }

    /**
     * Created on first use by cacheFor under this object's lock; stays null until a non-path key
     * is seen.
     */
    private DiskCache imageCache;

    /**
     * Created on first use for keys carrying the PathKey tag; stays null until then.
     */
    private DiskCache imCache;

    /**
     * Glide 的缓存键（DataCacheKey、ResourceCacheKey）在 toString 中带有签名，据此选择目录
     */
    private synchronized DiskCache cacheFor(Key key) {
        // Example: a key built with PathKey("/a.jpg") prints "...MultiFolderPathKey{/a.jpg}..."
        // and goes to imCache, while one with CacheKey prints "CacheKey{...}" and goes to
        // imageCache. Being synchronized keeps two threads from creating two wrappers for one
        // folder.
        if (key.toString().contains(PATH_KEY_TAG)) {
            if (imCache == null) {
                imCache = DiskLruCacheWrapper.create(new File(FileHelper.getImCachePath()), CACHE_SIZE);
            }
            return imCache;
        }
        if (imageCache == null) {
            imageCache = DiskLruCacheWrapper.create(new File(CacheFolder.IMAGE.path), CACHE_SIZE);
        }
        return imageCache;
    }

    @Override
    public File get(Key key) {
        return cacheFor(key).get(key);
    }

    @Override
    public void put(Key key, Writer writer) {
        cacheFor(key).put(key, writer);
    }

    @Override
    public void delete(Key key) {
        cacheFor(key).delete(key);
    }

    @Override
    public synchronized void clear() {
        // Only caches already created in this process are cleared, so a folder that no key has
        // reached yet keeps whatever files it holds.
        if (imageCache != null) {
            imageCache.clear();
        }
        if (imCache != null) {
            imCache.clear();
        }
    }
}
