package net.evretro.pandapaint.event;

public class LevelHolder {

    public int level;

    /**
     * Level is stored as given, with no range check.
     */
    public LevelHolder(int level) {
        this.level = level;
    }
}
