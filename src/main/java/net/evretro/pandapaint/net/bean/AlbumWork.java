/*
 * Album work entry sent as the JSON body list of NetApi.addWorksToAlbum; its public fields are
 * filled by the one constructor.
 */
package net.evretro.pandapaint.net.bean;

public class AlbumWork {
    public long workId;
    public String imgPath;
    public int width;
    public int height;
    public int type;


    public AlbumWork(long workId, String imgPath, int width, int height, int type) {
        this.workId = workId;
        this.imgPath = imgPath;
        this.width = width;
        this.height = height;
        this.type = type;
    }
}
