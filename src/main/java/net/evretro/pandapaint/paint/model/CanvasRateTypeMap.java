/*
 * Lets protobuf map a wire number to a CanvasRateType via forNumber, which gives null for numbers
 * without a constant.
 */
package net.evretro.pandapaint.paint.model;

import com.google.protobuf.Internal;

final class CanvasRateTypeMap implements Internal.EnumLiteMap<DrawModel.DrawData.CanvasRateType> {
	@Override
	public DrawModel.DrawData.CanvasRateType findValueByNumber(int number) {
            return DrawModel.DrawData.CanvasRateType.forNumber(number);
        }
}
