/*
 * Shows a color picker dialog with two swipeable pages: a grid page with the selected base-color
 * card and a fixed 15-cell memory grid, and a ColorSettingView page for free picking.
 * ColorPaletteManager's column count decides which page slot holds the grid page, and the tab
 * labels swap to match. The host sets the initial color, memory colors, mode and listener before
 * the view is created. Results go back through PaletteListener, as onColorPicked from add-color
 * actions or as onColorCommitted when the chosen color differs from the starting one.
 * selectedColor is shared state: swatch clicks and color-wheel changes write it, and commits read
 * it.
 */
package net.evretro.pandapaint.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.LinkedHashMap;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseColorSettingActivity;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.BaseColorModel;
import net.evretro.pandapaint.paint.utils.ColorUtils;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.view.palette.ColorSettingView;

/**
 * Acts as its own click handler for the two tabs, the base-color menu button and the memory-pick
 * button, dispatched by view id in onClick.
 */
public class PaletteView extends BaseDialogFragment implements View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Two page slots: index tabIndex holds the inflated grid page and index 1 - tabIndex holds the
     * ColorSettingView; the pager adapter serves views straight from this array.
     */
    private View[] pages = new View[2];
    private TextView presetTab;
    private TextView colorWheelTab;
    private View colorWheelLayout;
    private View presetLayout;
    private View baseColorButton;
    private ColorSettingView colorSettingView;
    /**
     * Controls whether the marker in the base-color menu is visible; that menu's toggle row flips
     * it.
     */
    private boolean topExpanded = false;
    private PopupDialog popupDialog;
    private TextView baseColorName;
    private LinearLayout basicColorLayout;
    private View memoryColorPick;
    private LinearLayout memoryColorLayout;
    /**
     * Page shown first when the pager is set up; afterwards the page-change listener keeps it in
     * step with swipes.
     */
    private int currentPage = 0;
    /**
     * Color that commitSelectedColor reports; swatch clicks, memory long clicks and every
     * ColorSettingView change update it.
     */
    private int selectedColor;
    /**
     * Starting color; a commit is reported only when selectedColor ends up different from it.
     */
    private int originColor;
    private LinkedHashMap<String, Integer> memoryColors = new LinkedHashMap<>();
    private PaletteListener listener;
    private Drawable selectedTabBackground;
    private Drawable unselectedTabBackground;
    private int selectedTextColor;
    private int unselectedTextColor;
    private ViewGroup titleParent;
    /**
     * 0 or 1; values from ColorPaletteManager outside that range fall back to 0.
     */
    private int tabIndex;
    /**
     * Passed back unchanged in onColorCommitted; modes 2 and 3 hide the memory pick button.
     */
    private int mode;
    /**
     * Read once at construction and applied to the window in onStart.
     */
    private int dialogWidth = getDialogWidth();

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setListener(PaletteListener paletteListener) {
        this.listener = paletteListener;
    }

    public void setTopExpanded(boolean topExpanded) {
        this.topExpanded = topExpanded;
    }

    /**
     * Only the values are used, in the map's iteration order, and only when the view is created.
     */
    public void setMemoryColors(LinkedHashMap<String, Integer> colors) {
        this.memoryColors = colors;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Sets both colors so that closing without a change commits nothing; it must be called before
     * the view is created, since onCreateView hands both values to ColorSettingView.
     */
    public void setInitialColor(int color) {
        this.selectedColor = color;
        this.originColor = color;
    }

    /**
     * Cancelling the dialog, for example with back or an outside touch, still reports a changed
     * color; with saveToMemory false, the save flag then depends only on whether the color-setting
     * page is showing.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        commitSelectedColor(false);
    }

    /**
     * Fills the container with rows of five swatches. The memory grid always has 15 cells
     * and shows its colors in reverse order; -20000000 marks an empty swatch.
     */
    private void fillColorGrid(int[] colors, LinearLayout container, final boolean booleanValue) {
        int length = colors.length;
        if (container == memoryColorLayout) {
            // The memory grid is fixed at three rows of five whatever the list size: cells past
            // the list stay empty, and with more than 15 colors only the last 15 in array order
            // appear.
            length = 15;
        }
        LinearLayout row = null;
        for (int index = 0; index < length; index++) {
            // Every fifth cell starts a new horizontal row; rows after the first get a 6dp top
            // gap.
            if (index % 5 == 0) {
                row = new LinearLayout(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                if (index != 0) {
                    layoutParams.setMargins(0, SmartUtil.dp2px(6.0f), 0, 0);
                }
                row.setLayoutParams(layoutParams);
                row.setOrientation(0);
                container.addView(row);
            }
            View swatch = LayoutInflater.from(getContext()).inflate(R.layout.color_pick_rect, null);
            // Cell side is a sixth of the dialog width minus 24dp, less 5 px; e.g. with a width of
            // 1080 px and 24dp equal to 72 px, (1080 - 72) / 6 = 168 and each cell is 163 px
            // square.
            int cellSize = (getDialogWidth() - SmartUtil.dp2px(24.0f)) / 6;
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellSize - 5, cellSize - 5);
            if (index % 5 != 0) {
                cellParams.setMargins(SmartUtil.dp2px(8.0f), 0, 0, 0);
            }
            swatch.setLayoutParams(cellParams);
            if (index < colors.length) {
                // Memory colors are reversed: with 4 stored colors, cell 0 shows colors[3] and
                // cell 3 shows colors[0], leaving cells 4 to 14 empty.
                int color = container == memoryColorLayout ? colors[(colors.length - index) - 1] : colors[index];
                // A null tag is what makes the click and long-click handlers below ignore a
                // swatch.
                if (color != -20000000) {
                    swatch.setTag(Integer.valueOf(color));
                } else {
                    swatch.setTag(null);
                }
                applySwatchStyle(swatch, color, container);
            } else {
                swatch.setTag(null);
                applySwatchStyle(swatch, 0, container);
            }
            // row is always assigned at index 0, so this check only guards its null start value.
            if (row != null) {
                row.addView(swatch);
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click on a filled swatch dismisses the dialog and commits;
                        // booleanValue is true for the memory grid and false for the base grid,
                        // and it decides the save flag while the grid page is showing.
                        if (view.getTag() != null) {
                            PaletteView.this.selectedColor = ((Integer) view.getTag()).intValue();
                            PaletteView.this.dismiss();
                            PaletteView.this.commitSelectedColor(booleanValue);
                        }
                    }
                });
                if (container == memoryColorLayout) {
                    // A long click on a filled memory swatch offers to add it through
                    // showAddColorPopup; returning true consumes the event so the plain click
                    // handler does not also run.
                    swatch.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (view.getTag() != null) {
                                PaletteView paletteView = PaletteView.this;
                                paletteView.selectedColor = ((Integer) view.getTag()).intValue();
                                PaletteView paletteView2 = PaletteView.this;
                                paletteView2.showAddColorPopup(view, paletteView2.selectedColor);
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads the pager, the color-setting view and both grid containers, so it must run after
     * bindViews and after pages is filled; it jumps to currentPage without animation.
     */
    private void setupPages() {
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(this.currentPage, false);
        this.colorSettingView.initPickColor();
        bindBaseColors();
        bindMemoryColors();
    }

    private void bindListeners() {
        this.presetTab.setOnClickListener(this);
        this.colorWheelTab.setOnClickListener(this);
        this.baseColorButton.setOnClickListener(this);
        this.memoryColorPick.setOnClickListener(this);
        // Keeps selectedColor equal to the color-setting view's current color, so a later cancel
        // or commit reports it.
        this.colorSettingView.setOnColorChangeListener(color -> PaletteView.this.selectedColor = color);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The tab highlight follows the pager for both swipes and tab taps, since onClick only
            // moves the pager.
            @Override
            public void onPageSelected(int position) {
                PaletteView.this.currentPage = position;
                PaletteView.this.updateTabs(position);
            }
        });
    }

    /**
     * Labels follow tabIndex: with tabIndex 1 the first tab reads as the color wheel, matching
     * pages[0] being the ColorSettingView. Grid controls are looked up in pages[tabIndex], so
     * pages must already be populated.
     */
    private void bindViews(View view) {
        this.presetTab = (TextView) view.findViewById(R.id.textview_yushe);
        this.colorWheelTab = (TextView) view.findViewById(R.id.textview_tiaoseban);
        if (this.tabIndex == 0) {
            this.presetTab.setText(R.string.pre_color);
            this.colorWheelTab.setText(R.string.color_wheel);
        } else {
            this.presetTab.setText(R.string.color_wheel);
            this.colorWheelTab.setText(R.string.pre_color);
        }
        this.colorWheelLayout = view.findViewById(R.id.tiaoseban_layout);
        this.presetLayout = view.findViewById(R.id.yushe_layout);
        this.titleParent = (ViewGroup) view.findViewById(R.id.title_parent);
        this.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        this.baseColorButton = this.pages[this.tabIndex].findViewById(R.id.base_color_pick);
        this.memoryColorPick = this.pages[this.tabIndex].findViewById(R.id.memory_color_pick);
        int currentMode = this.mode;
        // 8 is View.GONE, so the button also gives up its space.
        if (currentMode == 2 || currentMode == 3) {
            this.memoryColorPick.setVisibility(8);
        }
        this.basicColorLayout = (LinearLayout) this.pages[this.tabIndex].findViewById(R.id.basic_color_layout);
        this.memoryColorLayout = (LinearLayout) this.pages[this.tabIndex].findViewById(R.id.memory_color_layout);
        this.baseColorName = (TextView) this.pages[this.tabIndex].findViewById(R.id.jibense);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.view_palette, viewGroup, false);
        applyThemeBackground(getDialog().getWindow(), root);
        int radius = SmartUtil.dp2px(8.0f);
        // The selected tab gets the dialog background color, with the radius on the first four of
        // eight corner values and zeros on the rest; unselected tabs get a transparent
        // ColorDrawable.
        this.selectedTabBackground = ThemeDrawables.createRoundedDrawable(new float[]{radius, (float) radius, (float) radius, (float) radius, 0.0f, 0.0f, 0.0f, 0.0f}, ThemeUtils.resolveAttrFromContext(this.context, R.attr.dialog_bg_color).data);
        this.unselectedTabBackground = new ColorDrawable(0);
        this.selectedTextColor = ThemeUtils.resolveAttrFromContext(this.context, R.attr.item_text_color).data;
        this.unselectedTextColor = ThemeUtils.resolveAttrFromContext(this.context, R.attr.time_text_color).data;
        int columnCount = ColorPaletteManager.getInstance().getColumnCount();
        this.tabIndex = columnCount;
        // The column count doubles as the grid page's slot; e.g. 1 puts the grid on page 1 and the
        // ColorSettingView on page 0, and a count of 2 falls back to 0.
        if (columnCount < 0 || columnCount > 1) {
            this.tabIndex = 0;
        }
        View presetPage = layoutInflater.inflate(R.layout.view_palette_yushe, null);
        this.pages[this.tabIndex] = presetPage;
        ColorSettingView colorSettingView = (ColorSettingView) layoutInflater.inflate(R.layout.view_palette_quse, null);
        this.colorSettingView = colorSettingView;
        colorSettingView.setOriginColor(this.originColor);
        this.colorSettingView.setNewColor(this.selectedColor);
        // Add-color taps inside the ColorSettingView forward the tapped view's tagged color to
        // pickColor; untagged views are ignored.
        this.colorSettingView.setAddColorListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) {
                    PaletteView.this.pickColor(((Integer) view.getTag()).intValue());
                }
            }
        });
        this.pages[1 - this.tabIndex] = this.colorSettingView;
        // Order matters: bindViews needs pages, bindListeners needs the views bindViews found, and
        // setupPages needs both.
        bindViews(root);
        bindListeners();
        setupPages();
        float radiusF = (float) radius;
        this.titleParent.setBackground(ThemeDrawables.createRoundedDrawable(new float[]{radiusF, radiusF, radiusF, radiusF, 0.0f, 0.0f, 0.0f, 0.0f}, ThemeUtils.resolveAttrFromContext(this.context, R.attr.replied_comment_bg).data));
        // Sets the initial tab look explicitly, because selecting a fresh pager's existing page
        // fires no page-selected callback.
        updateTabs(this.viewPager.getCurrentItem());
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // -2 is wrap-content, so the height follows the content while the width is fixed.
        getDialog().getWindow().setLayout(this.dialogWidth, -2);
    }

    private void applySwatchStyle(View view, int color, LinearLayout container) {
        Drawable background = view.getBackground();
        // Only GradientDrawable backgrounds are styled, and only while an activity supplies the
        // theme for the border color; otherwise the swatch keeps its layout look.
        if (background == null || !(background instanceof GradientDrawable) || getActivity() == null) {
            return;
        }
        Resources.Theme theme = getActivity().getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.all_line_gray, typedValue, true);
        // mutate() gives this swatch its own drawable state, so coloring it does not recolor other
        // swatches inflated from the same layout.
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground().mutate();
        if (color == -20000000) {
            gradientDrawable.setColor(0);
        } else {
            gradientDrawable.setColor(color);
        }
        // Memory cells always get a 1 px gray border; base cells get one only when near white (-1
        // is opaque white) or empty, otherwise a transparent stroke.
        if (container == this.memoryColorLayout) {
            gradientDrawable.setStroke(1, typedValue.data);
        } else if (ColorUtils.isSimilarColor(color, -1) || color == -20000000) {
            gradientDrawable.setStroke(1, typedValue.data);
        } else {
            gradientDrawable.setStroke(1, 0);
        }
    }

    /**
     * The save flag is true whenever the ColorSettingView page (index 1 - tabIndex) is showing; on
     * the grid page it equals saveToMemory. E.g. with tabIndex 0 on page 0, a base swatch click
     * sends false and a memory swatch click sends true.
     */
    private void commitSelectedColor(boolean saveToMemory) {
        if (this.listener != null && this.selectedColor != this.originColor) {
            boolean save = true;
            boolean onColorWheel = this.viewPager.getCurrentItem() == 1 - this.tabIndex;
            if (!onColorWheel && !saveToMemory) {
                save = false;
            }
            this.listener.onColorCommitted(this.selectedColor, save, this.mode);
        }
    }

    @Override
    public void onClick(View view) {
        // Tab taps move the pager by position, not by page content, so with tabIndex 1 the first
        // tab still opens page 0, which is then the ColorSettingView.
        switch (view.getId()) {
            case R.id.base_color_pick:
                showBaseColorMenu();
                return;
            case R.id.memory_color_pick:
                // The dialog closes before the host is asked to start a memory pick, and it closes
                // even when no listener is set.
                dismiss();
                PaletteListener paletteListener = this.listener;
                if (paletteListener != null) {
                    paletteListener.onMemoryPickRequested();
                    return;
                }
                return;
            case R.id.textview_tiaoseban:
                this.viewPager.setCurrentItem(1);
                return;
            case R.id.textview_yushe:
                this.viewPager.setCurrentItem(0);
                return;
            default:
                return;
        }
    }

    /**
     * Position 0 highlights the first tab (presetTab) whatever its label; any other position
     * highlights the second. Bold comes from the text paint's fake-bold flag.
     */
    private void updateTabs(int position) {
        if (position == 0) {
            this.presetLayout.setBackground(this.selectedTabBackground);
            this.presetTab.setTextColor(this.selectedTextColor);
            this.presetTab.getPaint().setFakeBoldText(true);
            this.colorWheelLayout.setBackground(this.unselectedTabBackground);
            this.colorWheelTab.setTextColor(this.unselectedTextColor);
            this.colorWheelTab.getPaint().setFakeBoldText(false);
            return;
        }
        this.presetLayout.setBackground(this.unselectedTabBackground);
        this.presetTab.setTextColor(this.unselectedTextColor);
        this.presetTab.getPaint().setFakeBoldText(false);
        this.colorWheelLayout.setBackground(this.selectedTabBackground);
        this.colorWheelTab.setTextColor(this.selectedTextColor);
        this.colorWheelTab.getPaint().setFakeBoldText(true);
    }

    private void showAddColorPopup(View view, final int color) {
        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the swatch measures at its natural size.
        view.measure(0, 0);
        View menuView = LayoutInflater.from(this.context).inflate(R.layout.more_menu_add_color_to_basecolor_layout, null);
        View addButton = menuView.findViewById(R.id.add_color_to_custom);
        addButton.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(3.0f), ThemeUtils.resolveAttrFromContext(this.context, R.attr.paint_item_bg).data));
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this.context);
        builder.setContentView(menuView);
        builder.setSize(AndroidUtils.dpToPx(160.0f), AndroidUtils.dpToPx(110.0f));
        this.popupDialog = builder.build();
        // Adding closes the popup and hands the color to pickColor, which dismisses the dialog
        // itself when a listener is set.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                PaletteView.this.popupDialog.dismiss();
                PaletteView.this.pickColor(color);
                PaletteView.this.dismiss();
            }
        });
        // The offsets place the 160x110dp popup to the left of and above the swatch; e.g. x 300
        // px, width 163 px and 80dp of 240 px give offsetX -103, and offsetY is minus 100dp.
        int offsetX = (int) ((view.getX() - view.getWidth()) - AndroidUtils.dpToPx(80.0f));
        int offsetY = -AndroidUtils.dpToPx(100.0f);
        // Older versions use the overload without gravity.
        if (Build.VERSION.SDK_INT >= 19) {
            this.popupDialog.showAsDropDown(view, offsetX, offsetY, Gravity.TOP | Gravity.LEFT);
        } else {
            this.popupDialog.showAsDropDown(view, offsetX, offsetY);
        }
    }

    /**
     * The card label falls back to the official label for system cards, and to a generic custom
     * label when the title is null or empty. Its colors fill the base grid with saveToMemory
     * false.
     */
    private void bindBaseColors() {
        BaseColorModel selectedCard = ColorPaletteManager.getInstance().getSelectedCard();
        if (selectedCard.isSystemColor()) {
            this.baseColorName.setText(ResourceHelper.getString(R.string.offical_base_color));
        } else if (selectedCard.getTitle() != null && !selectedCard.getTitle().isEmpty()) {
            this.baseColorName.setText(selectedCard.getTitle());
        } else {
            this.baseColorName.setText(ResourceHelper.getString(R.string.custom_base_color));
        }
        fillColorGrid(selectedCard.getColors(), this.basicColorLayout, false);
    }

    private void bindMemoryColors() {
        // Copies values in the map's iteration order; fillColorGrid then reverses them, so the
        // last entry shows in the first cell.
        Object[] array = this.memoryColors.values().toArray();
        int[] colors = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            colors[i] = ((Integer) array[i]).intValue();
        }
        fillColorGrid(colors, this.memoryColorLayout, true);
    }

    /**
     * The menu opens BaseColorSettingActivity or toggles topExpanded. Its marker uses 0 (VISIBLE)
     * or 4 (INVISIBLE), so a hidden marker keeps its space.
     */
    private void showBaseColorMenu() {
        View menuView = LayoutInflater.from(this.context).inflate(R.layout.more_menu_base_color_layout, null);
        menuView.findViewById(R.id.base_color_more_content).setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(3.0f), ThemeUtils.resolveAttrFromContext(this.context, R.attr.paint_item_bg).data));
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this.context);
        builder.setContentView(menuView);
        builder.setSize(AndroidUtils.dpToPx(160.0f), AndroidUtils.dpToPx(110.0f));
        this.popupDialog = builder.build();
        ((TextView) menuView.findViewById(R.id.custom_base_color)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaletteView.this.popupDialog.dismiss();
                PaletteView.this.startActivity(new Intent(PaletteView.this.context, BaseColorSettingActivity.class));
                PaletteView.this.dismiss();
            }
        });
        ((TextView) menuView.findViewById(R.id.color_palette_top_tv)).setVisibility(this.topExpanded ? 0 : 4);
        ((LinearLayout) menuView.findViewById(R.id.color_palette_top_linear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the toggle leaves topExpanded unchanged; the popup closes
                // either way.
                if (PaletteView.this.listener != null) {
                    PaletteView.this.topExpanded = !PaletteView.this.topExpanded;
                    PaletteView.this.listener.onTitleToggled(PaletteView.this.topExpanded);
                }
                PaletteView.this.popupDialog.dismiss();
            }
        });
        // The popup hangs under the base-color button, shifted right by the title bar width minus
        // 180dp; e.g. a 1000 px bar and 540 px for 180dp give 460 px.
        int width = PaletteView.this.titleParent.getWidth() - AndroidUtils.dpToPx(180.0f);
        this.popupDialog.showAsDropDown(this.baseColorButton, width, 0);
    }

    /**
     * With no listener this does nothing and the dialog stays open; otherwise it dismisses the
     * dialog first, then reports onColorPicked.
     */
    public void pickColor(int color) {
        PaletteListener paletteListener = this.listener;
        if (paletteListener != null) {
            dismiss();
            paletteListener.onColorPicked(color);
        }
    }

    /**
     * Host callbacks: the title toggle from the base-color menu, direct picks from add actions,
     * commits of a changed selectedColor with its save flag and mode, and memory-pick requests.
     */
    public interface PaletteListener {
        void onTitleToggled(boolean expanded);

        void onColorPicked(int color);

        void onColorCommitted(int color, boolean saveToMemory, int mode);

        void onMemoryPickRequested();
    }

    /**
     * Serves the two prebuilt views from pages instead of inflating them; each page's key object
     * is its position boxed as an Integer.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
            // Only detaches the view; it stays in pages so instantiateItem can add it back later.
            viewGroup.removeView(PaletteView.this.pages[position]);
        }

        @Override
        public int getCount() {
            return PaletteView.this.pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            viewGroup.addView(PaletteView.this.pages[position]);
            return Integer.valueOf(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Parses the key back to a position to match the view against its slot in pages.
            return view == PaletteView.this.pages[Integer.parseInt(obj.toString())];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    };

}
