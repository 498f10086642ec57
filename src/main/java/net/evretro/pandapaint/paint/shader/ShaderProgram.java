/*
 * Base for shader wrappers: the constructor runs a fixed setup template, and subclasses supply the
 * paths and the location lookups.
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;

public abstract class ShaderProgram {
    protected String vertexShaderPath;
    protected String fragmentShaderPath;
    protected int program;

    /**
     * Order matters: loadProgram needs the paths set by loadShaderNames, and initLocations needs
     * program. All three run before the subclass constructor body and its field initializers.
     */
    public ShaderProgram(Resources resources) {
        loadShaderNames();
        loadProgram(resources);
        initLocations();
    }

    public int getProgram() {
        return program;
    }

    protected void loadProgram(Resources resources) {
        // Holds 0 if reading, compiling or linking failed.
        program = ShaderUtils.createProgram(resources,vertexShaderPath, fragmentShaderPath);
    }

    protected abstract void loadShaderNames();

    protected abstract void initLocations();
}
