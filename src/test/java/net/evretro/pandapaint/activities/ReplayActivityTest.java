package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import net.evretro.pandapaint.view.CustomSeekbar;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activityBundles.ReplayPaintBundle;
import net.evretro.pandapaint.paint.PaintHost;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.model.PaintVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplayActivityTest {

    /** A saved draft's replay button (DraftAdapter.replayDraft): the replay plays its actions to the end. */
    @Test
    public void replaysALocalDraft() throws Exception {
        PaintHost.startApp();
        PaintView canvas = PaintHost.open(new PaintVariables().setLoadMode(1), null, 120, 120);
        PaintHost.fill(canvas, 200, 200);
        PaintHost.save(canvas);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplayActivity.class);
        ReplayPaintBundle bundle = new ReplayPaintBundle();
        bundle.setReplayType(ReplayPaintBundle.ReplayType.DRAFT);
        bundle.setFolderName(canvas.getDrawInfo().getExportDraftInfo().getFolderName());
        bundle.setReplayFlag(false);
        intent.putExtra(StringDecoder.decode(""), bundle.toBundle());
        ReplayActivity.drawInfo = canvas.getDrawInfo();
        ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class, intent).setup().get();
        PaintView view = replay.findViewById(R.id.replay_paintview);
        PaintHost.handSurface(view);
        CustomSeekbar progress = replay.findViewById(R.id.replay_progress);
        PaintHost.waitFor("the replay's end", () -> progress.getProgress() == 100);
        assertEquals(120, view.getmWidth());
    }
}
