/*
 * Packs drafts into one zip file and unpacks such zips back into drafts. Export runs on a
 * background thread. For each DrawInfo it collects the draft's existing files and writes a
 * per-draft package: a 200-byte header followed by the file contents. It then zips all packages
 * into targetFileName under saveFolderPath. Import unzips into a temp folder and checks each
 * package's header, version and total size. It then reads the ExportDraftInfo stored at the offset
 * the header gives, creates and saves a DrawInfo, and copies each recorded byte range back to its
 * relative path. Both directions report through DraftCallback with onComplete last and delete
 * their temp folder.
 */
package net.evretro.pandapaint.database;

import android.text.TextUtils;

import com.vondear.rxtools.RxZipTool;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.ExportDraftInfoModel;
import net.evretro.pandapaint.utils.FileAccessUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

/**
 * 草稿的导入与导出
 */
public class DraftArchive {
     /**
     * 草稿集合导出为Zip文件
     *
     * @param saveFolderPath       保存草稿的路径
     * @param tempFolderPath       导出草稿所使用的临时文件夹路径
     * @param targetFileName       要保存的Zip文件名
     * @param draftFileInfos       要导出的草稿集合
     * @param draftCallback        导出结果回调
     */
    public static void exportDrafts(String saveFolderPath, String tempFolderPath, String targetFileName, List<DrawInfo> draftFileInfos,DraftCallback draftCallback) {
        // All the work, including the null check, runs on a new thread, so this method returns at
        // once and the callbacks fire off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null list produces only onComplete, with no onResult.
                if(draftFileInfos == null){
                    if(draftCallback!=null){
                        draftCallback.onComplete();
                    }
                    return;
                }
                File destFile = new File(saveFolderPath);
                // The whole save folder is removed and then recreated, so anything already in it
                // is lost, not only an older zip with the same name.
                com.vondear.rxtools.RxFileTool.deleteFileOrDir(saveFolderPath);
                if(!destFile.exists()){
                    destFile.mkdirs();
                }
                File tempFile = new File(tempFolderPath);
                // A plain file at the temp path would stop mkdirs from creating the folder, so it
                // is deleted first.
                if(tempFile.exists()&&tempFile.isFile()){
                    tempFile.delete();
                }
                if(!tempFile.exists()){
                    tempFile.mkdirs();
                }
                List<File> tempPasswordFiles = new ArrayList<>();
                int fileIdx = 0;
                for (DrawInfo drawInfo : draftFileInfos) {
                    // Each draft's package is a temp file named by its position in the list, such
                    // as "0" or "1". It is added to the zip list even when the draft has no files
                    // on disk.
                    File tempPasswordFile = new File(tempFolderPath,fileIdx+"");
                    if(tempPasswordFile.exists()){
                        com.vondear.rxtools.RxFileTool.deleteFile(tempPasswordFile);
                    }
                    tempPasswordFiles.add(tempPasswordFile);
                    List<File> fileList = new ArrayList<>();
                    List<String> filePaths = new ArrayList<>();
                    // Single-file paths and folder paths are mixed here. The loop below adds files
                    // directly, expands folders to all the files they contain, and skips paths
                    // that do not exist.
                    filePaths.add(drawInfo.getBrushDataPath());
                    filePaths.add(drawInfo.getBrushDataTmpPath());
                    filePaths.add(drawInfo.getPaintDataPath());
                    filePaths.add(drawInfo.getPaintDataTmpPath());
                    filePaths.add(drawInfo.getAutoSaveBrushDataPath());
                    filePaths.add(drawInfo.getAutoSaveBrushDataTmpPath());
                    filePaths.add(drawInfo.getAutoSavePaintDataPath());
                    filePaths.add(drawInfo.getAutoSavePaintDataTmpPath());
                    filePaths.add(drawInfo.getHelpFilePath());
                    filePaths.add(drawInfo.getCoverPath(false));
                    filePaths.add(drawInfo.getPhotoFolderPath());
                    filePaths.add(drawInfo.getLayerFolderPath());
                    filePaths.add(drawInfo.getTexturesFolderPath());
                    for (String filePath : filePaths) {
                        File file = new File(filePath);
                        if(file.exists()){
                            if(file.isFile()){
                                fileList.add(file);
                            }else if(file.isDirectory()){
                                fileList.addAll(com.vondear.rxtools.RxFileTool.listFilesRecursively(file));
                            }
                        }
                    }
                    // A draft with nothing on disk gets no header, no contents and no info file.
                    if(!fileList.isEmpty()){
                        boolean appendSuccess = false;
                        File propertiesFile = null;
                        RandomAccessFile randomAccessFile = null;
                        try {
                            //写信息
                            List<ExportDraftInfoModel.DraftFileInfo> draftFileInfos = new ArrayList<>();
                            //开始字节索引从200开始，前200个字节留作文件头
                            long beginByteIndex = 200;
                            // Offsets are assigned in fileList order, starting after the header.
                            // For example, files of 1000 and 500 bytes get begin indexes 200 and
                            // 1200, which leaves beginByteIndex at 1700, where the info file will
                            // start.
                            ExportDraftInfoModel.DraftFileInfo draftFileInfo;
                            for (File file : fileList) {
                                long byteLength = file.length();
                                // Paths are stored relative to the draft folder by stripping its
                                // path. Import later joins them to the new draft's folder.
                                draftFileInfo = ExportDraftInfoModel.DraftFileInfo.newBuilder()
                                        .setFilePath(file.getPath().replace(drawInfo.getFolderPath(),""))
                                        .setBeginByteIndex(beginByteIndex)
                                        .setByteLength(byteLength)
                                        .build();
                                draftFileInfos.add(draftFileInfo);
                                beginByteIndex = beginByteIndex+byteLength;
                            }
                            // Entries from an earlier export are cleared so that the builder does
                            // not keep adding to them.
                            drawInfo.getExportDraftInfo().clearDraftFileInfo();
                            ExportDraftInfoModel.ExportDraftInfo exportDraftInfo = drawInfo.getExportDraftInfo()
                                    .addAllDraftFileInfo(draftFileInfos)
                                    .build();
                            //写入绘画信息文件
                            String draftInfoFilePath = drawInfo.getFolderPath() + File.separator + StringDecoder.decode("");
                            // The info file is written inside the draft folder and appended to
                            // fileList after the offsets were computed. Its data therefore starts
                            // at the final beginByteIndex.
                            FileHelper.writeExportDraftInfo(draftInfoFilePath,exportDraftInfo);
                            //本地属性信息文件
                            propertiesFile = new File(draftInfoFilePath);
                            //添加进文件集合
                            fileList.add(propertiesFile);

                            // Only the header is written here; the file contents are added
                            // afterwards by mergeFiles, in fileList order.
                            randomAccessFile = new RandomAccessFile(tempPasswordFile, StringDecoder.decode(""));
                            //写文件头
                            byte[] fileHeader_ = StringDecoder.decode("").getBytes();
                            randomAccessFile.write(fileHeader_);
                            //写版本号(int 占位4)
                            int version_ = 34;
                            // Import refuses any package whose version is greater than its own
                            // value. Raising this number makes new packages unreadable to code
                            // that still uses a lower one.
                            randomAccessFile.writeInt(version_);
                            //写完整文件总字节数(long 占位8位)
                            long allbyteLength_ = beginByteIndex+propertiesFile.length();
                            // The total is the header plus all file bytes plus the info file, for
                            // example 1700 + 50 = 1750. Import compares this with the real package
                            // length.
                            randomAccessFile.writeLong(allbyteLength_);
                            //写DrawInfo信息起始位置(long 占位8位)
                            randomAccessFile.writeLong(beginByteIndex);
                            //DrawInfo信息总字节数(long 占位8位)
                            long exportDraftBytes = propertiesFile.length();
                            randomAccessFile.writeLong(exportDraftBytes);
                            //其余补齐空白
                            byte[] emptyBytes = new byte[200-fileHeader_.length-4-8-8-8];
                            randomAccessFile.write(emptyBytes);
                            appendSuccess = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (null != randomAccessFile) {
                                try {
                                    // sync forces the header to storage before the package is
                                    // handed to mergeFiles.
                                    randomAccessFile.getFD().sync();
                                    randomAccessFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // If any header step threw, the files are not added, but this package
                        // still stays in the zip list.
                        if(appendSuccess){
                            //逐个加入压缩包
                            com.vondear.rxtools.RxFileTool.mergeFiles(DrawApplication.getInstance(), tempPasswordFile, fileList, true);
                        }
                        // The info file only existed in the draft folder for packing and is
                        // removed once the draft is packed.
                        if(propertiesFile!=null && propertiesFile.exists()){
                            com.vondear.rxtools.RxFileTool.deleteFile(propertiesFile);
                        }
                    }
                    fileIdx++;
                }
                //合并所有的文件为一个压缩包
                try {
                    File zipFile = new File(saveFolderPath,targetFileName);
                    // Success and failure both go through onResult with null lists and -1, since
                    // export imports nothing. Success passes an empty message and an IOException
                    // passes an error message.
                    RxZipTool.zipFiles(tempPasswordFiles, zipFile);
                    if(draftCallback!=null){
                        draftCallback.onResult(null,null, -1,"");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if(draftCallback!=null){
                        draftCallback.onResult(null,null, -1,StringDecoder.decode(""));
                    }
                }
                // Temp packages are deleted whether or not zipping succeeded, and before
                // onComplete is called.
                com.vondear.rxtools.RxFileTool.deleteDir(tempFolderPath);
                if(draftCallback!=null){
                    draftCallback.onComplete();
                }
            }
        }).start();
    }

     /**
     * 导入草稿
     *
     * @param zipFilePath          草稿压缩包的路径
     * @param tempFolderPath       导入草稿所使用的临时文件夹路径
     * @param draftCallback        导入Zip完成后回调
     * @param parentFolderId       导入的草稿所属的父文件夹ID
     */
    public static void importDrafts(String zipFilePath, String tempFolderPath, DraftCallback draftCallback,String parentFolderId) {
        // Imports started here always run on a background thread.
        startImport(zipFilePath,tempFolderPath,draftCallback,true,parentFolderId);
    }

    /**
     * With async false, the whole import runs on the caller's thread and both callbacks fire
     * before this method returns.
     */
    public static void startImport(final String zipFilePath, final String tempFolderPath, final DraftCallback draftCallback, boolean async,String parentFolderId) {
        if(async){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    importDraftsNow(zipFilePath,tempFolderPath,draftCallback,parentFolderId);
                }
            }).start();
        }else{
            importDraftsNow(zipFilePath,tempFolderPath,draftCallback,parentFolderId);
        }

    }

    private static void importDraftsNow(String zipFilePath, String tempFolderPath, DraftCallback draftCallback,String parentFolderId) {
        DrawApplication context = DrawApplication.getInstance();
        File zipFile = new File(zipFilePath);
        File tempFolder = new File(tempFolderPath);
        // Clearing the temp folder first means only this zip's entries are treated as packages
        // below.
        com.vondear.rxtools.RxFileTool.deleteFilesInDir(tempFolder);
        List<DrawInfo> importDrawDataList = new ArrayList<>();
        List<String> folderNames = new ArrayList<>();
        try {
            // On an unzip failure only onComplete is called, never onResult, and the user sees an
            // error toast.
            RxZipTool.unzipFile(zipFile,tempFolder);
        } catch (Exception e) {
            e.printStackTrace();
            if(draftCallback!=null){
                draftCallback.onComplete();
            }
            ToastHelper.showToast(ResourceHelper.getString(R.string.import_draft_fail), ToastHelper.ToastType.ERROR);
            com.vondear.rxtools.RxFileTool.deleteDir(tempFolderPath);
            return;
        }

        File[] tempFiles = tempFolder.listFiles();
        String errorMsg = "";
        // Each unzipped entry is one draft package. errorMsg keeps only the most recent failure
        // reason.
        for (File tempFile : tempFiles) {
            RandomAccessFile fis = null;
            try {
                // A file shorter than the 200-byte header, a wrong header, too new a version or a
                // size mismatch all end the loop with break. Later packages are then left unread
                // and counted as abandoned.
                if(tempFile.length()<200){
                    errorMsg = ResourceHelper.getString(R.string.wrong_file_format);
                    break;
                }
                fis = new RandomAccessFile(tempFile, StringDecoder.decode(""));
                //检查文件头
                byte[] fileHeaderBytes = StringDecoder.decode("").getBytes();
                byte[] readFileHeaderBs = new byte[fileHeaderBytes.length];
                fis.read(readFileHeaderBs);
                String readFileHeader = new String(readFileHeaderBs);
                if(!StringDecoder.decode("").equals(readFileHeader)){
                    errorMsg = ResourceHelper.getString(R.string.wrong_file_format);
                    break;
                }
                //检查版本
                int version_ = 34;
                // Versions lower than or equal to 34 are accepted; only a greater one is refused.
                int readVersion = fis.readInt();
                if(version_<readVersion){
                    errorMsg = ResourceHelper.getString(R.string.wrong_version);
                    break;
                }
                //检查文件大小
                long fileSize = fis.readLong();
                // fileSize is the total written at export, so a package that is shorter or longer
                // than recorded fails here.
                if(tempFile.length()!=fileSize){
                    errorMsg = ResourceHelper.getString(R.string.broken_file);
                    break;
                }
                //读取存储的绘画信息文件并解析
                long drawInfoBeginIndex_ = fis.readLong();
                long drawInfoSize_ = fis.readLong();
                //导出的绘画信息数据
                ExportDraftInfoModel.ExportDraftInfo exportDraftInfo = null;
                if(drawInfoSize_>0){
                    // The info size is cast to int for the buffer. The info block sits at the
                    // offset the header names, after all the file data.
                    byte[] exportDraftInfoBs = new byte[(int) drawInfoSize_];
                    fis.seek(drawInfoBeginIndex_);
                    fis.read(exportDraftInfoBs);
                    exportDraftInfo = ExportDraftInfoModel.ExportDraftInfo.parseFrom(exportDraftInfoBs);
                }else{
                    errorMsg = ResourceHelper.getString(R.string.broken_file);
                    // Unlike the header checks, a missing info block or an empty folder name only
                    // skips this package with continue.
                    continue;
                }
                if(TextUtils.isEmpty(exportDraftInfo.getFolderName())) {
                    errorMsg = ResourceHelper.getString(R.string.broken_file);
                    continue;
                }

                //创建绘画信息
                DrawInfo drawInfo = DrawInfo.createDrawInfo(null, exportDraftInfo.getFolderName());
                drawInfo.setDataFromExportDraftInfo(exportDraftInfo);
                drawInfo.getExportDraftInfo().setParentFolderId(parentFolderId);
                //先保存数据库
                PaintLocalDao.getInstance().saveDrawInfo(drawInfo);
                //重新写一下drawInfo
                FileHelper.writeExportDraftInfo(drawInfo.getDraftInfoPath(),drawInfo.getExportDraftInfo().build());
                //解析文件
                List<ExportDraftInfoModel.DraftFileInfo> draftFileInfos = exportDraftInfo.getDraftFileInfoList();



                int byteread;
                byte[] buff = new byte[4096];
                for (ExportDraftInfoModel.DraftFileInfo draftFileInfo : draftFileInfos) {
                    long beginByteIndex = draftFileInfo.getBeginByteIndex();
                    long byteLength = draftFileInfo.getByteLength();

                    String savePath = draftFileInfo.getFilePath();
                    File targetSaveFile = new File(drawInfo.getFolderPath() + savePath);
                    // Stored paths are joined to the new draft folder. Any path that resolves
                    // outside that folder, for example through "..", is skipped.
                    if(!isInsideFolder(new File(drawInfo.getFolderPath()), targetSaveFile)){
                        continue;
                    }
                    // An existing file at the target is replaced, and missing parent folders are
                    // created before writing.
                    if(targetSaveFile.exists()){
                        FileAccessUtils.deleteFile(context, targetSaveFile);
                    }
                    //确保目录存在
                    File baseFile = targetSaveFile.getParentFile();
                    if (!baseFile.exists()) {
                        FileAccessUtils.createDirectory(context, baseFile);
                    }

                    OutputStream outputStream = FileAccessUtils.openOutputStream2(context, targetSaveFile);
                    fis.seek(beginByteIndex);
                    int bytesum = 0;
                    // Each read asks for no more than the bytes left in this entry, so copying
                    // stops exactly at byteLength. For example, a 10000-byte entry reads 4096,
                    // 4096 and 1808 bytes. Reaching the end of the file also stops the loop.
                    while (bytesum < byteLength && (byteread = fis.read(buff, 0, (int) Math.min(buff.length, byteLength - bytesum))) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        outputStream.write(buff, 0, byteread); //输出文件
                    }
                    outputStream.flush();
                    outputStream.close();
                }
                // Only a package whose every step finished without an exception is counted. An
                // exception moves on to the next package without setting errorMsg.
                importDrawDataList.add(drawInfo);
                folderNames.add(exportDraftInfo.getFolderName());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //删除导入使用的临时目录
        com.vondear.rxtools.RxFileTool.deleteDir(tempFolderPath);
        // abandon counts every package not imported, including those never read because of a
        // break.
        int abandon = tempFiles.length - importDrawDataList.size();
        if(draftCallback!=null){
            draftCallback.onResult(importDrawDataList,folderNames,abandon,errorMsg);
        }
        if(draftCallback!=null){
            draftCallback.onComplete();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
     * stops a sibling such as /drafts/ab from matching the folder /drafts/a.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * 导入导出结果回调
     */
    public interface DraftCallback{
        /**
         * 结果回调
         * @param importDrawDataList 合法的草稿集合
         * @param knapsackNames 合法的草稿对应的文件夹名
         * @param abandon 未导入的草稿数量
         * @param errorMsg 草稿错误的原因（若有多个以最后文件出错原因提示）
         */
        void onResult(List<DrawInfo> importDrawDataList,List<String> knapsackNames, int abandon,String errorMsg);

        /**
         * 整个过程完成
         */
        void onComplete();
    }
}
