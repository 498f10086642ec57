package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A picked file handed to the web page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileInfo {
    public String name;
    public String path;
    public long lastModified;

    public String getPath() {
        return path;
    }
}
