package net.evretro.pandapaint.paint.encoder;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF89a: each frame gets a palette of up to 256 colours from ColorQuantizer
 * and its pixels are LZW-coded by LzwEncoder. The first frame fixes the size of the image.
 */
public class AnimatedGifEncoder {
    private int width;
    private int height;
    // loop count for the NETSCAPE2.0 block: -1 writes none, 0 loops forever
    private int repeat = -1;
    // frame delay in hundredths of a second
    private int delay = 0;
    // colour sampling step of the quantizer: 1 is best, 10 the usual trade-off
    private int sample = 10;
    private boolean hasBackground = false;
    private int backgroundColor;
    private boolean started = false;
    private boolean firstFrame = true;
    private OutputStream out;

    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
            started = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    public void setRepeat(int iter) {
        if (iter >= 0) {
            repeat = iter;
        }
    }

    /** Delay before the next frame, in milliseconds. */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10.0f);
    }

    public void setQuality(float quality) {
        sample = Math.max(1, Math.round(quality));
    }

    /** Colour that transparent parts of the frames are laid on. */
    public void setBackgroundColor(int color) {
        hasBackground = true;
        backgroundColor = color;
    }

    /**
     * Adds a frame. With fitHeight and a height above 0, the frame is first scaled to that height
     * (keeping its aspect). Frames after the first are scaled to the first frame's size.
     */
    public boolean addFrame(Bitmap frame, boolean fitHeight, long fitToHeight) {
        if (frame == null || !started) {
            return false;
        }
        Bitmap image = frame;
        try {
            if (fitHeight && fitToHeight > 0 && image.getHeight() != fitToHeight) {
                int w = Math.max(1, Math.round(image.getWidth() * (float) fitToHeight / image.getHeight()));
                image = Bitmap.createScaledBitmap(image, w, (int) fitToHeight, true);
            }
            if (firstFrame) {
                width = image.getWidth();
                height = image.getHeight();
            } else if (image.getWidth() != width || image.getHeight() != height) {
                image = Bitmap.createScaledBitmap(image, width, height, true);
            }
            byte[] rgb = readPixels(image);
            ColorQuantizer quantizer = new ColorQuantizer(rgb, rgb.length, sample);
            byte[] colorTab = quantizer.process();
            byte[] indexed = new byte[width * height];
            for (int i = 0, k = 0; i < indexed.length; i++) {
                int index = quantizer.indexOfNearest(rgb[k++] & 0xff, rgb[k++] & 0xff, rgb[k++] & 0xff);
                indexed[i] = (byte) index;
            }
            if (firstFrame) {
                writeLogicalScreen();
                writeColorTable(colorTab);
                if (repeat >= 0) {
                    writeNetscapeExt();
                }
            }
            writeGraphicControl();
            writeImageDescriptor();
            if (!firstFrame) {
                writeColorTable(colorTab);
            }
            new LzwEncoder(width, height, indexed, 8).encode(out);
            firstFrame = false;
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (image != frame) {
                image.recycle();
            }
        }
    }

    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private byte[] readPixels(Bitmap image) {
        int count = width * height;
        int[] argb = new int[count];
        image.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[count * 3];
        int bgR = (backgroundColor >> 16) & 0xff;
        int bgG = (backgroundColor >> 8) & 0xff;
        int bgB = backgroundColor & 0xff;
        for (int i = 0, k = 0; i < count; i++) {
            int c = argb[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            if (hasBackground) {
                int a = (c >>> 24);
                r = (r * a + bgR * (255 - a)) / 255;
                g = (g * a + bgG * (255 - a)) / 255;
                b = (b * a + bgB * (255 - a)) / 255;
            }
            rgb[k++] = (byte) r;
            rgb[k++] = (byte) g;
            rgb[k++] = (byte) b;
        }
        return rgb;
    }

    private void writeLogicalScreen() throws IOException {
        writeShort(width);
        writeShort(height);
        // global colour table of 256 entries, 8 bits of colour resolution
        out.write(0x80 | 0x70 | 7);
        out.write(0);
        out.write(0);
    }

    private void writeColorTable(byte[] colorTab) throws IOException {
        out.write(colorTab, 0, colorTab.length);
        for (int i = colorTab.length; i < 256 * 3; i++) {
            out.write(0);
        }
    }

    private void writeNetscapeExt() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControl() throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        // disposal: leave the frame in place
        out.write(1 << 2);
        writeShort(delay);
        out.write(0);
        out.write(0);
    }

    private void writeImageDescriptor() throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // the first frame uses the global table, later ones a local table of 256 entries
        out.write(firstFrame ? 0 : (0x80 | 7));
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
