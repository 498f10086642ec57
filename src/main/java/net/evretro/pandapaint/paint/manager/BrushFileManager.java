/*
 * Reads and writes brush bundle files: a 100-byte file header holding a magic string, a version
 * and the total file length, followed by brush data. exportBrushes writes version 2, in which each
 * brush is a 50-byte record header followed by its serialised brush, icon, mask and texture bytes.
 * The record header holds two default flags, four section sizes and the absolute offset of the
 * next record. importBrushes follows that chain, copies each image section into the app's icon and
 * texture directories and registers each parsed brush with BrushManager; a version 1 file instead
 * holds one brush whose sizes sit in the file header. Both public methods keep the open file in
 * the shared openFile field and close it in their finally blocks, so calls on one instance must
 * not overlap.
 */
package net.evretro.pandapaint.paint.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.google.protobuf.InvalidProtocolBufferException;
import com.vondear.rxtools.RxFileTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

public class BrushFileManager {

    /**
     * Written at offset 0 on export and compared with the first bytes of a file on import; its
     * encoded byte length decides how many bytes the import reads before the version int.
     */
    private static final String fileMagic = StringDecoder.decode("");

    /**
     * File being read or written by importBrushes or exportBrushes; closeFile clears it when
     * either call ends.
     */
    private RandomAccessFile openFile;

    /**
     * Does nothing when no file is open; the field stays set if close throws.
     */
    private void closeFile() {
        if (openFile != null) {
            try {
                openFile.close();
                openFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Section sizes read from the header of a version 1 single-brush file.
     */
    static class BrushSizes {
        int brushSize;
        int iconSize;
        int maskSize;
        int texSize;
    }

    /**
     * One record header of a multi-brush file, in the order the ints are stored after the two flag
     * ints; nextOffset is the absolute file position of the following record.
     */
    static class BrushRecordHeader {
        int brushSize;
        int iconSize;
        int maskSize;
        int texSize;
        int nextOffset;
    }

    /**
     * Builds the export failure message. When a brush is given, the message adds the brush name
     * and a reason chosen by type: 2 for the icon, 3 or 4 for the mask or texture, and the generic
     * data text for any other value (1 for brush data, 5 for file errors). With a null brush, only
     * the general failure text is shown.
     */
    private void showBrushErrorDialog(Context context, BrushModel.Brush.Builder brush, int type) {
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceHelper.getString(R.string.export_brush_fail));
        if (brush != null) {
            sb.append(StringDecoder.decode(""));
            sb.append(StringDecoder.decode(""));
            sb.append(brush.getName());
            sb.append(StringDecoder.decode(""));
            if (type == 2) {
                sb.append(ResourceHelper.getString(R.string.brush_icon_miss));
            } else if (type == 3 || type == 4) {
                sb.append(ResourceHelper.getString(R.string.brush_tex_miss));
            } else {
                sb.append(ResourceHelper.getString(R.string.brush_data_miss));
            }
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessage(sb.toString());
        builder.setConfirmButton(R.string.ok, null);
        builder.build().show();
    }

    /**
     * Sums the bytes a record's four sections claim, counting negative sizes as 0 and adding as
     * long so large values cannot wrap; for example 600 + 200 + 0 + 150 gives 950.
     */
    private static long recordDataSize(int brushSize, int iconSize, int maskSize, int texSize) {
        return (long) Math.max(brushSize, 0) + Math.max(iconSize, 0)
                + Math.max(maskSize, 0) + Math.max(texSize, 0);
    }

    /**
     * Copies length bytes from the current position of f into a newly recreated file at path,
     * using buffer as scratch space, and leaves f just past those bytes so the next section can be
     * read. Returns false if the target cannot be created or an IOException occurs.
     */
    private boolean copyBytesToFile(RandomAccessFile f, byte[] buffer, int length, String path) {
        boolean success = false;
        File file = new File(path);
        if (RxFileTool.createFileByDeleteOldFile(file)) {
            int len = 0;
            FileOutputStream fout = null;
            try {
                int bigBytesSize = buffer.length;
                // The first chunk is length capped at the buffer size; len is always 0 here.
                int index = len + length;
                if (index >= bigBytesSize) {
                    index = bigBytesSize;
                }
                fout = new FileOutputStream(file);
                int readSize = 0;
                int count;
                // Each pass reads at most the bytes still owed, capped at the buffer size. With
                // length 10000 and a 4096-byte buffer the chunks are 4096, 4096 and 1808, after
                // which remain is 0 and the loop stops; it also stops when f reports end of
                // stream.
                while (index > 0 && (count = f.read(buffer, 0, index)) != -1) {
                    fout.write(buffer, 0, count);
                    readSize += count;
                    int remain = length - readSize;
                    index = remain;
                    if (remain >= bigBytesSize) {
                        index = bigBytesSize;
                    }
                }
                success = true;
            } catch (IOException e) {
                // copy failed, success stays false
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    /**
     * Appends the whole content of an app asset (isAsset true) or a file path at the current
     * position of ras. Returns the size available() reported, or -1 if opening, reading or writing
     * fails; exportBrushes stores that value as the section size.
     */
    private int appendAssetOrFile(RandomAccessFile ras, String assetName, boolean isAsset) {
        InputStream istream = null;
        int file_size = -1;
        try {
            byte[] buffer = new byte[2048];
            if (isAsset) {
                istream = DrawApplication.getInstance().getAssets().open(assetName);
            } else {
                istream = new FileInputStream(assetName);
            }
            // The size comes from available() before reading, not from counting the bytes copied.
            file_size = istream.available();

            int len = -1;
            while ((len = istream.read(buffer)) != -1) {
                ras.write(buffer, 0, len);
            }

            return file_size;
        } catch (IOException ex) {
            // any read or write failure is reported as -1
            file_size = -1;
        } finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file_size;
    }

    /**
     * Imports every brush in the bundle at sPath, adds each one to BrushManager and returns the
     * builders that were added; the ids of added brushes are appended to oIds when it is not null.
     * Returns null for a null, missing or directory path and for any failure in the version 1
     * branch. A file whose magic or stored length does not match gives an empty list with no
     * message.
     */
    public ArrayList<BrushModel.Brush.Builder> importBrushes(final Context context, String sPath, ArrayList<String> oIds) {
        if (sPath == null) {
            ToastHelper.showToast(ResourceHelper.getString(R.string.file_path_error), ToastHelper.ToastType.ERROR);
            return null;
        }
        File oFile = new File(sPath);
        if (!oFile.exists() || oFile.isDirectory()) {
            ToastHelper.showToast(ResourceHelper.getString(R.string.file_path_error), ToastHelper.ToastType.ERROR);
            return null;
        }

        ArrayList<BrushModel.Brush.Builder> outModels = new ArrayList<BrushModel.Brush.Builder>();
        try {
            openFile = new RandomAccessFile(oFile, StringDecoder.decode(""));
            byte[] buff = new byte[fileMagic.getBytes().length];
            openFile.read(buff, 0, buff.length);
            String temp = new String(buff);
            // Timestamp used to build names for the icon and texture files this import creates.
            long nowTime = System.currentTimeMillis();
            if (fileMagic.equals(temp)) {
                int version = openFile.readInt();
                int nFileSize = openFile.readInt();
                // The stored length must equal the real file length, which rejects truncated or
                // extended files before any record is read.
                if (nFileSize == oFile.length()) {
                    // Version 1 is the single-brush layout in the else branch; any other version,
                    // including the 2 that exportBrushes writes, is read as a chain of records
                    // starting at offset 100.
                    if (version != 1) {
                        openFile.seek(100);

                        BrushModel.Brush.Builder tempBrush;
                        // nCount[0] counts failed records and nCount[1] counts added brushes; it
                        // is an array so the anonymous cleanup Runnable can increment it.
                        int[] nCount = new int[]{0, 0};
                        int nIndex = 0;
                        String sIconPath;
                        String sTexPath;
                        String sMaskTexPath;
                        int nOffset = 100;
                        while (true) {
                            try {
                                // Ends the walk when the next record could not hold a full 50-byte
                                // header.
                                if (nOffset < 0 || (long) nOffset + 50 > openFile.length()) {
                                    break;
                                }
                                openFile.seek(nOffset);
                                final int nRecordStart = nOffset;
                                // nIndex makes the file names differ per record; the texture name
                                // starts from nowTime + 1 instead of nowTime.
                                String sUrl = nowTime + StringDecoder.decode("") + nIndex;
                                String sMaskTexUrl = nowTime + StringDecoder.decode("") + nIndex;
                                String sTexUrl = (nowTime + 1) + StringDecoder.decode("") + nIndex;
                                sIconPath = FileHelper.getIconDir() + File.separator + sUrl;
                                sMaskTexPath = FileHelper.getTexDir() + File.separator + sMaskTexUrl;
                                sTexPath = FileHelper.getTexDir() + File.separator + sTexUrl;
                                nIndex++;
                                final String finalIconPath = sIconPath;
                                final String finalTexPath = sTexPath;
                                final String finalMaskTexPath = sMaskTexPath;
                                final int[] finalNCount = nCount;
                                // Cleanup for this record. It deletes whichever of the three
                                // target files were already written and counts the record as
                                // failed.
                                final Runnable oCallBack = new Runnable() {
                                    @Override
                                    public void run() {
                                        RxFileTool.deleteFileOrDir(finalIconPath);
                                        RxFileTool.deleteFileOrDir(finalMaskTexPath);
                                        RxFileTool.deleteFileOrDir(finalTexPath);
                                        finalNCount[0]++;
                                    }
                                };

                                BrushRecordHeader oHeader = new BrushRecordHeader();
                                // skip the default mask and default texture flags
                                openFile.readInt();
                                openFile.readInt();
                                oHeader.brushSize = openFile.readInt();
                                oHeader.iconSize = openFile.readInt();
                                oHeader.maskSize = openFile.readInt();
                                oHeader.texSize = openFile.readInt();
                                oHeader.nextOffset = openFile.readInt();

                                // nextOffset must move strictly forward and stay inside the file.
                                // Otherwise following it could revisit a record or read past the
                                // end, so the walk stops after counting this record as failed.
                                if (oHeader.nextOffset <= nRecordStart || oHeader.nextOffset > openFile.length()) {
                                    oCallBack.run();
                                    break;
                                }

                                // Skips the rest of the 50-byte header to reach the brush data.
                                // nOffset is advanced before any continue, so a record that fails
                                // later still moves the walk on to the next one.
                                openFile.seek(nOffset + 50);
                                nOffset = oHeader.nextOffset;

                                // The sections must fit between this header and the next record.
                                // For a record at 100 whose successor is at 1150 there are 1000
                                // bytes, so sizes summing to 950 pass and 1050 fail.
                                if (recordDataSize(oHeader.brushSize, oHeader.iconSize, oHeader.maskSize, oHeader.texSize)
                                        > (long) nOffset - nRecordStart - 50) {
                                    oCallBack.run();
                                    continue;
                                }

                                // Scratch buffer shared by this record's three copyBytesToFile
                                // calls.
                                final byte[] bigBytes = new byte[4096];
                                tempBrush = null;
                                // The brush section is a serialised BrushModel.Brush; a record
                                // without it, or whose bytes do not parse, counts as failed.
                                if (oHeader.brushSize > 0) {
                                    byte[] brushArry = new byte[oHeader.brushSize];
                                    int size = oHeader.brushSize;
                                    openFile.read(brushArry, 0, size);
                                    try {
                                        BrushModel.Brush oBrush = BrushModel.Brush.parseFrom(brushArry);
                                        if (oBrush != null) {
                                            tempBrush = oBrush.toBuilder();
                                        }
                                    } catch (InvalidProtocolBufferException e) {
                                        // unreadable brush data leaves tempBrush null
                                    }
                                }

                                if (tempBrush != null) {
                                    boolean isCopy = true;
                                    // Sections are read in the order they were written: icon,
                                    // mask, texture. Each copy advances openFile, and a zero-size
                                    // section takes no bytes. The brush stores the bare file name,
                                    // which exportBrushes resolves against the icon or texture
                                    // directory.
                                    if (oHeader.iconSize > 0) {
                                        isCopy = copyBytesToFile(openFile, bigBytes, oHeader.iconSize, sIconPath);
                                        if (!isCopy) {
                                            oCallBack.run();
                                            continue;
                                        }
                                        tempBrush.setIconPath(sUrl);
                                    }
                                    if (oHeader.maskSize > 0) {
                                        isCopy = copyBytesToFile(openFile, bigBytes, oHeader.maskSize, sMaskTexPath);
                                        if (!isCopy) {
                                            oCallBack.run();
                                            continue;
                                        }
                                        tempBrush.setMaskTexPath(sMaskTexUrl);
                                    }
                                    if (oHeader.texSize > 0) {
                                        isCopy = copyBytesToFile(openFile, bigBytes, oHeader.texSize, sTexPath);
                                        if (!isCopy) {
                                            oCallBack.run();
                                            continue;
                                        }
                                        tempBrush.setTexPath(sTexUrl);
                                    }

                                    // A null result from addBrush counts as a failure and deletes
                                    // the copied files.
                                    BrushModel.Brush.Builder addedBrush = BrushManager.getInstance().addBrush(tempBrush, false);
                                    if (addedBrush != null) {
                                        outModels.add(addedBrush);
                                        nCount[1]++;
                                        if (oIds != null) {
                                            oIds.add(tempBrush.getId());
                                        }
                                        continue;
                                    }
                                    oCallBack.run();
                                } else {
                                    oCallBack.run();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                        // With no brushes added, the failure text is shown, and with no failures,
                        // the plain success text; a mix uses the formatted text with the added
                        // count first and the failed count second, e.g. 3 and 1.
                        String sDesc = "";
                        if (nCount[1] == 0) {
                            sDesc = ResourceHelper.getString(R.string.import_brush_fail);
                        } else {
                            if (nCount[0] == 0) {
                                sDesc = ResourceHelper.getString(R.string.import_brush_success);
                            } else {
                                sDesc = String.format(ResourceHelper.getString(R.string.import_brush_success_count), nCount[1], nCount[0]);
                            }
                        }
                        CommonDialog.Builder oBuilder = new CommonDialog.Builder(context);
                        oBuilder.setMessage(sDesc);
                        oBuilder.setMessageGravity(Gravity.CENTER);
                        oBuilder.setConfirmButton(R.string.ok, null);
                        oBuilder.build().show();
                    } else {
                        // single brush file: sizes in the file header, data from offset 100
                        String sUrl = "" + nowTime;
                        String sMaskTexUrl = "" + nowTime;
                        String sTexUrl = "" + (nowTime + 1);
                        // Mask and texture share the texture directory; the texture name uses
                        // nowTime + 1 so the two files get different names.
                        final String sIconPath = FileHelper.getIconDir() + File.separator + sUrl;
                        final String sMaskTexPath = FileHelper.getTexDir() + File.separator + sMaskTexUrl;
                        final String sTexPath = FileHelper.getTexDir() + File.separator + sTexUrl;
                        // Deletes any files this import wrote and shows the failure toast; each
                        // failure path below runs it before returning null.
                        final Runnable oCallBack = new Runnable() {
                            @Override
                            public void run() {
                                RxFileTool.deleteFileOrDir(sIconPath);
                                RxFileTool.deleteFileOrDir(sMaskTexPath);
                                RxFileTool.deleteFileOrDir(sTexPath);
                                ToastHelper.showToast(R.string.import_brush_fail, ToastHelper.ToastType.ERROR);
                            }
                        };

                        BrushSizes oSizes = new BrushSizes();
                        // The two default flag ints are skipped, and the four sizes follow right
                        // after the file header's version and length.
                        openFile.readInt();
                        openFile.readInt();
                        oSizes.brushSize = openFile.readInt();
                        oSizes.iconSize = openFile.readInt();
                        oSizes.maskSize = openFile.readInt();
                        oSizes.texSize = openFile.readInt();
                        // All sections must fit in the bytes after offset 100, where this layout's
                        // data begins; a 5100-byte file leaves 5000 bytes.
                        if (recordDataSize(oSizes.brushSize, oSizes.iconSize, oSizes.maskSize, oSizes.texSize)
                                > openFile.length() - 100) {
                            oCallBack.run();
                            return null;
                        }
                        openFile.seek(100);

                        byte[] bigBytes = new byte[4096];
                        BrushModel.Brush.Builder tempBrush = null;
                        if (oSizes.brushSize > 0) {
                            byte[] brushArry = new byte[oSizes.brushSize];
                            openFile.read(brushArry, 0, oSizes.brushSize);
                            try {
                                BrushModel.Brush oBrush = BrushModel.Brush.parseFrom(brushArry);
                                if (oBrush != null) {
                                    tempBrush = oBrush.toBuilder();
                                }
                            } catch (InvalidProtocolBufferException e) {
                                // unreadable brush data leaves tempBrush null
                            }
                        }

                        // Without parsed brush data, no image sections are copied.
                        if (tempBrush == null) {
                            oCallBack.run();
                            return null;
                        }
                        if (oSizes.iconSize > 0) {
                            if (!copyBytesToFile(openFile, bigBytes, oSizes.iconSize, sIconPath)) {
                                oCallBack.run();
                                return null;
                            }
                            tempBrush.setIconPath(sUrl);
                        }
                        if (oSizes.maskSize > 0) {
                            if (!copyBytesToFile(openFile, bigBytes, oSizes.maskSize, sMaskTexPath)) {
                                oCallBack.run();
                                return null;
                            }
                            tempBrush.setMaskTexPath(sMaskTexUrl);
                        }
                        if (oSizes.texSize > 0) {
                            if (!copyBytesToFile(openFile, bigBytes, oSizes.texSize, sTexPath)) {
                                oCallBack.run();
                                return null;
                            }
                            tempBrush.setTexPath(sTexUrl);
                        }

                        // Success is reported with a toast here, while the multi-record branch
                        // uses a dialog.
                        BrushModel.Brush.Builder addedBrush = BrushManager.getInstance().addBrush(tempBrush, false);
                        if (addedBrush != null) {
                            outModels.add(addedBrush);
                            ToastHelper.showToast(R.string.import_brush_success, ToastHelper.ToastType.SUCCESS);
                        } else {
                            oCallBack.run();
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeFile();
        }

        return outModels;
    }

    /**
     * Writes the brushes in arry to a new bundle at sPath in the version 2 record layout, using
     * sBrushPath as a scratch file for each brush's serialised data. Null entries are skipped. At
     * the first brush that cannot be written, it shows the error dialog and returns false.
     */
    public boolean exportBrushes(Context context, ArrayList<BrushModel.Brush.Builder> arry, String sPath, String sBrushPath) {
        File oFile = new File(sPath);
        if (RxFileTool.createFileByDeleteOldFile(oFile)) {
            try {
                openFile = new RandomAccessFile(oFile, StringDecoder.decode(""));

                // Reserves the 100-byte file header; it is filled in last, once the total length
                // is known.
                openFile.write(new byte[100]);
                for (BrushModel.Brush.Builder oBrush : arry) {
                    if (oBrush == null) {
                        continue;
                    }

                    try {
                        // Records are appended at the end; offset marks this record's 50-byte
                        // placeholder so it can be filled once the section sizes are known.
                        long offset = openFile.length();
                        openFile.write(new byte[50]);

                        int brushSize = -1;
                        // The brush is saved to sBrushPath and then appended; brushSize stays -1
                        // if saving fails, which is reported as type 1.
                        if (FileHelper.saveBrush(sBrushPath, oBrush.build())) {
                            brushSize = appendAssetOrFile(openFile, sBrushPath, false);
                        }
                        if (brushSize < 0) {
                            showBrushErrorDialog(context, oBrush, 1);
                            return false;
                        }

                        int iconSize = 0;
                        // Icon paths with the decoded prefix are not copied and keep iconSize 0;
                        // other icon paths are resolved inside the icon directory.
                        if (!oBrush.getIconPath().startsWith(StringDecoder.decode(""))) {
                            String sIconPath = FileHelper.getIconDir() + File.separator + oBrush.getIconPath();
                            iconSize = appendAssetOrFile(openFile, sIconPath, false);
                        }
                        if (iconSize < 0) {
                            showBrushErrorDialog(context, oBrush, 2);
                            return false;
                        }
                        boolean hasDefMask = false;
                        int maskSize = 0;
                        String sMaskTexPath = oBrush.getMaskTexPath();
                        // A mask path with the decoded prefix only sets the default-mask flag, and
                        // an empty path writes nothing. Otherwise, the file in the texture
                        // directory is appended. The texture below follows the same rule.
                        if (sMaskTexPath.startsWith(StringDecoder.decode(""))) {
                            hasDefMask = true;
                        } else if (!TextUtils.isEmpty(sMaskTexPath)) {
                            sMaskTexPath = FileHelper.getTexDir() + File.separator + sMaskTexPath;
                            maskSize = appendAssetOrFile(openFile, sMaskTexPath, false);
                        }
                        if (maskSize < 0) {
                            showBrushErrorDialog(context, oBrush, 3);
                            return false;
                        }

                        int texSize = 0;
                        boolean hasDef = false;
                        String sTexPath = oBrush.getTexPath();
                        if (sTexPath.startsWith(StringDecoder.decode(""))) {
                            hasDef = true;
                        } else if (!TextUtils.isEmpty(sTexPath)) {
                            sTexPath = FileHelper.getTexDir() + File.separator + sTexPath;
                            texSize = appendAssetOrFile(openFile, sTexPath, false);
                        }
                        if (texSize < 0) {
                            showBrushErrorDialog(context, oBrush, 4);
                            return false;
                        }

                        // The current end of the file is where the next record starts and is
                        // stored as nextOffset; the header is then filled at offset and the
                        // position returns to the end for the next brush.
                        long nexti = openFile.length();
                        openFile.seek(offset);

                        // Seven ints (28 bytes) fill the front of the 50-byte header in the order
                        // importBrushes reads them; the remaining bytes stay zero.
                        openFile.writeInt(hasDefMask ? 1 : 0);
                        openFile.writeInt(hasDef ? 1 : 0);
                        openFile.writeInt(brushSize);
                        openFile.writeInt(iconSize);
                        openFile.writeInt(maskSize);
                        openFile.writeInt(texSize);
                        openFile.writeInt((int) nexti);

                        openFile.seek(nexti);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        showBrushErrorDialog(context, oBrush, 5);
                        return false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        showBrushErrorDialog(context, oBrush, 5);
                        return false;
                    }
                }

                // Fills the reserved header with the magic, version 2 and the final length, which
                // importBrushes checks against the real file length.
                openFile.seek(0);
                openFile.write(fileMagic.getBytes());
                openFile.writeInt(2);
                openFile.writeInt((int) openFile.length());
                ToastHelper.showToast(R.string.export_brush_success, ToastHelper.ToastType.SUCCESS);
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showBrushErrorDialog(context, null, 5);
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                showBrushErrorDialog(context, null, 5);
                return false;
            } finally {
                closeFile();
            }
        } else {
            showBrushErrorDialog(context, null, 5);
            return false;
        }
    }
}
