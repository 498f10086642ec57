/*
 * Maps one point, given paired source and destination control points and a falloff parameter
 * alpha.
 */
package net.evretro.pandapaint.paint.deformation.mls;

import java.util.ArrayList;

import net.evretro.pandapaint.paint.deformation.geometry.PointDef;

public interface PointWarper {
    PointDef warp(PointDef point,
                  ArrayList<PointDef> src,
                  ArrayList<PointDef> dst,
                  float alpha);
}
