/*
 * Lets protobuf map a wire number to a ClipMaskType via forNumber, which gives null for numbers
 * without a constant.
 */
package net.evretro.pandapaint.paint.model;

import com.google.protobuf.Internal;

final class ClipMaskTypeMap implements Internal.EnumLiteMap<DrawModel.LayerInfo.ClipMaskType> {
	@Override
	public DrawModel.LayerInfo.ClipMaskType findValueByNumber(int number) {
            return DrawModel.LayerInfo.ClipMaskType.forNumber(number);
        }
}
