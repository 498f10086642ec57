/*
 * Encodes the flattened Bitmap image as the 2-byte compression marker 1, a table of packed row
 * lengths, then every row of each channel packed with PackBitsEncoder. Channels 0 to 3 come from
 * ColorUtils.splitChannels, one full plane of height rows each, so the table holds 4 × height
 * shorts. writeTo writes these bytes at the file's current position and returns their count. A
 * null bitmap writes nothing and returns 0.
 */
package net.evretro.pandapaint.paint.psd.writer;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.psd.codec.PackBitsEncoder;
import net.evretro.pandapaint.paint.utils.ColorUtils;
import net.evretro.pandapaint.utils.TimingLogger;

public class MergedImageWriter {
    private Bitmap bitmap;

    public MergedImageWriter(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public byte[] toBytes() {
        if (bitmap == null) {
            return null;
        }
        // Starts a timing lap that logElapsed closes once the buffer is built.
        TimingLogger.logLap(StringDecoder.decode(""));
        int lastSize;
        List<byte[]> lastArrayList = new ArrayList<>();
        lastSize = bitmap.getWidth() * bitmap.getHeight();
        int[] pixelArray = new int[lastSize];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Pixels are copied row-major, so index x + width*y is row y, column x.
                pixelArray[x + bitmap.getWidth() * y] = bitmap.getPixel(x, y);
            }
        }
        byte[] result = null;
        // Two bytes per row per channel: a 100-row image needs 800 bytes.
        ByteBuffer layHeaderBuffer = ByteBuffer.allocate(bitmap.getHeight() * 4 * 2);
        for (int i = 0; i < 4; i++) {
            byte[] data = new byte[lastSize];
            for (int j = 0; j < lastSize; j++) {
                // Channels are split on a 0–255 scale; the byte cast keeps the bit pattern, so 200
                // is stored as -56, i.e. 0xC8.
                float[] rgba = ColorUtils.splitChannels(pixelArray[j], 255.0f);
                if (i == 0) {
                    data[j] = (byte) rgba[0];
                } else if (i == 1) {
                    data[j] = (byte) rgba[1];
                } else if (i == 2) {
                    data[j] = (byte) rgba[2];
                } else if (i == 3) {
                    data[j] = (byte) rgba[3];
                }
            }
            for (int k = 0; k < bitmap.getHeight(); k++) {
                byte[] dd = Arrays.copyOfRange(data, k * bitmap.getWidth(), (k + 1) * bitmap.getWidth());
                byte[] current = PackBitsEncoder.encode(dd);
                layHeaderBuffer.putShort((short) current.length);
                lastArrayList.add(current);
            }
        }
        // The length table goes in front of the rows once every length is known.
        lastArrayList.add(0, layHeaderBuffer.array());
        int lastSize2 = 0;
        for (int i = 0; i < lastArrayList.size(); i++) {
            lastSize2 += lastArrayList.get(i).length;
        }
        // The extra 2 bytes hold the compression marker put first.
        ByteBuffer buffer = ByteBuffer.allocate(lastSize2 + 2);
        buffer.putShort((short) 1);
        for (int i = 0; i < lastArrayList.size(); i++) {
            buffer.put(lastArrayList.get(i));
        }
        TimingLogger.logElapsed();
        lastArrayList.clear();
        result = buffer.array();
        return result;
    }

    /**
     * 写入
     */
    public long writeTo(RandomAccessFile file) throws IOException {
        int size = 0;
        byte[] data = toBytes();
        if (data != null) {
            file.write(data);
            size = data.length;
        }
        return size;
    }

}
