/*
 * Holds one instance of each GL drawing program as a process-wide singleton. initResources creates
 * all of them from the application's resources and then runs a GL error check, so it needs a
 * thread with a current GL context. The getters just return the stored objects and give null until
 * initResources has run.
 */
package net.evretro.pandapaint.paint.manager;

import android.content.Context;
import android.content.res.Resources;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.paint.gl.effects.AlphaTextureProgram;
import net.evretro.pandapaint.paint.gl.effects.AlphaTextureShader;
import net.evretro.pandapaint.paint.gl.effects.BasicTextureProgram;
import net.evretro.pandapaint.paint.gl.effects.BrushProgram;
import net.evretro.pandapaint.paint.gl.effects.ExtendedEffectProgram;
import net.evretro.pandapaint.paint.gl.effects.GradientProgram;
import net.evretro.pandapaint.paint.gl.effects.OffsetProgram;
import net.evretro.pandapaint.paint.gl.effects.OffsetTextureProgram;
import net.evretro.pandapaint.paint.gl.effects.ShapeProgram;
import net.evretro.pandapaint.paint.gl.effects.TextureFloatProgram;
import net.evretro.pandapaint.paint.gl.effects.TextureProgram;
import net.evretro.pandapaint.paint.gl.effects.TextureShader;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

public class ManagerRegistry {
    /**
     * The application context, taken in the constructor, so the singleton holds on to no activity.
     */
    private Context context;

    /**
     * Field names do not follow the program types; for example brushResources holds a
     * GradientProgram and paperResources a BrushProgram. Each getter returns the field with the
     * name it carries.
     */
    private ExtendedEffectProgram toolResources;
    private BasicTextureProgram colorResources;
    private ShapeProgram gradientResources;
    private GradientProgram brushResources;
    private BrushProgram paperResources;
    private TextureFloatProgram layerResources;
    private TextureProgram filterResources;
    private AlphaTextureProgram effectResources;
    private AlphaTextureShader patternResources;
    private TextureShader textureResources;
    private OffsetProgram stampResources;
    private OffsetTextureProgram symbolResources;

    /**
     * volatile, so the double-checked lock in getInstance publishes only a fully constructed
     * instance to other threads.
     */
    private static volatile ManagerRegistry instance;

    private ManagerRegistry(){
        context = DrawApplication.getInstance().getApplicationContext();
    }

    public static ManagerRegistry getInstance() {
        // The second check inside the lock stops two threads that both saw null from creating two
        // registries.
        if (null == instance) {
            synchronized (ManagerRegistry.class) {
                if (null == instance) {
                    instance = new ManagerRegistry();
                }
            }
        }
        return instance;
    }

    public BasicTextureProgram getColorResources() {
        return colorResources;
    }

    public TextureProgram getFilterResources() {
        return filterResources;
    }

    public ShapeProgram getGradientResources() {
        return gradientResources;
    }

    public OffsetProgram getStampResources() {
        return stampResources;
    }

    public GradientProgram getBrushResources() {
        return brushResources;
    }

    public AlphaTextureProgram getEffectResources() {
        return effectResources;
    }

    public BrushProgram getPaperResources() {
        return paperResources;
    }

    public ExtendedEffectProgram getToolResources() {
        return toolResources;
    }

    public TextureFloatProgram getLayerResources() {
        return layerResources;
    }

    public OffsetTextureProgram getSymbolResources() {
        return symbolResources;
    }

    public TextureShader getTextureResources() {
        return textureResources;
    }

    public AlphaTextureShader getPatternResources() {
        return patternResources;
    }

    /**
     * Calling it again replaces every program with a newly created one. Returns this, so it can be
     * chained after getInstance.
     */
    public ManagerRegistry initResources() {
        //init static programes
        Resources res = context.getResources();
        paperResources = new BrushProgram(res);
        textureResources = new TextureShader(res);
        layerResources = new TextureFloatProgram(res);
        patternResources = new AlphaTextureShader(res);
        toolResources = new ExtendedEffectProgram(res);
        gradientResources = new ShapeProgram(res);
        effectResources = new AlphaTextureProgram(res);
        colorResources = new BasicTextureProgram(res);

        filterResources = new TextureProgram(res);
        stampResources = new OffsetProgram(res);
        symbolResources = new OffsetTextureProgram(res);
        brushResources = new GradientProgram(res);
        // One check after all twelve creations, so a reported error does not show which program
        // caused it.
        GlErrorChecker.checkGlError();   //check opengl statue
        return this;
    }
}
