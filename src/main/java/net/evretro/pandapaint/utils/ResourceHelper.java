/*
 * Static shortcuts to the application's Resources, captured from DrawApplication when the class
 * initialises, so the application instance must exist before the first call.
 */
package net.evretro.pandapaint.utils;

import android.content.res.Resources;

import net.evretro.pandapaint.DrawApplication;

public class ResourceHelper {
  private static Resources resources = DrawApplication.getInstance().getResources();

  public static int getColor(int id) {
    return resources.getColor(id);
  }

  public static int getDimensionPixelSize(int id) {
    return resources.getDimensionPixelSize(id);
  }

  public static float getDimension(int id) {
    return resources.getDimension(id);
  }


  public static String getString(int id){
    return resources.getString(id);
  }

  public static int[] getIntArray(int id){
    return resources.getIntArray(id);
  }
}
