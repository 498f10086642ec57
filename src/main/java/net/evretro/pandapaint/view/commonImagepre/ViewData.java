/*
 * Serializable float bounds and list position of one source view.
 */
package net.evretro.pandapaint.view.commonImagepre;

import java.io.Serializable;

public class ViewData implements Serializable {
    public float left;
    public float top;
    public float width;
    public float height;
    public int position;
}
