/*
 * Response holding the int data field.
 */
package net.evretro.pandapaint.album.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of api/album/add: data is the album id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaintAlbumAddResult extends ResultBase {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
