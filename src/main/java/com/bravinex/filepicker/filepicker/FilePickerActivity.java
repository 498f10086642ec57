/*
 * Hosts a two-tab file picker and turns its selection into a result. initView finds the size label
 * and confirm button, renders them through onSelectionChanged(0), then wires a MagicIndicator tab
 * strip to a ViewPager whose two pages are FileAllFragment instances built with true and false.
 * Those fragments report changes back through SelectionListener as signed byte deltas added to
 * selectedSize, while the chosen files themselves live in the shared FilePickerConfig singleton.
 * Confirming sets RESULT_OK, records the selected files' parent folders as recent folders, and
 * finishes; any other exit through finish() empties the shared selection.
 */
package com.bravinex.filepicker.filepicker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravinex.filepicker.filepicker.model.FileEntity;

import java.io.File;
import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.model.CommonFolders;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.JsonUtils;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class FilePickerActivity extends BaseActivity implements View.OnClickListener, SelectionListener {

    private LinePagerIndicator lineIndicator;
    private CommonNavigator navigator;

    private TextView sizeText;
    private TextView confirmButton;
    /**
     * Running byte total of the selection, built only from the deltas passed to
     * onSelectionChanged; it starts at 0 and gates confirmation.
     */
    private long selectedSize;
    /**
     * Set just before finish() on confirm so that the finish() override keeps the shared selection
     * instead of clearing it.
     */
    private boolean confirmed = false;
    /**
     * References to the live fragment of each page, refreshed in both getItem and instantiateItem.
     */
    private Fragment normalFragment,allFragment;

    @Override
    protected void initView(){
        sizeText = findViewById(R.id.tv_size);
        confirmButton = findViewById(R.id.tv_confirm);
        // Both views must be found first because this call writes to both; a zero delta only
        // renders the initial size and count text.
        onSelectionChanged(0);
        initTabs();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setActiContentView(){
        setContentView(R.layout.activity_file_picker);
        initView();
        setConfirmListener();
    }

    @Override
    protected void bindListener(){

    }

    @Override
    protected void initData(Bundle savedInstanceState){

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            // Confirmation is gated on the byte total, not the file count; with nothing selected
            // the click does nothing.
            if (selectedSize > 0) {
                // Must come before finish(), whose override reads this flag.
                confirmed = true;
                setResult(Activity.RESULT_OK);
                saveRecentFolders();
                finish();
            }
        }
    }

    /**
     * 将所选文件所在的文件夹记为最近使用的文件夹(最多 10 个)
     */
    private void saveRecentFolders() {
        // When readObject returns null a fresh object is used, and a null paths list is replaced,
        // so the loop below always has a list to edit.
        CommonFolders cf = JsonUtils.readObject(FileHelper.getCommonFoldersPath(), CommonFolders.class);
        if (cf == null) {
            cf = new CommonFolders();
        }
        if (cf.getPaths() == null) {
            cf.setPaths(new ArrayList<>());
        }
        ArrayList<String> list = cf.getPaths();
        for(FileEntity f: FilePickerConfig.getInstance().selectedFiles) {
            if (f != null && f.getPath() != null) {
                File file = new File(f.getPath());
                String path = file.getParent();
                if (path != null) {
                    // Removing before inserting at index 0 keeps each folder once and moves it to
                    // the front. Example: stored [A, B], then selected files in C and in A give
                    // [C, A, B] and then [A, C, B], so the folder of the last file in
                    // selectedFiles ends up first.
                    list.remove(path);
                    list.add(0, path);
                }
            }
        }
        // Trims from the end, so only the 10 most recently used folders survive.
        while (list.size() > 10) {
            list.remove(list.size() - 1);
        }
        // Nothing is written when the list is empty.
        if (list.size() > 0) {
            JsonUtils.writeObject(FileHelper.getCommonFoldersPath(), cf);
        }
    }

    private void setConfirmListener() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onSelectionChanged(long diffSize) {
        // diffSize is a signed delta, so adding 2048 bytes and later passing -2048 brings the
        // total back to 0.
        selectedSize+=diffSize;
        sizeText.setText(getString(R.string.already_select, FileHelper.formatFileSize(selectedSize)));

        // The count comes from the shared selectedFiles list, not from the deltas; one chosen file
        // with the default limit shows "(1/3)".
        String s = "(" + FilePickerConfig.getInstance().selectedFiles.size() + "/" + FilePickerConfig.getInstance().maxSelectable + ")";
        confirmButton.setText(getString(R.string.file_select_res,s));
    }


    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the one after confirm; only an unconfirmed exit discards
        // the selection shared through FilePickerConfig, so the next picker starts empty.
        if (!confirmed) {
            FilePickerConfig.getInstance().selectedFiles.clear();
        }
    }

    private void initTabs(){
        MagicIndicator magicIndicatorTop = (MagicIndicator) findViewById(R.id.magic_indicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        magicIndicatorTop.setNavigator(navigator);
        // Keeps the highlighted title and indicator in step with the pager's scrolling and page
        // changes.
        ViewPagerHelper.bind(magicIndicatorTop, viewPager);

        // Two titles to match the two pages FilePickerPagerAdapter returns; index 0 is the page
        // built with true.
        final String[] titles = {getString(R.string.file_normal),getString(R.string.file_all)};
        // The underline colour is resolved once from the current theme, while title colours are
        // resolved again for each title view below.
        final int underlineColor = ThemeUtils.resolveAttrFromContext(this, R.attr.topbar_underline_color).data;

        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                lineIndicator = new LinePagerIndicator(context);
                lineIndicator.setMode(1);
                lineIndicator.setRoundRadius(DensityUtils2.dp2px(1.0f));
                lineIndicator.setLineHeight(DensityUtils2.dp2px(2.7f));
                lineIndicator.setColors(underlineColor);
                return lineIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView badgePagerTitleView = new SimplePagerTitleView(context);
                badgePagerTitleView.setText(titles[index]);
                badgePagerTitleView.setTextSize(16);
                badgePagerTitleView.setNormalColor(ThemeUtils.resolveAttrFromContext(FilePickerActivity.this,R.attr.topbar_textColor_normal).data);
                badgePagerTitleView.setSelectedColor(ThemeUtils.resolveAttrFromContext(FilePickerActivity.this,R.attr.topbar_textColor_sel).data);
                badgePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title switches the page, and the indicator follows through the
                        // binding above.
                        viewPager.setCurrentItem(index);
                    }
                });
                return badgePagerTitleView;
            }
        });

        viewPager.setAdapter(new FilePickerPagerAdapter(getSupportFragmentManager()));
    }

    public class FilePickerPagerAdapter extends FragmentPagerAdapter {
        public FilePickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem runs only when the FragmentManager holds no fragment for the position yet,
            // and it is the only place the activity is registered as a page's selection listener.
            if (position == 0) {
                normalFragment = FileAllFragment.newInstance(true);
                ((FileAllFragment) normalFragment).setSelectionListener(FilePickerActivity.this);
                return normalFragment;
            } else {
                allFragment = FileAllFragment.newInstance(false);
                ((FileAllFragment) allFragment).setSelectionListener(FilePickerActivity.this);
                return allFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                // The base class can return a fragment the FragmentManager already holds without
                // calling getItem, so the field is updated here to point at the instance actually
                // shown.
                normalFragment = (Fragment) super.instantiateItem(container, position);
                return normalFragment;
            } else {
                allFragment = (Fragment) super.instantiateItem(container, position);
                return allFragment;
            }
        }
    }

}
