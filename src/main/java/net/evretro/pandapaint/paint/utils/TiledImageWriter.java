package net.evretro.pandapaint.paint.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.utils.FileAccessUtils;

/**
 * Writes a layer's pixels to its file in the draft's layer folder, region by region, so a large
 * layer never has to be held in memory at once.
 * <p>
 * The file: a header (magic, width, height, bytes per pixel, tiled flag), then one record per
 * written region (x, y, width, height, data length, data) and an end record with x = -1. x and y
 * place the region from the top left of the layer; its data is its RGBA rows in the order GL reads
 * them back (lowest row first), deflated when the options say tiled.
 */
public class TiledImageWriter {
    private static final int MAGIC = 0x544c4931;

    public static class TiledImageOptions {
        // 32-bit RGBA samples per pixel
        public int samplesPerPixel = 1;
        public int width;
        public int height;
        // compress each region
        public boolean tiled;
    }

    private DataOutputStream out;
    private TiledImageOptions options;
    private final Deflater deflater = new Deflater(Deflater.BEST_SPEED);

    public void open(String path, TiledImageOptions options) throws IOException {
        this.options = options;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            FileAccessUtils.createDirectory(DrawApplication.getInstance(), parent);
        }
        OutputStream os = FileAccessUtils.openOutputStream2(DrawApplication.getInstance(), file);
        if (os == null) {
            throw new IOException(path);
        }
        out = new DataOutputStream(new BufferedOutputStream(os, 64 * 1024));
        out.writeInt(MAGIC);
        out.writeInt(options.width);
        out.writeInt(options.height);
        out.writeInt(4 * options.samplesPerPixel);
        out.writeInt(options.tiled ? 1 : 0);
    }

    /** Writes the pixels of the region at x, y (RGBA rows as read back from GL, lowest row first). */
    public void writeRegion(byte[] pixels, int x, int y, int width, int height) throws IOException {
        int length = width * height * 4 * options.samplesPerPixel;
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(width);
        out.writeInt(height);
        if (options.tiled) {
            deflater.reset();
            deflater.setInput(pixels, 0, length);
            deflater.finish();
            byte[] buffer = new byte[Math.max(1024, length / 4)];
            java.io.ByteArrayOutputStream compressed = new java.io.ByteArrayOutputStream();
            while (!deflater.finished()) {
                int n = deflater.deflate(buffer);
                compressed.write(buffer, 0, n);
            }
            out.writeInt(compressed.size());
            compressed.writeTo(out);
        } else {
            out.writeInt(length);
            out.write(pixels, 0, length);
        }
    }

    public void finish() throws IOException {
        try {
            out.writeInt(-1);
            out.flush();
        } finally {
            try {
                out.close();
            } finally {
                deflater.end();
            }
        }
    }

    /**
     * Reads a file written by this class into one RGBA buffer of the whole image in GL row order
     * (lowest row first, as glTexImage2D takes it); size receives width and height. Returns null
     * when the file is not such a file.
     */
    public static byte[] readPixels(String path, int[] size) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path), 64 * 1024))) {
            if (in.readInt() != MAGIC) {
                return null;
            }
            int width = in.readInt();
            int height = in.readInt();
            int bytesPerPixel = in.readInt();
            boolean tiled = in.readInt() == 1;
            size[0] = width;
            size[1] = height;
            byte[] image = new byte[width * height * bytesPerPixel];
            Inflater inflater = new Inflater();
            try {
                int x;
                while ((x = in.readInt()) != -1) {
                    int y = in.readInt();
                    int w = in.readInt();
                    int h = in.readInt();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    byte[] region = data;
                    if (tiled) {
                        region = new byte[w * h * bytesPerPixel];
                        inflater.reset();
                        inflater.setInput(data);
                        inflater.inflate(region);
                    }
                    int rowBytes = w * bytesPerPixel;
                    for (int row = 0; row < h; row++) {
                        int glRow = height - (y + h) + row;
                        System.arraycopy(region, row * rowBytes, image, (glRow * width + x) * bytesPerPixel, rowBytes);
                    }
                }
            } catch (DataFormatException e) {
                throw new IOException(e);
            } finally {
                inflater.end();
            }
            return image;
        }
    }
}
