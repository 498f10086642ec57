/*
 * Lets the user pick up to 20 of their own brushes from every brush package and packs the picks
 * into one file that goes back to the caller. initData gathers the brushes into allBrushes, and
 * initView builds the list and the top-bar action. BrushAdapter toggles entries in selectedBrushes
 * on row taps and rebinds the rows so the check boxes follow that list. The top-bar action exports
 * selectedBrushes through BrushFileManager and, on success, returns the file path plus the brush
 * names and ids through setResult before finishing.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vondear.rxtools.RxFileTool;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.paint.manager.BrushFileManager;
import net.evretro.pandapaint.paint.manager.BrushManager;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.BrushPackage;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.SelectPenView;
import net.evretro.pandapaint.view.TopBar;

// 分享笔刷选择界面
public class ChooseBrushActivity extends BaseActivity {

    /**
     * Every user brush across all packages, in package order; a row's adapter position indexes
     * straight into this list.
     */
    private ArrayList<BrushModel.Brush.Builder> allBrushes = new ArrayList<>();
    /**
     * Brushes the user has ticked, in tick order, capped at 20 by BrushAdapter.onClick; membership
     * is tested with contains against the same Builder objects taken from allBrushes.
     */
    private ArrayList<BrushModel.Brush.Builder> selectedBrushes =
            new ArrayList<>();

    private RecyclerView recyclerView;

    public static void start(Activity context) {
        Intent starter = new Intent(context, ChooseBrushActivity.class);
        // Request code 600 is what the caller must match in onActivityResult to read the exported
        // file path and the brush lists.
        context.startActivityForResult(starter, 600);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        List<BrushPackage> brushPackages =
                BrushManager.getInstance().getBrushPackages();
        // Concatenates each package's user brushes, so the list shows them grouped in the order
        // getBrushPackages returns the packages.
        for (BrushPackage bp : brushPackages) {
            allBrushes.addAll(bp.getBrushesUser());
        }
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BrushAdapter());
        // With no item animator, the full rebinds after each tap simply redraw the rows.
        recyclerView.setItemAnimator(null);

        // Passing true follows attribute references, so typedValue.data holds the final divider
        // color handed to the divider builder.
        TypedValue typedValue = new TypedValue();
        getTheme()
                .resolveAttribute(R.attr.all_line_gray, typedValue, true);
        HorizontalDividerItemDecoration.Builder builder =
                new HorizontalDividerItemDecoration.Builder(this);

        builder.color(typedValue.data)
                .sizeResId(R.dimen.divider);
        HorizontalDividerItemDecoration divider = builder.build();
        recyclerView.addItemDecoration(divider);


        TopBar topBar = findViewById(R.id.topbar);
        topBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export needs at least one brush; with none picked, only a warning toast shows
                // and nothing is written.
                if (selectedBrushes.isEmpty()) {
                    ToastHelper.showResToast(R.string.please_choose_brush,
                            ToastHelper.ToastType.WARNING);
                } else {
                    // 生成笔刷文件
                    String cacheDir = FileHelper.getImBrushCacheDir();
                    // The name joins the format string with the user id, a decoded string and the
                    // current time in milliseconds, so repeated exports by the same user get
                    // distinct file names.
                    String name = String.format(getString(R.string.im_send_brush_name), AppState
                            .loginUser.getId() + StringDecoder.decode("") + System.currentTimeMillis());
                    String file = cacheDir + File.separator + name;
                    BrushFileManager bfm = new BrushFileManager();
                    // Scratch directory for brush textures during the export; it is deleted at the
                    // end whether the export succeeds or fails.
                    String textureDir = FileHelper.getTempDir() +
                            File.separator + StringDecoder.decode("");
                    boolean succeeded = bfm.exportBrushes(ChooseBrushActivity.this,
                            selectedBrushes, file, textureDir);
                    // On success the result carries the file path and two parallel lists, where
                    // index i in names and in ids describes the same selected brush, in the order
                    // the brushes were ticked.
                    if (succeeded) {
                        Intent data = new Intent();
                        data.putExtra(StringDecoder.decode(""), file);
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<String> ids = new ArrayList<>();
                        for (BrushModel.Brush.Builder brushBuilder : selectedBrushes) {
                            names.add(brushBuilder.getName());
                            ids.add(brushBuilder.getId());
                        }
                        data.putStringArrayListExtra(StringDecoder.decode(""), names);
                        data.putStringArrayListExtra(StringDecoder.decode(""), ids);
                        setResult(RESULT_OK, data);
                        // finish only schedules the close, so the texture cleanup after this
                        // branch still runs.
                        finish();
                    } else {
                        // Removes a partly written export so a failed attempt leaves no file in
                        // the cache directory; the screen stays open for another try.
                        RxFileTool.deleteFileOrDir(file);
                    }
                    // 清理临时文件
                    RxFileTool.deleteFileOrDir(textureDir);
                }
            }
        });
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_choose_brush);
    }

    /**
     * Reads allBrushes to fill the rows and writes selectedBrushes on taps; one instance serves as
     * the click listener for every row view.
     */
    class BrushAdapter extends RecyclerView.Adapter<BrushViewHolder> implements
            View.OnClickListener {

        @Override
        public void onBindViewHolder(@NonNull BrushViewHolder holder,
                                     int position) {
            BrushModel.Brush.Builder brush = allBrushes.get(position);
            BrushManager manager = BrushManager.getInstance();
            BrushPackage pkg = manager.findPackage(brush.getPkgId());
            // The icon path depends on both the brush and its owning package, which is looked up
            // by the brush's package id.
            String iconPath = SelectPenView.getBrushIconPath(pkg, brush);
            try {
                // Disk caching is off, so each bind loads the icon from iconPath instead of a
                // cached copy; a Glide lookup failure only prints the stack trace and the row
                // still gets its name and check state.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).fitCenter();
                net.evretro.pandapaint.utils.GlideUtil
                        .getGlideFromFragmentActivity(ChooseBrushActivity.this)
                        .asBitmap().load
                                (iconPath).apply(options).into(holder.icon);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            holder.name.setText(brush.getName());
            // The check state is set in both branches because row views are recycled; a row reused
            // from a ticked brush would otherwise stay ticked.
            if (selectedBrushes.contains(brush)) { // 已经选中
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The tag is how onClick maps a tapped row back to its brush, and it is reset on every
            // bind so a recycled view points at its current brush.
            holder.itemView.setTag(brush);
        }

        @NonNull
        @Override
        public BrushViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                  int viewType) {
            View v =
                    LayoutInflater.from(ChooseBrushActivity.this).inflate(R.layout.choose_brush_item, parent, false);
            BrushViewHolder holder = new BrushViewHolder(v);
            // Every row shares this adapter as its listener and is told apart only by the tag set
            // in onBindViewHolder.
            holder.itemView.setOnClickListener(this);
            return holder;
        }

        @Override
        public int getItemCount() {
            return allBrushes == null? 0 : allBrushes.size();
        }

        @Override
        public void onClick(View v) {
            // Only clicks from a view with the choose_brush_item id count, so the inflated row
            // root must carry that id.
            if (v.getId() == R.id.choose_brush_item) {
                BrushModel.Brush.Builder brush = (BrushModel.Brush.Builder) v.getTag();
                if (selectedBrushes.contains(brush)) {
                    selectedBrushes.remove(brush);
                } else {
                    // The limit applies only when adding. Example: with 20 ticked, tapping a new
                    // brush shows the hint formatted with 20 and changes nothing, while tapping a
                    // ticked brush drops the count to 19.
                    if (selectedBrushes.size() >= 20) {
                        String hint = String.format(ResourceHelper.getString(R.string.most_sel_brush_hint), 20);
                        ToastHelper.showTextToast(hint,
                                ToastHelper.ToastType.WARNING);
                        return;
                    }
                    selectedBrushes.add(brush);
                }
                // Rebinds every row so each check box reflects the new selection.
                notifyDataSetChanged();
            }
        }
    }

    static class BrushViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        CheckBox checkBox;

        BrushViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.brush_icon);
            name = itemView.findViewById(R.id.brush_name);
            checkBox = itemView.findViewById(R.id.brush_checkbox);
            // The check box ignores clicks so taps reach the row's listener, which owns the
            // selection; the box only mirrors selectedBrushes.
            checkBox.setClickable(false);
        }
    }

}
