/*
 * Turns a sequence of bitmaps into an MPEG-4 file through the platform MediaCodec encoder and
 * MediaMuxer. encode takes the first frame to learn the size and calls setupEncoder to choose a
 * YUV 4:2:0 layout and start the codec. encodeFrames then converts each frame to YUV, queues it
 * with a timestamp and calls drainEncoder to move encoded output into the muxer. The muxer track
 * is added and started only when the codec reports its output format. encode's finally block calls
 * release, and clearing the public running flag ends the frame loop.
 */
package net.evretro.pandapaint.paint.encoder;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.export.FrameIterator;
import net.evretro.pandapaint.paint.export.FrameProcessor;
import net.evretro.pandapaint.paint.export.IndexCallback;

/**
 * 使用Java上的MediaCodec以及MediaMuxer实现
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoEncoder
{

    private static final String TAG = StringDecoder.decode("");

    /**
     * Created in setupEncoder and null until then, which release checks before stopping.
     */
    private MediaCodec codec;
    private MediaMuxer muxer;

    /**
     * 用于确定编码YUV格式
     */
    private int colorFormat;
    /**
     * 确定视频帧率
     */
    private final int frameRate;
    /**
     * 确定编码文件保存的路径
     */
    private final File outputFile;
    /**
     * 编码比特率，若为0则采用长宽乘积的3倍
     */
    private final int bitrate;
    /**
     * 图片帧
     */
    private final FrameIterator<Bitmap> frames;
    /**
     * 进度回调
     */
    private final IndexCallback progress;
    /**
     * 混合器轨道索引
     */
    private int trackIndex;
    /**
     * 混合器是否启动
     */
    private boolean muxerStarted;

    // 用于控制是否停止编码；
    public boolean running;

    public VideoEncoder(FrameIterator<Bitmap> frames, int frameRate, File outputFile, int bitrate, IndexCallback progress)
    {
        this.frameRate = frameRate;
        this.outputFile = outputFile;
        this.bitrate = bitrate;
        this.frames = frames;
        this.progress = progress;

        this.running = false;
        this.trackIndex = 0;
        this.muxerStarted = false;
    }

    /**
     * 首次使用第一张图片得到长宽信息，
     * 根据其具体长宽，初始化编码器、混合器等变量。
     *
     * @param width  视频宽度
     * @param height 视频高度
     */
    private void setupEncoder(int width, int height)
    {
        int actualBitRate = this.bitrate;
        // For example, a 640 × 480 frame with bitrate 0 gets 640 × 480 × 3 = 921600.
        if (bitrate == 0)
        {
            actualBitRate = width * height * 3;
        }

        // 仅选择 MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar 和
        // MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar 格式，也即 19 和 21 的YUV格式
        for (int format : findColorFormats())
        {
            // Takes the first planar or semi-planar format in the encoder's own order, because
            // bitmapToYuv can only write these two layouts.
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
                    format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
            {
                this.colorFormat = format;
                break;
            }
        }

        // 这一步确保了colorFormat一定非0，默认为21
        if (colorFormat <= 0)
        {
            this.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }

        // Width and height arrive already rounded down to multiples of 16, matching the buffer
        // size that bitmapToYuv builds.
        MediaFormat format = MediaFormat.createVideoFormat(StringDecoder.decode(""), width, height);

        format.setInteger(StringDecoder.decode(""), colorFormat);
        format.setInteger(StringDecoder.decode(""), actualBitRate);
        format.setInteger(StringDecoder.decode(""), frameRate);
        format.setInteger(StringDecoder.decode(""), 10);

        try
        {
            // 初始化编码器与混合器
            this.codec = MediaCodec.createEncoderByType(StringDecoder.decode(""));
            this.muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        this.running = true;
    }

    /**
     * 获取整型的pts
     *
     * @param frameIndex 帧下标
     * @return pts
     */
    private long computePtsUs(long frameIndex)
    {
        // Frame n gets 132 + n × 1000000 / frameRate microseconds, computed in long. For example,
        // frame 3 at 30 fps gets 100132.
        return 132 + frameIndex * 1000_000 / frameRate;
    }

    /**
     * Moves every encoded buffer now available into the muxer. With endOfStream false it returns
     * at the first empty poll. With true it first signals end of input, then keeps polling, each
     * poll waiting up to 10000 µs, until a buffer carries the end-of-stream flag.
     */
    private void drainEncoder(boolean endOfStream, MediaCodec.BufferInfo info)
    {
        ByteBuffer[] buffers = null;
        // At API 21 and below, output buffers come from this array; newer levels fetch each one by
        // index.
        if (Build.VERSION.SDK_INT <= 21)
        {
            buffers = this.codec.getOutputBuffers();
        }

        if (endOfStream)
        {
            try
            {
                // Input here is queued as byte buffers, not from a surface, so any exception from
                // this call is ignored. The end-of-stream flag queued in encodeFrames ends the
                // stream instead.
                this.codec.signalEndOfInputStream();
            } catch (Exception ignored)
            {

            }
        }

        while (true)
        {
            int index = this.codec.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER)
            {
                if (!endOfStream)
                {
                    break;
                } else
                {
                    Log.i(TAG, StringDecoder.decode(""));
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                // Adding the track needs the codec's output format, so the muxer starts here; a
                // format change after the start throws.
                if (this.muxerStarted)
                {
                    throw new RuntimeException(StringDecoder.decode(""));
                }
                MediaFormat format = this.codec.getOutputFormat();
                this.trackIndex = this.muxer.addTrack(format);
                this.muxer.start();
                this.muxerStarted = true;
            } else if (index < 0)
            {
                Log.i(TAG, StringDecoder.decode("") + index);
            } else
            {
                ByteBuffer encodeData;
                if (Build.VERSION.SDK_INT <= 21)
                {
                    encodeData = buffers[index];
                } else
                {
                    encodeData = this.codec.getOutputBuffer(index);
                }

                if (encodeData == null)
                {
                    throw new RuntimeException(StringDecoder.decode("") + index + StringDecoder.decode(""));
                }

                // Codec-config buffers are not written as samples: their size is set to 0, so the
                // write below is skipped, but the buffer is still released.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                {
                    Log.d(TAG, StringDecoder.decode(""));
                    info.size = 0;
                }

                if (info.size != 0)
                {
                    if (!this.muxerStarted)
                    {
                        throw new RuntimeException(StringDecoder.decode(""));
                    }
                    // Position and limit restrict the buffer to the reported encoded bytes, which
                    // writeSampleData reads between them.
                    encodeData.position(info.offset);
                    encodeData.limit(info.offset + info.size);
                    Log.d(TAG, StringDecoder.decode("") + info.offset + StringDecoder.decode("") + info.size + StringDecoder.decode("") + info.presentationTimeUs);
                    try
                    {
                        this.muxer.writeSampleData(this.trackIndex, encodeData, info);
                    } catch (Exception ignored)
                    {
                        Log.i(TAG, StringDecoder.decode(""));
                    }
                }

                // Each buffer goes back to the codec whether or not it was written.
                this.codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    if (!endOfStream)
                    {
                        Log.i(TAG, StringDecoder.decode(""));
                    } else
                    {
                        Log.i(TAG, StringDecoder.decode(""));
                    }

                    break;
                }
            }
        }
    }

    /**
     * Writes all Y bytes, then a quarter-size U plane, then a quarter-size V plane. For 16 × 16, U
     * starts at 256, V at 320 and the total is 384 bytes. White (255, 255, 255) gives Y 235 and U
     * and V 128.
     */
    private void convertToPlanar(byte[] yuv, int[] colors, int width, int height)
    {
        int frameSize = width * height;
        int yIndex = 0;
        int uIndex = frameSize;
        int vIndex = frameSize + (frameSize / 4);

        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++)
        {
            for (int i = 0; i < width; i++)
            {
                R = (colors[index] & 0xff0000) >> 16;
                G = (colors[index] & 0xff00) >> 8;
                B = (colors[index] & 0xff) >> 0;

                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                yuv[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // Chroma is taken on even rows at even running pixel counts; with the even widths
                // passed here, that is one sample per 2 × 2 block.
                if (j % 2 == 0 && index % 2 == 0)
                {
                    yuv[vIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                    yuv[uIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                }

                index++;
            }
        }
    }

    /**
     * Writes the Y plane, then a single plane holding a U, V byte pair per 2 × 2 block. For 16 ×
     * 16, the 64 pairs run from byte 256 to 384.
     */
    private void convertToSemiPlanar(byte[] yuv, int[] colors, int width, int height)
    {
        int frameSize = width * height;
        int y_index = 0;
        int uv_index = frameSize;

        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++)
        {
            for (int i = 0; i < width; i++)
            {
                R = (colors[index] & 0xff0000) >> 16;
                G = (colors[index] & 0xff00) >> 8;
                B = (colors[index] & 0xff) >> 0;

                // RGB转YUV
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                //y需要clip到0~255
                yuv[y_index++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                if (j % 2 == 0 && index % 2 == 0)
                {
                    yuv[uv_index++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                    yuv[uv_index++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                }

                index++;
            }
        }
    }

    /**
     * Reads only the top-left width × height pixels and ignores alpha, producing 1.5 bytes per
     * pixel; for example, 640 × 480 gives 460800 bytes.
     */
    private byte[] bitmapToYuv(int width, int height, Bitmap origin)
    {
        int frameSize = width * height;

        int[] argb = new int[frameSize];
        origin.getPixels(argb, 0, width, 0, 0, width, height);

        byte[] yuv = new byte[frameSize * 3 / 2];
        switch (this.colorFormat)
        {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                convertToSemiPlanar(yuv, argb, width, height);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                convertToPlanar(yuv, argb, width, height);
                break;
        }

        return yuv;
    }

    private int roundDownTo16(int n)
    {
        // Integer division drops the remainder: 100 becomes 96, and anything under 16 becomes 0.
        return n / 16 * 16;
    }

    /**
     * 确定该设备可供编码的颜色格式
     *
     * @return 颜色格式
     */
    public int[] findColorFormats()
    {

        int numCodecs = MediaCodecList.getCodecCount();

        MediaCodecInfo mediaCodecInfo = null;
        // Stops at the first encoder whose supported types include the decoded type; its
        // capabilities for that type give the color formats.
        for (int i = 0; i < numCodecs && mediaCodecInfo == null; i++)
        {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

            if (info.isEncoder())
            {
                String[] supportedTypes = info.getSupportedTypes();
                boolean mime = false;
                for (int j = 0; j < supportedTypes.length && !mime; j++)
                {
                    if (supportedTypes[j].equals(StringDecoder.decode("")))
                    {
                        mime = true;
                    }
                }

                if (mime)
                {
                    mediaCodecInfo = info;
                }
            }

        }

        Log.d(TAG, StringDecoder.decode("") + mediaCodecInfo.getName() + StringDecoder.decode(""));

        MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(StringDecoder.decode(""));

        return capabilities.colorFormats;
    }

    public void release()
    {
        // The codec is released even if stop throws, and the muxer is stopped and released only if
        // it was started. A FrameProcessor source is then told to finish.
        this.running = false;
        if (this.codec != null)
        {
            try
            {
                this.codec.stop();
            } catch (IllegalStateException ignored)
            {
            }
            this.codec.release();
        }

        if (this.muxer != null)
        {
            try
            {
                if (this.muxerStarted)
                {
                    this.muxer.stop();
                    this.muxer.release();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (this.frames instanceof FrameProcessor)
            ((FrameProcessor) this.frames).finish();

    }

    /**
     * Runs until every frame index is queued, waiting up to 10000 µs for each input buffer.
     * Returns false if the source yields null before frames.size() frames are read. The first
     * frame, already taken by encode, is passed in and used before next is called.
     */
    public boolean encodeFrames(Bitmap first)
    {
        int inIndex;
        this.running = true;

        long index = 0;
        long presentationTimeUs;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer[] inputBuffers = null;

        Bitmap current = first;

        if (Build.VERSION.SDK_INT <= 21)
        {
            inputBuffers = this.codec.getInputBuffers();
        }

        while (this.running)
        {
            inIndex = this.codec.dequeueInputBuffer(10000);
            if (inIndex >= 0)
            {
                presentationTimeUs = computePtsUs(index);

                // index counts queued frames, so with 5 frames this empty end-of-stream buffer is
                // queued at index 5.
                if (index >= this.frames.size())
                {
                    this.codec.queueInputBuffer(inIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    this.running = false;
                    drainEncoder(true, info);
                } else
                {
                    if (current == null)
                    {
                        current = this.frames.next();
                    }

                    if (current == null)
                    {
                        this.running = false;
                        return false;
                    }


                    // Conversion uses this frame's own rounded size, so frames are expected to
                    // match the first frame's size given to setupEncoder.
                    byte[] input = bitmapToYuv(roundDownTo16(current.getWidth()), roundDownTo16(current.getHeight()), current);
                    // accept runs after the pixels have been read into input.
                    if (this.frames instanceof FrameProcessor)
                        ((FrameProcessor) this.frames).accept(current);

                    ByteBuffer buffer;
                    if (Build.VERSION.SDK_INT <= 21)
                    {
                        buffer = inputBuffers[inIndex];
                    } else
                    {
                        buffer = this.codec.getInputBuffer(inIndex);
                    }
                    // clear resets position and limit, so the frame is written from the start of
                    // the buffer.
                    buffer.clear();
                    buffer.put(input);
                    this.codec.queueInputBuffer(inIndex, 0, input.length, presentationTimeUs, 0);

                    // Collects whatever output is ready without waiting for end of stream.
                    drainEncoder(false, info);

                    current = null;
                }

                // 更新进度，范围2%-98%
                this.progress.onIndex(2 + ((int) (96L * index / this.frames.size())));
                index++;
            } else
            {
                // No input buffer was free, so the loop sleeps 50 ms and retries while running
                // stays true.
                Log.i(TAG, StringDecoder.decode(""));

                try
                {
                    Thread.sleep(50);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Returns false for an empty source or a null first frame; otherwise it returns the result of
     * encodeFrames. Progress reports 1 before setup and 2 after; the finally block releases
     * everything and then reports 100.
     */
    public boolean encode()
    {
        try
        {
            if (this.frames instanceof FrameProcessor)
            {
                ((FrameProcessor) this.frames).prepare();
            }
            if (this.frames.size() > 0)
            {
                this.progress.onIndex(1);
                Bitmap first = this.frames.next();
                if (first != null)
                {
                    // The first frame fixes the encoder size, rounded down to multiples of 16.
                    setupEncoder(roundDownTo16(first.getWidth()), roundDownTo16(first.getHeight()));
                    this.progress.onIndex(2);
                    return encodeFrames(first);
                }
            }
            return false;
        } finally
        {
            release();
            this.progress.onIndex(100);
        }
    }
}
