/*
 * Scanline flood fill over ARGB pixels in IntBuffers. It reads colors from a source buffer, writes
 * results into a separate work buffer, and returns the touched area as a Rect. fill seeds one
 * horizontal run with fillSpan, which extends left and right while pixels match the seed within
 * the tolerance and then queues the run. fill then drains the queue, checking the rows above and
 * below each run and starting new runs on matching pixels. Non-matching pixels at a region's edge
 * are blended or overwritten according to blendMode and isTexture. visited, queue and bounds are
 * shared state, reset at the start of each fill.
 */
package net.evretro.pandapaint.paint.fill;

import android.graphics.Rect;

import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 填充（倒水桶）
 * 根据选中的颜色去查找相近颜色的相邻像素，然后替换为设定的颜色。按行扫描，逐行向上下扩散搜索。
 */
public class FloodFill {

    /**
     * Running extent of touched pixels, grown by fillSpan and fill, then padded and flipped before
     * being returned. The same instance is returned from every fill call, so a later fill
     * overwrites an earlier result.
     */
    private Rect bounds;
    /**
     * FIFO of runs whose rows above and below still need checking.
     */
    private Queue<Span> queue;
    /**
     * Clip limits clamped in the constructor; min values are inclusive, while maxX and maxY act as
     * exclusive limits (col >= maxX stops, rows stop below maxY - 1).
     */
    private int minX, maxX, minY, maxY;

    /**
     * Scratch arrays reused by blendColor, indexed 0..3 as b, g, r, a.
     */
    private int[] pixelChannels;
    private int[] fillChannels;
    /**
     * Seed color in the same b, g, r, a order, with b, g and r already multiplied by alpha so it
     * can be compared directly with matchesSeed's values.
     */
    private int[] seedChannels;

    /**
     * Allowed difference per channel; setTolerance writes one value into all four, and 0 accepts
     * only an exact premultiplied match.
     */
    private int[] tolerance = new int[]{0, 0, 0, 0};
    private int fillColor = 0;
    /**
     * Below 2, fill is blended over the current work pixel; 3 or more with a texture overwrites;
     * any other case blends over the source pixel.
     */
    private int blendMode = 0;

    /**
     * One flag per pixel index (row * width + x) marking pixels already filled or edge-handled, so
     * runs and neighbor checks skip them.
     */
    private boolean[] visited;
    private int width, height;

    /**
     * Constructs the flood fill class
     *
     * @param seedColor The color we are seeding in ARGB
     * @param fillColor The color to replace our seed color with
     * @param width     The width of the bitmap we are flooding
     * @param height    The height of the bitmap we are flooding
     */

    public FloodFill(int seedColor, int fillColor, int width, int height, int minX, int minY, int maxX, int maxY, int blendMode) {

        this.bounds = new Rect();
        this.pixelChannels = new int[4];
        this.fillChannels = new int[4];
        this.seedChannels = new int[4];

        // seedChannels must be allocated before setSeedColor writes into it, so the arrays are
        // created first.
        setFillColor(fillColor);
        setSeedColor(seedColor);
        this.width = width;
        this.height = height;

        // Clip is limited to the bitmap; for example width 100 and maxX 120 give maxX 100.
        this.minX = Math.max(0, minX);
        this.minY = Math.max(0, minY);

        this.maxX = Math.min(width, maxX);
        this.maxY = Math.min(height, maxY);

        this.blendMode = blendMode;
    }

    /**
     * Horizontal run from startX to endX, both inclusive, on one row.
     */
    private static class Span {
        public int startX;
        public int endX;
        public int row;

        public Span(int startX, int endX, int row) {
            this.startX = startX;
            this.endX = endX;
            this.row = row;
        }
    }

    /**
     * 两个颜色是不是相似色----差别在规定范围内
     */
    private boolean matchesSeed(IntBuffer src, int offset) {
        // Channels are premultiplied by alpha before comparison, so any pixel with alpha 0 yields
        // r = g = b = 0 and matches a transparent seed whatever its stored color.
        int color = src.get(offset);

        int a = (color >>> 24) & 0xFF;
        float aPercent = a / 255f;

        int r = (int) (((color >>> 16) & 0xFF) * aPercent);
        int g = (int) (((color >>> 8) & 0xFF) * aPercent);
        int b = (int) ((color & 0xFF) * aPercent);
        return b >= (seedChannels[0] - tolerance[0]) &&
                b <= (seedChannels[0] + tolerance[0]) &&

                g >= (seedChannels[1] - tolerance[1]) &&
                g <= (seedChannels[1] + tolerance[1]) &&

                r >= (seedChannels[2] - tolerance[2]) &&
                r <= (seedChannels[2] + tolerance[2]) &&

                a >= (seedChannels[3] - tolerance[3]) &&
                a <= (seedChannels[3] + tolerance[3]);
    }


    /**
     * 从种子点向左右查找相近的颜色并填充，再把这一段加入队列
     *
     * @param x         起点x
     * @param y         所在行
     * @param isTexture 是不是纹理
     */
    private void fillSpan(IntBuffer surf1, IntBuffer surf2, int x, int y, boolean isTexture) {
        //找出左边相同颜色
        int col = x;
        // Pixel index in the row-major buffer.
        int v = (width * y) + x;

        while (true) {
            // The first pass writes the seed pixel; later passes write each matching pixel the
            // loop has stepped onto.
            surf2.put(v, fillColor);
            visited[v] = true;

            col--;
            v--;

            // This can record minX - 1 before the clip check; the final clamp in fill pulls it
            // back.
            if (col < bounds.left)
                bounds.left = col;

            if (col < minX) {
                break;
            }

            if (visited[v]) {
                break;
            }
            // A match continues the loop, whose top fills this pixel.
            if (matchesSeed(surf1, v)) {
                continue;
            }

            // The first non-matching pixel is an edge. It is blended or overwritten, marked
            // visited, and ends the run without becoming part of the span.
            if (blendMode < 2) {
                surf2.put(v, blendColor(
                        surf2.get(v),
                        fillColor
                ));
            } else if (isTexture && blendMode >= 3) {
                surf2.put(v, fillColor);
            } else {
                surf2.put(v, blendColor(
                        surf1.get(v),
                        fillColor
                ));
            }
            visited[v] = true;
            break;
        }

        // 跳出后回退一个像素
        int startX = col + 1;


        //查找右边相似颜色
        col = x;
        // Restart at the seed for the rightward scan; startX above is col + 1 because col stopped
        // on the first pixel outside the run.
        v = (width * y) + x;
        while (true) {
            surf2.put(v, fillColor);
            visited[v] = true;
            // 超出边界退出
            col++;
            v++;


            if (col > bounds.right) {
                bounds.right = col;
            }
            // maxX is exclusive, so the scan stops before it.
            if (col >= maxX) {
                break;
            }
            if (visited[v]) {
                break;
            }
            if (matchesSeed(surf1, v)) {
                continue;
            }

            if (blendMode < 2) {
                surf2.put(v, blendColor(
                        surf2.get(v),
                        fillColor
                ));
            } else if (isTexture && blendMode >= 3) {
                surf2.put(v, fillColor);
            } else {
                surf2.put(v, blendColor(
                        surf1.get(v),
                        fillColor
                ));
            }
            visited[v] = true;
            break;
        }

        // 跳出后回退一个像素
        col--;

        // 添加到队列中
        Span s = new Span(startX, col, y);
        // For example, with seed x = 10, matches from 8 to 13, and 7 and 14 not matching, the
        // queued span is 8..13, since col stops at 14 and is decremented.
        queue.offer(s);
    }

    /**
     * Weights the first argument by its own alpha and the second by the remainder. A first
     * argument with alpha 0 returns the fill color unchanged, and one with alpha 255 returns
     * itself; callers pass the existing pixel first.
     */
    private int blendColor(int src, int dst) {

        pixelChannels[0] = src & 0xFF;//b
        pixelChannels[1] = (src >>> 8) & 0xFF;//g
        pixelChannels[2] = (src >>> 16) & 0xFF;//r
        pixelChannels[3] = (src >>> 24) & 0xFF;//a

        fillChannels[0] = dst & 0xFF;//b
        fillChannels[1] = (dst >>> 8) & 0xFF;//g
        fillChannels[2] = (dst >>> 16) & 0xFF;//r
        fillChannels[3] = (dst >>> 24) & 0xFF;//a

        float aPercent = pixelChannels[3] / 255f;
        float bPercent = 1f - (pixelChannels[3] / 255f);

        int b = (int) (pixelChannels[0] * aPercent + fillChannels[0] * bPercent);
        int g = (int) (pixelChannels[1] * aPercent + fillChannels[1] * bPercent);
        int r = (int) (pixelChannels[2] * aPercent + fillChannels[2] * bPercent);
        int a = (int) (pixelChannels[3] * aPercent + fillChannels[3] * bPercent);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }


    /**
     * 填充颜色
     *
     * @param surface     原始图片
     * @param workSurface 工作区
     * @param x           处理x坐标
     * @param y           处理y坐标
     * @param isTexture   是不是纹理
     * @return 填充区域的范围（上下翻转后）
     */

    public Rect fill(IntBuffer surface, IntBuffer workSurface, int x, int y, boolean isTexture) {
        // Visited flags are reallocated per call and sized by buffer capacity, so each fill starts
        // fresh.
        visited = new boolean[surface.capacity()];
        queue = new LinkedList<Span>();

        // Bounds start as the single seed point.
        bounds.set(x, y, x, y);

        fillSpan(surface, workSurface, x, y, isTexture);

        while (queue.size() > 0) {
            Span s = queue.remove();

            // Indices of the pixels below (v2) and above (v2up) the span's first column; both
            // advance with i.
            int v2 = (width * (s.row + 1)) + s.startX;
            int v2up = (width * (s.row - 1)) + s.startX;
            int row = s.row - 1;
            int nextRow = s.row + 1;


            // Bounds grow by one row on each side before the clip checks; the final clamp corrects
            // overshoot.
            if (row < bounds.top) {
                bounds.top = row;
            }
            if (nextRow > bounds.bottom) {
                bounds.bottom = nextRow;
            }

            for (int i = s.startX; i <= s.endX; ++i) {
                // 向上查像素
                if (s.row > minY) {
                    if (!visited[v2up]) {
                        if (matchesSeed(surface, v2up)) {
                            // A matching neighbor starts a new run at column i. That run marks its
                            // pixels visited, so later columns in the same stretch skip them.
                            fillSpan(surface, workSurface, i, row, isTexture);
                        } else {
                            // blend color 混合颜色
                            if (blendMode < 2) {
                                workSurface.put(v2up, blendColor(
                                        workSurface.get(v2up),
                                        fillColor
                                ));
                            } else if (isTexture && blendMode >= 3) {
                                workSurface.put(v2up, fillColor);
                            } else {
                                workSurface.put(v2up, blendColor(
                                        surface.get(v2up),
                                        fillColor
                                ));
                            }
                            visited[v2up] = true;
                        }
                    }
                }

                // 向下查像素
                if (s.row < maxY - 1) {
                    if (!visited[v2]) {
                        if (matchesSeed(surface, v2)) {
                            fillSpan(surface, workSurface, i, nextRow, isTexture);
                        } else {
                            if (blendMode < 2) {
                                workSurface.put(v2, blendColor(
                                        workSurface.get(v2),
                                        fillColor
                                ));
                            } else if (isTexture && blendMode >= 3) {
                                workSurface.put(v2, fillColor);
                            } else {
                                workSurface.put(v2, blendColor(
                                        surface.get(v2),
                                        fillColor
                                ));
                            }
                            visited[v2] = true;
                        }
                    }
                }

                v2++;
                v2up++;
            }
        }


        // Pads by 2 pixels and clamps to the clip; for example, left 5 with minX 0 becomes 3, and
        // left 1 becomes 0.
        bounds.set(Math.max(minX, bounds.left - 2), Math.max(minY, bounds.top - 2),
                Math.min(maxX, bounds.right + 2), Math.min(maxY, bounds.bottom + 2));

        // Flips vertically so rows count from the opposite edge; with height 100, top 10 and
        // bottom 30 become top 70 and bottom 90.
        int bt = bounds.top;
        bounds.top = height - bounds.bottom;
        bounds.bottom = height - bt;

        return bounds;
    }

    /**
     * 设置种子颜色
     */
    public void setSeedColor(int seedColor) {
        // Alpha is set first because the color channels are premultiplied by it. The index order b
        // = 0, g = 1, r = 2, a = 3 matches matchesSeed.
        seedChannels[3] = (seedColor >>> 24) & 0xFF;
        seedChannels[0] = (int) ((seedColor & 0xFF) * (seedChannels[3] / 255f));
        seedChannels[2] = (int) (((seedColor >>> 16) & 0xFF) * (seedChannels[3] / 255f));
        seedChannels[1] = (int) (((seedColor >>> 8) & 0xFF) * (seedChannels[3] / 255f));
    }

    /**
     * 设置填充颜色
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * The same tolerance widens every channel both ways; seed red 100 with tolerance 10 accepts
     * 90..110.
     */
    public void setTolerance(int tolerance) {
        this.tolerance = new int[]{
                tolerance,
                tolerance,
                tolerance,
                tolerance
        };
    }


}
