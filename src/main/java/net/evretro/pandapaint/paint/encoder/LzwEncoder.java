/*
 * Compresses a buffer of palette-index bytes into GIF-style LZW image data. encode writes the
 * starting code size, runs compress and ends with a zero byte. compress reads pixels through
 * nextPixel and looks up each (prefix code, pixel) pair in an open-addressed hash table spread
 * over hashKeys and codeTable. It emits the prefix through writeCode whenever the pair is new.
 * writeCode packs codes of growing width into bitBuffer and passes whole bytes to addByte, which
 * groups them into length-prefixed sub-blocks that flushBytes writes out.
 */
package net.evretro.pandapaint.paint.encoder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 使用LZW算法对像素数据进行编码
 */
class LzwEncoder
{
    /**
     * EOF代码的值
     */
    int endCode;
    /**
     * 清除代码
     */
    int clearCode;
    /**
     * Clear 代码后的第一个空闲条目
     */
    int freeCode;
    /**
     * 开始时的码位数
     */
    int initCodeSize;
    /**
     * 当前位数下可以使用的最大码
     */
    int maxCode;
    /**
     * 码的最大位数
     */
    int maxBits = 12;
    /**
     * 最大码数上限，即 1<<maxBits
     */
    int maxCodeLimit = 1 << maxBits;
    /**
     * 当前码的位数
     */
    int nBits;
    /**
     * 编码字符串表
     */
    int[] hashKeys = new int[5003];
    /**
     * 编码字符串表内容
     */
    int[] codeTable = new int[5003];
    /**
     * 哈希表大小
     */
    int hashSize = 5003;
    /**
     * 是否已输出清除代码，需要重置码位数
     */
    boolean clearFlag;
    /**
     * 用于 8 位包装的位缓冲区
     */
    int bitBuffer;
    /**
     * 当前位缓冲区中的位数
     */
    int bitCount;
    /**
     * 累加器中的字节数
     */
    int accumCount;
    /**
     * 图片宽度
     */
    private int imageWidth;
    /**
     * 图片高度
     */
    private int imageHeight;
    /**
     * 像素值
     */
    private byte[] pixels;
    /**
     * 色深
     */
    private int colorDepth;
    /**
     * 输出位数字的掩码
     */
    int[] bitMasks = {
            0x0000,
            0x0001,
            0x0003,
            0x0007,
            0x000F,
            0x001F,
            0x003F,
            0x007F,
            0x00FF,
            0x01FF,
            0x03FF,
            0x07FF,
            0x0FFF,
            0x1FFF,
            0x3FFF,
            0x7FFF,
            0xFFFF
    };

    /**
     * 256字节累加器
     */
    byte[] accumBuffer = new byte[256];

    /**
     * 剩余像素数
     */
    private int remaining;
    /**
     * 当前像素位置
     */
    private int pixelPos;

    /**
     * 初始化
     *
     * @param width      图片宽度
     * @param height     图片高度
     * @param pixels     byte数组
     * @param colorDepth 色深
     */
    LzwEncoder(int width, int height, byte[] pixels, int colorDepth)
    {
        this.imageWidth = width;
        this.imageHeight = height;
        this.pixels = pixels;
        // Values below 2 are raised to 2, so codes start at 3 bits at least, with clear code 4 and
        // end code 5.
        this.colorDepth = Math.max(2, colorDepth);
    }

    /**
     * 例程获取下一个像素。返回 -1 时获取的像素已经用完
     *
     * @return pixel
     */
    private int nextPixel()
    {
        if (this.remaining == 0) return -1;

        this.remaining--;

        // Masking turns the signed byte into an index from 0 to 255, so byte -1 reads as 255.
        return this.pixels[this.pixelPos++] & 0xff;
    }

    /**
     * 将 nBits 位整数输出到输出流
     *
     * @param c            输出值
     * @param outputStream 输出流
     * @throws IOException when writing byte fail
     * @see #encode(OutputStream)
     */
    void writeCode(int c, OutputStream outputStream) throws IOException
    {
        // Drops any bits above the bitCount still pending, so only unsent bits sit under the new
        // code.
        this.bitBuffer &= this.bitMasks[this.bitCount];

        if (this.bitCount > 0)
        {
            // The new code goes above the pending bits, so codes are packed least-significant bit
            // first. Example: 3 pending bits plus a 9-bit code make 12, so one byte goes out and 4
            // bits remain.
            this.bitBuffer |= (c << this.bitCount);
        } else
        {
            this.bitBuffer = c;
        }

        this.bitCount += this.nBits;

        while (this.bitCount >= 8)
        {
            this.addByte((byte) (this.bitBuffer & 0xff), outputStream);
            this.bitBuffer >>= 8;
            this.bitCount -= 8;
        }

        // 码表超出当前位数时增加位数，清除后则重置
        if (this.freeCode > this.maxCode || this.clearFlag)
        {
            // The width changes only after the current code has been packed at the old width.
            // After a clear code it falls back to initCodeSize; otherwise it grows by one bit. For
            // example, freeCode 512 at 9 bits moves to 10 bits with maxCode 1023.
            if (this.clearFlag)
            {
                this.maxCode = this.maxCodeFor(this.nBits = this.initCodeSize);
                this.clearFlag = false;
            } else
            {
                ++this.nBits;
                if (this.nBits == this.maxBits)
                {
                    // At 12 bits maxCode becomes 4096, which freeCode never exceeds because
                    // compress clears the table there, so the width stops growing.
                    this.maxCode = this.maxCodeLimit;
                } else
                {
                    this.maxCode = this.maxCodeFor(this.nBits);
                }
            }
        }

        // After the end code, the last partial byte is written and the pending sub-block is
        // flushed, since no later code will fill them.
        if (c == this.endCode)
        {
            // 在 EOF 之前写出所有位
            while (this.bitCount > 0)
            {
                this.addByte((byte) (this.bitBuffer & 0xff), outputStream);
                this.bitBuffer >>= 8;
                this.bitCount -= 8;
            }

            this.flushBytes(outputStream);
        }
    }

    /**
     * 将一个字节添加到输出文件中，如果缓冲区已满则进行刷新
     *
     * @param c            添加字节
     * @param outputStream 输出流
     * @throws IOException when writing byte fail
     */
    void addByte(byte c, OutputStream outputStream) throws IOException
    {
        accumBuffer[this.accumCount++] = c;

        // Flushing at 254 keeps each sub-block to at most 254 data bytes behind its one-byte
        // length.
        if (this.accumCount >= 254) this.flushBytes(outputStream);
    }

    /**
     * 清空码表并输出清除代码
     *
     * @param outputStream 输出流
     * @throws IOException when writing byte fail
     */
    void emitClear(OutputStream outputStream) throws IOException
    {
        this.clearHashTable(this.hashSize);
        // Codes up to endCode are reserved, so new entries restart at clearCode + 2. clearFlag
        // makes writeCode reset the width right after the clear code is packed.
        this.freeCode = this.clearCode + 2;
        this.clearFlag = true;

        this.writeCode(this.clearCode, outputStream);
    }

    /**
     * 重置哈希表前 size 项
     *
     * @param size 重置的项数
     */
    void clearHashTable(int size)
    {
        // -1 marks an empty slot; the keys built in compress are never negative.
        for (int i = 0; i < size; ++i) this.hashKeys[i] = -1;
    }

    void encode(OutputStream outputStream) throws IOException
    {
        // 输出 GIF 图像数据流
        outputStream.write(this.colorDepth);
        // 设置用于压缩的全局变量
        this.remaining = this.imageWidth * this.imageHeight;
        this.pixelPos = 0;

        // Codes start one bit wider than colorDepth so the clear and end codes fit. With
        // colorDepth 8, codes are 9 bits, clear is 256, end is 257 and the first free code is 258.
        this.compress(this.colorDepth + 1, outputStream);

        // 写出块结束符
        outputStream.write(0);
    }

    /**
     * 使用LZW算法对像素进行编码和压缩
     *
     * @param init_bits    初始码位数
     * @param outputStream 输出流
     * @throws IOException when writing byte fail
     */
    @SuppressWarnings("ConstantConditions")
    void compress(int init_bits, OutputStream outputStream) throws IOException
    {
        int fcode;
        int i;
        int c;
        int ent;
        int disp;
        int hsize_reg;
        int hshift;

        // 设置编码字符串表的全局变量
        this.initCodeSize = init_bits;

        // 不清除，直到输出代码
        this.clearFlag = false;
        this.nBits = this.initCodeSize;
        this.maxCode = this.maxCodeFor(this.nBits);

        // Pixel values are emitted directly as codes, so they must stay below clearCode, or they
        // would read as control or table codes.
        this.clearCode = 1 << (init_bits - 1);
        this.endCode = this.clearCode + 1;
        this.freeCode = this.clearCode + 2;

        // 清空包装缓冲区
        this.accumCount = 0;

        // The first pixel seeds the prefix ent; each later pixel either extends it or causes it to
        // be emitted.
        ent = this.nextPixel();

        hshift = 0;
        // With hashSize 5003 the loop counts 5003, 10006, 20012 and 40024, so hshift ends at 8 - 4
        // = 4. The index (c << 4) ^ ent then stays below 4096, since c is at most 255 and ent is
        // below 4096.
        for (fcode = this.hashSize; fcode < 65536; fcode *= 2) ++hshift;

        // 设置哈希码范围
        hshift = 8 - hshift;

        hsize_reg = this.hashSize;
        // 清空哈希表
        this.clearHashTable(hsize_reg);

        // 先输出清除代码
        this.writeCode(this.clearCode, outputStream);

        // Each key is (c << 12) + ent, so every (prefix, pixel) pair gets a distinct non-negative
        // key. A hit makes the stored code the new prefix and moves to the next pixel.
        outer:
        while ((c = this.nextPixel()) != -1)
        {
            // 创建字符串组合
            fcode = (c << this.maxBits) + ent;
            // XOR 哈希
            i = (c << hshift) ^ ent;
            // 匹配意味着找到代码(ent 保持有效)
            if (this.hashKeys[i] == fcode)
            {
                ent = this.codeTable[i];
                continue;
            } else if (this.hashKeys[i] >= 0)
            {
                // 非空槽
                disp = hsize_reg - i;
                // 次要哈希计算(i 为零时特殊处理)
                if (i == 0) disp = 1;
                // Probing steps back by hashSize - i, wrapping around, until the key is found or
                // an empty slot ends the chain, where i is left for the new entry. For example, i
                // = 10 steps by 4993 to slot 20.
                do
                {
                    // 获取下一个槽
                    if ((i -= disp) < 0) i += hsize_reg;

                    if (this.hashKeys[i] == fcode)
                    {
                        ent = this.codeTable[i];
                        continue outer;
                    }
                } while (this.hashKeys[i] >= 0);
            }
            // 输出代码
            this.writeCode(ent, outputStream);

            // The pixel that broke the match starts the next prefix.
            ent = c;

            // Once freeCode reaches 4096 nothing more is added; a clear code is sent and the table
            // starts over.
            if (this.freeCode < this.maxCodeLimit)
            {
                // 添加到码表
                this.codeTable[i] = this.freeCode++;
                this.hashKeys[i] = fcode;
            } else
            {
                // 清空码表，重新开始
                this.emitClear(outputStream);
            }
        }

        // The last pending prefix goes out before the end code, which then pads and flushes the
        // final bytes.
        this.writeCode(ent, outputStream);
        this.writeCode(this.endCode, outputStream);
    }

    /**
     * Writes a count byte and then that many bytes; an empty accumulator writes nothing.
     */
    void flushBytes(OutputStream outputStream) throws IOException
    {
        if (this.accumCount > 0)
        {
            outputStream.write(this.accumCount);
            outputStream.write(this.accumBuffer, 0, this.accumCount);
            this.accumCount = 0;
        }
    }

    /**
     * Largest value that fits in n bits; for example, 9 gives 511.
     */
    final int maxCodeFor(int n)
    {
        return (1 << n) - 1;
    }

}
