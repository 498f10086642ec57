/*
 * Holds reusable direct float buffers in native byte order for vertex data, plus small scratch
 * arrays sized for one quad. Each buffer starts at 100 floats. Before filling a buffer, the caller
 * calls its ensure method, which doubles the capacity when too small and clears the buffer, so
 * writing starts at position zero. Growing replaces the buffer object without copying its
 * contents, so callers must read the field after calling ensure rather than keep an older
 * reference.
 */
package net.evretro.pandapaint.paint.manager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexBuffers {
    /**
     * Public fields that the ensure methods may replace with larger buffers.
     */
    public FloatBuffer positions;
    public FloatBuffer colors;
    public FloatBuffer texCoords;
    public FloatBuffer normals;
    /**
     * Indices are held as floats like the other buffers.
     */
    public FloatBuffer indices;
    // two triangles = a quad used to draw
    public float[] tempVertices;
    public float[] tempUvs;
    public float[] tempIndices;
    /**
     * Bytes per float, used to turn float counts into the byte counts allocateDirect needs.
     */
    private int bytesPerFloat = 4;

    public VertexBuffers() {
        // Initial capacity in floats, so each buffer starts at 400 bytes.
        final int GROW_SIZE = 100;

        // buffers for step drawing
        positions =
                ByteBuffer.allocateDirect(bytesPerFloat * GROW_SIZE)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
        positions.position(0);
        colors =
                ByteBuffer.allocateDirect(bytesPerFloat * GROW_SIZE)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
        colors.position(0);
        texCoords =
                ByteBuffer.allocateDirect(bytesPerFloat * GROW_SIZE)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords.position(0);
        normals =
                ByteBuffer.allocateDirect(bytesPerFloat * GROW_SIZE)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
        normals.position(0);
        indices =
                ByteBuffer.allocateDirect(bytesPerFloat * GROW_SIZE)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
        indices.position(0);
        // two triangles = a quad
        tempVertices = new float[6 * 3];
        tempUvs = new float[6 * 2];
        tempIndices = new float[6];
    }

    /**
     * Doubles the capacity until it covers newCapacity floats. Example: a capacity of 100 and a
     * request of 350 go to 200 and then 400, and a 400-float buffer is allocated. Old contents are
     * not copied into the new buffer.
     */
    public void ensureTexCoordCapacity(int newCapacity) {
        int capacity = texCoords.capacity();
        boolean grow = false;
        while (capacity < newCapacity) {
            capacity *= 2;
            grow = true;
        }
        if (grow) {
            FloatBuffer newBuffer =
                    ByteBuffer.allocateDirect(bytesPerFloat * capacity).order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
            texCoords = newBuffer;
        }
        // clear sets the position to 0 and the limit to the capacity without erasing data, so the
        // buffer is ready to write from the start whether or not it grew.
        texCoords.clear();
    }

    /**
     * Same doubling and clearing as ensureTexCoordCapacity, applied to the index buffer.
     */
    public void ensureIndexCapacity(int newCapacity) {
        int capacity = indices.capacity();
        boolean grow = false;
        while (capacity < newCapacity) {
            capacity *= 2;
            grow = true;
        }
        if (grow) {
            FloatBuffer newBuffer =
                    ByteBuffer.allocateDirect(bytesPerFloat * capacity).order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
            indices = newBuffer;
        }
        indices.clear();
    }

    /**
     * Same doubling and clearing, applied to the normals buffer.
     */
    public void ensureNormalCapacity(int newCapacity) {
        int capacity = normals.capacity();
        boolean grow = false;
        while (capacity < newCapacity) {
            capacity *= 2;
            grow = true;
        }
        if (grow) {
            FloatBuffer newBuffer =
                    ByteBuffer.allocateDirect(bytesPerFloat * capacity).order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
            normals = newBuffer;
        }
        normals.clear();
    }

    /**
     * Same doubling and clearing, applied to the colors buffer.
     */
    public void ensureColorCapacity(int newCapacity) {
        int capacity = colors.capacity();
        boolean grow = false;
        while (capacity < newCapacity) {
            capacity *= 2;
            grow = true;
        }
        if (grow) {
            FloatBuffer newBuffer =
                    ByteBuffer.allocateDirect(bytesPerFloat * capacity).order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
            colors = newBuffer;
        }
        colors.clear();
    }

    /**
     * Same doubling and clearing, applied to the positions buffer; a request at or below the
     * current capacity only clears it.
     */
    public void ensurePositionCapacity(int newCapacity) {
        int capacity = positions.capacity();
        boolean grow = false;
        while (capacity < newCapacity) {
            capacity *= 2;
            grow = true;
        }
        if (grow) {
            FloatBuffer newBuffer =
                    ByteBuffer.allocateDirect(bytesPerFloat * capacity).order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
            positions = newBuffer;
        }
        positions.clear();
    }
}
