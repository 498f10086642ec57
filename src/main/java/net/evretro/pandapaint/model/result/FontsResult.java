/*
 * Holds nothing of its own beyond ResultBase and serves as the enclosing class of FontResult.
 * FontResult mixes JSON-bound font fields with a download progress value that Jackson never reads
 * or writes. copyValueFrom carries every field across, the progress included.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FontsResult extends ResultBase {
    /**
     * A text font: where to download it (filePath), where it is kept (localPath), as PaintLocalDao stores it in SQLite.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FontResult {
        /**
         * The id is a String here, unlike the int ids in the other models.
         */
        private String id;
        private String name;
        private String filePath;
        /** shown as sent, e.g. "2.3M" */
        private String fileSize;
        /**
         * Null when the JSON omits it.
         */
        private String localPath;
        /** index into the adapter's state labels */
        private int downloadState;
        @JsonIgnore
        private float downloadProgress;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public int getDownloadState() {
            return downloadState;
        }

        public void setDownloadState(int downloadState) {
            this.downloadState = downloadState;
        }

        @JsonIgnore
        public float getDownloadProgress() {
            return downloadProgress;
        }

        @JsonIgnore
        public void setDownloadProgress(float downloadProgress) {
            this.downloadProgress = downloadProgress;
        }

        /**
         * Copies all seven fields, downloadProgress included, so the copy keeps runtime progress
         * that a JSON round trip would drop; for example, copying from an item at 0.5 makes this
         * item report 0.5. other must not be null.
         */
        public void copyValueFrom(FontResult other) {
            id = other.id;
            name = other.name;
            filePath = other.filePath;
            fileSize = other.fileSize;
            localPath = other.localPath;
            downloadState = other.downloadState;
            downloadProgress = other.downloadProgress;
        }
    }
}
