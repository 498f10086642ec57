// Stands in for RxTools' RxZipTool (com.vondear.rxtools, not served): packs files and folders into a zip and unpacks a
// zip into a folder, with java.util.zip.
package com.vondear.rxtools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class RxZipTool {

    /** Packs the files (folders with all in them) into the zip file. */
    public static boolean zipFiles(Collection<File> files, File zipFile) throws IOException {
        if (files == null || zipFile == null) {
            return false;
        }
        File parent = zipFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                if (!add(file, "", zos)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean zipFiles(Collection<File> files, String zipFilePath) throws IOException {
        return zipFilePath != null && zipFiles(files, new File(zipFilePath));
    }

    private static boolean add(File file, String root, ZipOutputStream zos) throws IOException {
        if (file == null || !file.exists()) {
            return false;
        }
        String name = root + file.getName();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
            } else {
                for (File child : children) {
                    if (!add(child, name + "/", zos)) {
                        return false;
                    }
                }
            }
            return true;
        }
        zos.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            RxFileTool.copy(in, zos);
        }
        zos.closeEntry();
        return true;
    }

    /** Unpacks the zip into the folder. */
    public static boolean unzipFile(File zipFile, File destDir) throws IOException {
        if (zipFile == null || destDir == null) {
            return false;
        }
        destDir.mkdirs();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    RxFileTool.copy(zis, os);
                }
            }
        }
        return true;
    }

    public static boolean unzipFile(String zipFilePath, String destDirPath) throws IOException {
        return zipFilePath != null && destDirPath != null && unzipFile(new File(zipFilePath), new File(destDirPath));
    }
}
