/*
 * Response model carrying a list of PaintAlbum under the data key along with ResultBase's fields;
 * Jackson skips unknown JSON keys for it.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.model.result.ResultBase;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlbumSubscribedBean extends ResultBase {
    private List<PaintAlbum> data;

    public List<PaintAlbum> getData() {
        return data;
    }

    public void setData(List<PaintAlbum> data) {
        this.data = data;
    }
}
