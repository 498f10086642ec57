// Stands in for PlayerBase (com.kk.taurus.playerbase, not served): video playback on the host's MediaPlayer.
// DataSource: what to play (a URL or, when local, a file path) and its title.
package com.kk.taurus.playerbase.entity;

public class DataSource {
    private final String data;
    private final boolean local;
    private String title;

    public DataSource(String data, boolean local) {
        this.data = data;
        this.local = local;
    }

    public String getData() {
        return data;
    }

    public boolean isLocal() {
        return local;
    }

    /** Sets the title. */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
