/*
 * Each test starts the app with PaintHost.startApp, opens a PaintView in a host window with
 * PaintHost.open, drives it through the calls the paint screens use, and waits with settle or
 * waitFor before checking. Canvas and layer changes run on the GL thread, so calls such as
 * mergeLayerDown, deleteLayer and mpGroupHideShow are queued there with queueEvent and their
 * results are polled. The size tests drive CanvasRateView and CavansSizeChangeActivity directly;
 * lockedSizeScreen builds the latter for the two ratio-lock tests.
 */
package net.evretro.pandapaint.paint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.CavansSizeChangeActivity;
import net.evretro.pandapaint.activities.MainActivity;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.CanvasSizeChangeRet;
import net.evretro.pandapaint.paint.export.GifFrameIterator;
import net.evretro.pandapaint.paint.export.callback.ResultCallback;
import net.evretro.pandapaint.paint.export.task.BitmapSaveTask;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.model.ActionFragment;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.ExportDraftInfoModel;
import net.evretro.pandapaint.paint.model.LayerAction;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.utils.MediaImageLoader;
import net.evretro.pandapaint.view.BrushSettingView;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The canvas as PaintActivity drives it: a new drawing, fill, undo/redo, layers, save, reopen, export. GL draws nothing
 * under the host, so these check what the engine keeps without a GPU: layers, the action history, the draft's files
 * and sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintViewTest {

    /** MainActivity's single-draw button asks for a new canvas; on it a bucket fill is recorded, undone and redone. */
    @Test
    public void newCanvasFromMainFillUndoRedo() throws Exception {
        PaintHost.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_single_draw).performClick();
        // The click only records the start; the PaintVariables travel in the intent as the
        // serializable extra PaintActivity would read.
        Intent intent = shadowOf(main).getNextStartedActivity();
        PaintVariables vars = (PaintVariables) intent.getSerializableExtra(StringDecoder.decode(""));
        assertEquals(PaintVariables.LOAD_MODE_CREATE_NEW_DRAFT, vars.getLoadMode());

        // A 200 x 200 canvas in the 400 x 400 window.
        PaintView view = PaintHost.open(vars, null, 200, 200);
        assertEquals(1, view.getLayerCount());
        assertFalse(view.canUndo(view.MINE_KEY));
        // The fill point is in view coordinates; the fill is one recorded step, so undo becomes
        // possible.
        PaintHost.fill(view, 200, 200);
        assertTrue(view.canUndo(view.MINE_KEY));
        // Undo and redo run on the GL thread, so settle comes before canUndo and canRedo reflect
        // them.
        view.undo(view.MINE_KEY, true, false);
        PaintHost.settle(view);
        assertFalse(view.canUndo(view.MINE_KEY));
        assertTrue(view.canRedo(view.MINE_KEY));
        view.redo(view.MINE_KEY, true, false);
        PaintHost.settle(view);
        assertTrue(view.canUndo(view.MINE_KEY));
        assertFalse(view.canRedo(view.MINE_KEY));
    }

    /** A saved draft, brought back from its info file as the drafts list does, opens with its size and layer file. */
    @Test
    public void savedDraftReopensWithItsLayer() throws Exception {
        PaintHost.startApp();
        // Load mode 1 is the new-draft mode, so open creates a 160 x 120 canvas.
        PaintView view = PaintHost.open(new PaintVariables().setLoadMode(1), null, 160, 120);
        PaintHost.fill(view, 200, 200);
        PaintHost.save(view);
        DrawInfo saved = view.getDrawInfo();
        // The save writes the paint data, the cover and a file per layer named by the layer's id.
        assertTrue(new File(saved.getPaintDataPath()).exists());
        assertTrue(new File(saved.getCoverPath(false)).exists());
        String layerId = view.getLayerManager().getCurrentLayer(view.MINE_KEY).getId();
        assertTrue(new File(saved.getLayerFolderPath(), layerId).exists());

        ExportDraftInfoModel.ExportDraftInfo info;
        // The info file is a serialised ExportDraftInfo, read back as the drafts list reads it.
        try (FileInputStream in = new FileInputStream(saved.getDraftInfoPath())) {
            info = ExportDraftInfoModel.ExportDraftInfo.parseFrom(in);
        }
        // The rebuilt DrawInfo points at the saved draft's folder, so the load reads the files
        // written above.
        DrawInfo draft = DrawInfo.createDrawInfo(null, info.getFolderName());
        draft.setDataFromExportDraftInfo(info);
        // Width and height are 0: in load-draft mode the size comes from the draft, and open uses
        // its own size only for a new draft.
        PaintView reopened = PaintHost.open(new PaintVariables().setLoadMode(PaintVariables.LOAD_MODE_LOAD_DRAFT), draft, 0, 0);
        assertEquals(160, reopened.getmWidth());
        assertEquals(120, reopened.getmHeight());
        assertEquals(1, reopened.getLayerCount());
        // The current layer keeps its id across the save and reload.
        assertEquals(layerId, reopened.getLayerManager().getCurrentLayer(reopened.MINE_KEY).getId());
    }

    /** An older draft whose info and data hold no canvas size opens at the window's size, as the load falls back. */
    @Test
    public void olderDraftWithoutSizeOpensAtWindowSize() throws Exception {
        PaintHost.startApp();
        PaintView view = PaintHost.open(new PaintVariables().setLoadMode(1), null, 160, 120);
        PaintHost.save(view);
        DrawInfo saved = view.getDrawInfo();
        DrawModel.DrawData data;
        try (FileInputStream in = new FileInputStream(saved.getPaintDataPath())) {
            data = DrawModel.DrawData.parseFrom(in);
        }
        // The data file is rewritten without its initial canvas size, as an older draft would hold
        // it.
        Files.write(new File(saved.getPaintDataPath()).toPath(),
                data.toBuilder().clearInitCanvasWidth().clearInitCanvasHeight().build().toByteArray());
        // The auto-save copy is deleted so the size cannot come from there either.
        new File(saved.getAutoSavePaintDataPath()).delete();
        ExportDraftInfoModel.ExportDraftInfo info;
        try (FileInputStream in = new FileInputStream(saved.getDraftInfoPath())) {
            // The info is stripped of both canvas sizes as well, leaving no size anywhere in the
            // draft.
            info = ExportDraftInfoModel.ExportDraftInfo.parseFrom(in).toBuilder().clearCanvasWidth().clearCanvasHeight()
                    .clearInitCanvasWidth().clearInitCanvasHeight().build();
        }
        DrawInfo draft = DrawInfo.createDrawInfo(null, info.getFolderName());
        draft.setDataFromExportDraftInfo(info);
        PaintView reopened = PaintHost.open(new PaintVariables().setLoadMode(PaintVariables.LOAD_MODE_LOAD_DRAFT), draft, 0, 0);
        // With no size the load falls back to the view's 400 x 400 layout set by PaintHost.open.
        assertEquals(400, reopened.getmWidth());
        assertEquals(400, reopened.getmHeight());
    }

    /** Export: the capture as PNG (ExportCallback's saveBitmap) and the GIF frames through BitmapSaveTask. */
    @Test
    public void exportsPngAndGif() throws Exception {
        PaintHost.startApp();
        PaintView view = PaintHost.open(new PaintVariables().setLoadMode(1), null, 100, 80);
        PaintHost.fill(view, 200, 200);

        Bitmap capture = PaintHost.capture(view, true);
        // saveBitmap writes the capture and returns its path; decoding it back checks the file
        // keeps the 100 x 80 canvas size.
        String png = MediaImageLoader.saveBitmap(capture, 0, 0, 72, 100);
        byte[] file = Files.readAllBytes(new File(png).toPath());
        Bitmap decoded = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(100, decoded.getWidth());
        assertEquals(80, decoded.getHeight());

        view.setGifMakeOpen(true);
        // GIF mode is on and the canvas already has one frame, so adding one makes two.
        view.addNewGifFrame(view.MINE_KEY, -1, -1, null, true, true);
        PaintHost.waitFor("two frames", () -> view.getGifMakeData().getFrameBuilders().size() == 2);
        File gif = new File(view.getContext().getCacheDir(), "anim.gif");
        AtomicReference<Object> done = new AtomicReference<>();
        // The frames are encoded at the manager's 100 ms delay into the cache file.
        BitmapSaveTask.start(new GifFrameIterator(view, false, false, true), view.getGifMakeData().getFrameDelay(),
                new ResultCallback() {
                    public void onSuccess(Object result) {
                        done.set(result);
                    }

                    public void onError(Object result) {
                        done.set(new AssertionError(result));
                    }

                    public void onProgress(Object progress) {
                    }

                    public void onStart() {
                    }

                    public void onFinish() {
                    }
                }, gif.getPath(), 10, false);
        PaintHost.waitFor("the GIF", () -> done.get() != null);
        // onSuccess hands back the output path; an error would store an AssertionError and fail
        // this check.
        assertEquals(gif.getPath(), done.get());
        byte[] bytes = Files.readAllBytes(gif.toPath());
        // Every GIF starts with this six-byte signature.
        assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));
        // each frame's graphic control extension holds the frame delay (100 ms at 10 fps) in 1/100 s
        ArrayList<Integer> delays = new ArrayList<>();
        // A graphic control extension is 0x21 0xF9 followed by block size 4; after the size comes
        // a flags byte, then the delay as a little-endian 16-bit value, so 10 is bytes 0x0A 0x00.
        for (int i = 0; i + 5 < bytes.length; i++) {
            if ((bytes[i] & 0xff) == 0x21 && (bytes[i + 1] & 0xff) == 0xf9 && bytes[i + 2] == 4) {
                delays.add((bytes[i + 4] & 0xff) | (bytes[i + 5] & 0xff) << 8);
            }
        }
        // Two frames, each with 10 hundredths of a second.
        assertEquals(Arrays.asList(10, 10), delays);
    }

    /** Layers as the layer list calls them: add above, merge down (undone), delete; the last layer stays. */
    @Test
    public void layersAddMergeUndoDelete() throws Exception {
        PaintHost.startApp();
        PaintView view = PaintHost.open(new PaintVariables().setLoadMode(1), null, 100, 100);
        int key = view.MINE_KEY;
        // The group's live list is kept, so it shows the layer added later, as the assertSame
        // below relies on.
        ArrayList<Layer> layers = view.getLayerManager().getGroupLayers(key);
        Layer bottom = layers.get(0);
        view.addLayer(key, -1, view.getGifMakeData().getSelectedFrameId(), null, true);
        PaintHost.waitFor("a second layer", () -> view.getLayerCount() == 2
                && view.getLayerManager().getCurrentLayer(key) != bottom);
        Layer top = view.getLayerManager().getCurrentLayer(key);
        assertSame(top, layers.get(1));

        // The merge is queued on the GL thread and its result polled through the layer count.
        view.queueEvent(() -> view.mergeLayerDown(key, -1, 0, null, false, top, null, 1, true, true, true));
        PaintHost.waitFor("the merge", () -> view.getLayerCount() == 1);
        // Merging the top layer down leaves the bottom layer current.
        assertSame(bottom, view.getLayerManager().getCurrentLayer(key));
        view.undo(key, true, false);
        PaintHost.waitFor("the merge undone", () -> view.getLayerCount() == 2);
        // Undo brings back the same top layer instance, above the bottom one.
        assertEquals(Arrays.asList(bottom, top), new ArrayList<>(view.getLayerManager().getGroupLayers(key)));

        view.queueEvent(() -> view.deleteLayer(key, -1, 0, null, false, false, top, true, true));
        PaintHost.waitFor("the delete", () -> view.getLayerCount() == 1);
        assertSame(bottom, view.getLayerManager().getCurrentLayer(key));
        // Deleting the only layer is refused; settle is used because the count has nothing to
        // change to.
        view.queueEvent(() -> view.deleteLayer(key, -1, 0, null, false, false, bottom, true, true));
        PaintHost.settle(view);
        assertEquals(1, view.getLayerCount());
    }

    /** A room member's group hidden from the layer panel (LayerManagerView passes the hide flag): its layers hide. */
    @Test
    public void hidesAMembersLayerGroup() throws Exception {
        PaintHost.startApp();
        PaintView view = PaintHost.open(new PaintVariables().setLoadMode(1), null, 100, 80);
        Layer layer = view.getLayerManager().getCurrentLayer(view.MINE_KEY);
        // Passing true hides the group; the layer's visibility changes once the queued call has
        // run.
        view.queueEvent(() -> view.mpGroupHideShow(layer, true));
        PaintHost.waitFor("the group hidden", () -> !layer.isVisible());
    }

    /** A filter, a placed photo and a new canvas size, as their panels end them: each is recorded; the size undoes. */
    @Test
    public void filterPhotoAndSizeRun() throws Exception {
        PaintHost.startApp();
        PaintView view = PaintHost.open(new PaintVariables().setLoadMode(1), null, 100, 80);
        int key = view.MINE_KEY;
        LayerAction.FilterAction.FilterType gray = LayerAction.FilterAction.FilterType.GRAY;
        // Gray needs no parameters, hence NoneParams; the filter is applied only when
        // endSettingFilter confirms it.
        view.beginSettingFilter(view.getLayerManager().getCurrentLayer(key), gray, LayerAction.FilterAction.NoneParams.newBuilder());
        view.endSettingFilter(true, gray, true);
        PaintHost.settle(view);
        // The confirmed filter becomes an undoable step.
        assertTrue(view.canUndo(key));

        // Placing a photo adds a layer for it and records one picture in the auto-save draw data.
        view.beginPlacePhoto(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), 0, null, false, null);
        view.endPlacePhoto(true);
        PaintHost.settle(view);
        assertEquals(2, view.getLayerCount());
        assertEquals(1, view.getDrawInfo().getAutoSaveDrawDataBuilder().getPicCount());

        CanvasSizeChangeRet size = new CanvasSizeChangeRet();
        size.width = 200;
        size.height = 160;
        size.image = true;
        // The canvas grows from 100 x 80 to 200 x 160 as one recorded step.
        view.changeCanvasSize(key, -1, size, false, null, true);
        PaintHost.settle(view);
        assertEquals(200, view.getmWidth());
        view.undo(key, true, false);
        PaintHost.settle(view);
        // Undo restores both sides of the old size.
        assertEquals(100, view.getmWidth());
        assertEquals(80, view.getmHeight());
    }

    /** The new canvas's size panel, under a locale with a decimal comma, takes a size in millimetres at 300 dpi. */
    @Test
    public void sizePanelTakesMillimetresUnderADecimalComma() throws Exception {
        // The default locale is restored in the finally block so later tests in the same JVM keep
        // theirs.
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, which the size panel's number handling
        // must accept.
        Locale.setDefault(Locale.GERMANY);
        try {
            PaintHost.startApp();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Holds width, height and dpi as onSizeConfirmed reports them.
            int[] size = new int[3];
            CanvasRateView panel = new CanvasRateView();
            panel.setArguments(new Bundle());
            panel.setListener(new CanvasRateView.SizeSelectListener() {
                @Override
                public void onSizeConfirmed(int width, int height, int dpi) {
                    size[0] = width;
                    size[1] = height;
                    size[2] = dpi;
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onPictureTemplateSelected() {
                }
            });
            // The saved size, the screen and the 200 to 6000 pixel limits are set as a caller sets
            // them before showing the panel.
            panel.setSavedWidth(1000);
            panel.setSavedHeight(1000);
            panel.setScreenWidth(1080);
            panel.setScreenHeight(1920);
            panel.setMaxPixels(6000);
            panel.setMinPixels(200);
            panel.show(main.getSupportFragmentManager(), "size");
            // Running the pending transactions makes getView non-null straight away.
            main.getSupportFragmentManager().executePendingTransactions();
            View root = panel.getView();
            ((EditText) root.findViewById(R.id.dpi_textinput)).setText("300");
            ((Spinner) root.findViewById(R.id.unit_spinner)).setSelection(1);
            // The main looper is idled so the dpi and unit changes are handled before the sizes
            // are typed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ((EditText) root.findViewById(R.id.width_textinput)).setText("100");
            ((EditText) root.findViewById(R.id.height_textinput)).setText("150");
            root.findViewById(R.id.sure_btn).performClick();
            // 100 mm at 300 dpi is 100 / 25.4 * 300 = 1181.1, and 150 mm is 1771.65; 1772 shows
            // the result is rounded, not truncated.
            assertArrayEquals(new int[]{1181, 1772, 300}, size);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A placed photo stretched by its bottom-right handle (standard deformation): the other corners follow its sides. */
    @Test
    public void placedPhotoStretchesAsAParallelogram() throws Exception {
        PaintHost.startApp();
        // A 500 x 500 canvas in the 400 px view is shown at 0.8.
        PaintView view = PaintHost.open(new PaintVariables().setLoadMode(1), null, 500, 500);
        view.beginPlacePhoto(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 0, null, false, null);
        PaintHost.settle(view);
        // the photo lies at (50, 100)-(450, 400); the 400 px view shows the canvas at 0.8
        PaintHost.touch(view, MotionEvent.ACTION_DOWN, 360, 320);
        // View (380, 360) is canvas (475, 450): the corner moves 25 right and 50 down.
        PaintHost.touch(view, MotionEvent.ACTION_MOVE, 380, 360);
        PaintHost.touch(view, MotionEvent.ACTION_UP, 380, 360);
        view.endPlacePhoto(true);
        PaintHost.settle(view);
        LayerAction.PlacePhotoActionV3 place = null;
        // Each fragment's action unpacks to a PaintMsg; the last PlacePhotoActionV3 found is the
        // one checked.
        for (ActionFragment fragment : view.getRedoUndoActionFragments(false)) {
            LayerAction.PaintMsg msg = fragment.getAction().unpack(LayerAction.PaintMsg.class);
            if (msg.getMsg().is(LayerAction.PlacePhotoActionV3.class)) {
                place = msg.getMsg().unpack(LayerAction.PlacePhotoActionV3.class);
            }
        }
        // The dragged corner sits at (475, 450); the top right takes only the x shift and the
        // bottom left only the y shift, so the sides stay parallel.
        assertEquals(475f, place.getX3(), 0.5f);
        assertEquals(450f, place.getY3(), 0.5f);
        assertEquals(475f, place.getX2(), 0.5f); // top right
        assertEquals(100f, place.getY2(), 0.5f);
        assertEquals(50f, place.getX4(), 0.5f); // bottom left
        assertEquals(450f, place.getY4(), 0.5f);
    }

    /** The canvas size screen as PaintActivity opens it, for an 800 x 400 canvas, with its ratio lock box checked. */
    private static CavansSizeChangeActivity lockedSizeScreen() {
        PaintHost.startApp();
        CavansSizeChangeActivity.CanvasSizeChangeParams params = new CavansSizeChangeActivity.CanvasSizeChangeParams();
        // The 200 x 100 source has the same 2:1 ratio as the 800 x 400 canvas.
        params.sourceBitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        params.oldWidth = 800;
        params.oldHeight = 400;
        params.maxSize = 6000;
        params.minSize = 200;
        params.layerLimit = 1;
        Activity paint = Robolectric.buildActivity(Activity.class).setup().get();
        // launch only records the intent on the host; the screen is then built from that intent.
        CavansSizeChangeActivity.launch(paint, params, 103, 0);
        Intent intent = shadowOf(paint).getNextStartedActivity();
        CavansSizeChangeActivity screen = Robolectric.buildActivity(CavansSizeChangeActivity.class, intent).setup().get();
        // Clicking the box checks the ratio lock.
        screen.findViewById(R.id.checkBox_fixWH).performClick();
        return screen;
    }

    /** With the ratio locked, a width dragged on its slider brings the height along. */
    @Test
    public void lockedRatioSliderMovesTheOtherSide() {
        CavansSizeChangeActivity screen = lockedSizeScreen();
        BrushSettingView width = screen.findViewById(R.id.xtailor_seekb);
        width.setProgressFromBrushValue(1200);
        // The SeekBar is the second child of the setting view's second child.
        SeekBar bar = (SeekBar) ((ViewGroup) width.getChildAt(1)).getChildAt(1);
        // The test calls the stop-tracking handler as a finished drag would, since the other side
        // is updated from there.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // At 2:1 a width of 1200 gives a height of 600.
        assertEquals(600f, ((BrushSettingView) screen.findViewById(R.id.ytailor_seekb)).getValue(), 0.5f);
    }

    /** With the ratio locked, a width typed into the value's input dialog brings the height along. */
    @Test
    public void lockedRatioTypedWidthMovesTheOtherSide() {
        CavansSizeChangeActivity screen = lockedSizeScreen();
        BrushSettingView width = screen.findViewById(R.id.xtailor_seekb);
        ((ViewGroup) width.getChildAt(1)).getChildAt(2).performClick();
        // The third child of that row opens the value's input dialog.
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        ((CompatibalTextInputLayut) dialog.findViewById(R.id.layout_text)).getEditText().setText("1200");
        dialog.getConfirmButton().performClick();
        // The typed width is taken as is and the locked ratio brings the height to 600.
        assertEquals(1200f, width.getValue(), 0.5f);
        assertEquals(600f, ((BrushSettingView) screen.findViewById(R.id.ytailor_seekb)).getValue(), 0.5f);
    }
}
