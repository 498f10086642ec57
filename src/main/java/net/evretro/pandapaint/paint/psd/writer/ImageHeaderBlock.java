/*
 * Builds the fixed 26-byte file header and writes it at the file's current position. After the
 * leading signature come 22 bytes of fields: version 1, six reserved zero bytes, channel count 4,
 * canvas height and width, 8 bits per channel and color mode 3. ByteBuffer writes these fields
 * big-endian.
 */
package net.evretro.pandapaint.paint.psd.writer;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import net.evretro.pandapaint.StringDecoder;

public class ImageHeaderBlock {
    // 画布宽度
    private int width;
    // 画布高度
    private int height;

    public ImageHeaderBlock(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public byte[] toBytes() {

        ByteBuffer allocate = ByteBuffer.allocate(26);
        allocate.put(StringDecoder.decode("").getBytes());
        // 版本
        allocate.putShort((short) 1);
        // 保留位
        allocate.put(new byte[6]);
        // 通道
        allocate.putShort((short) 4);
        // 高
        allocate.putInt(height);
        // 宽
        allocate.putInt(width);
        // 位深，早期版本用1（位图）或8（灰度和RGB颜色)
        allocate.putShort((short) 8);
        // 颜色模式，3为RGB
        allocate.putShort((short) 3);
        return allocate.array();
    }

    /**
     * Returns the number of bytes written, or 0 if the write throws, because PsdExporter adds this
     * to its running offset.
     */
    public long writeTo(RandomAccessFile file) {
        int size = 0;
        byte[] data = toBytes();
        if (data != null) {
            try {
                file.write(data);
                size = data.length;
            } catch (Exception e) {
                return 0;
            }
        }
        return size;
    }

}
