/*
 * Holds a multi-player room's numeric id and display name on top of BaseModel, through plain
 * getters and setters with no parsing or checks.
 */
package net.evretro.pandapaint.model.socket;

/**
 * A multi-player room in the room list.
 */
public class Room extends BaseModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
