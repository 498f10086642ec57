/*
 * Holds one theme entry, made of a numeric id, a color string and a selection flag. Jackson fills
 * it from JSON and skips unknown fields, and it is Serializable so it can be passed as one object.
 */
package net.evretro.pandapaint.album.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PAThemeModel implements Serializable {
    private int id;
    private String color;

    private boolean seleted;

    public PAThemeModel() {
    }

    public String getColor() {
        return color;
    }

    public int getId() {
        return id;
    }

    public boolean isSeleted() {
        return seleted;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSeleted(boolean seleted) {
        this.seleted = seleted;
    }

    /**
     * Convenience constructor; the selection flag keeps its default of false.
     */
    public PAThemeModel(int id, String color) {
        this.id = id;
        this.color = color;
    }
}
