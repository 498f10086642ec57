/*
 * Plain data holder for one brush's settings, read from and written to JSON by Jackson through its
 * no-argument constructor and public accessors. The constructor sets the non-zero defaults, so any
 * property missing from the JSON keeps that default while the rest stay at Java's zero values.
 * Boolean properties use is-style getters, which Jackson maps to names without the prefix, so
 * isVisible and isBuildin give the properties visible and buildin. No member does more than store
 * or return a value.
 */
package net.evretro.pandapaint.paint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped instead of failing the read, so files with extra properties still
 * load. The skipped values are not kept, so writing the object back out drops them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BrushJson {

    /**
     * The fields from here to texScale start at 0 or false. The exceptions are brushFlow,
     * smallBrushFlow, dynamicBrushFlow, hardness, roundness and texScale, which the constructor
     * sets to 1.
     */
    private boolean buildin;
    /**
     * Stored as a single int; a brush read without a color key gets 0.
     */
    private int color;
    private float brushFlow;
    private int contrast;
    private float dynamicAlpha;
    private float smallAlpha;
    /**
     * Has no constructor default, unlike brushFlow, so a JSON object that omits both yields alpha
     * 0 and brushFlow 1.
     */
    private float alpha;
    private float dynamicBrushFlow;
    private float smallBrushFlow;
    private float dynamicRot;
    private float maxWidth;
    private float minWidth;
    private float dynamicSpa;
    private float rotation;
    private float dynamicWidth;
    private float smallWidth;
    private float width;
    private float spacing;
    private float hardness;
    private float roundness;
    private float texScale;

    /**
     * Neither has a constructor default, so they read as 0 and false when the JSON omits them.
     */
    private float hollowVal;
    private boolean rgbToAlpha;

    /**
     * Only stored and returned; nothing in this class checks or compares it.
     */
    private int ver;
    /**
     * Starts at 100 from the constructor, the only int field with a non-zero default.
     */
    private int depth;
    private boolean eraser;
    /**
     * These fields are package-private, so classes in this package can read or write them directly
     * without the accessors. The strings are null until they are set.
     */
    String id;
    String name;
    String pkgId;
    String iconPath;
    String texPath;
    boolean isVisible;
    String maskTexPath;

    public boolean isShapeColor() {
        return shapeColor;
    }

    public void setShapeColor(boolean shapeColor) {
        this.shapeColor = shapeColor;
    }

    /**
     * Declared after its accessors. The constructor never assigns it, so it reads false unless the
     * JSON or setShapeColor sets it.
     */
    private boolean shapeColor;

    public boolean isUseTexOffset() {
        return useTexOffset;
    }

    public void setUseTexOffset(boolean useTexOffset) {
        this.useTexOffset = useTexOffset;
    }

    private boolean useTexOffset;

    /**
     * Pairs with isSquare further down; Jackson joins the two into the property square.
     */
    public void setSquare(boolean square) {
        this.square = square;
    }

    public boolean isSpeedPress() {
        return speedPress;
    }

    public void setSpeedPress(boolean speedPress) {
        this.speedPress = speedPress;
    }

    public void setPixelpen(boolean pixelpen) {
        this.pixelpen = pixelpen;
    }

    public void setSmallAlpha(float smallAlpha) {
        this.smallAlpha = smallAlpha;
    }

    public void setSmallBrushFlow(float smallBrushFlow) {
        this.smallBrushFlow = smallBrushFlow;
    }

    public float getSmallBrushFlow() {
        return smallBrushFlow;
    }

    //通用
    private boolean speedPress;
    /**
     * Like speedPress, these are never assigned in the constructor and start false.
     */
    private boolean square;
    private boolean supportPressure;
    private boolean pixelpen;
    private boolean rotFlowFinger;
    //纹理
    private boolean useTex;
    /**
     * useTex is the only boolean the constructor sets to true, so texture use is on unless the
     * JSON sends useTex false.
     */
    private boolean reverseTex;
    //形状
    private boolean useShape;
    private boolean reverseShape;

    /**
     * Jackson calls this before it applies the JSON values, so every assignment here acts as the
     * default for a missing key. For example, JSON holding only width 20 yields width 20, hardness
     * 1, depth 100, useTex true and alpha 0.
     */
    public BrushJson() {
        this.roundness = 1;
        this.hardness = 1;
        this.texScale = 1;

        this.brushFlow = 1;
        this.smallBrushFlow = 1;
        this.dynamicBrushFlow = 1;

        this.useTex = true;
        this.reverseTex = false;
        this.useTexOffset = false;
        this.useShape = false;
        this.reverseShape = false;

        // These assignments repeat the values Java gives anyway. Only the assignments to 1, true
        // and 100 change the starting state.
        this.contrast = 0;
        this.eraser = false;
        this.depth = 100;
    }


    public String getMaskTexPath() {
        return maskTexPath;
    }

    public void setMaskTexPath(String maskTexPath) {
        this.maskTexPath = maskTexPath;
    }

    public String getTexPath() {
        return texPath;
    }

    public void setTexPath(String texPath) {
        this.texPath = texPath;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getRoundness() {
        return roundness;
    }

    /**
     * Like every setter here, it stores the value without a range check, so negative or
     * out-of-range numbers pass unchanged to whatever reads the brush.
     */
    public void setRoundness(float roundness) {
        this.roundness = roundness;
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public float getHardness() {
        return hardness;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setHardness(float hardness) {
        this.hardness = hardness;
    }

    public float getTexScale() {
        return texScale;
    }

    public void setTexScale(float texScale) {
        this.texScale = texScale;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    /**
     * Jackson maps this getter and setVisible to the property visible, not isVisible.
     */
    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public boolean isEraser() {
        return eraser;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public float getBrushFlow() {
        return brushFlow;
    }

    public void setBrushFlow(float brushFlow) {
        this.brushFlow = brushFlow;
    }

    public boolean isUseTex() {
        return useTex;
    }

    public void setUseTex(boolean useTex) {
        this.useTex = useTex;
    }

    public boolean isReverseTex() {
        return reverseTex;
    }

    public void setReverseTex(boolean reverseTex) {
        this.reverseTex = reverseTex;
    }

    public boolean isSquare() {
        return square;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public boolean isUseShape() {
        return useShape;
    }

    public void setUseShape(boolean useShape) {
        this.useShape = useShape;
    }

    public boolean isReverseShape() {
        return reverseShape;
    }

    public void setReverseShape(boolean reverseShape) {
        this.reverseShape = reverseShape;
    }

    public boolean isSupportPressure() {
        return supportPressure;
    }

    public void setSupportPressure(boolean supportPressure) {
        this.supportPressure = supportPressure;
    }

    public float getSmallAlpha() {
        return smallAlpha;
    }

    public float getDynamicAlpha() {
        return dynamicAlpha;
    }

    public void setDynamicAlpha(float dynamicAlpha) {
        this.dynamicAlpha = dynamicAlpha;
    }

    public float getDynamicBrushFlow() {
        return dynamicBrushFlow;
    }

    public void setDynamicBrushFlow(float dynamicBrushFlow) {
        this.dynamicBrushFlow = dynamicBrushFlow;
    }

    public float getDynamicRot() {
        return dynamicRot;
    }

    public void setDynamicRot(float dynamicRot) {
        this.dynamicRot = dynamicRot;
    }

    public float getDynamicWidth() {
        return dynamicWidth;
    }

    public void setDynamicWidth(float dynamicWidth) {
        this.dynamicWidth = dynamicWidth;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getDynamicSpa() {
        return dynamicSpa;
    }

    public void setDynamicSpa(float dynamicSpa) {
        this.dynamicSpa = dynamicSpa;
    }

    public float getSmallWidth() {
        return smallWidth;
    }

    public void setSmallWidth(float smallWidth) {
        this.smallWidth = smallWidth;
    }

    public void setRotFlowFinger(boolean rotFlowFinger) {
        this.rotFlowFinger = rotFlowFinger;
    }


    public void setHollowVal(float hollowVal) {
        this.hollowVal = hollowVal;
    }

    public void setRgbToAlpha(boolean rgbToAlpha) {
        this.rgbToAlpha = rgbToAlpha;
    }

    public float getHollowVal() {
        return hollowVal;
    }

    public boolean isPixelpen() {
        return pixelpen;
    }

    public boolean isRotFlowFinger() {
        return rotFlowFinger;
    }

    public boolean isRgbToAlpha() {
        return rgbToAlpha;
    }

    /**
     * Read and written under the property name buildin, the same as the field name.
     */
    public boolean isBuildin() {
        return buildin;
    }

    public void setBuildin(boolean buildin) {
        this.buildin = buildin;
    }

}
