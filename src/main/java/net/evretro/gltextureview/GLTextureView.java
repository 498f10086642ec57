package net.evretro.gltextureview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GL texture view whose subclasses pick the render mode: 0 renders when requested, 1 continuously.
 */
public class GLTextureView extends BaseGLTextureView {

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getRenderMode() {
        return 0;
    }
}
