/*
 * Holds a link's display name, subtitle and detail text. The constructor fills all three, the
 * getters return them unchanged, and setName can replace the name.
 */
package net.evretro.pandapaint.im.model;

public class MessageLinkInfo {
    private String name;
    private String subtitle;
    private String detail;


    public MessageLinkInfo(String link, String name, String detail, String subtitle, String fileApi) {
        this.name = name;
        this.subtitle = subtitle;
        this.detail = fileApi;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDetail(String detail) {
    }
}
