/*
 * Robolectric tests of the replay screen for a saved draft, run with native graphics. Each test
 * starts from replayControllerOfAFilledDraft, which uses PaintHost to open, fill and save a 120 by
 * 120 canvas. It then passes the draft in two ways: as a bundle under the decoded extra key, and
 * as draw info in the static ReplayActivity.drawInfo. It builds the activity, hands the paint view
 * a surface and waits for the progress bar to reach 100. The tests then check the replayed width,
 * save a PNG through the more menu, or recreate the screen while the format choice is open.
 */
package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;

import net.evretro.pandapaint.view.CustomSeekbar;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activityBundles.ReplayPaintBundle;
import net.evretro.pandapaint.paint.PaintHost;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.view.paint.ExportPictureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes bitmaps hold real pixels, so the saved PNG can be decoded into a
 * bitmap with a real width.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplayActivityTest {

    /** A saved draft's replay button (DraftAdapter.replayDraft): the replay plays its actions to the end. */
    @Test
    public void replaysALocalDraft() throws Exception {
        ReplayActivity replay = replayOfAFilledDraft();
        PaintView view = replay.findViewById(R.id.replay_paintview);
        // The draft was opened at 120 by 120, so after the replay has run to its end the view
        // reports that same width.
        assertEquals(120, view.getmWidth());
    }

    /** The replay's more menu, save to album, PNG, album: the replayed picture is written to the export folder at the canvas's size. */
    @Test
    public void savesTheReplayedPictureToTheAlbum() throws Exception {
        ReplayActivity replay = replayOfAFilledDraft();
        replay.findViewById(R.id.replay_more).performClick();
        // Each click opens the next dialog on the main looper, so the looper is idled before
        // getLatestDialog is read; otherwise the lookup would find the previous dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.png_format).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView2);
        // The dialog's list has had no layout pass, so it is measured and laid out at a fixed size
        // here; without this it has no children and getChildAt(0) returns null.
        targets.measure(0, 0);
        targets.layout(0, 0, 1080, 300);
        targets.getChildAt(0).performClick(); // the album
        // A one-element array lets the polling lambda record the file it found, since a lambda can
        // only use effectively final locals.
        File[] saved = new File[1];
        PaintHost.waitFor("the saved picture", () -> {
            File[] files = new File(FileHelper.getExportDir()).listFiles((dir, name) -> name.endsWith(".png"));
            // The test waits for exactly one PNG with a nonzero length and for the activity's
            // saving flag to clear, so the file is complete before it is read.
            return files != null && files.length == 1 && (saved[0] = files[0]).length() > 0 && !replay.saving;
        });
        byte[] png = Files.readAllBytes(saved[0].toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The picture is exported at the canvas's size, so 120 here matches the 120 given to
        // PaintHost.open.
        assertEquals(120, picture.getWidth());
    }

    /** The save-to-album format choice is open when the screen turns (the system recreates the screen): it closes. */
    @Test
    public void theFormatChoiceClosesWhenTheScreenIsRecreated() throws Exception {
        ActivityController<ReplayActivity> controller = replayControllerOfAFilledDraft();
        controller.get().findViewById(R.id.replay_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This confirms the format choice is on screen before the recreate, so the later check is
        // meaningful.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.png_format).isShown());
        // the draft handed again, as DraftAdapter.replayDraft hands it (ReplayActivity takes it once)
        ReplayActivity.drawInfo = ((PaintView) controller.get().findViewById(R.id.replay_paintview)).getDrawInfo();
        controller.recreate();
        // Recreate destroys the activity and builds a new one; idling lets the restored fragment
        // manager finish before its fragments are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof ExportPictureView));
    }

    /** A saved draft filled black, replayed to its end from DraftAdapter.replayDraft. */
    private static ReplayActivity replayOfAFilledDraft() throws Exception {
        return replayControllerOfAFilledDraft().get();
    }

    /**
     * Shared setup: it saves a filled draft and starts a replay of it, returning once the replay
     * has reached its end. The controller is returned so a test can still recreate the activity.
     */
    private static ActivityController<ReplayActivity> replayControllerOfAFilledDraft() throws Exception {
        PaintHost.startApp();
        PaintView canvas = PaintHost.open(new PaintVariables().setLoadMode(1), null, 120, 120);
        PaintHost.fill(canvas, 200, 200);
        PaintHost.save(canvas);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplayActivity.class);
        ReplayPaintBundle bundle = new ReplayPaintBundle();
        bundle.setReplayType(ReplayPaintBundle.ReplayType.DRAFT);
        // The folder name is what ties the replay bundle to the draft that PaintHost.save has just
        // written.
        bundle.setFolderName(canvas.getDrawInfo().getExportDraftInfo().getFolderName());
        bundle.setReplayFlag(false);
        intent.putExtra(StringDecoder.decode(""), bundle.toBundle());
        // The static field is set before buildActivity so it is already in place when setup runs
        // the activity's creation.
        ReplayActivity.drawInfo = canvas.getDrawInfo();
        ActivityController<ReplayActivity> controller = Robolectric.buildActivity(ReplayActivity.class, intent).setup();
        ReplayActivity replay = controller.get();
        PaintView view = replay.findViewById(R.id.replay_paintview);
        // The surface is handed over only after setup has created the view. The progress bar is
        // then polled until it reads 100, which this test treats as the replay's end.
        PaintHost.handSurface(view);
        CustomSeekbar progress = replay.findViewById(R.id.replay_progress);
        PaintHost.waitFor("the replay's end", () -> progress.getProgress() == 100);
        return controller;
    }
}
