package net.evretro.pandapaint.paint.model;

import com.google.protobuf.Internal;

/**
 * Lets protobuf resolve wire numbers to LineType through forNumber.
 */
final class LineTypeMap implements Internal.EnumLiteMap<DrawModel.DrawLine.LineType> {
	@Override
	public DrawModel.DrawLine.LineType findValueByNumber(int number) {
            return DrawModel.DrawLine.LineType.forNumber(number);
        }
}
