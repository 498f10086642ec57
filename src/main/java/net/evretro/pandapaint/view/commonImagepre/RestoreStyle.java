package net.evretro.pandapaint.view.commonImagepre;

/**
 * How ImagePreviewActivity closes: DEFAULT and FADE fade out, BACK_TO_ORIGIN shrinks back onto
 * the view the preview was opened from, GRID onto the view of the picture shown last.
 */
public enum RestoreStyle {
    DEFAULT,
    FADE,
    BACK_TO_ORIGIN,
    GRID
}
