/*
 * Keeps an animation's ordered frame list, selected frame id and frame rate in one GifAllFrameData
 * builder, which every method reads and edits in place. addFrame inserts a frame after a given
 * frame and fills its layer visibility map from the caller, from the frame it follows, or from the
 * current layers of the group. removeFrame deletes a frame by id and moves the selection to a
 * neighbour. getFrameBuilders hands out the builder's own frame list, and setFrameData swaps in a
 * new builder, after which lists taken earlier refer to the old one. Duration and delay are
 * derived from frame count and rate.
 */
package net.evretro.pandapaint.paint;

import java.util.List;
import java.util.Map;

import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.layer.LayerManager;
import net.evretro.pandapaint.paint.model.DrawModel;

public class GifFrameManager {
    private LayerManager layerManager;

    private int layerGroupId;

    private boolean playing = false;

    private DrawModel.GifAllFrameData.Builder frameData;

    private GifFrameListener listener;

    /**
     * The rate starts at 10 frames per second, which gives a 100 ms delay per frame.
     */
    public GifFrameManager(LayerManager layerManager, int layerGroupId) {
        this.layerManager = layerManager;
        this.layerGroupId = layerGroupId;
        this.frameData = DrawModel.GifAllFrameData.newBuilder().setFrameRate(10);
    }

    public GifFrameListener getListener() {
        return this.listener;
    }

    /**
     * Passing -1 as afterId means "after the selected frame", and -1 as curFrameId means "pick a
     * new id". The selection itself is not changed here; result.selectedFrameId only reports
     * afterId.
     */
    public AddResult addFrame(int afterId, int curFrameId, Map<String, DrawModel.VisLayerInfo> allVisLayersInfo, boolean bgVisible) {
        int pos = 0;
        AddResult result = new AddResult();
        int id = this.frameData.getSelFrameId();
        if (afterId == -1)
            afterId = id;
        result.selectedFrameId = afterId;
        List<DrawModel.GifFrameData.Builder> gifFrameList = getFrameBuilders();
        int size = gifFrameList.size();
        int j;
        // pos ends one past the last frame whose id equals afterId; if no frame matches, pos stays
        // 0 and the new frame goes to the front.
        for (j = 0; j < size; j++) {
            if ((gifFrameList.get(j)).getId() == afterId)
                pos = j + 1;
        }
        // A new id is one more than the largest existing id, or 1 for an empty list; for example,
        // ids 3, 1, 7 give 8.
        if (curFrameId == -1) {
            curFrameId = 1;
            for (DrawModel.GifFrameData.Builder f : gifFrameList) {
                if (f.getId() >= curFrameId)
                    curFrameId = f.getId() + 1;
            }
        }
        result.frameId = curFrameId;
        DrawModel.GifFrameData.Builder frame = DrawModel.GifFrameData.newBuilder();
        frame.setId(curFrameId);
        frame.setBgVisible(bgVisible);
        result.frame = frame;
        if (allVisLayersInfo == null) {
            // When no frame precedes the new one, the frame snapshots the group's layers. Layers
            // that are hidden at full opacity are skipped: a hidden layer at 0.5 is recorded, a
            // hidden layer at 1.0 is not.
            if (afterId <= 0) {
                List<Layer> layers = this.layerManager.getGroupLayers(this.layerGroupId);
                for (Layer layer : layers) {
                    if (!layer.isVisible() && layer.getOpacity() == 1.0F)
                        continue;
                    frame.putAllVisLayersInfo(layer.getId(), DrawModel.VisLayerInfo.newBuilder().setOpacity(layer.getOpacity()).setVisible(layer.isVisible()).build());
                }
            } else {
                // Copies the visibility map of the frame with id afterId; if no frame has that id,
                // the new frame keeps an empty map.
                for (DrawModel.GifFrameData frameData : this.frameData.getDatasList()) {
                    if (frameData.getId() == afterId)
                        frame.putAllAllVisLayersInfo(frameData.getAllVisLayersInfoMap());
                }
            }
        } else {
            frame.putAllAllVisLayersInfo(allVisLayersInfo);
        }
        // pos never exceeds the list size, so the insert index is always in range.
        this.frameData.addDatas(pos, frame);
        return result;
    }

    /**
     * Clears frames, selection and play state but keeps the frame rate.
     */
    public void reset() {
        this.frameData.setSelFrameId(0);
        this.frameData.clearDatas();
        this.playing = false;
        if (this.listener != null)
            this.listener.onReset();
    }

    public static class AddResult {
        public DrawModel.GifFrameData.Builder frame;

        public int selectedFrameId;

        public int frameId;
    }

    public static class RemoveResult {
        public DrawModel.GifFrameData.Builder removedFrame;

        public DrawModel.GifFrameData.Builder currentFrame;

        public int selectedFrameId;
    }

    /**
     * Returns null when no frame has frameId; in that case neither the list nor the selection
     * changes.
     */
    public RemoveResult removeFrame(int frameId) {
        RemoveResult result = null;
        List<DrawModel.GifFrameData.Builder> gifFrameList = getFrameBuilders();
        int i = 0;
        int size = gifFrameList.size();
        while (i < size) {
            if (gifFrameList.get(i).getId() == frameId) {
                result = new RemoveResult();
                // The builder is fetched before removeDatas. gifFrameList is read again after the
                // removal, so index 0 and i - 1 refer to the remaining frames.
                result.removedFrame = this.frameData.getDatasBuilder(i);
                this.frameData.removeDatas(i);
                break;
            }
            i++;
        }
        // frame not found: nothing removed, no selection change
        if (i >= size)
            i = -1;
        // Removing the first frame selects the new first frame, or 0 when the list is now empty.
        // result.selectedFrameId is still 0: removing id 4 from [4, 5] selects 5 but reports 0.
        if (i == 0) {
            result.selectedFrameId = 0;
            if (gifFrameList.size() > 0) {
                result.currentFrame = gifFrameList.get(0);
                this.frameData.setSelFrameId(gifFrameList.get(0).getId());
            } else {
                this.frameData.setSelFrameId(0);
            }
        } else if (i > 0) {
            result.currentFrame = gifFrameList.get(i - 1);
            this.frameData.setSelFrameId(gifFrameList.get(i - 1).getId());
            result.selectedFrameId = this.frameData.getSelFrameId();
        }
        return result;
    }

    /**
     * Requires at least one second of animation; at 10 frames per second that means 10 or more
     * frames.
     */
    public boolean isDurationValid() {
        if (getDuration() >= 1.0F)
            return true;
        return false;
    }

    public float getDuration() {
        int count = this.frameData.getDatasBuilderList().size();
        // Float division, so a rate of 0 yields Infinity, or NaN with no frames, instead of
        // throwing.
        return (count * 1.0F / this.frameData.getFrameRate());
    }

    public List<DrawModel.GifFrameData.Builder> getFrameBuilders() {
        return this.frameData.getDatasBuilderList();
    }

    public int getFrameRate() {
        return this.frameData.getFrameRate();
    }

    /** Milliseconds each frame shows. */
    public int getFrameDelay() {
        // The rate is clamped to at least 1, so a rate of 0 gives 1000. Integer division
        // truncates, so 30 frames per second gives 33.
        return 1000 / Math.max(1, this.frameData.getFrameRate());
    }

    public DrawModel.GifAllFrameData.Builder getFrameData() {
        return this.frameData;
    }

    public int getSelectedFrameId() {
        return this.frameData.getSelFrameId();
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void setFrameData(DrawModel.GifAllFrameData.Builder frameData) {
        this.frameData = frameData;
    }

    public void setFrameRate(int frameRate) {
        this.frameData.setFrameRate(frameRate);
    }

    public void setListener(GifFrameListener listener) {
        this.listener = listener;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Returns false when no frame has the selected id, for example after reset sets it to 0.
     */
    public boolean setSelectedFrameBgVisible(boolean bgVisible) {
        List<DrawModel.GifFrameData.Builder> gifFrameList = getFrameBuilders();
        for (DrawModel.GifFrameData.Builder frame : gifFrameList) {
            if (frame.getId() == this.frameData.getSelFrameId()) {
                frame.setBgVisible(bgVisible);
                return true;
            }
        }
        return false;
    }

    public boolean setFrameLayers(int frameId, Map<String, DrawModel.VisLayerInfo> allVisLayersInfo) {
        List<DrawModel.GifFrameData.Builder> gifFrameList = getFrameBuilders();
        for (DrawModel.GifFrameData.Builder frame : gifFrameList) {
            if (frame.getId() == frameId) {
                // Replaces the frame's whole map rather than merging into it.
                frame.clearAllVisLayersInfo().putAllAllVisLayersInfo(allVisLayersInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * The id is stored without checking that a frame with it exists.
     */
    public void setSelectedFrameId(int frameId) {
        this.frameData.setSelFrameId(frameId);
    }

    public void onFrameChanged(int frameId) {}

    /**
     * Of these callbacks, only onReset is invoked within this class.
     */
    public static interface GifFrameListener {
        void onReset();

        void onFrameAdded(DrawModel.GifFrameData.Builder frame);

        void onFrameRemoved();

        void onFrameSelected(int selectedId);

        void onFrameUpdated();

        void onFrameListChanged();

        void onLayersChanged();

        void onPlayingChanged();

        void onPlayStart();

        void onPlayStop();

        void onFrameSwapped(int from, int to);

        void onFrameRateChanged();
    }
}
