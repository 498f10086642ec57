/*
 * Lets protobuf map a wire number to a PhotoDeformationType via forNumber, which gives null for
 * numbers without a constant.
 */
package net.evretro.pandapaint.paint.model;

import com.google.protobuf.Internal;

final class PhotoDeformationTypeMap implements Internal.EnumLiteMap<LayerAction.PhotoDeformationType> {
	@Override
	public LayerAction.PhotoDeformationType findValueByNumber(int number) {
            return LayerAction.PhotoDeformationType.forNumber(number);
        }
}
