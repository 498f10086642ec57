/*
 * Response wrapper that extends ResultBase and holds a dataType string and a list of albums. The
 * add methods create the list on first use, so getData returns null when nothing was added or set.
 */
package net.evretro.pandapaint.album.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaintAlbumResult extends ResultBase {
    String dataType;
    ArrayList<PaintAlbum> data;

    public PaintAlbumResult() {
    }

    /**
     * A null album is ignored rather than added to the list.
     */
    public void addPaintAlbum(PaintAlbum album) {
        if (album == null) {
            return;
        }
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(album);
    }

    /**
     * A null list is ignored; otherwise every element is appended, including any null elements.
     */
    public void addPaintAlbums(ArrayList<PaintAlbum> albums) {
        if (albums == null) {
            return;
        }
        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(albums);
    }

    public ArrayList<PaintAlbum> getData() {
        return data;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * Replaces the list reference, so later add calls append to the list passed in here.
     */
    public void setData(ArrayList<PaintAlbum> data) {
        this.data = data;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
