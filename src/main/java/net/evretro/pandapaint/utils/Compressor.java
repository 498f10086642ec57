/*
 * Compresses and expands byte arrays with zlib through Deflater and Inflater, copying output
 * through a 1 KB buffer into an in-memory stream. deflate favours speed over ratio, and inflate
 * reads the default zlib-wrapped format that deflate writes.
 */
package net.evretro.pandapaint.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compressor {
    public static byte[] deflate(byte[] input) throws IOException {
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        deflater.setInput(input);

        // finish must come before the loop, or finished() never turns true and the loop never
        // ends.
        deflater.finish();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            while (!deflater.finished()) {
                int count = deflater.deflate(buffer);
                stream.write(buffer,0,count);
            }
        } finally {
            stream.close();
            deflater.end();
        }

        return stream.toByteArray();
    }

    public static byte[] inflate(byte[] input) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(input);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int count = 0;
            while (!inflater.finished()) {
                count = inflater.inflate(buffer);
                // A zero count means the inflater needs more input or a dictionary, as with
                // truncated data. Breaking out returns the partial output, as does a printed
                // format error.
                if(count == 0)
                    break;
                stream.write(buffer,0,count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            stream.close();
            inflater.end();
        }

        return stream.toByteArray();
    }
}
