/*
 * Collects per-view theme setters and theme change listeners for one activity through a fluent
 * builder, then applies a theme on demand. apply sets the activity's theme and walks every
 * collected setter with the new Resources.Theme. After that, each non-null listener is notified
 * with the same theme and resource id. Views given by id are looked up in the activity when they
 * are added, not when the theme is applied, and all setters and listeners live in the builder that
 * the applier keeps.
 */
package net.evretro.pandapaint.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.CustomSeekbar;
import net.evretro.pandapaint.view.ExpandableTextView;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.TopBar;

public final class ThemeApplier {

    /**
     * The applier shares this builder rather than copying it, so setters added after build still
     * take part in later apply calls.
     */
    private ThemeBuilder builder;

    private ThemeApplier(ThemeBuilder builder) {
        this.builder = builder;
    }

    /**
     * Reapplies themeResId through the builder on every call; nothing checks whether it is already
     * the current theme.
     */
    public void apply(int themeResId) {
        builder.setTheme(themeResId);
    }

    public static class ThemeBuilder {

        /**
         * HashSet gives no iteration order, so setters must not depend on running before or after
         * one another; duplicates collapse only as far as ViewSetter's equals and hashCode allow.
         */
        Set<ViewSetter> setters = new HashSet<>();
        Set<ThemeChangeListener> listeners = new HashSet<>();
        /**
         * Fixed at construction; with the Fragment constructor, the fragment must already be
         * attached, since getActivity returns null otherwise.
         */
        Activity activity;

        public ThemeBuilder(Activity activity) {
            this.activity = activity;
        }

        public ThemeBuilder(Fragment fragment) {
            this.activity = fragment.getActivity();
        }

        /**
         * Lookups run at add time, so the layout must already be set; an id that is not found
         * yields null, which is handed to the setter unchanged.
         */
        private View findViewById(int viewId) {
            return activity.findViewById(viewId);
        }

        /**
         * themeResId is forwarded as the uiMode argument of applyTheme and onUiModeChange, and
         * every setter runs before any listener.
         */
        private void notifyThemeChanged(int themeResId) {
            Resources.Theme theme = activity.getTheme();
            for (ViewSetter tinter : setters) {
                tinter.applyTheme(theme, themeResId);
            }
            for(ThemeChangeListener listener : listeners){
                if(listener != null){
                    listener.onUiModeChange(theme , themeResId);
                }
            }
        }

        public ThemeBuilder addTextColorsByIds(int tintAttrId, int... viewIds) {
            for (int viewId : viewIds) {
                // A view that is not a TextView throws ClassCastException here, at add time rather
                // than at apply.
                TextView view = (TextView) findViewById(viewId);
                setters.add(new TextColorSetter(view, tintAttrId));
            }
            return this;
        }

        public ThemeBuilder addTextColor(TextView view, int tintAttrId) {
            setters.add(new TextColorSetter(view, tintAttrId));
            return this;
        }

        public ThemeBuilder addTextColors(int tintAttrId, TextView... views) {
            for (TextView view : views) {
                setters.add(new TextColorSetter(view, tintAttrId));
            }
            return this;
        }

        public ThemeBuilder addImageTintsByIds(int tintAttrId, int... viewIds) {
            for (int viewId : viewIds) {
                View view =  findViewById(viewId);
                setters.add(new ImageTintSetter(view, tintAttrId));
            }
            return this;
        }

        public ThemeBuilder addCompoundDrawableTints(int tintAttrId, TextView... views) {
            for (TextView view : views) {
                setters.add(new CompoundDrawableTintSetter(view, tintAttrId));
            }
            return this;
        }

        public ThemeBuilder addImageTints(int tintAttrId, View... views) {
            for (View view : views) {
                setters.add(new ImageTintSetter(view, tintAttrId));
            }
            return this;
        }

        public ThemeBuilder addSwitches(SwitchCompat... switches){
            for(SwitchCompat s : switches){
                // The attribute is 0; SwitchTintSetter reads only its three fixed thumb and trace
                // attributes.
                setters.add(new SwitchTintSetter(s, 0));
            }
            return this;
        }

        /**
         * backgroundAttrId is stored in the setter, but SeekbarRefreshSetter only calls refresh on
         * the seekbar.
         */
        public ThemeBuilder addSeekbars(int backgroundAttrId, CustomSeekbar... views) {
            for (CustomSeekbar view : views) {
                setters.add(new SeekbarRefreshSetter(view, backgroundAttrId));
            }
            return this;
        }

        public ThemeBuilder addGradientBackgrounds(int tintAttrId, View... views) {
            for (View view : views) {
                setters.add(new GradientBackgroundSetter(view, tintAttrId));
            }
            return this;
        }

        public ThemeBuilder addViewTintsByIds(int tintAttrId, int... viewIds) {
            for (int viewId : viewIds) {
                View view = findViewById(viewId);
                setters.add(new ViewBackgroundSetter(view, tintAttrId));
            }
            return this;
        }

        public ThemeBuilder addViewTintById(int viewId, int tintAttrId) {
            setters.add(new ViewBackgroundSetter(findViewById(viewId), tintAttrId));
            return this;
        }

        public ThemeBuilder addViewTint(View view, int tintAttrId) {
            setters.add(new ViewBackgroundSetter(view, tintAttrId));
            return this;
        }

        public ThemeBuilder addViewsTint(int tintAttrId, View... views) {
            for (View view : views) {
                setters.add(new ViewBackgroundSetter(view, tintAttrId));
            }
            return this;
        }

        public ThemeBuilder addBackgroundTints(int tintAttrId, View... views) {
            for (View view : views) {
                setters.add(new BackgroundTintSetter(view, tintAttrId));
            }
            return this;
        }

        public ThemeBuilder addMaskImage(MaskImageView view){
            // The mask setter always gets the fixed show_mask attribute.
            setters.add(new MaskImageSetter(view , R.attr.show_mask));
            return this;
        }

        public ThemeBuilder addExpandableTextView(ExpandableTextView view , int tintAttrId){
            setters.add(new ExpandableTextColorSetter(view , tintAttrId));
            return this;
        }

        /**
         * The top bar recolours its background, title and icons itself after the setters ran.
         */
        public ThemeBuilder addTopBar(TopBar topBar){
            return listeners(topBar);
        }

        public ThemeBuilder addSetters(ViewSetter... setters){
            // Prebuilt setters of any type join the same set, so custom ViewSetter subclasses run
            // alongside the built-in ones.
            this.setters.addAll(Arrays.asList(setters));
            return this;
        }

        /**
         * Null listeners are ignored; a listener added twice is kept once, by its equals.
         */
        public ThemeBuilder listeners(ThemeChangeListener listener){
            if(listener != null){
                listeners.add(listener);
            }
            return this;
        }

        public ThemeApplier build() {
            return new ThemeApplier(this);
        }

        /**
         * activity.setTheme goes first so that activity.getTheme inside notifyThemeChanged already
         * returns the new theme.
         */
        protected void setTheme(int newThemeId) {
            activity.setTheme(newThemeId);
            notifyThemeChanged(newThemeId);
        }
    }
}
