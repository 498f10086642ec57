/*
 * Finds which of several file types a path belongs to by comparing the end of the path with each
 * type's extensions.
 */
package com.bravinex.filepicker.filepicker;

import com.bravinex.filepicker.filepicker.model.FileType;

import java.util.List;

public class FileUtils {

    public static class FileUtilsHelper {

        /**
         * The first type with an extension that ends the path (case ignored), or null.
         */
        public static FileType getFileType(List<FileType> types, String path) {
            if (types == null || path == null) {
                return null;
            }
            String lower = path.toLowerCase();
            for (FileType type : types) {
                for (String extension : type.extensions) {
                    // The dot is added so "txt" matches "notes.txt" but not "notestxt". Both sides
                    // are lowercased, so "PHOTO.JPG" matches "jpg". Types are tried in list order,
                    // so when two types share an extension the earlier one wins.
                    if (lower.endsWith("." + extension.toLowerCase())) {
                        return type;
                    }
                }
            }
            return null;
        }
    }
}
