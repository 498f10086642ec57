package net.evretro.pandapaint.view.emptyview;

/**
 * What an empty-state view shows: nothing (HIDDEN), the no-data tips, the error/retry view, or the
 * loading view.
 */
public enum NO_DATA_TYPE {
    HIDDEN,
    NO_DATA,
    ERROR,
    LOADING
}
