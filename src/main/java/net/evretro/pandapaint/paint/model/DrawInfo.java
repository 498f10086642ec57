package net.evretro.pandapaint.paint.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.Any;
import com.google.protobuf.MessageLite;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.layer.LayerManager;
import net.evretro.pandapaint.utils.FileAccessUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.IdGenerator;

/**
 * One draft: its folder, its info (ExportDraftInfo, also kept as a database row) and its data.
 * <p>
 * The folder holds the info file, the saved paint and brush data (DrawData, BrushData), the
 * auto-saved copies written while painting, the cover, and the folders of layer pixels, placed
 * photos and brush textures. Data files are written to a .tmp file first; the help file marks
 * the moment all .tmp files of a save are complete, so a save cut short is either finished or
 * dropped by checkIfSaveFailedAndRecovery.
 */
public class DrawInfo {
    private static final String INFO_FILE = "draft.info";
    private static final String PAINT_DATA = "paint.data";
    private static final String BRUSH_DATA = "brush.data";
    private static final String AUTO_SAVE_PAINT_DATA = "autosave_paint.data";
    private static final String AUTO_SAVE_BRUSH_DATA = "autosave_brush.data";
    private static final String TMP = ".tmp";
    private static final String HELP_FILE = "save.help";
    private static final String COVER = "cover.jpg";
    private static final String PHOTO_FOLDER = "photos";
    private static final String LAYER_FOLDER = "layers";
    private static final String TEXTURES_FOLDER = "textures";

    // save() results
    public static final int SAVE_OK = 0;
    public static final int SAVE_NO_FOLDER = 1;
    public static final int SAVE_PAINT_DATA_FAILED = 2;
    public static final int SAVE_BRUSH_DATA_FAILED = 3;
    public static final int SAVE_INFO_FAILED = 4;
    public static final int SAVE_NO_DATA = 5;

    private ExportDraftInfoModel.ExportDraftInfo.Builder exportDraftInfo = ExportDraftInfoModel.ExportDraftInfo.newBuilder();
    private DrawModel.DrawData.Builder drawDataBuilder = DrawModel.DrawData.newBuilder();
    private DrawModel.DrawData.Builder autoSaveDrawDataBuilder = DrawModel.DrawData.newBuilder();
    private BrushModel.BrushData.Builder brushDataBuilder = BrushModel.BrushData.newBuilder();
    private BrushModel.BrushData.Builder autoSaveBrushDataBuilder = BrushModel.BrushData.newBuilder();
    // set once replay has taken actions out of the auto-saved otherReplayActions
    public boolean removeOtherReplayAction = false;

    /** What one save writes, taken from the canvas on its own thread by saveData(). */
    public static class SaveStorageData {
        public final DrawModel.DrawData drawData;
        public final BrushModel.BrushData brushData;
        public final boolean autoSave;

        SaveStorageData(DrawModel.DrawData drawData, BrushModel.BrushData brushData, boolean autoSave) {
            this.drawData = drawData;
            this.brushData = brushData;
            this.autoSave = autoSave;
        }
    }

    /** A new draft of the current user on the current storage. */
    public static DrawInfo createDrawInfo(String title, String folderName) {
        DrawInfo info = new DrawInfo();
        long now = System.currentTimeMillis();
        info.exportDraftInfo.setFolderName(folderName)
                .setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now)))
                .setModifyTime(now)
                .setUserId(AppState.loginUser != null ? AppState.loginUser.getId() : -1)
                .setStorageId(AppState.currentSelection != null ? AppState.currentSelection.label : "");
        if (title != null) {
            info.exportDraftInfo.setTitle(title);
        }
        return info;
    }

    public static String newFolderName() {
        return IdGenerator.generate();
    }

    /**
     * Takes the info of an imported draft. The draft stays this one's: folder, owner and storage
     * are kept, and the file table of the package is dropped.
     */
    public void setDataFromExportDraftInfo(ExportDraftInfoModel.ExportDraftInfo info) {
        String folderName = exportDraftInfo.getFolderName();
        int userId = exportDraftInfo.getUserId();
        String storageId = exportDraftInfo.getStorageId();
        exportDraftInfo = info.toBuilder()
                .clearDraftFileInfo()
                .setFolderName(folderName)
                .setUserId(userId)
                .setStorageId(storageId);
    }

    public ExportDraftInfoModel.ExportDraftInfo.Builder getExportDraftInfo() {
        return exportDraftInfo;
    }

    public String getFolderName() {
        return exportDraftInfo.getFolderName();
    }

    // ---- paths ----

    public String getFolderPathNotMakeExist() {
        String storage = exportDraftInfo.getStorageId();
        if (TextUtils.isEmpty(storage) && AppState.currentSelection != null) {
            storage = AppState.currentSelection.label;
        }
        return FileHelper.getUserDraftDir(true, storage, exportDraftInfo.getUserId()) + File.separator
                + exportDraftInfo.getFolderName();
    }

    public String getFolderPath() {
        String path = getFolderPathNotMakeExist();
        File folder = new File(path);
        if (!folder.exists()) {
            FileAccessUtils.createDirectory(DrawApplication.getInstance(), folder);
        }
        return path;
    }

    private String pathOf(String name, boolean makeExist) {
        return (makeExist ? getFolderPath() : getFolderPathNotMakeExist()) + File.separator + name;
    }

    private String folderOf(String name) {
        String path = pathOf(name, true);
        File folder = new File(path);
        if (!folder.exists()) {
            FileAccessUtils.createDirectory(DrawApplication.getInstance(), folder);
        }
        return path;
    }

    public String getDraftInfoPath() {
        return pathOf(INFO_FILE, false);
    }

    public String getPaintDataPath() {
        return pathOf(PAINT_DATA, false);
    }

    public String getPaintDataTmpPath() {
        return pathOf(PAINT_DATA + TMP, false);
    }

    public String getBrushDataPath() {
        return pathOf(BRUSH_DATA, false);
    }

    public String getBrushDataTmpPath() {
        return pathOf(BRUSH_DATA + TMP, false);
    }

    public String getAutoSavePaintDataPath() {
        return pathOf(AUTO_SAVE_PAINT_DATA, false);
    }

    public String getAutoSavePaintDataTmpPath() {
        return pathOf(AUTO_SAVE_PAINT_DATA + TMP, false);
    }

    public String getAutoSaveBrushDataPath() {
        return pathOf(AUTO_SAVE_BRUSH_DATA, false);
    }

    public String getAutoSaveBrushDataTmpPath() {
        return pathOf(AUTO_SAVE_BRUSH_DATA + TMP, false);
    }

    public String getHelpFilePath() {
        return pathOf(HELP_FILE, false);
    }

    /** The cover picture; makeExist creates the draft folder first. */
    public String getCoverPath(boolean makeExist) {
        return pathOf(COVER, makeExist);
    }

    public String getPhotoFolderPath() {
        return folderOf(PHOTO_FOLDER);
    }

    public String getLayerFolderPath() {
        return folderOf(LAYER_FOLDER);
    }

    public String getTexturesFolderPath() {
        return folderOf(TEXTURES_FOLDER);
    }

    // ---- data ----

    public DrawModel.DrawData.Builder getDrawDataBuilder() {
        return drawDataBuilder;
    }

    public void setDrawDataBuilder(DrawModel.DrawData.Builder builder) {
        drawDataBuilder = builder;
    }

    public DrawModel.DrawData.Builder getAutoSaveDrawDataBuilder() {
        return autoSaveDrawDataBuilder;
    }

    public void setAutoSaveDrawDataBuilder(DrawModel.DrawData.Builder builder) {
        autoSaveDrawDataBuilder = builder;
    }

    public BrushModel.BrushData.Builder getBrushDataBuilder() {
        return brushDataBuilder;
    }

    public void setBrushDataBuilder(BrushModel.BrushData.Builder builder) {
        brushDataBuilder = builder;
    }

    public BrushModel.BrushData.Builder getAutoSaveBrushDataBuilder() {
        return autoSaveBrushDataBuilder;
    }

    public void setAutoSaveBrushDataBuilder(BrushModel.BrushData.Builder builder) {
        autoSaveBrushDataBuilder = builder;
    }

    /** The brush a stroke names by its penId, or null. */
    public BrushModel.Brush getBrushByCertificate(BrushModel.BrushData.Builder brushData, String certificate) {
        if (brushData == null || certificate == null) {
            return null;
        }
        BrushModel.BrushInfo info = brushData.getBrushInfosMap().get(certificate);
        return info == null ? null : info.getBrush();
    }

    /**
     * Reads the draft's data: the saved data into getDrawDataBuilder()/getBrushDataBuilder() and
     * the auto-saved data (or a copy of the saved one) into the auto-save builders. False when
     * the draft has no readable paint data.
     */
    public synchronized boolean load() {
        if (TextUtils.isEmpty(exportDraftInfo.getFolderName())) {
            return false;
        }
        checkIfSaveFailedAndRecovery(DrawApplication.getInstance());
        try {
            DrawModel.DrawData saved = read(getPaintDataPath(), DrawModel.DrawData.parser());
            DrawModel.DrawData autoSaved = read(getAutoSavePaintDataPath(), DrawModel.DrawData.parser());
            if (saved == null && autoSaved == null) {
                return false;
            }
            BrushModel.BrushData savedBrushes = read(getBrushDataPath(), BrushModel.BrushData.parser());
            BrushModel.BrushData autoSavedBrushes = read(getAutoSaveBrushDataPath(), BrushModel.BrushData.parser());
            drawDataBuilder = saved != null ? saved.toBuilder() : autoSaved.toBuilder();
            brushDataBuilder = savedBrushes != null ? savedBrushes.toBuilder() : BrushModel.BrushData.newBuilder();
            if (autoSaved != null) {
                autoSaveDrawDataBuilder = autoSaved.toBuilder();
                autoSaveBrushDataBuilder = autoSavedBrushes != null ? autoSavedBrushes.toBuilder() : brushDataBuilder.clone();
            } else {
                autoSaveDrawDataBuilder = drawDataBuilder.clone();
                autoSaveBrushDataBuilder = brushDataBuilder.clone();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes what a save writes from the canvas: the auto-saved draw data with the layers of the
     * layer manager, the GIF frames, the actions merged for good (transferActionFragments, added
     * to allActions) and the actions still in the undo window (redoUndoActionFragments, then
     * lastActionFragments), plus the brushes the strokes use.
     */
    public synchronized SaveStorageData saveData(int key, List<ActionFragment> redoUndoActionFragments,
                                                 List<ActionFragment> lastActionFragments,
                                                 List<ActionFragment> transferActionFragments,
                                                 DrawModel.GifAllFrameData.Builder gifFrameData,
                                                 LayerManager layerManager, boolean autoSave) {
        DrawModel.DrawData.Builder data = autoSaveDrawDataBuilder.clone();
        if (layerManager != null) {
            data.clearLayers();
            android.util.SparseArray<ArrayList<Layer>> groups = layerManager.getLayerGroups();
            for (int i = 0; i < groups.size(); i++) {
                int groupKey = groups.keyAt(i);
                for (Layer layer : groups.valueAt(i)) {
                    data.addLayers(layer.build().toBuilder().setMpKey(groupKey));
                }
            }
            data.setCanvasWidth(layerManager.getWidth()).setCanvasHeight(layerManager.getHeight());
        }
        if (gifFrameData != null) {
            data.setGifAllFrameData(gifFrameData.build());
        }
        if (transferActionFragments != null) {
            for (ActionFragment fragment : transferActionFragments) {
                if (fragment.getAction() != null) {
                    data.addAllActions(fragment.getAction());
                }
            }
        }
        if (redoUndoActionFragments != null || lastActionFragments != null) {
            data.clearRedoUndoActions();
            addActions(data, redoUndoActionFragments);
            addActions(data, lastActionFragments);
        }
        // the actions merged for good stay merged in the live data too
        autoSaveDrawDataBuilder.clearAllActions().addAllAllActions(data.getAllActionsList());
        return new SaveStorageData(data.build(), autoSaveBrushDataBuilder.build(), autoSave);
    }

    private static void addActions(DrawModel.DrawData.Builder data, List<ActionFragment> fragments) {
        if (fragments != null) {
            for (ActionFragment fragment : fragments) {
                Any action = fragment.getAction();
                if (action != null) {
                    data.addRedoUndoActions(action);
                }
            }
        }
    }

    /**
     * Writes the data of one save. An auto-save writes the auto-save files; a save writes the
     * saved data, which then is the draft's data. Either way the info file and the database row
     * follow. Returns SAVE_OK or the step that failed.
     */
    public synchronized int save(SaveStorageData data) {
        if (data == null) {
            return SAVE_NO_DATA;
        }
        File folder = new File(getFolderPath());
        if (!folder.exists()) {
            return SAVE_NO_FOLDER;
        }
        String paintPath = data.autoSave ? getAutoSavePaintDataPath() : getPaintDataPath();
        String paintTmp = data.autoSave ? getAutoSavePaintDataTmpPath() : getPaintDataTmpPath();
        String brushPath = data.autoSave ? getAutoSaveBrushDataPath() : getBrushDataPath();
        String brushTmp = data.autoSave ? getAutoSaveBrushDataTmpPath() : getBrushDataTmpPath();
        if (!write(paintTmp, data.drawData)) {
            return SAVE_PAINT_DATA_FAILED;
        }
        if (!write(brushTmp, data.brushData)) {
            return SAVE_BRUSH_DATA_FAILED;
        }
        // both .tmp files are complete: from here a cut-short save can be finished
        if (!writeBytes(getHelpFilePath(), new byte[]{1})) {
            return SAVE_INFO_FAILED;
        }
        if (!replace(paintTmp, paintPath) || !replace(brushTmp, brushPath)) {
            return SAVE_PAINT_DATA_FAILED;
        }
        FileAccessUtils.deleteFile(DrawApplication.getInstance(), new File(getHelpFilePath()));
        if (!data.autoSave) {
            drawDataBuilder = data.drawData.toBuilder();
            brushDataBuilder = data.brushData.toBuilder();
        } else {
            exportDraftInfo.setIsAutoSave(true);
            exportDraftInfo.setModifyTime(System.currentTimeMillis());
        }
        exportDraftInfo.setCanvasWidth(data.drawData.getCanvasWidth() > 0 ? data.drawData.getCanvasWidth() : exportDraftInfo.getCanvasWidth());
        exportDraftInfo.setCanvasHeight(data.drawData.getCanvasHeight() > 0 ? data.drawData.getCanvasHeight() : exportDraftInfo.getCanvasHeight());
        exportDraftInfo.setLayerCount(data.drawData.getLayersCount());
        if (!saveExportDraftInfo(DrawApplication.getInstance())) {
            return SAVE_INFO_FAILED;
        }
        PaintLocalDao.getInstance().saveDrawInfo(this);
        return SAVE_OK;
    }

    /** Writes the info file. */
    public boolean saveExportDraftInfo(Context context) {
        getFolderPath();
        return write(getDraftInfoPath(), exportDraftInfo.build());
    }

    /**
     * Copies the draft into a new folder under a new title, as a draft of its own (info file and
     * database row). The copy keeps this draft's data as it was last saved.
     */
    public synchronized boolean saveAs(String folderName, String title) {
        DrawInfo copy = new DrawInfo();
        copy.exportDraftInfo = exportDraftInfo.clone().clearDraftFileInfo().setFolderName(folderName);
        long now = System.currentTimeMillis();
        copy.exportDraftInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now)))
                .setModifyTime(now)
                .setRoomId(0);
        if (title != null) {
            copy.exportDraftInfo.setTitle(title);
        }
        File source = new File(getFolderPathNotMakeExist());
        File target = new File(copy.getFolderPath());
        if (!source.exists() || !copyFolder(source, target)) {
            return false;
        }
        if (!copy.saveExportDraftInfo(DrawApplication.getInstance())) {
            return false;
        }
        return PaintLocalDao.getInstance().saveDrawInfo(copy);
    }

    /**
     * Ends a save that stopped part way: when the help file shows every .tmp file was complete,
     * the .tmp files take the place of the data files; otherwise they are dropped and the data
     * files of the previous save stay.
     */
    public void checkIfSaveFailedAndRecovery(Context context) {
        File help = new File(getHelpFilePath());
        boolean complete = help.exists();
        String[][] pairs = {
                {getPaintDataTmpPath(), getPaintDataPath()},
                {getBrushDataTmpPath(), getBrushDataPath()},
                {getAutoSavePaintDataTmpPath(), getAutoSavePaintDataPath()},
                {getAutoSaveBrushDataTmpPath(), getAutoSaveBrushDataPath()}};
        for (String[] pair : pairs) {
            File tmp = new File(pair[0]);
            if (tmp.exists()) {
                if (complete) {
                    replace(pair[0], pair[1]);
                } else {
                    FileAccessUtils.deleteFile(context, tmp);
                }
            }
        }
        if (complete) {
            FileAccessUtils.deleteFile(context, help);
        }
    }

    public void deleteFolder() {
        deleteRecursively(new File(getFolderPathNotMakeExist()));
    }

    // ---- files ----

    private static <T> T read(String path, com.google.protobuf.Parser<T> parser) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        InputStream in = FileAccessUtils.openInputStream2(DrawApplication.getInstance(), file);
        if (in == null) {
            in = new FileInputStream(file);
        }
        try {
            return parser.parseFrom(in);
        } finally {
            in.close();
        }
    }

    private static boolean write(String path, MessageLite message) {
        return writeBytes(path, message.toByteArray());
    }

    private static boolean writeBytes(String path, byte[] bytes) {
        OutputStream out = FileAccessUtils.openOutputStream2(DrawApplication.getInstance(), new File(path));
        if (out == null) {
            return false;
        }
        try {
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static boolean replace(String from, String to) {
        Context context = DrawApplication.getInstance();
        File target = new File(to);
        if (target.exists()) {
            FileAccessUtils.deleteFile(context, target);
        }
        return FileAccessUtils.renameFile(context, new File(from), target);
    }

    private static boolean copyFolder(File source, File target) {
        Context context = DrawApplication.getInstance();
        if (!target.exists() && !FileAccessUtils.createDirectory(context, target)) {
            return false;
        }
        File[] files = source.listFiles();
        if (files == null) {
            return true;
        }
        byte[] buffer = new byte[64 * 1024];
        for (File file : files) {
            File dest = new File(target, file.getName());
            if (file.isDirectory()) {
                if (!copyFolder(file, dest)) {
                    return false;
                }
                continue;
            }
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = FileAccessUtils.openOutputStream2(context, dest)) {
                if (out == null) {
                    return false;
                }
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        FileAccessUtils.deleteFile(DrawApplication.getInstance(), file);
    }
}
