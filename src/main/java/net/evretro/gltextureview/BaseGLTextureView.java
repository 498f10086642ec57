/*
 * GLThread owns the EGL display, context and surface and runs a wait loop. The view's callbacks,
 * and callers on any thread, only set flags or add events under the thread's monitor and then
 * notify it. Each pass of the loop takes one piece of work in a fixed priority: exit, a queued
 * event, release after surface loss, EGL creation for a new surface, a size change, then a frame.
 * setRenderer starts the first thread, and onAttachedToWindow starts a new one after a detach
 * ended the last.
 */
package net.evretro.gltextureview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.ArrayList;

/**
 * A TextureView that renders with OpenGL ES 2 on a thread of its own, like GLSurfaceView: queued
 * events run on that thread, and the renderer is called when the surface is created, changes size and
 * is to be drawn.
 * Without hardware acceleration a TextureView gets no SurfaceTexture; the thread then works on the
 * size of the view alone, so the renderer and the queued events still run.
 */
public class BaseGLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "GLTextureView";

    public interface Renderer {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();
    }

    private Renderer renderer;
    private GLThread glThread;

    public BaseGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    protected int getRenderMode() {
        // 1 means continuous drawing: the loop draws on every pass while a context exists and the
        // view is not paused, without waiting for requestRender; other values draw only on
        // request.
        return 1;
    }

    public void setRenderer(Renderer renderer) {
        // One renderer per view: a second call throws, even after the thread has exited.
        if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        glThread = new GLThread();
        glThread.start();
    }

    public void queueEvent(Runnable r) {
        // Before setRenderer there is no thread, and the event is dropped.
        if (glThread != null) {
            glThread.queueEvent(r);
        }
    }

    public void requestRender() {
        if (glThread != null) {
            glThread.requestRender();
        }
    }

    public void onPause() {
        if (glThread != null) {
            glThread.setPaused(true);
        }
    }

    /**
     * Resuming also requests a frame, so the view redraws without a separate requestRender.
     */
    public void onResume() {
        if (glThread != null) {
            glThread.setPaused(false);
        }
    }

    /**
     * Whether the thread has a surface and has run onSurfaceCreated for it.
     */
    protected boolean hasGLContext() {
        return glThread != null && glThread.hasContext();
    }

    public void surfaceDestroyed() {
        if (glThread != null) {
            glThread.surfaceDestroyed();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach asks the thread to exit; on reattach a fresh thread is started for the same
        // renderer, because a finished Thread cannot be started again.
        if (renderer != null && (glThread == null || glThread.hasExited())) {
            glThread = new GLThread();
            glThread.start();
        }
        // Without hardware acceleration no SurfaceTexture callback arrives, so a nonzero size here
        // triggers surface creation with a null texture, which createEgl turns into a pbuffer.
        if (!isHardwareAccelerated() && glThread != null && getWidth() > 0 && getHeight() > 0) {
            glThread.surfaceCreated(null, getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // In that mode each new size goes through surfaceCreated too; with the texture still null
        // and a creation already taken, only a size change is queued.
        if (!isHardwareAccelerated() && glThread != null && w > 0 && h > 0) {
            glThread.surfaceCreated(null, w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // This only flags the exit; the thread releases EGL itself in the finally block of run,
        // because the context is current on that thread.
        if (glThread != null) {
            glThread.requestExit();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (glThread != null) {
            glThread.surfaceCreated(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (glThread != null) {
            // The same texture queues no new creation here, only the new width and height.
            glThread.surfaceCreated(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture; the thread releases EGL
        // on its next pass.
        surfaceDestroyed();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class GLThread extends Thread {
        private final ArrayList<Runnable> events = new ArrayList<>();
        private boolean exited;
        private boolean paused;
        private boolean renderRequested = true;
        private boolean surfacePending;
        private boolean sizeChanged;
        private boolean created;
        private boolean surfaceLost;
        private boolean started;
        private SurfaceTexture surfaceTexture;
        private int width;
        private int height;

        private EGLDisplay eglDisplay;
        private EGLContext eglContext;
        private EGLSurface eglSurface;

        GLThread() {
            super("GLThread");
        }

        synchronized boolean hasContext() {
            return created;
        }

        synchronized void queueEvent(Runnable r) {
            events.add(r);
            notifyAll();
        }

        synchronized void requestRender() {
            renderRequested = true;
            notifyAll();
        }

        synchronized void setPaused(boolean p) {
            paused = p;
            if (!p) {
                renderRequested = true;
            }
            notifyAll();
        }

        synchronized void surfaceCreated(SurfaceTexture surface, int w, int h) {
            // Example: the first call with texture A before any creation queues one; a later call
            // with A only updates the size; a call with texture B queues a new creation.
            if (!surfacePending && (!started || surface != surfaceTexture)) {
                surfacePending = true;
            }
            surfaceTexture = surface;
            if (w != width || h != height) {
                width = w;
                height = h;
                sizeChanged = true;
            }
            renderRequested = true;
            notifyAll();
        }

        synchronized void surfaceDestroyed() {
            surfaceLost = true;
            notifyAll();
        }

        synchronized void requestExit() {
            exited = true;
            notifyAll();
        }

        synchronized boolean hasExited() {
            return exited;
        }

        @Override
        public void run() {
            try {
                loop();
            } finally {
                // Runs on every exit from the loop, including a renderer exception, so the EGL
                // objects are destroyed when the thread ends.
                releaseEgl();
            }
        }

        private void loop() {
            while (true) {
                Runnable event = null;
                boolean create = false;
                boolean change = false;
                boolean draw = false;
                boolean release = false;
                int w, h;
                // Flags are read and cleared under the monitor, but the chosen work runs after
                // leaving it, so callers are not blocked while the renderer runs.
                synchronized (this) {
                    while (true) {
                        if (exited) {
                            return;
                        }
                        if (!events.isEmpty()) {
                            event = events.remove(0);
                            break;
                        }
                        // Loss is handled before a pending creation, so a destroy followed by a
                        // new texture releases the old EGL first and then creates for the new one.
                        if (surfaceLost) {
                            surfaceLost = false;
                            release = true;
                            break;
                        }
                        if (surfacePending) {
                            surfacePending = false;
                            started = true;
                            create = true;
                            break;
                        }
                        if (created && sizeChanged) {
                            sizeChanged = false;
                            change = true;
                            break;
                        }
                        // While paused or without a context, control falls through to wait(); in
                        // mode 1 this branch draws on every pass without waiting.
                        if (created && !paused && (renderRequested || getRenderMode() == 1)) {
                            renderRequested = false;
                            draw = true;
                            break;
                        }
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    w = width;
                    h = height;
                }
                if (event != null) {
                    event.run();
                    continue;
                }
                if (release) {
                    releaseEgl();
                    synchronized (this) {
                        // If a new surface arrived in the meantime, its pending creation keeps its
                        // texture and size; otherwise the state resets, so the next texture counts
                        // as new.
                        if (!surfacePending) {
                            started = false;
                            surfaceTexture = null;
                            width = 0;
                            height = 0;
                        }
                    }
                    continue;
                }
                if (create) {
                    createEgl();
                    renderer.onSurfaceCreated();
                    synchronized (this) {
                        created = true;
                        // Forcing sizeChanged makes the next pass call onSurfaceChanged with the
                        // current size, so every creation is followed by a size report and then a
                        // frame.
                        sizeChanged = true;
                    }
                    continue;
                }
                if (change) {
                    renderer.onSurfaceChanged(w, h);
                    synchronized (this) {
                        renderRequested = true;
                    }
                    continue;
                }
                if (draw) {
                    renderer.onDrawFrame();
                    // The swap is skipped when setup left the display or the surface null.
                    if (eglDisplay != null && eglSurface != null) {
                        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                    }
                }
            }
        }

        private void createEgl() {
            releaseEgl();
            try {
                eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                int[] version = new int[2];
                // A failed initialization clears the display, so releaseEgl has nothing to tear
                // down.
                if (eglDisplay == null || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
                    GlLogger.error(TAG, "eglInitialize failed");
                    eglDisplay = null;
                    return;
                }
                int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                        EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
                EGLConfig[] configs = new EGLConfig[1];
                int[] num = new int[1];
                if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
                    GlLogger.error(TAG, "eglChooseConfig failed");
                    return;
                }
                int[] ctxAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
                eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, ctxAttribs, 0);
                int[] surfaceAttribs = {EGL14.EGL_NONE};
                // A real texture gets a window surface; with none, a pbuffer of the recorded size
                // keeps a context current, and Math.max turns a 0x0 size into 1x1.
                if (surfaceTexture != null) {
                    eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surfaceTexture, surfaceAttribs, 0);
                } else {
                    int[] pbufferAttribs = {EGL14.EGL_WIDTH, Math.max(width, 1), EGL14.EGL_HEIGHT, Math.max(height, 1), EGL14.EGL_NONE};
                    eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0], pbufferAttribs, 0);
                }
                if (eglContext == null || eglSurface == null
                        || !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                    GlLogger.error(TAG, "eglMakeCurrent failed");
                }
            } catch (RuntimeException e) {
                // EGL errors are logged instead of thrown, so the loop still goes on to call
                // onSurfaceCreated.
                GlLogger.error(TAG, "EGL setup failed: " + e);
            }
        }

        private void releaseEgl() {
            synchronized (this) {
                // Cleared first, even when there is no display, so drawing and size changes stop
                // until the next creation.
                created = false;
            }
            if (eglDisplay == null) {
                return;
            }
            try {
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglSurface != null) {
                    EGL14.eglDestroySurface(eglDisplay, eglSurface);
                }
                if (eglContext != null) {
                    EGL14.eglDestroyContext(eglDisplay, eglContext);
                }
            } catch (RuntimeException e) {
                GlLogger.error(TAG, "EGL release failed: " + e);
            }
            // The fields are cleared even if destruction threw, so a later release or create
            // starts from nothing.
            eglSurface = null;
            eglContext = null;
            eglDisplay = null;
        }
    }
}
