package net.evretro.pandapaint.model;

/**
 * Event: the "base colours on top" setting changed.
 */
public class BaseColorTopModel {
    private boolean top;

    public boolean isTop() {
        return top;
    }

    public BaseColorTopModel(boolean top) {
        this.top = top;
    }
}
