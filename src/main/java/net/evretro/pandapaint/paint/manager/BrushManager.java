/*
 * Keeps the in-memory list of brush packages, each with a list of default brushes and a list of
 * user brushes, and writes changes to them through PaintLocalDao. loadAssetPackages reads an
 * encrypted JSON file from each built-in asset package and stores it in the database when it is
 * newer. reloadPackages then rebuilds the list from the database, sorts built-in brushes first,
 * puts the selected package and pen brush into AppState, and runs the one-time brush reset. The
 * add, remove, find and update methods iterate brushPackages, so they need it loaded first by
 * getBrushPackages, reloadPackages or loadAssetPackages. Packages and brushes are matched by id
 * string.
 */
package net.evretro.pandapaint.paint.manager;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.conceal.ConcealHelper;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.paint.model.BrushJson;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.BrushPackage;
import net.evretro.pandapaint.paint.BrushJsonUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.IdGenerator;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.utils.ResourceHelper;

public class BrushManager {
    private static BrushManager instance;
    /**
     * Set only by reloadPackages; it stays null when the DAO returns no package list.
     */
    private ArrayList<BrushPackage> brushPackages;

    static {
        // decoded once, the result is not used
        StringDecoder.decode("");
    }

    /**
     * Asset folder holding one subfolder per built-in package; getPackageDir also uses it as the
     * prefix for built-in packages.
     */
    public static final String ASSET_DIR = StringDecoder.decode("");
    /**
     * Name of the package JSON file, read from each asset package folder and written by
     * exportBrushes.
     */
    public static final String BRUSH_FILE_NAME = StringDecoder.decode("");

    private BrushManager() {
    }

    // Resets the user copies of two built-in brushes to their defaults once, guarded by a preference flag
    private void migrateDefaultBrushes() {
        final String TEMP_BRUSH_PKG_ID = StringDecoder.decode("");
        final String TEMP_BRUSH_PAINT_ID = StringDecoder.decode("");
        final String TEMP_BRUSH_MAGIC_PAINT_ID = StringDecoder.decode("");
        final String KEY_RESET_PAINT = StringDecoder.decode("");

        // The flag defaults to false, so the reset only runs after the flag has been set to true
        // elsewhere; it is cleared at the end, so later reloads skip it.
        boolean needReset = PrefsHelper.getBoolean4(KEY_RESET_PAINT, false);
        if (needReset) {
            BrushModel.Brush.Builder defaultPaint = findBrush(TEMP_BRUSH_PKG_ID, TEMP_BRUSH_PAINT_ID, true);
            BrushModel.Brush.Builder userPaint = findBrush(TEMP_BRUSH_PKG_ID, TEMP_BRUSH_PAINT_ID, false);
            // copyBrush gets the user brush first and the default second, the same order
            // updateBrush uses to copy an incoming brush onto the stored one; the result is saved
            // with code 2, the code addBrushes uses for user brushes.
            BrushJsonUtils.copyBrush(userPaint, defaultPaint);
            PaintLocalDao.getInstance().saveBrush(userPaint, 2);
            // 妙妙刷
            defaultPaint = findBrush(TEMP_BRUSH_PKG_ID, TEMP_BRUSH_MAGIC_PAINT_ID, true);
            userPaint = findBrush(TEMP_BRUSH_PKG_ID, TEMP_BRUSH_MAGIC_PAINT_ID, false);
            BrushJsonUtils.copyBrush(userPaint, defaultPaint);
            PaintLocalDao.getInstance().saveBrush(userPaint, 2);
            PrefsHelper.setBoolean(KEY_RESET_PAINT, false);
        }
    }

    public static BrushManager getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (null == instance) {
            synchronized (BrushManager.class) {
                if (null == instance) {
                    instance = new BrushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Puts built-in brushes first by mapping true to 1 and false to 0 and returning the reverse
     * order; Collections.sort is stable, so each group keeps its database order. Example: flags
     * [false, true, false] become [true, false, false].
     */
    private void sortBuildInFirst(ArrayList<BrushModel.Brush.Builder> brushes) {
        Collections.sort(brushes, new Comparator<BrushModel.Brush.Builder>() {
            @Override
            public int compare(BrushModel.Brush.Builder brush1, BrushModel.Brush.Builder brush2) {
                int b1 = brush1.getBuildIn() ? 1 : 0;
                int b2 = brush2.getBuildIn() ? 1 : 0;
                if (b1 < b2) {
                    return 1;
                } else if (b1 > b2) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Falls back to the package's first user brush when no id matches, so a saved id that no
     * longer exists still yields a pen; an empty user list throws IndexOutOfBoundsException.
     */
    public BrushModel.Brush.Builder findUserBrush(BrushPackage brushPackage, String brushId) {
        for (int i = 0; i < brushPackage.getBrushesUser().size(); ++i) {
            BrushModel.Brush.Builder brush = brushPackage.getBrushesUser().get(i);
            if (brush.getId().equals(brushId)) {
                return brush;
            }
        }
        return brushPackage.getBrushesUser().get(0);
    }

    /**
     * Checks the default brushes of every package, so an id found in any package counts.
     */
    public boolean isDefaultBrushId(String brushId) {
        for (int i = 0; i < brushPackages.size(); ++i) {
            BrushPackage brushPackage = brushPackages.get(i);
            for (BrushModel.Brush.Builder brush : brushPackage.getBrushesDefault()) {
                if (brush.getId().equals(brushId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clones defaultBrush into a new brush that is not built-in and adds it to the default list of
     * the package named by defaultBrush's package id. It adds userBrush, or a clone of the new
     * brush when userBrush is null, to that package's user list. Only the new default is saved,
     * with code 1. Returns the user brush when that save succeeds, else null; the in-memory lists
     * are already changed either way.
     */
    public BrushModel.Brush.Builder addBrush(BrushModel.Brush.Builder defaultBrush, BrushModel.Brush.Builder userBrush, boolean saveToDb) {
        BrushModel.Brush.Builder resultBrush = null;
        PaintLocalDao paintLocalDao = PaintLocalDao.getInstance();
        BrushModel.Brush.Builder addedBrush = BrushModel.Brush.newBuilder(defaultBrush.build());
        if (saveToDb) {
            // saveToDb only decides the rename to the no-name string; the database save below runs
            // in both cases.
            addedBrush.setName(ResourceHelper.getString(R.string.no_name));
        }
        // A source id that already belongs to a default brush gets a fresh generated id. The
        // null-userBrush clone below is taken after this change, so it shares the new id.
        if (isDefaultBrushId(defaultBrush.getId())) {
            addedBrush.setId(IdGenerator.generate());
        }
        addedBrush.setBuildIn(false);
        if (null == userBrush) {
            userBrush = BrushModel.Brush.newBuilder(addedBrush.build());
        }
        resultBrush = userBrush;
        for (int i = 0; i < brushPackages.size(); ++i) {
            BrushPackage brushPackage = brushPackages.get(i);
            // If no package id matches, nothing is added in memory but the save below still runs.
            if (brushPackage.getId().equals(defaultBrush.getPkgId())) {
                brushPackage.getBrushesDefault().add(addedBrush);
                brushPackage.getBrushesUser().add(userBrush);
                break;
            }
        }

        if (paintLocalDao.saveBrush(addedBrush, 1)) {
            return resultBrush;
        }
        return null;
    }

    public BrushModel.Brush.Builder addBrush(BrushModel.Brush.Builder defaultBrush, boolean saveToDb) {
        // Passing null makes addBrush derive the user brush from the newly added one.
        return addBrush(defaultBrush, null, saveToDb);
    }

    /**
     * Appends the lists to every package whose id equals pkgId, as there is no break. It saves
     * defaults with code 1 and user brushes with code 2, the same codes addBrush and
     * migrateDefaultBrushes use.
     */
    public void addBrushes(String pkgId, ArrayList<BrushModel.Brush.Builder> defaultBrushes, ArrayList<BrushModel.Brush.Builder> userBrushes) {
        PaintLocalDao paintLocalDao = PaintLocalDao.getInstance();
        for (int i = 0; i < brushPackages.size(); ++i) {
            BrushPackage brushPackage = brushPackages.get(i);
            if (brushPackage.getId().equals(pkgId)) {
                brushPackage.getBrushesDefault().addAll(defaultBrushes);
                brushPackage.getBrushesUser().addAll(userBrushes);
            }
        }
        paintLocalDao.saveBrushes(defaultBrushes, 1);
        paintLocalDao.saveBrushes(userBrushes, 2);
    }

    /**
     * Looks only in the package named by the brush's package id. It removes the first default
     * brush with a matching id and the matching user entries, then returns the DAO's delete
     * result.
     */
    public boolean removeBrush(BrushModel.Brush.Builder brush) {
        for (int i = 0; i < brushPackages.size(); ++i) {
            BrushPackage brushPackage = brushPackages.get(i);
            if (brushPackage.getId().equals(brush.getPkgId())) {
                ArrayList<BrushModel.Brush.Builder> defaultBrushes = brushPackage.getBrushesDefault();
                for (int j = 0; j < defaultBrushes.size(); ++j) {
                    BrushModel.Brush.Builder b = defaultBrushes.get(j);
                    if (b.getId().equals(brush.getId())) {
                        defaultBrushes.remove(j);
                        break;
                    }
                }
                ArrayList<BrushModel.Brush.Builder> userBrushes = brushPackage.getBrushesUser();
                for (int k = 0; k < userBrushes.size(); ++k) {
                    BrushModel.Brush.Builder b = userBrushes.get(k);
                    if (b.getId().equals(brush.getId())) {
                        userBrushes.remove(k);
                    }
                }
                break;
            }
        }
        return PaintLocalDao.getInstance().deleteBrushPackage(brush.getId());
    }

    public void exportBrushes(File config) {
        // Returns without writing or showing a toast when the target directory does not exist.
        if (!config.exists()) {
            return;
        }
        // fill in the JSON fields before writing, then drop them again
        AppState.selectedBrushPackage.transferProtobufObjsToJsonObjs();
        // The file is written inside the given directory under BRUSH_FILE_NAME, using the
        // currently selected package from AppState.
        JsonUtils.writeObject(config.getAbsolutePath() + File.separator + BRUSH_FILE_NAME, AppState.selectedBrushPackage);
        AppState.selectedBrushPackage.clearJsonObjs();
        ToastHelper.showToast(StringDecoder.decode("") + config.getAbsolutePath(), ToastHelper.ToastType.NORMAL);
    }

    /**
     * Returns null when either the package or the brush is not found, unlike findUserBrush and
     * findPackage, which fall back to a first entry. isDefault chooses which of the package's two
     * lists is searched.
     */
    public BrushModel.Brush.Builder findBrush(String pkgId, String brushId, boolean isDefault) {
        for (int i = 0; i < brushPackages.size(); ++i) {
            BrushPackage brushPackage = brushPackages.get(i);
            if (brushPackage.getId().equals(pkgId)) {
                ArrayList<BrushModel.Brush.Builder> brushes = null;
                if (isDefault) {
                    brushes = brushPackage.getBrushesDefault();
                } else {
                    brushes = brushPackage.getBrushesUser();
                }
                for (int j = 0; j < brushes.size(); ++j) {
                    BrushModel.Brush.Builder b = brushes.get(j);
                    if (b.getId().equals(brushId)) {
                        return b;
                    }
                }
            }
        }
        return null;
    }

    public BrushPackage findPackage(String pkgId) {
        for (BrushPackage brushPackage : brushPackages) {
            if (brushPackage.getId().equals(pkgId)) {
                return brushPackage;
            }
        }
        // Falls back to the first package when no id matches; an empty list throws
        // IndexOutOfBoundsException.
        return brushPackages.get(0);
    }

    public String getPackageDir(BrushPackage brushPackage) {
        // Built-in packages get ASSET_DIR in front. Example with separator "/" and folder "x": a
        // package that is not built-in gives "/x/", and a built-in one gives ASSET_DIR followed by
        // "/x/".
        return (brushPackage.isBuildin() ? ASSET_DIR : "") + File.separator + brushPackage.getFolderName() + File.separator;
    }

    public ArrayList<BrushPackage> getBrushPackages() {
        // Loads on first use under the class lock. If the DAO returns null the field stays null,
        // so the next call tries again.
        if (null == brushPackages) {
            synchronized (BrushManager.class) {
                if (null == brushPackages) {
                    reloadPackages();
                }
            }
        }
        return brushPackages;
    }

    public void loadAssetPackages() {
        // stores each built-in asset package in the database unless the same or a newer version is already there
        PaintLocalDao paintLocalDao = PaintLocalDao.getInstance();
        ArrayList<BrushPackage> dbBrushPackages = paintLocalDao.loadBrushPackages();
        AssetManager assets = DrawApplication.getInstance().getAssets();
        boolean shouldSaveDb = true;
        try {
            String[] packageNames = assets.list(ASSET_DIR);
            for (String packageName : packageNames) {
                // Each entry listed under ASSET_DIR is treated as one package folder with its JSON
                // file directly inside.
                String brushFile = ASSET_DIR + File.separator + packageName + File.separator + BRUSH_FILE_NAME;
                InputStream is = DrawApplication.getInstance().getAssets().open(brushFile);
                // The whole asset is taken into one buffer of available() bytes before decryption.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);

                // The asset bytes are stored encrypted; ConcealHelper turns them into the JSON
                // text parsed next.
                buffer = ConcealHelper.decrypt(buffer);

                BrushPackage brushPackage = JsonUtils.parseObject(BrushPackage.class, new String(buffer));
                // Parsed brushes arrive as BrushJson entries. Each becomes a builder in the
                // default list, and the JSON list is then emptied.
                ArrayList<BrushJson> brushJsons = brushPackage.getBrushesDefaultJson();
                for (BrushJson brushJson : brushJsons) {
                    brushPackage.getBrushesDefault().add(BrushJsonUtils.toBrushBuilder(brushJson));
                }
                brushJsons.clear();

                // Reset for each package so one skipped package does not affect the next.
                shouldSaveDb = true;
                if (dbBrushPackages != null) {
                    for (BrushPackage pack : dbBrushPackages) {
                        if (pack.getId().equals(brushPackage.getId())) {
                            // A stored package with the same id and an equal or higher version
                            // skips the save. Example: asset version 3 is saved over stored 2 but
                            // skipped against stored 3.
                            if (pack.getVersion() >= brushPackage.getVersion()) {
                                shouldSaveDb = false;
                            }
                        }
                    }
                }
                if (shouldSaveDb) {
                    ArrayList<BrushModel.Brush.Builder> brushes = brushPackage.getBrushesDefault();
                    paintLocalDao.saveBrushes(brushes, 1);
                    paintLocalDao.saveBrushPackage(brushPackage);
                }
            }
        } catch (IOException e) {
            // An IO failure ends the loop for the remaining packages, but reloadPackages below
            // still runs.
            e.printStackTrace();
        }
        reloadPackages();
    }

    public void reloadPackages() {
        PaintLocalDao paintLocalDao = PaintLocalDao.getInstance();
        // Replaces the list with new objects from the database, so references to earlier package
        // or brush objects held elsewhere are no longer part of it.
        brushPackages = paintLocalDao.loadBrushPackages();
        if (null != brushPackages) {
            for (BrushPackage brushPackage : brushPackages) {
                ArrayList<BrushModel.Brush.Builder> defaultBrushes = paintLocalDao.loadBrushes(brushPackage.getId(), true);
                ArrayList<BrushModel.Brush.Builder> userBrushes = paintLocalDao.loadBrushes(brushPackage.getId(), false);
                sortBuildInFirst(defaultBrushes);
                sortBuildInFirst(userBrushes);
                brushPackage.setBrushesDefault(defaultBrushes);
                brushPackage.setBrushesUser(userBrushes);
            }
            // the saved package (else the first) and its user brush as the pen (PaintView.MINE_KEY outside a room)
            AppState.selectedBrushPackage = findPackage(PrefsHelper.getPrimaryString());
            AppState.brushCache.put(0, findUserBrush(AppState.selectedBrushPackage, PrefsHelper.getSecondaryString()));
        }

        // Runs after the lists are rebuilt because the reset finds its brushes in brushPackages.
        migrateDefaultBrushes();
    }

    /**
     * Copies the given brush onto the stored default brush with the same package and id, then
     * writes it through the DAO; user brushes in memory are not touched.
     */
    public void updateBrush(BrushModel.Brush.Builder brush) {
        PaintLocalDao paintLocalDao = PaintLocalDao.getInstance();
        for (int i = 0; i < brushPackages.size(); ++i) {
            BrushPackage brushPackage = brushPackages.get(i);
            if (brushPackage.getId().equals(brush.getPkgId())) {
                ArrayList<BrushModel.Brush.Builder> defaultBrushes = brushPackage.getBrushesDefault();
                for (int j = 0; j < defaultBrushes.size(); ++j) {
                    BrushModel.Brush.Builder b = defaultBrushes.get(j);
                    if (b.getId().equals(brush.getId())) {
                        BrushJsonUtils.copyBrush(b, brush);
                        break;
                    }
                }
                break;
            }
        }
        paintLocalDao.updateBrush(brush);
    }
}
