/*
 * Produces a big-endian zero int; writeTo puts it at the current file position, returning 4, or 0
 * if the write throws.
 */
package net.evretro.pandapaint.paint.psd.writer;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class ZeroIntSection {

    public byte[] toBytes() {

        ByteBuffer allocate = ByteBuffer.allocate(4);
        allocate.putInt(0);
        return allocate.array();
    }

    public long writeTo(RandomAccessFile file) {
        int size = 0;
        byte[] data = toBytes();
        if (data != null) {
            try {
                file.write(data);
                size = data.length;
            } catch (Exception e) {
                // The failure is swallowed here, so PsdExporter learns of it only through the 0
                // added to its offset.
                return 0;
            }
        }
        return size;
    }

}
