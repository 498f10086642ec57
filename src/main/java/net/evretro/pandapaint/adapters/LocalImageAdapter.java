/*
 * Backs an image-picker grid in which adapter position 0 is a fixed camera tile and positions 1..n
 * show the current folder's images at index position - 1. Selection is kept in two parallel lists,
 * one of adapter positions and one of ImageInfo objects. toggleSelection creates these lists
 * lazily, and setFolder resets both to null. Tapping a check button toggles the selection and
 * reports the new count to the listener, or shows a limit toast, and then rebinds every row.
 * Tapping the image posts a ShowCameraEvent for the camera tile or passes the position to the
 * listener. restoreSelection replays positions through toggleSelection, which reads the folder's
 * data, so a folder must already be set.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.event.ShowCameraEvent;
import net.evretro.pandapaint.model.ImageFolder;
import net.evretro.pandapaint.model.ImageInfo;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

public class LocalImageAdapter extends RecyclerView.Adapter<LocalImageAdapter.ViewHolder> {
    private Context context;
    private ImageFolder folder;
    private RequestOptions requestOptions;   //使用glide加载的格式
    /**
     * Holds adapter positions with the camera offset included, so image index 0 is stored as 1.
     * The list stays null until the first toggle and again after setFolder.
     */
    private ArrayList<Integer> selectedPositions;  //选中的图片位置
    /**
     * Kept in step with selectedPositions. Entries are removed by ImageInfo equality, not by
     * index.
     */
    private ArrayList<ImageInfo> selectedImages;  //选中的图片
    private int itemSize;  //item的大小
    private OnImageSelectListener listener;
    private int maxSelectCount;   //最大选择图片数量

    public interface OnImageSelectListener { //回调
        void onItemClick(int position);

        void onSelectionChanged(int selectedCount);
    }

    public LocalImageAdapter(Context context, int imageMargin, int maxSelectCount) {
        this.context = context;
        // Worked example: a canvasWidth of 1080 and dp2px(10) = 30 give 1080 - 60 = 1020 px of
        // usable width.
        int mainSpaceWidth = AppState.canvasWidth - DensityUtils2.dp2px(10.0F) * 2;
        // Two margins are taken out and the rest is split three ways. Continuing the example with
        // imageMargin 10: (1020 - 20) / 3 = 333.3, truncated to 333.
        itemSize = (int) ((mainSpaceWidth - imageMargin * 2) / 3f);
        // Glide decodes each image at the cell's square size, and nothing is written to its disk
        // cache.
        requestOptions = new RequestOptions()
                .override(itemSize, itemSize)
                .transform(new RoundedCornersTransformation(4))
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        this.maxSelectCount = maxSelectCount;
    }

    //点击选择以及取消选择
    private boolean toggleSelection(int position) {
        // Returns false only when the limit is already reached and maxSelectCount is not 1. With a
        // limit of 1, a tap on a new image replaces the old choice instead. position is an adapter
        // position, so the image is read at position - 1.
        if (selectedPositions == null) {
            selectedPositions = new ArrayList<>();
        }
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        if (selectedPositions.contains(position)) {
            // The Integer cast selects remove(Object). Without it, remove(int) would delete
            // whatever sits at index position in the list.
            selectedPositions.remove((Integer) position);
            selectedImages.remove(folder.getDatas().get(position - 1));
            return true;
        } else {
            // Example: with maxSelectCount 9 and 9 already chosen, a tenth tap returns false and
            // nothing changes.
            if (selectedPositions.size() >= maxSelectCount) {
                if (maxSelectCount == 1) {
                    selectedPositions.clear();
                    selectedPositions.add(position);
                    selectedImages.clear();
                    selectedImages.add(folder.getDatas().get(position - 1));
                    return true;
                } else {
                    return false;
                }
            } else {
                selectedPositions.add(position);
                selectedImages.add(folder.getDatas().get(position - 1));
                return true;
            }
        }
    }

    /**
     * Returns the live list, which may be null when nothing has been selected since the last
     * setFolder.
     */
    public ArrayList<ImageInfo> getSelectedImages() {
        return selectedImages;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view is inflated without a parent, so the root's XML layout params are dropped. The
        // params set below take their place.
        View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_local_image, null);
        // The cell's height is fixed to itemSize while its width fills the grid span.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                itemSize);
        convertView.setLayoutParams(params);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Holders are recycled, so the camera tile must clear the check button's listener and
        // visibility left over from an image row.
        if (position == 0) {
            viewHolder.imageView.setImageResource(R.drawable.ic_camera);
            viewHolder.checkButton.setVisibility(View.GONE);
            viewHolder.checkButton.setOnClickListener(null);
            viewHolder.cameraText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cameraText.setVisibility(View.GONE);
            // Position 1 maps to the folder's first image.
            ImageInfo image = folder.getDatas().get(position - 1);
            try {
                // An edited copy's path takes precedence over the original path when it is set.
                GlideUtil.getGlideFromContext(context).load(StringDecoder.decode("") + (image.editPath == null ?  image.path : image.editPath)).apply(requestOptions)
                        .into(viewHolder.imageView);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            // Check state is recomputed from selectedPositions on every bind, because the holder
            // may have shown another image before.
            viewHolder.checkButton.setVisibility(View.VISIBLE);
            //如果传入过已选择的数据，需要根据传入的数据还原已选择的数状态
            if (selectedPositions != null && selectedPositions.contains(position)) {
                viewHolder.checkButton.setSelected(true);
            } else {
                viewHolder.checkButton.setSelected(false);
            }
            // The listener captures the position at bind time. The notifyDataSetChanged below
            // rebinds every row, so no row keeps a stale position.
            viewHolder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toggleSelection(position)) {  //点击选中或取消选中
                        if (listener != null) {
                            listener.onSelectionChanged(selectedPositions == null ? 0 : selectedPositions.size());
                        }
                    } else {
                        // The limit is formatted into the localized message shown when a tap is
                        // refused.
                        ToastHelper.show(String.format(ResourceHelper.getString(R.string.max_sel_img), maxSelectCount));
                    }
                    // Every row is refreshed even when the toggle was refused, so all check marks
                    // repaint.
                    notifyDataSetChanged();
                }
            });
        }
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera tile raises a ShowCameraEvent on the EventBus rather than calling the
                // listener.
                if (position == 0) {
                    EventBus.getDefault().post(new ShowCameraEvent());
                } else if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra item for the camera tile. With no folder or no data, only the camera tile is
        // shown.
        return folder == null || folder.getDatas() == null ? 1 : folder.getDatas().size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id does not follow a given image when the list changes.
        return position;
    }

    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Clears any selection and reports a count of 0. It does not call notifyDataSetChanged itself.
     */
    public void setFolder(ImageFolder folder) {
        this.folder = folder;
        //重新置空，准备下一次选择
        selectedImages = null;
        selectedPositions = null;
        if (listener != null) {
            listener.onSelectionChanged(0);
        }
    }

    /**
     * Callers pass zero-based image indices. Example: [0, 2] selects adapter positions 1 and 3. A
     * duplicate index toggles that image back off. Beyond the limit, extra entries are refused, or
     * with a limit of 1 the last one wins.
     */
    public void restoreSelection(ArrayList<Integer> selectedPositions) {
        if (selectedPositions != null) {
            this.selectedPositions = new ArrayList<>();
            selectedImages = new ArrayList<>();
            for (Integer item :
                    selectedPositions) {
                //position 与 item之间有长度为1的偏差。 selectedPositions传入的position不包括相机的位置，而这里是要加上0这个位置
                toggleSelection(item + 1);
            }
        } else {
            this.selectedPositions = null;
            this.selectedImages = null;
        }
        if (listener != null) {
            listener.onSelectionChanged(this.selectedPositions == null ? 0 : this.selectedPositions.size());
        }
    }


    public void setOnSelectListener(OnImageSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Kept as an inner class so that it can reach the adapter's context for theming.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView checkButton;
        TextView cameraText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cameraText = (TextView) itemView.findViewById(R.id.tv_camera);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            checkButton = (ImageView) itemView.findViewById(R.id.checkbtn);
            // Each holder gets its own checkable drawable, whose selected state shows the check
            // mark.
            checkButton.setImageDrawable(ThemeDrawables.createCheckableIcon(context));
            // A rounded, theme-coloured background sits behind the image while it loads.
            imageView.setBackground(ThemeDrawables.createSolidRoundedDrawable(
                    SmartUtil.dp2px(4.0F),
                    ThemeUtils.resolveAttrFromContext(context, R.attr.replied_comment_bg).data
            ));
        }
    }
}
