package net.evretro.pandapaint.paint.layer;

import android.util.SparseArray;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import net.evretro.pandapaint.paint.manager.VertexBuffers;

/**
 * The layers of a canvas, in groups: one group per layer key (the single user's key, or one per
 * member of a multiplayer room), each a list from the bottom layer up, and the current layer of each
 * group. Every layer has a surface of the canvas size.
 */
public class LayerManager {

    /**
     * How the merge program combines: a layer with a layer (SIMPLE) or a stroke with its layer.
     */
    public enum MergeType {
        SIMPLE,
        STROKE
    }

    /**
     * How a layer is drawn onto a target: with its blend mode, with its blend mode over the target's
     * alpha only, or copied.
     */
    public enum RenderType {
        BLEND,
        BLEND_ALPHA,
        COPY
    }

    /**
     * Sizes, matrices and vertices for drawing at layer size and at view size.
     */
    public static class RenderParams {
        public int layerWidth;
        public int layerHeight;
        public float[] layerMatrix;
        public FloatBuffer layerVertices;
        public int viewWidth;
        public int viewHeight;
        public float[] viewMatrix;
        public FloatBuffer viewVertices;
    }

    private final SparseArray<ArrayList<Layer>> layerGroups = new SparseArray<>();
    private final SparseArray<Layer> currentLayers = new SparseArray<>();
    private int width;
    private int height;
    private int layerLimit;
    private int layerNo;

    public LayerManager(int width, int height, int layerLimit) {
        this.width = width;
        this.height = height;
        this.layerLimit = layerLimit;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCanvasWidth() {
        return width;
    }

    public int getCanvasHeight() {
        return height;
    }

    /**
     * Resizes the surface of every layer; the caller redraws their content.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        for (int i = 0; i < layerGroups.size(); i++) {
            for (Layer layer : layerGroups.valueAt(i)) {
                layer.resize(width, height);
            }
        }
    }

    /**
     * How many layers the memory allows on this canvas.
     */
    public int getLayerLimit() {
        return layerLimit;
    }

    public void setLayerLimit(int layerLimit) {
        this.layerLimit = layerLimit;
    }

    public SparseArray<ArrayList<Layer>> getLayerGroups() {
        return layerGroups;
    }

    /**
     * The layers of a group from the bottom up; an empty group is made for a new key.
     */
    public ArrayList<Layer> getGroupLayers(int key) {
        ArrayList<Layer> layers = layerGroups.get(key);
        if (layers == null) {
            layers = new ArrayList<>();
            layerGroups.put(key, layers);
        }
        return layers;
    }

    public Layer getGroupLayer(int key, int position) {
        ArrayList<Layer> layers = layerGroups.get(key);
        if (layers == null || position < 0 || position >= layers.size()) {
            return null;
        }
        return layers.get(position);
    }

    public int getLayerCount() {
        int count = 0;
        for (int i = 0; i < layerGroups.size(); i++) {
            count += layerGroups.valueAt(i).size();
        }
        return count;
    }

    public Layer getCurrentLayer(int key) {
        Layer layer = currentLayers.get(key);
        if (layer == null) {
            ArrayList<Layer> layers = layerGroups.get(key);
            if (layers != null && !layers.isEmpty()) {
                layer = layers.get(layers.size() - 1);
                currentLayers.put(key, layer);
            }
        }
        return layer;
    }

    public void setCurrentLayer(int key, Layer layer) {
        currentLayers.put(key, layer);
    }

    public Layer findLayer(int key, String layerId) {
        ArrayList<Layer> layers = layerGroups.get(key);
        if (layers == null || layerId == null) {
            return null;
        }
        for (Layer layer : layers) {
            if (layerId.equals(layer.getId())) {
                return layer;
            }
        }
        return null;
    }

    /**
     * The key of the group holding the layer, or -1.
     */
    public int findKey(Layer layer) {
        for (int i = 0; i < layerGroups.size(); i++) {
            if (layerGroups.valueAt(i).contains(layer)) {
                return layerGroups.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * Makes a layer of the canvas size with the id (a new id when null) and puts it on top of the
     * group.
     */
    public Layer createLayer(int key, VertexBuffers vertexBuffers, String layerId) {
        Layer layer = Layer.create(vertexBuffers);
        if (layerId != null && !layerId.isEmpty()) {
            layer.setId2(layerId);
        }
        layer.setMpKey(key);
        layer.getBuilder().setLayerNo(++layerNo);
        layer.resize(width, height);
        getGroupLayers(key).add(layer);
        return layer;
    }

    /**
     * Puts a layer into a group at an index (clamped to the group).
     */
    public void insertLayer(int key, int index, Layer layer) {
        ArrayList<Layer> layers = getGroupLayers(key);
        index = Math.max(0, Math.min(index, layers.size()));
        layers.add(index, layer);
        layer.setMpKey(key);
        if (layer.getBuilder().getLayerNo() > layerNo) {
            layerNo = layer.getBuilder().getLayerNo();
        } else if (layer.getBuilder().getLayerNo() == 0) {
            layer.getBuilder().setLayerNo(++layerNo);
        }
    }

    /**
     * Takes a layer out of its group; the group's current layer moves to the one below (or above).
     * Returns the index it had, or -1.
     */
    public int removeLayer(int key, Layer layer) {
        ArrayList<Layer> layers = layerGroups.get(key);
        if (layers == null) {
            return -1;
        }
        int index = layers.indexOf(layer);
        if (index < 0) {
            return -1;
        }
        layers.remove(index);
        if (currentLayers.get(key) == layer) {
            currentLayers.remove(key);
            if (!layers.isEmpty()) {
                currentLayers.put(key, layers.get(Math.max(0, index - 1)));
            }
        }
        return index;
    }

    /**
     * Clears the pixels of every layer (replay starts over from an empty canvas).
     */
    public void resetLayers() {
        for (int i = 0; i < layerGroups.size(); i++) {
            for (Layer layer : layerGroups.valueAt(i)) {
                layer.release();
            }
        }
    }

    /**
     * Frees every layer and forgets them.
     */
    public void clear() {
        for (int i = 0; i < layerGroups.size(); i++) {
            for (Layer layer : layerGroups.valueAt(i)) {
                layer.destroy();
            }
        }
        layerGroups.clear();
        currentLayers.clear();
        layerNo = 0;
    }
}
