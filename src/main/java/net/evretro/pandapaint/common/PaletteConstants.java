/*
 * Holds the palette's color count, 20 slots, in a static field.
 */
package net.evretro.pandapaint.common;

public class PaletteConstants {
	//色板颜色数量
	public static int paletteSize = 20;
}
