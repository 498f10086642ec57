/*
 * Checks that the pen picker lists the brushes of a package that is not built in. A 120×120
 * PaintView is opened through PaintHost. BrushManager's package list and AppState are seeded with
 * a single imported package holding one pen, and that pen is cached for the canvas's MINE_KEY. The
 * SelectPenView dialog is then shown on a plain FragmentActivity. Its RecyclerView is laid out by
 * hand, and it must end up with exactly one child.
 */
package net.evretro.pandapaint.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.paint.PaintHost;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.manager.BrushManager;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.BrushPackage;
import net.evretro.pandapaint.paint.model.PaintVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectPenViewTest {

    /** PaintActivity's pen button with a package that is not built in selected: the pen list shows its pens. */
    @Test
    public void listsThePensOfAPackageThatIsNotBuiltIn() throws Exception {
        PaintHost.startApp();
        PaintView canvas = PaintHost.open(new PaintVariables().setLoadMode(1), null, 120, 120);
        BrushModel.Brush.Builder pen = BrushModel.Brush.newBuilder().setId("pen").setName("pen").setIconPath("pen.png")
                .setMinWidth(1).setMaxWidth(25).setWidth(5);
        BrushPackage pkg = new BrushPackage();
        pkg.setId("imported");
        pkg.setBuildin(false);
        pkg.setBrushesUser(new ArrayList<>(Collections.singletonList(pen)));
        // The default list gets a clone, so the user and default lists hold separate builders.
        pkg.setBrushesDefault(new ArrayList<>(Collections.singletonList(pen.clone())));
        // what BrushManager.reloadPackages and PaintActivity's pen button would leave with the package's SQL readable
        ReflectionHelpers.setField(BrushManager.getInstance(), "brushPackages", new ArrayList<>(Collections.singletonList(pkg)));
        AppState.selectedBrushPackage = pkg;
        AppState.brushCache.put(canvas.MINE_KEY, pen);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the dialog is shown, so its views inflate under AppTheme.
        host.setTheme(R.style.AppTheme);
        SelectPenView dialog = new SelectPenView();
        dialog.setBrushType(1);
        dialog.setIconSize(48, 48);
        dialog.setPaintView(canvas);
        dialog.show(host.getSupportFragmentManager(), "pen");
        // Runs the pending fragment transaction, so getView() below is non-null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pens = dialog.getView().findViewById(R.id.brush_recyclerView);
        // Measuring with 0, 0 (UNSPECIFIED on both axes) and then laying out to 1080×300 makes the
        // list place its item views before they are counted.
        pens.measure(0, 0);
        pens.layout(0, 0, 1080, 300);
        assertEquals(1, pens.getChildCount());
    }
}
