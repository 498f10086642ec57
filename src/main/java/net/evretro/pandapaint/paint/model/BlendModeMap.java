/*
 * Lets protobuf map a wire number to a BlendMode via forNumber, which gives null for numbers
 * without a constant.
 */
package net.evretro.pandapaint.paint.model;

import com.google.protobuf.Internal;

final class BlendModeMap implements Internal.EnumLiteMap<DrawModel.LayerInfo.BlendMode> {
	@Override
	public DrawModel.LayerInfo.BlendMode findValueByNumber(int number) {
            return DrawModel.LayerInfo.BlendMode.forNumber(number);
        }
}
