package net.evretro.pandapaint.paint;
public class PaintView extends net.evretro.gltextureview.GLTextureView {
    public PaintView(android.content.Context c) { super(c, null); }
    public interface CaptureCallback {} public interface PaintViewSaveListener {} public static class HistoryPaintData {}
    public enum REPLAY_MODE {} public enum BlitType {} public interface PaintViewListener {} public interface MoveLayerCallback {}
    public static class LayerView {} public static class PointState {} public interface SaveDraftListener {} public interface PaintViewResultListener {} public interface DrawInfoCallback {}
}
