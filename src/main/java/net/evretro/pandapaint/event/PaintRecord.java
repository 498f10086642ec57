/*
 * Event that carries an integer code, a title, a description and an integer level.
 */
package net.evretro.pandapaint.event;

public class PaintRecord {

    public int code;

    public String title;

    public String description;

    public int level;

    /**
     * Assigns each argument to the field of the same name with no checks or defaults.
     */
    public PaintRecord(int code, String title, String description, int level) {
        this.code = code;
        this.title = title;
        this.description = description;
        this.level = level;
    }

}
