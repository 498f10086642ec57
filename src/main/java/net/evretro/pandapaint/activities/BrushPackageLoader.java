/*
 * Reads a brush package file, parses it as a BrushPkg protobuf message and registers its matched
 * default and user brushes with the BrushManager singleton under the package id. The work runs on
 * whatever thread executes it. Whatever the outcome, including a parse or I/O failure, it ends by
 * posting a BrushLoadCallback to the UI thread, and that callback reads activity and penType from
 * this object.
 */
package net.evretro.pandapaint.activities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.paint.manager.BrushManager;

class BrushPackageLoader implements Runnable {

    final PaintActivity activity;
    private final File file;
    final int penType;

    BrushPackageLoader(PaintActivity activity, File file, int type) {
        this.activity = activity;
        this.file = file;
        this.penType = type;
    }

    @Override
    public void run() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            net.evretro.pandapaint.paint.model.BrushModel.BrushPkg brushPkg = net.evretro.pandapaint.paint.model.BrushModel.BrushPkg.parseFrom(fis);
            List<net.evretro.pandapaint.paint.model.BrushModel.Brush> defaultBrushes = brushPkg.getBrushesDefaultList();
            List<net.evretro.pandapaint.paint.model.BrushModel.Brush> userBrushes = brushPkg.getBrushesUserList();
            ArrayList<net.evretro.pandapaint.paint.model.BrushModel.Brush.Builder> defaultBrushBuilders = new ArrayList<>();
            ArrayList<net.evretro.pandapaint.paint.model.BrushModel.Brush.Builder> userBrushBuilders = new ArrayList<>();
            // Only pairs whose default and user brush share the same id are imported
            if(defaultBrushes.size() == userBrushes.size()) {
                for(int i = 0; i < defaultBrushes.size(); i++) {
                    net.evretro.pandapaint.paint.model.BrushModel.Brush dbr = defaultBrushes.get(i);
                    net.evretro.pandapaint.paint.model.BrushModel.Brush ubr = userBrushes.get(i);
                    // Brushes are paired by index, so default ids [a, b] against user ids [a, c]
                    // import only the pair for a.
                    if(dbr.getId().equals(ubr.getId())) {
                        defaultBrushBuilders.add(dbr.toBuilder());
                        userBrushBuilders.add(ubr.toBuilder());
                    }
                }
                // An empty result skips registration, so a package whose ids all mismatch adds
                // nothing.
                if(defaultBrushBuilders.size() > 0) {
                    BrushManager.getInstance().addBrushes(brushPkg.getId(), defaultBrushBuilders, userBrushBuilders);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream whether parsing succeeded or failed.
            try {
                if(fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This is reached on every path, so BrushLoadCallback dismisses the loading dialog even
        // after a failure.
        activity.runOnUiThread(new BrushLoadCallback(this));
    }
}
