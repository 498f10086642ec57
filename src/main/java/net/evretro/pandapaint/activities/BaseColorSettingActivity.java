/*
 * Lets the user edit color palettes ("cards") held by ColorPaletteManager: a RecyclerView of
 * cards, a ColorSettingView picker and a six-character hex field that mirrors the picker. Tapping
 * a swatch stores its point in selectedPoint and loads its color into the picker. The save button
 * writes currentColor back to that point through the adapter. Create, delete, rename, set-default
 * and share actions come from the top bar and from adapter callbacks. The adapter's list is saved
 * to ColorPaletteManager in onStop, and changes to the default card are posted on EventBus.
 */
package net.evretro.pandapaint.activities;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.adapters.CustomColorSettingItemAdapter;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.im.ui.group.manager.GroupInviteMembersActivity;
import net.evretro.pandapaint.model.BaseColorModel;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.IdGenerator;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.palette.ColorSettingView;

import org.greenrobot.eventbus.EventBus;

public class BaseColorSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the list on screen; onStop saves whatever list this adapter holds at that moment.
     */
    private CustomColorSettingItemAdapter adapter;
    @BindView(R.id.color_setting)
    ColorSettingView mColorSettingView;
    @BindView(R.id.recylerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.edit_text)
    EditText edit_text;
    @BindView(R.id.layout1)
    RelativeLayout layout1;
    @BindView(R.id.save_tv)
    TextView save_tv;
    /**
     * Last color from the picker or the hex field; the save button writes this value.
     */
    private int currentColor;
    /**
     * Set just before the picker's color is written into the hex field, so the watcher's next call
     * only restores the cursor and does not parse the text back into the picker.
     */
    private boolean textFlag = false;
    /**
     * (-1, -1) means no swatch is chosen, and save does nothing until both coordinates are
     * non-negative; x is compared with card positions when a card is deleted.
     */
    private Point selectedPoint = new Point(-1, -1);//当前选中的点
    /**
     * Cursor position saved when six characters are typed, so it can be restored after the picker
     * rewrites the field; -1 means there is nothing to restore.
     */
    private int clickPos = -1;
    /**
     * Twenty colors copied into every new card; filled by resetPickedColors in initData.
     */
    private int[] pickedColors = new int[20];
    private ArrayList<BaseColorModel> colorModels;
    /**
     * Shared by the create and delete dialogs; the rename dialog uses its own builder.
     */
    private CommonDialog.Builder dialog;

    private void showCreateDialog() {
        dialog = new CommonDialog.Builder(mActivity);

        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_create_base_color, null);
        RelativeLayout llBgView = view.findViewById(R.id.bg_view);
        EditText etName = view.findViewById(R.id.name_et);

        int bgColor = ThemeUtils.resolveAttrFromContext(mActivity, R.attr.bg_color).data;
        llBgView.setBackground(
            ThemeDrawables.createSolidRoundedDrawable(6, bgColor));

        // The suggested name starts with index 0, and the search only runs when there are at least
        // two cards. The index then grows until the name is not among the adapter's titles: if the
        // names for 0 and 1 exist, 2 is chosen.
        String defaultTitle = String.format(ResourceHelper.getString(R.string.create_custom_base_color_hint),
            0);
        if (colorModels != null && colorModels.size() >= 2) {
            ArrayList<String> titles = adapter.getTitles();
            int index = 0;
            while (titles.contains(defaultTitle)) {
                index++;
                defaultTitle = String.format(ResourceHelper.getString(R.string.create_custom_base_color_hint),
                    index);
            }
        }

        etName.setHint(defaultTitle);

        dialog.setCancelable(true);
        dialog.setCustomView(view);
        // A fixed copy is taken because defaultTitle is reassigned in the loop, and the anonymous
        // listener can only capture effectively final variables.
        String title = defaultTitle;
        dialog.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCustomColor(etName, title);
            }
        });
        dialog.setCancelButton(R.string.cancel, null);
        dialog.build().show();
    }


    /**
     * Asks for confirmation, naming the card. Touching outside or back does not close the dialog.
     */
    private void showDeleteDialog(int pos) {

        if (pos < 0 || pos > colorModels.size()) {
            ToastHelper.showToast(R.string.delete_base_color_error, ToastHelper.ToastType.ERROR);
            return;
        }
        dialog = new CommonDialog.Builder(mActivity);
        dialog.setMessage(String.format(ResourceHelper.getString(R.string.delete_base_color_tips),
            colorModels.get(pos).getTitle()));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selection if the deleted card held it, so that save no longer targets
                // that position.
                if (selectedPoint.x == pos) {
                    selectedPoint.x = -1;
                    selectedPoint.y = -1;
                }
                // The list returned by removeCard replaces the local list. The manager's selected
                // card is then posted so that listeners learn the current default after the
                // removal.
                colorModels = ColorPaletteManager.getInstance().removeCard(pos);
                EventBus.getDefault().post(ColorPaletteManager.getInstance().getSelectedCard());
                adapter.setColorModels(colorModels);
                adapter.setSelectedPoint(selectedPoint);
                adapter.notifyDataSetChanged();
            }
        });
        dialog.build().show();
    }

    /**
     * Builds a non-default, non-system card with a generated ID from a copy of pickedColors, so
     * the card does not share the field's array. It is only added to the local list and the
     * adapter here, and reaches ColorPaletteManager when onStop saves the adapter's list.
     */
    private void addCustomColor(EditText etName, String defaultTitle) {
        int[] colors = new int[pickedColors.length];
        for (int i = 0; i < pickedColors.length; i++) {
            colors[i] = pickedColors[i];
        }
        BaseColorModel baseColorModel = new BaseColorModel();
        baseColorModel.setDefaultTag(false);
        baseColorModel.setSystemColor(false);
        baseColorModel.setCardID(IdGenerator.generate());
        baseColorModel.setColors(colors);
        // A missing or empty name falls back to the suggested title shown as the hint.
        if (etName.getText() == null || etName.getText().toString().isEmpty()) {
            baseColorModel.setTitle(defaultTitle);
        } else {
            baseColorModel.setTitle(etName.getText().toString());
        }
        colorModels.add(baseColorModel);
        adapter.setColorModels(colorModels);
        adapter.notifyDataSetChanged();
    }

    private void resetPickedColors() {
        // Every one of the 20 slots gets the same fixed value; the bound matches the array's
        // length.
        for (int i = 0; i < 20; i++) {
            pickedColors[i] = Color.TRANSPARENT - 20000000;
        }
    }

    /**
     * Opens a single-line field filled with the old title, with the cursor at its end and input
     * capped at 10 characters.
     */
    private void showRenameDialog(int pos, String oldTitle) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_edit_nick, null, false);
        CompatibalTextInputLayut textInputLayout = view.findViewById(R.id.layout_text);
        textInputLayout.setHint(StringDecoder.decode(""));
        EditText etTitle = textInputLayout.getEditText();
        etTitle.setText(oldTitle);
        etTitle.setInputType(InputType.TYPE_CLASS_TEXT);
        etTitle.setSingleLine(true);
        etTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        etTitle.setSelection(oldTitle.length());
        etTitle.getLayoutParams().height = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(60.0F);

        CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
        builder.setTitle(StringDecoder.decode(""));
        builder.setCustomView(view);
        builder.setConfirmButton(StringDecoder.decode(""), null);
        CommonDialog renameDialog = builder.build();
        renameDialog.show();

        // The click handler is attached after show() so that it decides when the dialog closes: it
        // returns early on bad input and calls dismiss only after the update has been tried.
        renameDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a name of only spaces count as empty.
                String newNick = etTitle.getText().toString().trim();
                if (newNick == null || newNick.isEmpty()) {
                    ToastHelper.showToast(R.string.operation_fail, ToastHelper.ToastType.WARNING);
                    return;
                }
                if (newNick.length() > 10) {
                    ToastHelper.showText(StringDecoder.decode(""),
                        ToastHelper.ToastType.WARNING);
                    return;
                }
                // The title is changed on the model in place and then passed to updateCard. On
                // success the adapter reloads the manager's cards; either way the dialog is
                // already closed when the toast appears.
                BaseColorModel baseColorModel = colorModels.get(pos);
                baseColorModel.setTitle(newNick);
                boolean result = ColorPaletteManager.getInstance().updateCard(baseColorModel);
                renameDialog.dismiss();
                if (result) {
                    adapter.setColorModels(ColorPaletteManager.getInstance().getCards());
                    adapter.notifyDataSetChanged();
                    ToastHelper.showToast(R.string.operation_success, ToastHelper.ToastType.SUCCESS);

                } else {
                    ToastHelper.showToast(R.string.operation_fail, ToastHelper.ToastType.ERROR);
                }
            }
        });
    }

    @Override
    protected void bindListener() {
        save_tv.setOnClickListener(this);
        // Turns six typed hex characters into a color for the picker, and tells apart the user's
        // typing from text written by the picker listener.
        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This change came from the picker listener: clear the flag, put the cursor back
                // if it lies within 1..length, and skip parsing to avoid a loop between the field
                // and the picker.
                if (textFlag) {
                    textFlag = false;
                    if (s != null && clickPos > 0 && clickPos <= s.toString().length()) {
                        edit_text.setSelection(clickPos);
                    }

                    return;
                }
                // User typing: any earlier cursor is forgotten, and only exactly six characters
                // are parsed. Shorter or longer text leaves the color as it is.
                clickPos = -1;

                if (s != null && s.toString().length() == 6) {
                    // The cursor is saved before the picker is updated, because the picker
                    // listener may rewrite the field and move it.
                    clickPos = edit_text.getSelectionStart();
                    currentColor = Color.parseColor(String.format(StringDecoder.decode(""),
                        s.toString()));
                    // currentColor is set first, so if the picker reports this same color back,
                    // its listener sees a match and does not rewrite the field.
                    mColorSettingView.setOriginColor(currentColor);
                    mColorSettingView.setNewColor(currentColor);
                    mColorSettingView.initPickColor();
                }
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        resetPickedColors();
        colorModels = ColorPaletteManager.getInstance().getCards();
        // Builds the adapter on the manager's current cards; its callbacks route picks to the
        // picker and list actions to the dialogs and the manager.
        adapter = new CustomColorSettingItemAdapter(this, colorModels, new CustomColorSettingItemAdapter.ColorActionListener() {
            @Override
            public void onColorPicked(Point point, int color) {
                // The coordinates are copied into the existing object, so save and delete keep
                // working on the same selectedPoint instance.
                selectedPoint.x = point.x;
                selectedPoint.y = point.y;

                mColorSettingView.setOriginColor(color);
                mColorSettingView.setNewColor(color);
                mColorSettingView.initPickColor();
            }

            @Override
            public void onDelete(int pos) {
                showDeleteDialog(pos);
            }

            @Override
            public void onLongPress(int pos) {

                // Fetches the list again so that the bounds check and the title use the manager's
                // current cards.
                colorModels = ColorPaletteManager.getInstance().getCards();
                if (pos < 0 || pos >= colorModels.size()) {
                    return;
                }
                showRenameDialog(pos, colorModels.get(pos).getTitle());
            }


            @Override
            public void onSetDefault(int pos) {
                // selectCard returns the chosen card. The list is reloaded so the adapter shows
                // the new default, and the card is posted on EventBus.
                BaseColorModel baseColorModel = ColorPaletteManager.getInstance().selectCard(pos);
                colorModels = ColorPaletteManager.getInstance().getCards();
                adapter.setColorModels(colorModels);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(baseColorModel);
            }

            @Override
            public void onShare(int pos) {
                ArrayList<BaseColorModel> cards = ColorPaletteManager.getInstance().getCards();


                // Only an upper bound is checked here before the card is handed to the
                // member-invite screen.
                if(pos<cards.size()){
                    GroupInviteMembersActivity.startForColor(mActivity, 1001, true, cards.get(pos));
                }
            }
        });
        // The picker starts from color 0 as both its original and its new color.
        mColorSettingView.setOriginColor(0);
        mColorSettingView.setNewColor(0);
        mColorSettingView.initPickColor();
        mColorSettingView.setOnColorChangeListener(color -> {
            // Repeated reports of the current color are ignored, so unchanged colors do not
            // rewrite the field.
            if (color == currentColor)
                return;
            currentColor = color;
            String colorStr = ColorPaletteManager.getInstance().colorToHex(currentColor);
            // The flag must be set before setText, because setText calls afterTextChanged at once.
            textFlag = true;
            edit_text.setText(colorStr);
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // 8 dp gap between rows; see MyItemDecoration.
        mRecyclerView.addItemDecoration(new MyItemDecoration(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(8.0F)));
        mRecyclerView.setAdapter(adapter);

        android.view.ViewGroup.LayoutParams layoutParams = edit_text.getLayoutParams();
        // Falls back to wrap-content params when the field has none yet.
        if (layoutParams == null) {
            layoutParams = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        edit_text.setText(StringDecoder.decode(""));
        // 通过 measure 设置一个合理的宽度，并在最小宽度下限时生效
        edit_text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int textWidth = edit_text.getMeasuredWidth();
        int minWidth = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(70.0F);
        // The field is at least 70 dp wide: text that measures 50 dp still gets 70 dp, while text
        // that measures 90 dp gets 90 dp.
        layoutParams.width = Math.max(minWidth, textWidth);
        edit_text.setLayoutParams(layoutParams);
    }

    @Override
    protected void initView() {
        layout1.setVisibility(View.GONE);
        save_tv.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(8.0F), ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data));
        TopBar topbar = findViewById(R.id.base_color_top_bar);
        topbar.setRightIconDrawable(R.drawable.add);
        topbar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateDialog();
            }
        });
        topbar.showRightIcon();
        topbar.setTitle(getString(R.string.custom_base_color));
        topbar.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_tv:
                // Both coordinates must be non-negative, i.e. a swatch was picked. The new color
                // only goes to the adapter and is saved with the list in onStop.
                if(selectedPoint.x>=0&&selectedPoint.y>=0&&adapter!=null){
                    int color = currentColor;
                    adapter.setColorAt(selectedPoint,color);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the adapter's list each time the screen stops, so adds, deletes and color edits
        // persist without a separate save step.
        ColorPaletteManager.getInstance().saveCards(adapter.getColorModels());
        hideSoftInput();
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_base_color_setting);
    }

    /**
     * Adds spacing above every row except the first, so gaps appear only between rows: with 8 dp,
     * row 0 gets top 0 and row 1 gets top 8 dp. A view with no adapter position (-1) also gets the
     * spacing.
     */
    public class MyItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 0;

        public MyItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        // 对 item 的偏移量进行设置
        // 第一个参数，输出，用来设置偏移量
        // 第二个参数，与 RecyclerView-Item 的 LayoutParams 有关
        // 第三个参数，RecyclerView 本身
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // 通过 Adapter 获取 itemPosition
            int itemPosition = parent.getChildAdapterPosition(view);
            // 对第一个 item 做单独处理
            if (itemPosition == 0) {
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        }
    }
}
