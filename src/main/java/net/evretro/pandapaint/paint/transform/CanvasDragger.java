/*
 * Draws a draggable dot marker with OpenGL and reports its position when a drag ends. The position
 * posX/posY is mapped each frame through the tool manager, and a two-triangle quad built around
 * the mapped point is drawn with the dot texture through the stencil blend program. Touches run
 * down, move, then up: onTouchDown arms a drag when the touch lands within twice halfSize of the
 * mapped dot, and onTouchMove ignores motion under the touch slop, then shifts the dot by the
 * touch delta. onTouchUp reports the normalized position to the listener only if the dot actually
 * moved. Each touch method and draw does nothing while disabled, which is the initial state.
 */
package net.evretro.pandapaint.paint.transform;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.paint.TextureFrameBuffer;
import net.evretro.pandapaint.paint.manager.PaintResourceManager;
import net.evretro.pandapaint.paint.shader.TextureBlendProgram;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

/**
 * 画布上可拖动的圆点标记，松手后回调圆点在画布上的相对位置
 */

public class CanvasDragger {

    private PositionListener listener;
    private FloatBuffer vertexBuffer;//顶点坐标Buffer
    private FloatBuffer texCoordBuffer;
    /**
     * One float per vertex, filled with activeHandle (-1 idle, 0 while dragging) and passed as the
     * alpha attribute.
     */
    private FloatBuffer stateBuffer;//圆点状态
    /**
     * Six zeros, one per vertex, passed as the scalar attribute.
     */
    private FloatBuffer offsetBuffer;
    private TextureFrameBuffer texture;
    private boolean enabled;
    private float posX;//圆点坐标
    private float posY;
    /**
     * Also sets the touch hit radius, which is twice this value.
     */
    private float halfSize;//圆点图像宽度的一半
    private float canvasWidth;
    private float canvasHeight;
    /**
     * Last touch point, updated only on accepted moves, so small motions add up until they exceed
     * the slop.
     */
    private float lastX;
    private float lastY;
    private float touchSlop;
    private boolean touchActive = false;//初始为false
    private boolean hasMoved;
    private int activeHandle = -1;//未点中圆点时为-1

    public CanvasDragger(float canvasWidth, float canvasHeight, float initialPX, float initialPY,
                          PositionListener listener) {
        touchSlop = SmartUtil.dp2px(2f);
        enabled = false;

        this.canvasWidth = canvasWidth;//保留了画布宽和高
        this.canvasHeight = canvasHeight;
        this.posX = initialPX;
        this.posY = initialPY;
        this.listener = listener;//回调函数

        texture = new TextureFrameBuffer(//圆点图像
                BitmapFactory.decodeResource(DrawApplication.getInstance().getResources(),
                        R.drawable.canvas_common));
        halfSize = texture.getWidth() / 2f;

        // 4 bytes per float and 6 vertices; positions use 3 floats each and texture coordinates 2.
        stateBuffer = ByteBuffer.allocateDirect(4 * 6).order(ByteOrder.nativeOrder()).asFloatBuffer();
        offsetBuffer = ByteBuffer.allocateDirect(4 * 6).order(ByteOrder.nativeOrder()).asFloatBuffer();//6个点
        vertexBuffer = ByteBuffer.allocateDirect(4 * 6 * 3).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer = ByteBuffer.allocateDirect(4 * 6 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();

        // Texture coordinates follow updateVertices' vertex order: (0,0) left-bot, (0,1) left-top,
        // (1,0) right-bot, then right-bot, left-top, and (1,1) right-top.
        stateBuffer.position(0);
        offsetBuffer.position(0);
        vertexBuffer.position(0);
        texCoordBuffer.position(0);
        //texCoordBuffer(x,y)
        texCoordBuffer.put(new float[]{
                0f, 0f,
                0f, 1f,
                1f, 0f,
                1f, 0f,
                0f, 1f,
                1f, 1f
        });
        for (int i = 0; i < 6; i++)
            offsetBuffer.put(0f);
    }


    private void updateVertices() {
        // Rewinding makes each call overwrite the buffers instead of appending past their
        // capacity.
        vertexBuffer.position(0);
        stateBuffer.position(0);

        float[] pt = AppState.getToolManager().mapScreenPointAlt(posX, posY);
        float x = pt[0];// 圆点的坐标
        float y = pt[1];

        // For example, a mapped point (300, 500) with halfSize 16 gives a quad from 284 to 316
        // across and 484 to 516 down.
        float left = x - halfSize;
        float bot = y - halfSize;
        float right = x + halfSize;//求圆点方块的范围
        float top = y + halfSize;

        //用两个三角形画出圆点方块
        //一个顶点占三个float的位置
        //第一个三角形
        vertexBuffer.put(left);
        vertexBuffer.put(bot);
        vertexBuffer.put(0);
        vertexBuffer.put(left);
        vertexBuffer.put(top);
        vertexBuffer.put(0);
        vertexBuffer.put(right);
        vertexBuffer.put(bot);
        vertexBuffer.put(0);
        //第二个三角形
        vertexBuffer.put(right);
        vertexBuffer.put(bot);
        vertexBuffer.put(0);
        vertexBuffer.put(left);
        vertexBuffer.put(top);
        vertexBuffer.put(0);
        vertexBuffer.put(right);
        vertexBuffer.put(top);
        vertexBuffer.put(0);

        // Every vertex gets the same state, so the whole dot is drawn the same way.
        for (int i = 0; i < 6; i++) {
            stateBuffer.put((float) activeHandle);
        }
    }


    public interface PositionListener {
        void onPositionChanged(float x, float y);
    }


    public void release() {
        texture.release();
    }

    //draw
    public void draw() {
        if (!enabled)
            return;

        updateVertices();


        TextureBlendProgram stencilProgram =
                PaintResourceManager.getInstance().getStencilLoader();

        GLES20.glUseProgram(stencilProgram.getProgram());
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE for the source factor treats the texture colors as already multiplied by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        stencilProgram.setMatrix(AppState.getToolManager().getScreenMatrix());
        stencilProgram.setSamplerSelect(0);

        // The same dot texture is bound to all five samplers, with sampler 0 selected.
        stencilProgram.setTexture0(texture.getTextureId());
        stencilProgram.setTexture1(texture.getTextureId());
        stencilProgram.setTexture2(texture.getTextureId());
        stencilProgram.setTexture3(texture.getTextureId());
        stencilProgram.setTexture4(texture.getTextureId());

        stencilProgram.setAlphaAttribute(stateBuffer);
        stencilProgram.setScalarAttribute(offsetBuffer);

        stencilProgram.setPositionAttribute(vertexBuffer);

        stencilProgram.setTexCoordAttribute(texCoordBuffer);

        // Six vertices make the two triangles written by updateVertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        GlErrorChecker.checkGlError();

        stencilProgram.unbind();//解绑定，释放资源

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void onTouchUp() {
        if (!enabled) return;
        // Returns x as a fraction of canvas width and y flipped; posX 200 on an 800-wide canvas
        // gives 0.25, and posY 150 on a 600-high canvas gives 0.75.
        if (hasMoved) {
            hasMoved = false;
            if (listener != null)//回调函数
                listener.onPositionChanged(posX / canvasWidth, 1f - posY / canvasHeight);
        }
        touchActive = false;
        activeHandle = -1;

    }

    public void onTouchDown(float x, float y) {
        if (!enabled) return;
        //判断是否点中了圆点
        float[] loc = AppState.getToolManager().mapScreenPointAlt(posX, posY);
        // Distance from the touch to the mapped dot; with halfSize 16, any touch within 32 arms
        // the drag. lastX/lastY are stored even on a miss.
        float dist = (float) Math.sqrt(Math.pow(loc[0] - x, 2) + Math.pow(loc[1] - y, 2));
        if (dist <= halfSize * 2f) {
            touchActive = true;
            activeHandle = 0;
        }

        lastX = x;
        lastY = y;
    }


    public void onTouchMove(float x, float y) {
        if (!enabled) return;
        if (!touchActive) return;
        float dx = (x - lastX);
        float dy = (y - lastY);

        // The slop applies only until the first accepted move; after that every move is applied.
        if (!hasMoved) {
            if (Math.sqrt(dx * dx + dy * dy) < touchSlop) {
                return;
            }
        }

        hasMoved = true;
        // The delta is added to the mapped dot position, and the result is converted back with
        // screenToCanvasPoint, so the dot follows the finger through the tool manager's mapping.
        float[] loc = AppState.getToolManager().mapScreenPointAlt(posX, posY);
        loc[0] += dx;
        loc[1] += dy;
        loc = AppState.getToolManager().screenToCanvasPoint(loc[0], loc[1]);
        posX = loc[0];
        posY = loc[1];
        lastX = x;
        lastY = y;

    }
}
