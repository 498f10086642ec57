/*
 * Compresses one byte row with PackBits run-length coding. A literal packet is a count byte n
 * followed by n+1 raw bytes, and a run packet is a negative count byte c followed by one byte
 * repeated 1-c times. encode walks adjacent byte pairs, collects literals in a list or counts a
 * run, and emits a packet when the mode switches, a packet fills, or the input ends.
 */
package net.evretro.pandapaint.paint.psd.codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackBitsEncoder {

    public static byte[] encode(byte[] input) {
        byte[] output = new byte[input.length * 2];
        List<Byte> list = new ArrayList<>();
        int index = 0;
        int mode = 0; // 1为重复，0为原始
        int size = 0;
        // An empty row gives null; a single byte b becomes the literal packet 0, b.
        if (input.length == 0) {
            return null;
        } else if (input.length == 1) {
            output[0] = 0;
            output[1] = input[0];
            return Arrays.copyOfRange(output, 0, 2);
        }
        int j = 0;
        // Each step compares a byte with its successor, so the loop stops one short and the last
        // byte is placed after it.
        while (j < input.length - 1) {
            int i = j;
            if (input[j] == input[j + 1]) {
                if (mode == 0) {
                    // Pending literals are flushed before a run starts.
                    if (list.size() != 0) {
                        output[index++] = (byte) (list.size() - 1);
                        for (int i1 = 0; i1 < list.size(); i1++) {
                            output[index++] = list.get(i1);
                        }
                        list.clear();
                    }
                    mode = 1;
                    size = 1;
                } else if (mode == 1) {
                    // 如果大于最大重复范围
                    if (size == 127) {
                        output[index++] = (byte) (256 - (size - 1));
                        output[index++] = input[j];
                        size = 0;
                    }
                    size++;
                }
            } else {
                if (mode == 1) {
                    size++;//有重复的至少2个
                    // Trace for A A A B: size is 2 inside the run and becomes 3 here, so the
                    // header is (byte) 254 = -2, meaning 3 copies of A.
                    output[index++] = (byte) (256 - (size - 1));
                    output[index++] = input[j];
                    size = 0;
                    mode = 0;
                } else if (mode == 0) {
                    // Flushes once 127 literals are pending, so the count byte stays positive.
                    if (list.size() == 127) {
                        if (list.size() != 0) {
                            output[index++] = (byte) (list.size() - 1);
                            for (int i1 = 0; i1 < list.size(); i1++) {
                                output[index++] = list.get(i1);
                            }
                            list.clear();
                        }
                    }
                    list.add(input[j]);
                }
            }
            j = i + 1;
        }
        // The last byte either joins the literal list or is the run's final copy, hence size+1 in
        // the header.
        if (mode == 0) {
            list.add(input[j]);
            if (list.size() != 0) {
                output[index++] = (byte) (list.size() - 1);
                for (int i1 = 0; i1 < list.size(); i1++) {
                    output[index++] = list.get(i1);
                }
                list.clear();
            }
        } else {
            output[index++] = (byte) (256 - (size + 1 - 1));
            output[index++] = input[j];
        }
        return Arrays.copyOfRange(output, 0, index);
    }
}
