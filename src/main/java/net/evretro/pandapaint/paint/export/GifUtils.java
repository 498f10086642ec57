/*
 * Shrinks a GIF by decoding it and re-encoding only every n-th frame, widening the gap on each
 * pass until the file fits a size limit, and checks whether a file has GIF header and trailer
 * bytes. compressGif depends on Glide's GIF decoder and bitmap pool from the application instance,
 * and writes its result to newGifPath.
 */
package net.evretro.pandapaint.paint.export;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.paint.encoder.AnimatedGifEncoder;

public class GifUtils {
    // 通过抽帧重新编码gif，直到文件不超过maxSize；无需压缩时返回false
    public static boolean compressGif(InputStream inputStream, long oldSize, long maxSize, long width, long height, String newGifPath) {
        boolean isLandscape = width > height;
        // Compression runs when the file is too large or wider than tall; only the case of neither
        // returns false, after closing the stream.
        boolean isOversize = oldSize > maxSize;
        if (!isOversize && !isLandscape) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;   // 表示gif压缩不成功，是个小gif
        } else {
            FileOutputStream out = null;
            File gifFile = new File(newGifPath);
            try {
                GifBitmapProvider decoder = new GifBitmapProvider(Glide.get(DrawApplication.getInstance()).getBitmapPool());
                final StandardGifDecoder gifDecoder = new StandardGifDecoder(decoder);
                int status = gifDecoder.read(inputStream, inputStream.available());
                // A nonzero status means the decoder failed to parse the input; the method still
                // returns true and writes no file.
                if (status != 0) {
                    return true;
                }
                // Landscape input starts by keeping every frame, other input by keeping every
                // second frame.
                int jumpFrame = 1;
                if (!isLandscape)
                    jumpFrame = 2;
                while (true) {
                    // Each pass rewrites the output file from scratch, so a failed delete or
                    // create ends the method with true and no new result.
                    if (gifFile.exists() && !gifFile.delete()) {
                        return true;
                    }
                    if (!gifFile.createNewFile()) {
                        return true;
                    }
                    AnimatedGifEncoder localGifEncoder = new AnimatedGifEncoder();
                    out = new FileOutputStream(gifFile);
                    localGifEncoder.start(out);
                    localGifEncoder.setRepeat(0);
                    localGifEncoder.setBackgroundColor(0xFF000000);
                    localGifEncoder.setQuality(10);
                    // Rewinds the decoder so each pass reads from the first frame again.
                    gifDecoder.resetFrameIndex();
                    int n = gifDecoder.getFrameCount();
                    int k = 0;
                    for (int i = 0; i < n; i = i + jumpFrame) {
                        k++;
                        int d = 0;
                        // Advancing jumpFrame times and adding each delay gives the kept frame the
                        // playing time of all frames it replaces; e.g. jumpFrame 2 over frames of
                        // 100 ms each gives a delay of 200.
                        for (int i2 = 0; i2 < jumpFrame; ++i2) {
                            gifDecoder.advance();
                            d = d + gifDecoder.getNextDelay();
                        }
                        // The frame kept is the last one advanced to; a null frame is left out but
                        // still counted in k.
                        final Bitmap bitmap = gifDecoder.getNextFrame();
                        if (bitmap != null) {
                            localGifEncoder.addFrame(bitmap, true, height);
                            localGifEncoder.setDelay(d);
                        }
                    }
                    localGifEncoder.finish();
                    try {
                        if (out != null) {
                            out.close();
                            out = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Raised before the size check so the next pass, if any, drops more frames.
                    jumpFrame++;
                    long length = gifFile.length();
                    // k is the number of frames tried this pass, e.g. 10 frames with jumpFrame 3
                    // gives 4; the loop also stops once fewer than 2 would remain, even if the
                    // file is still too large.
                    if (length <= maxSize || k < 2)    // 不超过最大size 或 不足2帧时结束
                        break;
                }
            } catch (Exception e) {
                // Any error during decoding or writing is only printed, and the method still
                // returns true.
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    public static boolean isGif(File file) {
        if (file == null) {
            return false;
        } else {
            boolean result = false;

            try {
                FileInputStream stream = new FileInputStream(file);
                int[] header = new int[]{stream.read(), stream.read(), stream.read(), stream.read(), 0};
                // After reading four bytes, available() is the count left, so skipping one less
                // lands on the last byte; e.g. a 100-byte file skips 95 and reads byte 99.
                stream.skip(stream.available() - 1);
                header[4] = stream.read();
                stream.close();
                // "GIF8" 开头，以 ';' 结尾
                if (header[0] == 71 && header[1] == 73 && header[2] == 70 && header[3] == 56 && header[4] == 59) {
                    result = true;
                }

                return result;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only when an exception was caught, so unreadable files count as not GIF.
            return false;
        }
    }
}
