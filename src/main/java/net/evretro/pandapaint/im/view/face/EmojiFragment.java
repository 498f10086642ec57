/*
 * A fragment that lays out one group of emojis as swipeable grid pages and reports taps to a
 * listener. newInstance stores the group index in the arguments. onCreateView binds the pager and
 * indicator and then calls loadArguments, which picks the emoji list and grid shape. showEmojis
 * then builds one GridView per page and sets the indicator's page count. In the default group each
 * page holds one fewer emoji so that a delete button can fill the last cell. Row heights come from
 * a stored grid height in preferences, which is refreshed after each grid is laid out.
 */
package net.evretro.pandapaint.im.view.face;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.session.store.ResourcePathResolver;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;

public class EmojiFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the group index and loadArguments reads it back.
     */
    public static final String ARG_GROUP = StringDecoder.decode("");
    ViewPager viewPager;
    EmojiIndicatorView indicator;
    private EmojiSelectListener listener;
    /**
     * Grid views for the current group, rebuilt by showEmojis and handed to the pager adapter as
     * the same list.
     */
    List<View> pages = new ArrayList<>();
    List<Emoji> emojis;

    /**
     * Placeholder grid shape; showEmojis replaces both values before any page is built.
     */
    private int columns = 7;
    private int rows = 3;
    /**
     * Cell width for groups other than the default one, and the cap on image height when captions
     * are shown.
     */
    private int itemSize = DensityUtils2.dp(76f);

    /**
     * 0 selects the default emoji set; a value n above 0 selects tab n-1 from EmojiLoader.
     */
    private int groupIndex = 0;

    /**
     * The default group reports through onEmojiSelected and onDeleteClicked; other groups report
     * through onGroupEmojiSelected, which also passes the group index.
     */
    public static interface EmojiSelectListener {
        void onEmojiSelected(Emoji emoji);
        void onGroupEmojiSelected(int groupIndex, Emoji emoji);
        void onDeleteClicked();
    }

    public void setListener(EmojiSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Ceiling division of the emoji count by the usable cells per page. Example: the default 6x5
     * grid gives 29 usable cells, so 60 emojis give 2 remainder 2, which means 3 pages.
     */
    private int countPages(final List<Emoji> emojis) {
        int full_size = emojis.size();
        int empty_size = groupIndex > 0 ? 0 : 1; // 默认表情每页最后一个是删除按钮 于是要减去1

        int page = full_size % (columns * rows - empty_size) == 0
                ? (full_size / (columns * rows - empty_size))
                : (full_size / (columns * rows - empty_size) + 1);

        return page;
    }

    /**
     * Builds the grid for one page. It takes that page's slice of emojis, pads the slice and
     * appends a delete cell in the default group, sizes rows from the stored grid height and wires
     * up clicks.
     */
    private View createPage(final int page, final List<Emoji> emojis, final int rowCount) {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(LayoutInflater.class);
        View view = inflater.inflate(R.layout.layout_face_grid, null);
        GridView gv = view.findViewById(R.id.chart_face_gv);

        int empty_size = groupIndex > 0 ? 0 : 1;
        // Example with 29 usable cells: page 2 covers indexes 58 up to min(87, size). The slice is
        // copied, so the padding below does not touch the source list.
        List<Emoji> itemDatas = new ArrayList<>(emojis.subList(page * (columns * rows - empty_size),
                Math.min((columns * rows - empty_size) * (page + 1), emojis.size())));

        // Pads a short last page with nulls so the delete button still lands in the final cell, at
        // position columns*rows-1.
        if (groupIndex == 0) {
            if (itemDatas.size() < columns * rows - empty_size) {
                int length = itemDatas.size();
                for (int i = length; i < columns * rows - empty_size; i++) {
                    itemDatas.add(null);
                }
            }
        }

        if (groupIndex == 0) {
            // The delete cell is a bitmap-only Emoji with code 0, so getView draws its bitmap
            // directly.
            Emoji deleteEmoji = new Emoji();
            deleteEmoji.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.face_delete));
            itemDatas.add(deleteEmoji);
        }

        // Stored grid height in pixels; 0 means no height has been stored yet.
        int height = PrefsHelper.getInt2(StringDecoder.decode(""), 0);
        if (height == 0) {  // 首次安装后 仅首次
            // Waits for layout so the grid has a measured height. If that height is still zero it
            // falls back to the default input height, stores the value, and only then sets the
            // adapter.
            gv.post(new Runnable() {
                @Override
                public void run() {
                    int itemHeight = gv.getMeasuredHeight();
                    if (itemHeight <= 0) {
                        itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.chat_input_default_height);
                    }

                    PrefsHelper.setInt(StringDecoder.decode(""),
                            itemHeight);

                    // Each row gets itemHeight / rowCount pixels, so 600 px over 5 rows gives 120
                    // px per cell; captions are shown only when there are fewer than 3 rows.
                    EmojiGridAdapter adapter = new EmojiGridAdapter(itemDatas, getContext(),
                            itemHeight / rowCount, rowCount < 3);
                    gv.setAdapter(adapter);
                    gv.setNumColumns(columns);
                }
            });
        } else {
            // A stored height already exists, so the adapter is set at once; the posted task below
            // only refreshes the stored value for later pages and ignores a zero measurement.
            EmojiGridAdapter adapter = new EmojiGridAdapter(itemDatas, getContext(),
                    height / rowCount, rowCount < 3);
            gv.setAdapter(adapter);
            gv.setNumColumns(columns);

            gv.post(new Runnable() {
                @Override
                public void run() {
                    int itemHeight = gv.getMeasuredHeight();
                    if (itemHeight > 0) {
                        PrefsHelper.setInt(StringDecoder.decode(""),
                                itemHeight);
                    }
                }
            });
        }

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Other groups have no delete cell, so any position maps straight into itemDatas.
                if (groupIndex > 0) {
                    listener.onGroupEmojiSelected(groupIndex, itemDatas.get(position));
                } else {
                    // With one cell reserved, the last grid position is the delete button; a null
                    // padding cell is passed to onEmojiSelected as null.
                    if (position == columns * rows - 1) {
                        if (listener != null) {
                            listener.onDeleteClicked();
                        }
                    } else {
                        if (listener != null) listener.onEmojiSelected(itemDatas.get(position));
                    }
                }
            }
        });

        // The GridView itself, not the inflated root, becomes the pager page.
        return gv;
    }

    /**
     * Stores the grid shape, then rebuilds the indicator, the page list and the pager adapter for
     * the given list.
     */
    private void showEmojis(List<Emoji> emojis, int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        int padding;
        if (emojis.size() > 0) {
            int height = emojis.get(0).getHeight();
            int code = emojis.get(0).getCode();
            if (code > 1000) {
                padding = DensityUtils2.dp(20f);
            }
        }

        // countPages reads columns and rows, so the indicator must be sized after they are
        // assigned above.
        initIndicator(emojis);
        pages.clear();
        int pageCount = countPages(emojis);
        for (int j = 0; j < pageCount; j++) {
            View page = createPage(j, emojis, rows);
            pages.add(page);
        }

        EmojiPagerAdapter adapter = new EmojiPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        // Remembers the previous page so the indicator can move from it to the newly selected one.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPage = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicator.playBy(currentPage, position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Needs viewPager and indicator to be bound already, because showEmojis uses both.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupIndex = arguments.getInt(ARG_GROUP);
        }

        if (groupIndex == 0) {
            emojis = EmojiLoader.getEmojis();
            showEmojis(emojis, 6,5);
        } else {
            // Tabs are indexed from 0 while tab groups start at 1. The tab's getIcon and getStyle
            // values become the columns and rows.
            EmojiTab tab = EmojiLoader.getTabs().get(groupIndex - 1);
            emojis = tab.getEmojis();
            showEmojis(emojis, tab.getIcon(), tab.getStyle());
        }
    }
    private void initIndicator(List<Emoji> emojis) {
        indicator.init(countPages(emojis));
    }

    /**
     * Puts the group index in the arguments bundle, which the fragment framework keeps when it
     * recreates the fragment.
     */
    public static EmojiFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt(ARG_GROUP, index);
        EmojiFragment fragment = new EmojiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_emoji, null);
        viewPager = view.findViewById(R.id.face_viewPager);
        indicator = view.findViewById(R.id.face_indicator);
        viewPager.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        // Runs only after both views are found, since building the pages needs them.
        loadArguments();

        return view;
    }

    /**
     * Pager adapter over prebuilt page views: each page is added to or removed from the container
     * rather than created on demand, and each view serves as its own key object.
     */
    class EmojiPagerAdapter extends PagerAdapter {

        private List<View> pages;

        public EmojiPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * Grid adapter for one page, in which null entries are padding cells. Cell sizes are applied
     * only when a new cell view is inflated.
     */
    class EmojiGridAdapter extends BaseAdapter {

        private List<Emoji> emojis;
        private Context context;
        private int itemHeight;
        private boolean showText;

        public EmojiGridAdapter(List<Emoji> emojis, Context context, int itemHeight, boolean showText) {
            this.emojis = emojis;
            this.context = context;
            this.itemHeight = itemHeight;
            this.showText = showText;
        }

        class EmojiViewHolder {
            LinearLayout rootLayout;
            ImageView imageView;
            TextView descView;
        }

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public Object getItem(int position) {
            return emojis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Emoji emoji = emojis.get(position);

            EmojiGridAdapter.EmojiViewHolder holder;
            View rowView = convertView;
            if (rowView == null) {
                holder = new EmojiGridAdapter.EmojiViewHolder();
                rowView = LayoutInflater.from(context).inflate(R.layout.item_face, null);
                holder.rootLayout = rowView.findViewById(R.id.root);
                holder.imageView = rowView.findViewById(R.id.face_image);
                holder.descView = rowView.findViewById(R.id.tv_desc);

                //控制组件尺寸
                FrameLayout.LayoutParams rootLayoutParams = (FrameLayout.LayoutParams) holder.rootLayout.getLayoutParams();
                LinearLayout.LayoutParams imgViewLayoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                // The default group uses the emoji's own width (32 dp unless set); other groups
                // use itemSize.
                if (emoji != null) {
                    int width = groupIndex == 0 ? emoji.getWidth() : itemSize;
                    int height = itemHeight;

                    rootLayoutParams.width = width;
                    rootLayoutParams.height = height;

                    // This visibility is only a first setting, because the bind step below resets
                    // it from showText on every call.
                    if (emoji.getCode() > 1000) {
                        holder.descView.setVisibility(View.VISIBLE);
                    } else {
                        holder.descView.setVisibility(View.GONE);
                    }
                    imgViewLayoutParams.width = width;
                    // With captions, the image height is capped at itemSize and leaves 22 dp for
                    // text. At 3x density a 240 px row gives min(228, 240 - 66) = 174 px.
                    if (!showText) {
                        imgViewLayoutParams.height = height;
                    } else {
                        imgViewLayoutParams.height = Math.min(itemSize, height - SmartUtil.dp2px(22f));
                    }
                }
                holder.rootLayout.setLayoutParams(rootLayoutParams);
                holder.imageView.setLayoutParams(imgViewLayoutParams);
                rowView.setTag(holder);
            } else {
                // A recycled cell keeps the sizes that were set when it was first inflated.
                holder = (EmojiGridAdapter.EmojiViewHolder) convertView.getTag();
            }

            if (emoji != null) {
                holder.descView.setVisibility(showText ? View.VISIBLE : View.GONE);

                // Codes under 1000 draw the bundled bitmap; codes of 1000 and above are loaded
                // through Glide from a path that ResourcePathResolver builds for that code.
                if (emoji.getCode() < 1000) {
                    holder.imageView.setImageBitmap(emoji.getBitmap());
                } else {
                    try {
                        GlideUtil.getGlideFromContext(getContext())
                                        .load(StringDecoder.decode("")
                                        + String.format(Locale.getDefault(), ResourcePathResolver.buildPath(emoji.getCode()), emoji.getCode()))
                                        .into(holder.imageView);
                    } catch (GlideUtil.GlideException e) {
                        // A failed load is only logged, and binding carries on.
                        e.printStackTrace();
                    }

                    if (showText) {
                        holder.descView.setText(emoji.getName());
                    }
                }
            } else {
                // Padding cells hide the caption.
                holder.descView.setVisibility(View.GONE);
            }
            return rowView;
        }
    }

}
