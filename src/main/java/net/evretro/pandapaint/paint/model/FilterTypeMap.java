/*
 * Lets protobuf map a wire number to a FilterType via forNumber, which gives null for numbers
 * without a constant.
 */
package net.evretro.pandapaint.paint.model;

import com.google.protobuf.Internal;

final class FilterTypeMap implements Internal.EnumLiteMap<LayerAction.FilterAction.FilterType> {
	@Override
	public LayerAction.FilterAction.FilterType findValueByNumber(int number) {
            return LayerAction.FilterAction.FilterType.forNumber(number);
        }
}
