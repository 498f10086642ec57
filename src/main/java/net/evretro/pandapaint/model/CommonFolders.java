package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * The folders the file picker offers first, kept as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonFolders {
    private ArrayList<String> paths;

    public ArrayList<String> getPaths() {
        return paths;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }
}
