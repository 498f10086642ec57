/*
 * Exports one drawing as a layered image file and returns its path, or null if an IOException is
 * caught. Every block is written in file order through one RandomAccessFile: the header, two zero
 * ints, the layer section, then the merged image. offset sums the lengths of the first three
 * blocks so LayerInfoWriter knows where its section starts. syncBitmap supplies both the canvas
 * size and the merged image. The file is closed in finally whenever it was opened.
 */
package net.evretro.pandapaint.paint.psd.writer;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.SurfaceDrawer;
import net.evretro.pandapaint.paint.layer.LayerManager;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.utils.FileHelper;

public class PsdExporter {

    public static String export(int coreId, DrawInfo drawInfo, LayerManager layerManager, Bitmap syncBitmap, SurfaceDrawer callback) {
        RandomAccessFile file = null;
        long offset = 0;
        try {
            final int width = syncBitmap.getWidth();
            final int height = syncBitmap.getHeight();
            ImageHeaderBlock imageHeaderBlock = new ImageHeaderBlock(width, height);
            ZeroIntBlock zeroIntBlock = new ZeroIntBlock();
            ZeroIntSection zeroIntSection = new ZeroIntSection();
            MergedImageWriter mergedImageWriter = new MergedImageWriter(syncBitmap);
            String drawFilePath = FileHelper.getExportFilePath(coreId, 2);
            File drawFile = new File(drawFilePath);
            file = new RandomAccessFile(drawFile, StringDecoder.decode(""));
            // With every write succeeding, offset becomes 26 + 4 + 4 = 34 before the layer
            // section.
            offset += imageHeaderBlock.writeTo(file);
            offset += zeroIntBlock.writeTo(file);
            offset += zeroIntSection.writeTo(file);
            LayerInfoWriter layerInfoWriter = new LayerInfoWriter(drawInfo, layerManager, width, height, file, offset, callback);
            layerInfoWriter.write(file);
            // Relies on LayerInfoWriter leaving the file position at the end of its section, so
            // the merged image follows it directly.
            mergedImageWriter.writeTo(file);
            return drawFilePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (file != null) try {
                file.close();
            } catch (Exception ignore) {
            }
        }
        return null;
    }
}
