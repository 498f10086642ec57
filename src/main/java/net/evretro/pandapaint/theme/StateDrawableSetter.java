/*
 * Builds a StateListDrawable from parallel arrays of theme attributes, state sets and drawable
 * resources, tinting each entry from the view's context theme. It then installs the drawable as an
 * image, as a compound drawable or as the background, depending on the view type and compoundDir.
 */
package net.evretro.pandapaint.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class StateDrawableSetter extends ViewSetter {

    public StateDrawableSetter(View view, @NonNull int[] attrId, @NonNull int[][] stateSets, @DrawableRes int[] drawableRes) {
        super(view, attrId, stateSets, drawableRes);
    }

    @Override
    public void applyTheme(Resources.Theme theme, int uiMode) {
        // Entry i pairs attrs[i], stateSets[i] and drawableIds[i]; if any array is null or their
        // lengths differ, nothing is applied.
        if (viewRef != null && viewRef.get() != null && attrs != null && stateSets != null && drawableIds != null
                && attrs.length == stateSets.length && attrs.length == drawableIds.length) {

            StateListDrawable stateListDrawable = new StateListDrawable();
            Context context = viewRef.get().getContext();

            for(int i = 0 ; i < attrs.length ; i ++){
                Drawable drawable;

                // an attribute of -1 means the drawable is used untinted
                if(attrs[i] != -1){
                    // Each themed entry is a fresh mutated and tinted copy of the resource, so
                    // tinting one state leaves the shared resource untouched.
                    drawable = ThemeUtils.createTintedDrawable(context, drawableIds[i], ThemeUtils.resolveAttrFromContext(context, attrs[i]).data);
                }else {
                    drawable = context.getResources().getDrawable(drawableIds[i]);
                }

                // Entries are matched in the order they are added and the first match wins, so a
                // catch-all empty state set must come last in the arrays.
                stateListDrawable.addState(stateSets[i], drawable);
            }
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to the intrinsic size before the drawable is installed.
            stateListDrawable.setBounds(0, 0, stateListDrawable.getIntrinsicWidth(), stateListDrawable.getIntrinsicHeight());
            if (viewRef.get() instanceof ImageView) {
                ((ImageView) viewRef.get()).setImageDrawable(stateListDrawable);
            }else if(viewRef.get() instanceof TextView && compoundDir != CompoundDrawableDir.NONE ) {
                TextView t = (TextView) viewRef.get();
                // Only the chosen side gets the drawable; the other three compound slots are
                // cleared to null.
                switch (compoundDir){
                    case LEFT:
                        t.setCompoundDrawables(stateListDrawable, null, null,null);
                        break;
                    case RIGHT:
                        t.setCompoundDrawables(null, null, stateListDrawable,null);
                        break;
                    case TOP:
                        t.setCompoundDrawables(null, stateListDrawable, null,null);
                        break;
                    case BOTTOM:
                        t.setCompoundDrawables(null, null, null,stateListDrawable);
                        break;
                }
            } else {
                viewRef.get().setBackgroundDrawable(stateListDrawable);
            }
        }
    }
}
