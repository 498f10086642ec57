/*
 * Holds one set of twelve drawing program objects, built from the application's Resources, in each
 * of two lazily created instances, so two callers can keep separate sets. Callers fetch an
 * instance, call initLoaders to build every program, and then read them through the getters, which
 * return null until that has happened. initLoaders returns the same instance, so fetching and
 * building can be chained in one expression.
 */
package net.evretro.pandapaint.paint.manager;

import android.content.Context;
import android.content.res.Resources;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.paint.shader.ColorProgram;
import net.evretro.pandapaint.paint.shader.ColorShader;
import net.evretro.pandapaint.paint.shader.DualTextureProgram;
import net.evretro.pandapaint.paint.shader.FilterProgram;
import net.evretro.pandapaint.paint.shader.MultiTextureProgram;
import net.evretro.pandapaint.paint.shader.MultiTextureProgram2;
import net.evretro.pandapaint.paint.shader.MultiTextureShader;
import net.evretro.pandapaint.paint.shader.SingleTextureProgram;
import net.evretro.pandapaint.paint.shader.SolidColorProgram;
import net.evretro.pandapaint.paint.shader.TextureBlendProgram;
import net.evretro.pandapaint.paint.shader.TextureOverlayProgram;
import net.evretro.pandapaint.paint.shader.TexturedShader;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

public class PaintResourceManager {

	/**
	 * Both fields are volatile and checked twice around one class-level lock, so each is created
	 * at most once even when first requested from several threads at the same time. The two
	 * instances share that lock but never share loaders.
	 */
	private static volatile PaintResourceManager instance;
	private static volatile PaintResourceManager secondInstance;
	private ColorProgram paintLoader;
	private SolidColorProgram penLoader;
	private MultiTextureProgram eraserLoader;
	private SingleTextureProgram shapeLoader;
	private MultiTextureProgram2 brushLoader;
	private FilterProgram fillLoader;
	private TexturedShader textLoader;
	private MultiTextureShader symmetryLoader;
	private ColorShader layerLoader;
	private DualTextureProgram gridLoader;
	private TextureOverlayProgram rulerLoader;
	private TextureBlendProgram stencilLoader;
	private Context context;

	/**
	 * Keeps the application context rather than an activity context, so the manager holds no
	 * reference to a single screen. DrawApplication.getInstance() is dereferenced here, so it must
	 * be available by the first getInstance or getSecondInstance call.
	 */
	private PaintResourceManager() {
		this.context = DrawApplication.getInstance().getApplicationContext();
	}

	public static PaintResourceManager getInstance() {
		if (instance == null) {
			synchronized (PaintResourceManager.class) {
				if (instance == null) {
					instance = new PaintResourceManager();
				}
			}
		}
		return instance;
	}

	public static PaintResourceManager getSecondInstance() {
		if (secondInstance == null) {
			synchronized (PaintResourceManager.class) {
				if (secondInstance == null) {
					secondInstance = new PaintResourceManager();
				}
			}
		}
		return secondInstance;
	}

	/**
	 * Every getter returns its field as is: null before initLoaders, and after that the object
	 * made by the latest initLoaders call.
	 */
	public FilterProgram getFillLoader() {
		return fillLoader;
	}

	public ColorShader getLayerLoader() {
		return layerLoader;
	}

	public TexturedShader getTextLoader() {
		return textLoader;
	}

	public SingleTextureProgram getShapeLoader() {
		return shapeLoader;
	}

	public MultiTextureProgram getEraserLoader() {
		return eraserLoader;
	}

	public TextureBlendProgram getStencilLoader() {
		return stencilLoader;
	}

	public MultiTextureShader getSymmetryLoader() {
		return symmetryLoader;
	}

	public ColorProgram getPaintLoader() {
		return paintLoader;
	}

	public MultiTextureProgram2 getBrushLoader() {
		return brushLoader;
	}

	public DualTextureProgram getGridLoader() {
		return gridLoader;
	}

	public TextureOverlayProgram getRulerLoader() {
		return rulerLoader;
	}

	public SolidColorProgram getPenLoader() {
		return penLoader;
	}

    /**
     * Builds a fresh object for every loader field from the same Resources, replacing any earlier
     * set, then runs one GL error check after all twelve are made, so an error reported there
     * cannot be traced to a single program.
     */
    public PaintResourceManager initLoaders() {
		Resources resources = context.getResources();
		this.eraserLoader = new MultiTextureProgram(resources);
		this.shapeLoader = new SingleTextureProgram(resources);
		this.textLoader = new TexturedShader(resources);
		this.symmetryLoader = new MultiTextureShader(resources);
		this.penLoader = new SolidColorProgram(resources);
		this.fillLoader = new FilterProgram(resources);
		this.brushLoader = new MultiTextureProgram2(resources);
		this.paintLoader = new ColorProgram(resources);
		this.layerLoader = new ColorShader(resources);
		this.gridLoader = new DualTextureProgram(resources);
		this.rulerLoader = new TextureOverlayProgram(resources);
		this.stencilLoader = new TextureBlendProgram(resources);
		GlErrorChecker.checkGlError();
        return this;
	}

}
