// Stands in for MobTech's ResHelper (com.mob.tools.utils, not served): unchecked casts and resource look-ups by name.
package com.mob.tools.utils;

import android.content.Context;

public class ResHelper {

    @SuppressWarnings("unchecked")
    public static <T> T forceCast(Object obj) {
        return (T) obj;
    }

    /** The id of a string resource of the app by its name, 0 if it has none. */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /** The id of a drawable or mipmap resource of the app by its name, 0 if it has none. */
    public static int getBitmapRes(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
