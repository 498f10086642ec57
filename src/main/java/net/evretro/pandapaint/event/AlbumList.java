/*
 * Event that carries a copied list of paint albums together with an index into it.
 */
package net.evretro.pandapaint.event;

import java.util.ArrayList;

import net.evretro.pandapaint.album.model.PaintAlbum;

public class AlbumList {

    public ArrayList<PaintAlbum> albums = new ArrayList<>();

    public int index;

    public AlbumList(ArrayList<PaintAlbum> albums, int index) {
        // 复制传入列表的内容，不保留原列表引用
        if (albums != null && albums.size() > 0) {
            // The copy is a new list, so later changes to the caller's list do not reach it; a
            // null or empty input leaves albums empty, never null.
            this.albums.addAll(albums);
        }
        // Stored as given and not checked against the list size.
        this.index = index;
    }
}
