/*
 * Writes the layer section: two length ints, a layer count, one record per layer, every layer's
 * RLE-packed channel images, and a zero global mask length. write gathers the background, if
 * shown, and every layer of every group as LayerPixelData cropped to a width×height area centred
 * on the canvas. It builds the records in a list with a 24-byte placeholder per layer for its
 * channel table. It then seeks past the records to stream the channel images through writeChannel,
 * swaps each placeholder for the real table, and finally seeks back to offset to write the lengths
 * and records.
 */
package net.evretro.pandapaint.paint.psd.writer;

import android.graphics.Rect;
import android.text.TextUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.SurfaceDrawer;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.layer.LayerManager;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.psd.codec.PackBitsEncoder;
import net.evretro.pandapaint.paint.layerdata.LayerPixelData;
import net.evretro.pandapaint.utils.ResourceHelper;

public class LayerInfoWriter {
    private DrawInfo drawInfo;
    private LayerManager layerManager;
    private int width;
    private int height;
    private RandomAccessFile file;
    /**
     * File position where the section starts; write returns here after the pixel data to fill in
     * the lengths and records.
     */
    private long offset;
    private SurfaceDrawer callback;

    public LayerInfoWriter(DrawInfo drawInfo, LayerManager layerManager, int width, int height, RandomAccessFile file, long offset, SurfaceDrawer callback) {
        this.drawInfo = drawInfo;
        this.layerManager = layerManager;
        this.width = width;
        this.height = height;
        this.file = file;
        this.offset = offset;
        this.callback = callback;
    }

    /**
     * Appends one channel's bytes to result and its 6-byte table entry to byteBuffer: a short
     * channel id, with channel 3 recorded as -1, and an int byte length. With compress 1, result
     * receives the 2-byte marker, a table of packed row lengths, then the packed rows.
     */
    private void writeChannel(int compress, int layer, ByteBuffer byteBuffer, ByteBuffer pixels, List<byte[]> result, LayerPixelData layerPixelData, byte[] data) {
        if (compress == 1) {
            // PackBits RLE压缩，带每行字节数偏移
            byteBuffer.putShort((short) (layer == 3 ? -1 : layer));
            // Marker plus two table bytes per row; each packed row adds its length. Three rows
            // packing to 5, 4 and 6 bytes give 2 + 6 + 15 = 23.
            int size = 2 + layerPixelData.getVisibleHeight() * 2;
            result.add(pixels.array());
            int offsetIndex = result.size();

            ByteBuffer offsetBuffer = ByteBuffer.allocate(layerPixelData.getVisibleHeight() * 2);
            // Rows are encoded from the last one to the first, and the length table is filled in
            // that same order.
            for (int i = layerPixelData.getVisibleHeight() - 1; i >= 0; i--) {
                byte[] dst = Arrays.copyOfRange(data, i * layerPixelData.getVisibleWidth(), (i + 1) * layerPixelData.getVisibleWidth());

                byte[] current = PackBitsEncoder.encode(dst);
                result.add(current);
                size += current.length;
                offsetBuffer.putShort((short) (current.length));
            }
            byteBuffer.putInt(size);
            // The table goes in just after the marker, ahead of the rows, because its lengths are
            // only known once every row is packed.
            result.add(offsetIndex, offsetBuffer.array());

        } else {
            byteBuffer.putShort((short) (layer == 3 ? -1 : layer));
            int nextSize = 2 + layerPixelData.getVisibleWidth() * layerPixelData.getVisibleHeight();
            byteBuffer.putInt(nextSize);
            layerPixelData.setPixels(byteBuffer);
            result.add(pixels.array());
            result.add(data);
        }
    }

    /**
     * Writes through the file given to the constructor, starting at offset. It returns the section
     * length 4 + 4 + lastSize + 4, or 0 when drawInfo or layerManager is null.
     */
    public long write(RandomAccessFile file) throws IOException {
        if (drawInfo != null && layerManager != null) {
            int cw = layerManager.getCanvasWidth();
            int ch = layerManager.getCanvasHeight();
            int dw = width;
            int dh = height;
            // Centres the export area on the canvas: for a canvas 1000 wide exported at 800, dx is
            // 100 and the area spans 100 to 900.
            int dx = (cw - dw) / 2;
            int dy = (ch - dh) / 2;

            Rect area = new Rect(dx, dy, dx + dw, dy + dh);
            List<byte[]> result = new ArrayList<>();
            List<byte[]> pixelRes = new ArrayList<>();
            List<LayerPixelData> layerList = new ArrayList<>();
            // The background, when shown, is added first, so it becomes the first layer record.
            if (!drawInfo.getDrawDataBuilder().getBgIsHide()) {
                layerList.add(LayerPixelData.createBackground(area,
                        drawInfo.getDrawDataBuilder().getBgColor()));
            }
            // One scratch buffer of four bytes per area pixel, shared by every LayerPixelData
            // built here.
            ByteBuffer pixelBuffer = ByteBuffer.allocate(area.width() * area.height() * 4);
            for (int group = 0; group < layerManager.getLayerGroups().size(); group++) {
                ArrayList<Layer> layers = (ArrayList<Layer>) layerManager.getLayerGroups().valueAt(group);
                for (int i = 0; i < layers.size(); i++) {
                    Layer drawLayer = layers.get(i);
                    LayerPixelData layerPixelData = new LayerPixelData(drawLayer,
                            area, pixelBuffer);
                    String layerName = drawLayer.getBuilder().getName();
                    // Unnamed layers take a resource string followed by their layer number.
                    if (TextUtils.isEmpty(layerName)) {
                        layerName = ResourceHelper.getString(R.string.not_name_layer) + drawLayer.getBuilder().getLayerNo();
                    }
                    layerPixelData.setBackgroundLabel(layerName);
                    layerList.add(layerPixelData);
                }
            }

            // Holds, for each layer, the result index of its channel-table placeholder.
            List<Integer> indexList = new ArrayList<>();
            //layer count
            ByteBuffer buffer = ByteBuffer.allocate(2);
            buffer.putShort((short) layerList.size());
            result.add(buffer.array());

            for (LayerPixelData layerData : layerList) {
                //layer left top right bottom
                buffer = ByteBuffer.allocate(4 * 4);
                buffer.putInt(layerData.getOffsetX());
                buffer.putInt(layerData.getOffsetY());
                buffer.putInt(layerData.getHeight());
                buffer.putInt(layerData.getWidth());
                result.add(buffer.array());

                //layer channel count
                buffer = ByteBuffer.allocate(2);
                buffer.putShort((short) 4);
                result.add(buffer.array());

                //layer channel data
                indexList.add(result.size());
                // Placeholder sized like the real table: 4 channels × 6 bytes = 24. Equal sizes
                // keep lastSize, which is computed before pixel data exists, correct.
                result.add(new byte[(4 + 4) * 3]);

                //layer signature
                buffer = ByteBuffer.allocate(4);
                buffer.put(StringDecoder.decode("").getBytes());
                result.add(buffer.array());

                //layer blend mode
                buffer = ByteBuffer.allocate(4);
                // Each blend mode maps to a 4-byte key; any mode not listed uses the default key.
                switch (layerData.getBlendMode()) {
                    case NORMAL:
                        buffer.put(StringDecoder.decode("").getBytes());
                        break;
                    case MULTIPLY:
                        buffer.put(StringDecoder.decode("").getBytes());
                        break;
                    case SCREEN:
                        buffer.put(StringDecoder.decode("").getBytes());
                        break;
                    case LINEAR_DODGE:
                        buffer.put(StringDecoder.decode("").getBytes());
                        break;
                    default:
                        buffer.put(StringDecoder.decode("").getBytes());
                        break;
                }
                result.add(buffer.array());
                result.add(new byte[]{(byte) layerData.getOpacity()});
                result.add(new byte[]{(byte) (layerData.isMasked() ? 1 : 0)});
                // Flag bits: bit 0 clipped, bit 1 hidden, bit 2 locked, bit 3 preview-only, bit 4
                // selected. A hidden, locked layer gives 0b110 = 6.
                int flag = 0b0;
                flag = layerData.isClipped() ? flag | 1 : flag;
                flag = !layerData.isVisible() ? flag | (1 << 1) : flag;
                flag = layerData.isLocked() ? flag | (1 << 2) : flag;
                flag = layerData.isPreviewOnly() ? flag | (1 << 3) : flag;
                flag = layerData.isSelected() ? flag | (1 << 4) : flag;
                result.add(new byte[]{(byte) flag});
                // Zero filler byte after the flags.
                result.add(new byte[]{0});

                // extra data
                buffer = ByteBuffer.allocate(4);
                byte[] extraData = new byte[4];
                // layer name, layer Mask Data,blending ranges,Name
                ByteBuffer layerDataBuffer = ByteBuffer.allocate(44);
                layerDataBuffer.putInt(40);
                layerDataBuffer.putInt(0xFFFF);
                layerDataBuffer.putInt(0xFFFF);
                layerDataBuffer.putInt(0xFFFF);
                layerDataBuffer.putInt(0xFFFF);
                layerDataBuffer.putInt(0xFFFF);
                layerDataBuffer.putInt(0xFFFF);
                layerDataBuffer.putInt(0xFFFF);
                layerDataBuffer.putInt(0xFFFF);
                layerDataBuffer.putInt(0xFFFF);
                layerDataBuffer.putInt(0xFFFF);
                byte[] layerDataArr = layerDataBuffer.array();

                // Layer name: Pascal string, padded to a multiple of 4 bytes.
                byte[] nameBytes;
                try {
                    nameBytes = layerData.getBackgroundLabel().getBytes(StringDecoder.decode(""));
                } catch (UnsupportedEncodingException e) {
                    nameBytes = layerData.getBackgroundLabel().getBytes();
                }
                // One length byte plus the name bytes, rounded up to a multiple of 4: a 7-byte
                // name gives 8 and an 8-byte name gives 12, with zero padding after the name.
                int labelLen = (nameBytes.length & 0xFF) + 1;
                int len = labelLen + 3 & (~3);
                ByteBuffer nameBuffer = ByteBuffer.allocate(len);
                nameBuffer.put((byte) (len - 1));
                nameBuffer.put(nameBytes);
                byte[] labelBytes = nameBuffer.array();

                //additional layer information

                char[] nameCharArr = layerData.getBackgroundLabel().toCharArray();
                // Two 4-byte keys, a length (two bytes per char plus 4), the char count, then each
                // char as a big-endian UTF-16 unit; "Ab" gives length 8, count 2 and a 20-byte
                // buffer.
                ByteBuffer alBuffer = ByteBuffer.allocate(4 + 4 + 4 + 4 + nameCharArr.length * 2);
                alBuffer.put(StringDecoder.decode("").getBytes());
                alBuffer.put(StringDecoder.decode("").getBytes());
                alBuffer.putInt(nameCharArr.length * 2 + 4);
                alBuffer.putInt(nameCharArr.length);
                for (char c : nameCharArr) {
                    alBuffer.putShort((short) c);
                }
                byte[] alb = alBuffer.array();
                buffer.putInt(extraData.length + layerDataArr.length + labelBytes.length + alb.length);
                result.add(buffer.array());
                result.add(extraData);
                result.add(layerDataArr);
                result.add(labelBytes);
                result.add(alb);
            }


            //size
            int lastSize = 0;
            for (byte[] datum : result) {
                lastSize += datum.length;
            }
            // Skips the two length ints and the records, which are written only after their
            // channel tables are known.
            this.file.seek(this.offset + 4 + 4 + lastSize);
            // Reused for every channel of every layer; each plane fills its first rows × width
            // bytes.
            byte[] readyData = new byte[dw * dh];


            int p = 0;
            for (LayerPixelData layerPixelData : layerList) {
                // layer channel data
                ByteBuffer pixels = ByteBuffer.allocate(2); //compress
                pixels.putShort((short) 1);

                // Interleaved four bytes per pixel; channel i takes bytes i, i+4, i+8 and so on.
                byte[] rgba = layerPixelData.renderPixels(callback);
                ByteBuffer byteBuffer = ByteBuffer.allocate((4 + 4) * 3);
                for (int i = 0; i < 4; i++) {
                    int ti = 0;
                    for (int j = i; j < rgba.length; j += 4) {
                        readyData[ti++] = rgba[j];
                    }
                    writeChannel(1, i, byteBuffer, pixels, pixelRes, layerPixelData, readyData);
                    // Each channel is written as soon as it is built, and lastSize grows by every
                    // byte, so it ends up covering records and pixel data.
                    for (byte[] pixelData : pixelRes) {
                        this.file.write(pixelData);
                        lastSize += pixelData.length;
                    }
                    pixelRes.clear();
                }
                layerPixelData.setPixels(byteBuffer);
                // The finished table, the same size as the placeholder, replaces it.
                result.set(indexList.get(p), layerPixelData.getPixels().array());
                p++;
            }
            // Returns to the section start to write the lengths and records now that they are
            // final.
            this.file.seek(this.offset);

            //layer info size
            this.file.writeInt(lastSize + 4 + 4);
            //layer info length
            this.file.writeInt(lastSize);
            for (byte[] datum : result) {
                this.file.write(datum);
            }
            // Lands just after the pixel data; the zero int here leaves the file position at the
            // end of the section, where the merged image follows.
            this.file.seek(this.offset + 4 + lastSize + 4);
            //global mask info: zero
            this.file.writeInt(0);
            result.clear();
            return 4 + 4 + lastSize + 4;
        }
        return 0;
    }
}
