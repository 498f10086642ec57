/*
 * Holds the picker's settings and its current selection in one process-wide instance that the
 * activity and the scan task both read and change. The holder class creates the instance on the
 * first getInstance() call, which fills the folder display names. The setters return this so calls
 * chain, for example getInstance().useTtfTypes().setMaxSelectable(1).
 */
package com.bravinex.filepicker.filepicker;

import com.bravinex.filepicker.filepicker.model.FileEntity;
import com.bravinex.filepicker.filepicker.model.FileType;

import java.util.ArrayList;
import java.util.HashMap;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.ResourceHelper;

public class FilePickerConfig {

    /**
     * 选择文件的最大数量
     */
    public int maxSelectable = 3;
    /**
     * 经常保存文件的系统文件夹
     */
    public String[] chatFolders = {"MicroMsg/Download", "WeiXin", "QQfile_recv", "MobileQQ/photo"};
    /**
     * 显示的文件夹名称
     */
    public HashMap<String, String> folderNames = new HashMap<>();

    /**
     * 保存已选择的文件
     */
    public ArrayList<FileEntity> selectedFiles = new ArrayList<>();

    /**
     * 保存文件类型
     */
    public ArrayList<FileType> fileTypes = new ArrayList<FileType>();

    private FilePickerConfig(){
        initFolderNames();
    }

    private static class InstanceHolder{
        /**
         * Initialising the holder class creates the instance lazily, and the JVM runs that
         * initialisation only once even when several threads call getInstance() together.
         */
        private final static FilePickerConfig INSTANCE = new FilePickerConfig();
    }

    public static FilePickerConfig getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public void initFolderNames() {
        // Keys are folder names and values the labels shown for them; calling this again just
        // overwrites the same five keys.
        folderNames.put("ArtPlanet",ResourceHelper.getString(R.string.sdcard_root_old_folder));
        folderNames.put("exportBrushes", ResourceHelper.getString(R.string.brush_backup));
        folderNames.put("exportDrafts", ResourceHelper.getString(R.string.draft_backup));
        folderNames.put("tencent","QQ");
        folderNames.put("QQfile_recv",ResourceHelper.getString(R.string.receive_file));
    }

    public ArrayList<FileType> getFileTypes() {
        return fileTypes;
    }

    /**
     * 只选用画笔格式(*.bru)
     */
    public FilePickerConfig useBruTypes(){
        // Clearing first leaves exactly one type, which FileScanTask depends on because it builds
        // its query from fileTypes.get(0).
        fileTypes.clear();
        String[] LOCAL_BRU_EXTENSIONS = new String[]{"bru"};
        FileType fileType =new FileType("BRU", LOCAL_BRU_EXTENSIONS, R.drawable.im_brush);
        fileTypes.add(fileType);
        return this;
    }

    /**
     * 只选用字体格式(*.ttf, *.ttc)
     */
    public FilePickerConfig useTtfTypes(){
        fileTypes.clear();
        String[] LOCAL_TTF_EXTENSIONS = new String[]{"ttf","ttc"};
        FileType fileType =new FileType("TTF", LOCAL_TTF_EXTENSIONS, R.drawable.im_file);
        fileTypes.add(fileType);
        return this;
    }

    /**
     * 只选用 *.hsj 格式
     */
    public FilePickerConfig useHsjTypes(){
        fileTypes.clear();
        String[] LOCAL_HSJ_EXTENSIONS = new String[]{"hsj"};
        FileType fileType =new FileType("HSJ", LOCAL_HSJ_EXTENSIONS, R.drawable.im_file);
        fileTypes.add(fileType);
        return this;
    }

    public FilePickerConfig setMaxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }
}
