/*
 * Converts brush settings between the protobuf BrushModel.Brush builder and the BrushJson model,
 * and copies every setting from one builder into another. All three conversions walk the same
 * fields in the same order, so a new brush setting has to be added to copyBrush, toBrushBuilder
 * and toBrushJson together or it will be lost on one of the paths. The only field that changes
 * shape is rgbToAlpha: it is a BoolValue wrapper in the protobuf model and a plain boolean in
 * BrushJson. hasCustomMaskTex only inspects the mask texture path of a builder.
 */
package net.evretro.pandapaint.paint;

import android.text.TextUtils;

import com.google.protobuf.BoolValue;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.model.BrushJson;
import net.evretro.pandapaint.paint.model.BrushModel;

/**
 * Stateless helper; each method is static and works only on its arguments.
 */
public class BrushJsonUtils {
    /**
     * Overwrites dest with each setting read from src, one setter per field; anything not named
     * here keeps its value in dest. rgbToAlpha is copied as the whole BoolValue message, so dest
     * reads the same value as src, which is false when src never set it.
     */
    public static void copyBrush(BrushModel.Brush.Builder dest, BrushModel.Brush.Builder src) {
        dest.setId(src.getId());
        dest.setPkgId(src.getPkgId());
        dest.setName(src.getName());
        dest.setIconPath(src.getIconPath());
        dest.setTexPath(src.getTexPath());
        dest.setMaskTexPath(src.getMaskTexPath());

        dest.setIsVisible(src.getIsVisible());
        dest.setWidth(src.getWidth());
        dest.setSmallWidth(src.getSmallWidth());
        dest.setDynamicWidth(src.getDynamicWidth());
        dest.setAlpha(src.getAlpha());
        dest.setSmallAlpha(src.getSmallAlpha());
        dest.setDynamicAlpha(src.getDynamicAlpha());
        dest.setColor(src.getColor());
        dest.setSpacing(src.getSpacing());
        dest.setDynamicSpa(src.getDynamicSpa());

        dest.setRotFlowFinger(src.getRotFlowFinger());
        dest.setRotation(src.getRotation());
        dest.setDynamicRot(src.getDynamicRot());

        dest.setRoundness(src.getRoundness());
        dest.setHardness(src.getHardness());
        dest.setTexScale(src.getTexScale());
        dest.setBrushFlow(src.getBrushFlow());
        dest.setDynamicBrushFlow(src.getDynamicBrushFlow());
        dest.setUseTex(src.getUseTex());
        dest.setReverseTex(src.getReverseTex());
        dest.setUseTexOffset(src.getUseTexOffset());
        dest.setUseShape(src.getUseShape());
        dest.setReverseShape(src.getReverseShape());
        dest.setContrast(src.getContrast());
        dest.setEraser(src.getEraser());
        dest.setDepth(src.getDepth());

        dest.setSmallBrushFlow(src.getSmallBrushFlow());
        dest.setMinWidth(src.getMinWidth());
        dest.setMaxWidth(src.getMaxWidth());
        dest.setSupportPressure(src.getSupportPressure());
        dest.setVer(src.getVer());
        dest.setShapeColor(src.getShapeColor());
        dest.setPixelPen(src.getPixelPen());
        dest.setBuildIn(src.getBuildIn());
        dest.setSquare(src.getSquare());
        dest.setRgbToAlpha(src.getRgbToAlpha());
        dest.setSpeedPress(src.getSpeedPress());
        dest.setHollowVal(src.getHollowVal());
    }

    /**
     * True only when the mask texture path is non-empty and does not begin with the prefix
     * returned by StringDecoder.decode; a null or empty path counts as no custom mask, since
     * TextUtils.isEmpty treats both as empty.
     */
    public static boolean hasCustomMaskTex(BrushModel.Brush.Builder brush) {
        String maskTex = brush.getMaskTexPath();

        if (!TextUtils.isEmpty(maskTex) && !maskTex.startsWith(StringDecoder.decode(""))) {
            return true;
        }

        return false;
    }

    /**
     * Builds a fresh protobuf builder from a BrushJson. A null string from brushJson, such as its
     * mask texture path, makes the matching setter throw NullPointerException, because generated
     * protobuf setters reject null.
     */
    public static BrushModel.Brush.Builder toBrushBuilder(BrushJson brushJson) {
        BrushModel.Brush.Builder builder = BrushModel.Brush.newBuilder();
        builder.setId(brushJson.getId());
        builder.setPkgId(brushJson.getPkgId());
        builder.setName(brushJson.getName());
        builder.setIconPath(brushJson.getIconPath());
        builder.setTexPath(brushJson.getTexPath());
        builder.setMaskTexPath(brushJson.getMaskTexPath());
        builder.setIsVisible(brushJson.isVisible());
        builder.setWidth(brushJson.getWidth());
        builder.setSmallWidth(brushJson.getSmallWidth());
        builder.setDynamicWidth(brushJson.getDynamicWidth());
        builder.setAlpha(brushJson.getAlpha());
        builder.setSmallAlpha(brushJson.getSmallAlpha());
        builder.setDynamicAlpha(brushJson.getDynamicAlpha());
        builder.setColor(brushJson.getColor());
        builder.setSpacing(brushJson.getSpacing());
        builder.setDynamicSpa(brushJson.getDynamicSpa());
        builder.setRotFlowFinger(brushJson.isRotFlowFinger());
        builder.setRotation(brushJson.getRotation());
        builder.setDynamicRot(brushJson.getDynamicRot());
        builder.setRoundness(brushJson.getRoundness());
        builder.setHardness(brushJson.getHardness());
        builder.setTexScale(brushJson.getTexScale());
        builder.setBrushFlow(brushJson.getBrushFlow());
        builder.setDynamicBrushFlow(brushJson.getDynamicBrushFlow());
        builder.setUseTex(brushJson.isUseTex());
        builder.setReverseTex(brushJson.isReverseTex());
        builder.setUseTexOffset(brushJson.isUseTexOffset());
        builder.setUseShape(brushJson.isUseShape());
        builder.setReverseShape(brushJson.isReverseShape());
        builder.setContrast(brushJson.getContrast());
        builder.setEraser(brushJson.isEraser());
        builder.setDepth(brushJson.getDepth());
        builder.setSmallBrushFlow(brushJson.getSmallBrushFlow());
        builder.setMinWidth(brushJson.getMinWidth());
        builder.setMaxWidth(brushJson.getMaxWidth());
        builder.setSupportPressure(brushJson.isSupportPressure());
        builder.setVer(brushJson.getVer());
        builder.setShapeColor(brushJson.isShapeColor());
        builder.setPixelPen(brushJson.isPixelpen());
        builder.setBuildIn(brushJson.isBuildin());
        builder.setSquare(brushJson.isSquare());
        // The plain boolean is wrapped because the protobuf field is a BoolValue message; after
        // this call the field always counts as set, even when the value is false.
        BoolValue.Builder rgbToAlpha = BoolValue.newBuilder().setValue(brushJson.isRgbToAlpha());
        builder.setRgbToAlpha(rgbToAlpha);
        builder.setSpeedPress(brushJson.isSpeedPress());
        builder.setHollowVal(brushJson.getHollowVal());
        return builder;
    }

    /**
     * Inverse of toBrushBuilder: it reads through the builder's getters without building it, so
     * the caller can keep editing the same builder afterwards.
     */
    public static BrushJson toBrushJson(BrushModel.Brush.Builder brush) {
        BrushJson brushJson = new BrushJson();
        brushJson.setId(brush.getId());
        brushJson.setPkgId(brush.getPkgId());
        brushJson.setName(brush.getName());
        brushJson.setIconPath(brush.getIconPath());
        brushJson.setTexPath(brush.getTexPath());
        brushJson.setMaskTexPath(brush.getMaskTexPath());

        brushJson.setVisible(brush.getIsVisible());
        brushJson.setWidth(brush.getWidth());
        brushJson.setSmallWidth(brush.getSmallWidth());
        brushJson.setDynamicWidth(brush.getDynamicWidth());
        brushJson.setAlpha(brush.getAlpha());
        brushJson.setSmallAlpha(brush.getSmallAlpha());
        brushJson.setDynamicAlpha(brush.getDynamicAlpha());
        brushJson.setColor(brush.getColor());
        brushJson.setSpacing(brush.getSpacing());
        brushJson.setDynamicSpa(brush.getDynamicSpa());

        brushJson.setRotFlowFinger(brush.getRotFlowFinger());
        brushJson.setRotation(brush.getRotation());
        brushJson.setDynamicRot(brush.getDynamicRot());

        brushJson.setRoundness(brush.getRoundness());
        brushJson.setHardness(brush.getHardness());
        brushJson.setTexScale(brush.getTexScale());
        brushJson.setBrushFlow(brush.getBrushFlow());
        brushJson.setDynamicBrushFlow(brush.getDynamicBrushFlow());
        brushJson.setUseTex(brush.getUseTex());
        brushJson.setReverseTex(brush.getReverseTex());
        brushJson.setUseTexOffset(brush.getUseTexOffset());
        brushJson.setUseShape(brush.getUseShape());
        brushJson.setReverseShape(brush.getReverseShape());
        brushJson.setContrast(brush.getContrast());
        brushJson.setEraser(brush.getEraser());
        brushJson.setDepth(brush.getDepth());

        brushJson.setSmallBrushFlow(brush.getSmallBrushFlow());
        brushJson.setMinWidth(brush.getMinWidth());
        brushJson.setMaxWidth(brush.getMaxWidth());
        brushJson.setSupportPressure(brush.getSupportPressure());
        brushJson.setVer(brush.getVer());
        brushJson.setShapeColor(brush.getShapeColor());
        brushJson.setPixelpen(brush.getPixelPen());
        brushJson.setBuildin(brush.getBuildIn());
        brushJson.setSquare(brush.getSquare());
        // If rgbToAlpha was never set, protobuf returns the wrapper's default instance, so the
        // JSON model gets false instead of failing.
        brushJson.setRgbToAlpha(brush.getRgbToAlpha().getValue());
        brushJson.setSpeedPress(brush.getSpeedPress());

        brushJson.setHollowVal(brush.getHollowVal());
        return brushJson;
    }
}
