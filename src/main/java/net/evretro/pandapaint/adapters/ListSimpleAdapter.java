/*
 * Backs a RecyclerView of drawing topics that in layout mode 0 is preceded by an album header, a
 * horizontally scrolling row of subscribed albums and a topic header. The item count and view type
 * decide which holder each position gets: the two headers get their text and click targets in
 * onBindViewHolder, and every other row is bound by its holder's bind. The album row owns a nested
 * SubscribedAlbumAdapter fed from the albums list, which setAlbums refills. Every holder registers
 * its views with one shared ThemeApplier builder, so onUiModeChange can recolour all created rows
 * at once and then pass the change on to the nested adapter.
 */
package net.evretro.pandapaint.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.tendcloud.tenddata.TCAgent;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.AllSubscribedAlbumActivity;
import net.evretro.pandapaint.activities.TopicDetailActivity;
import net.evretro.pandapaint.activities.TopicListActivity;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeChangeListener;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NO_DATA_TYPE;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

/**
 * Topic rows come from the base class's items list, and albums come from the separate albums list.
 */
public class ListSimpleAdapter extends BaseAdapter<TopicBean.DataBean, ListSimpleAdapter.BaseViewHolder> implements ThemeChangeListener {

    /**
     * Holds the last divider decoration built for the album row.
     */
    private VerticalDividerItemDecoration dividerDecoration;
    /**
     * The same list object is passed to the album adapter when the album row is created, so it is
     * refilled in place and never replaced.
     */
    private List<PaintAlbum> albums = new ArrayList<>();
    /**
     * Set when the album row's view is created and null before that, so callers check it before
     * notifying it or passing on theme changes.
     */
    private SubscribedAlbumAdapter albumAdapter;

    /**
     * Clears and refills the existing list rather than assigning the argument, so the nested
     * adapter keeps seeing the new albums; both adapters are notified so the outer list and the
     * album row redraw.
     */
    public void setAlbums(List<PaintAlbum> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rounds loaded topic covers with a radius of 4.
     */
    private RequestOptions requestOptions;
    private int layoutMode = 0;//为0时列表前三项为专辑和话题的头部
    /**
     * Collects every view that should follow the theme; each holder constructor adds to it, and
     * onUiModeChange applies it.
     */
    private ThemeApplier.ThemeBuilder themeApplier;

    public ListSimpleAdapter(Context context, int layoutMode) {
        super(context);
        this.layoutMode = layoutMode;
        requestOptions = new RequestOptions()
                .transform(new RoundedCornersTransformation(4));
        // Casts the context to Activity, so the adapter must be built with an Activity context or
        // this throws ClassCastException.
        themeApplier = new ThemeApplier.ThemeBuilder((Activity) context);
    }

    @Override
    protected ListSimpleAdapter.BaseViewHolder createViewHolder(View view) {
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // View type 1 is the topic header; its "all" link reports an event and opens the topic
        // list.
        if (getItemViewType(position) == 1) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.nameText.setText(ResourceHelper.getString(R.string.topics));
            viewHolder.showAllText.setText(ResourceHelper.getString(R.string.All_drawing_topic));
            viewHolder.showAllText.setOnClickListener((v) -> {
                TCAgent.onEvent(context, StringDecoder.decode(""));
                TopicListActivity.start(context, 0);
            });
        } else if (getItemViewType(position) == 0) {
            // View type 0 is the album header; its link opens every subscribed album for the
            // logged-in user, whose id is read when the link is clicked.
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.nameText.setText(ResourceHelper.getString(R.string.activity_paint_album));

            viewHolder.showAllText.setText(StringDecoder.decode("") + ResourceHelper.getString(R.string.All_subscription));
            viewHolder.showAllText.setOnClickListener((v) -> {
                TCAgent.onEvent(context, StringDecoder.decode(""));
                AllSubscribedAlbumActivity.start(context, AppState.loginUser.getId());
            });
        } else {
            // View types 2 and 3 bind through their holders, since header holders leave bind
            // empty.
            holder.bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // Mode 0 adds three leading rows (album header, album row, topic header). With 5 topics
        // the count is 8.
        if (layoutMode == 0) {
            if (items != null && items.size() != 0) {
                return super.getItemCount() + 3;
            }
            // With no topics, mode 0 still returns 4 so that one topic row can show the no-data
            // view under the headers.
            return 4;
        }
        return super.getItemCount();
    }

    //0:专辑头部 1:话题头部 2:专辑列表 3:话题
    @Override
    public int getItemViewType(int position) {
        // Position 1 is the album row (type 2) and position 2 is the topic header (type 1), so the
        // types do not follow position order. Outside mode 0 every row is a topic.
        if (layoutMode == 0) {
            if (position == 0) {
                return 0;
            }
            if (position == 1) {
                return 2;
            }
            if (position == 2) {
                return 1;
            }
        }
        return 3;
    }

    @Override
    public ListSimpleAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both headers share one layout and are told apart only in onBindViewHolder.
        if (viewType == 1 || viewType == 0) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_simple_header, parent, false);
            return new HeaderViewHolder(root);
        }
        if (viewType == 3) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_simple, parent, false);
            return new TopicViewHolder(root);
        }
        // Sets up the nested horizontal album list and its empty view, and builds a new
        // SubscribedAlbumAdapter over the albums list. Each call replaces the albumAdapter field.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_subscribed, parent, false);
            EmptyRecyclerView rvAlbum = view.findViewById(R.id.rv_album);
            NoDataAndErrorDataView viewAlbumNoData = (NoDataAndErrorDataView) view.findViewById(R.id.view_no_data);
            rvAlbum.setEmptyView(viewAlbumNoData);
            rvAlbum.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            albumAdapter = new SubscribedAlbumAdapter(context, false);
            albumAdapter.setItems(albums);
            rvAlbum.setAdapter(albumAdapter);
            if (dividerDecoration != null) {
                rvAlbum.removeItemDecoration(dividerDecoration);
            }

            // A transparent 11dp divider gives spacing between album cards without drawing a line.
            VerticalDividerItemDecoration.Builder dividerBuilder = new VerticalDividerItemDecoration.Builder(context);
            dividerBuilder.color(0);
            dividerBuilder.size(DensityUtils2.dpToPx(11f));
            rvAlbum.addItemDecoration(dividerDecoration = dividerBuilder.build());


            return new AlbumViewHolder(view);
        }
        return null;
    }

    /**
     * Applies the new mode to every view registered so far, then forwards it so the nested album
     * row recolours too.
     */
    @Override
    public void onUiModeChange(Resources.Theme theme, int uiMode) {
        if (themeApplier != null) {
            themeApplier.build().apply(uiMode);
            if (albumAdapter != null) {
                albumAdapter.onUiModeChange(theme, uiMode);
            }
        }
    }

    /**
     * Lets onBindViewHolder call bind on any row type without casting.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bind(int postion);
    }

    /**
     * Used for both header types. Its no-data views are only tinted here, never shown or hidden.
     */
    public class HeaderViewHolder extends BaseViewHolder {

        private View rootView;

        private TextView nameText;
        private TextView showAllText;

        private View noDataView;
        private AppCompatImageView noDataIcon;
        private TextView tipsText;

        /**
         * Marks the header long-clickable and registers its background, no-data icon and texts for
         * theme tinting.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            rootView.setLongClickable(true);
            nameText = itemView.findViewById(R.id.textView_name);
            showAllText = itemView.findViewById(R.id.textView_show_all);
            noDataView = itemView.findViewById(R.id.view_no_data);
            noDataIcon = itemView.findViewById(R.id.imageView_no_data);
            tipsText = itemView.findViewById(R.id.textView_tips);


            themeApplier.addViewTint(itemView, R.attr.item_clor);
            themeApplier.addViewTint(noDataView, R.attr.item_clor);
            themeApplier.addImageTints(R.attr.no_data_icon_color, noDataIcon);

            themeApplier.addTextColor(nameText, R.attr.item_text_color);
            themeApplier.addTextColor(showAllText, R.attr.colorAccent);
            themeApplier.addTextColor(tipsText, R.attr.time_text_color);
        }

        /**
         * Header text and clicks are set in onBindViewHolder instead.
         */
        @Override
        protected void bind(int position) {
        }

    }

    /**
     * Shows one topic, or a no-data message when there are no topics.
     */
    public class TopicViewHolder extends ListSimpleAdapter.BaseViewHolder {
        public View rootView;
        public MaskImageView headImage;
        public TextView titleText;

        public RelativeLayout dataView;
        public NoDataAndErrorDataView noDataView;

        public AppCompatImageView topIcon;
        public TextView countText;
        public TextView roleText;
        public View divider;

        public TopicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            divider = itemView.findViewById(R.id.divider);
            headImage = (MaskImageView) rootView.findViewById(R.id.img_head);
            titleText = (TextView) rootView.findViewById(R.id.tv_title);
            roleText = (TextView) rootView.findViewById(R.id.textView_role);

            dataView = (RelativeLayout) rootView.findViewById(R.id.data_view);
            noDataView = (NoDataAndErrorDataView) rootView.findViewById(R.id.view_no_data);

            topIcon = (AppCompatImageView) rootView.findViewById(R.id.iv_top);
            // Tints the pin icon with the current accent colour now, and also registers it below
            // so later theme changes recolour it.
            topIcon.setImageDrawable(ThemeUtils.createTintedDrawable(context, R.drawable.ic_top, ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data));
            countText = (TextView) rootView.findViewById(R.id.textView_count);

            noDataView.showType(NO_DATA_TYPE.NO_DATA);
            countText.setBackground(ThemeDrawables.createDefaultAccentCorner(context));

            themeApplier.addViewTint(rootView, R.attr.item_clor);
            themeApplier.addViewTint(divider, R.attr.all_line_gray);
            themeApplier.addTextColor(titleText, R.attr.item_text_color);
            themeApplier.addMaskImage(headImage);
            themeApplier.addImageTints(R.attr.setting_arrow_color, rootView.findViewById(R.id.imageView11));
            themeApplier.addGradientBackgrounds(R.attr.colorAccent, countText);
            themeApplier.addImageTints(R.attr.colorAccent, topIcon);
        }

        /**
         * Recycled holders may move between the empty and data states, so both branches reset
         * visibility, size and padding.
         */
        @Override
        protected void bind(int position) {
            if (layoutMode == 0) {
                // Removes the three leading rows in mode 0: position 3 becomes items index 0.
                position = position - 3;
            }
            // The empty state makes the single row 160dp tall with a 30dp top padding, so the
            // no-data message sits below the headers.
            if (items == null || items.size() == 0) {
                dataView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = rootView.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Width comes from AppState.canvasWidth, not from the parent's width.
                params.width = AppState.canvasWidth;
                params.height = DensityUtils2.dpToPx(160f);
                rootView.setPadding(0, DensityUtils2.dpToPx(30f), 0, 0);
                rootView.setLayoutParams(params);
                return;
            }
            // A null entry leaves the row exactly as it was last bound.
            TopicBean.DataBean dataBean = items.get(position);
            if (dataBean != null) {
                dataView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = rootView.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.width = AppState.canvasWidth;
                params.height = DensityUtils2.dpToPx(60f);
                // Clears the padding the empty state may have left on a recycled row.
                rootView.setPadding(0, 0, 0, 0);
                rootView.setLayoutParams(params);
                try {
                    GlideUtil.getGlideFromContext(context).load(dataBean.getCoverUrl())
                            .apply(requestOptions).into(headImage);
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }

                titleText.setText(StringDecoder.decode("") + dataBean.getName());
                // Level 3 shows the creator badge and level 2 the manager badge, each coloured
                // from its own theme attribute. Any other level hides the badge.
                if (dataBean.getLevel() == 3) {
                    roleText.setVisibility(View.VISIBLE);
                    TypedValue typedValue = ThemeUtils.resolveAttrFromContext(context, R.attr.topic_creator_color);
                    roleText.setBackgroundColor(typedValue.data);
                    roleText.setText(R.string.topic_member_creator);
                    if (themeApplier != null) {
                        themeApplier.addViewTint(roleText, R.attr.topic_creator_color);
                    }
                } else if (dataBean.getLevel() == 2) {
                    roleText.setVisibility(View.VISIBLE);
                    TypedValue typedValue = ThemeUtils.resolveAttrFromContext(context, R.attr.topic_manager_color);
                    roleText.setBackgroundColor(typedValue.data);
                    roleText.setText(R.string.topic_member_manager);
                    if (themeApplier != null) {
                        themeApplier.addViewTint(roleText, R.attr.topic_manager_color);
                    }
                } else {
                    roleText.setVisibility(View.GONE);
                }
                // Shows the pin icon only for pinned topics.
                if (dataBean.isIsToped()) {
                    topIcon.setVisibility(View.VISIBLE);
                } else {
                    topIcon.setVisibility(View.GONE);
                }
                //未读消息数>0且layoutMode不为1时显示未读消息数
                if (dataBean.getUnreadCount() > 0 && layoutMode != 1) {
                    countText.setVisibility(View.VISIBLE);
                    // Counts of 99 or more show a fixed decoded label instead of the number. For
                    // example, 42 is shown as "42".
                    if (dataBean.getUnreadCount() >= 99) {
                        countText.setText(StringDecoder.decode(""));
                    } else {
                        countText.setText(dataBean.getUnreadCount() + "");
                    }
                } else {
                    countText.setVisibility(View.GONE);
                }

                // Clicking clears the bean's unread count before opening the topic detail, so when
                // the row is next bound it hides the count badge.
                itemView.setOnClickListener(v ->
                {
                    //这里打开话题详情界面，同时将未读数清零
                    if (dataBean.getUnreadCount() > 0) {
                        dataBean.setUnreadCount(0);
                    }
                    TCAgent.onEvent(context,
                            StringDecoder.decode(""));
                    TopicDetailActivity.start(context,
                            dataBean, 1);
                });
                itemView.setLongClickable(true);
            }
        }
    }

    /**
     * Holds the album row whose nested RecyclerView was set up in onCreateViewHolder, and
     * registers the row's texts and images for theme tinting.
     */
    public class AlbumViewHolder extends ListSimpleAdapter.BaseViewHolder {
        public View rootView;
        public MaskImageView headImage;
        public TextView titleText;
        public TextView descText;
        public TextView updateText;
        private View divider;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            headImage = (MaskImageView) rootView.findViewById(R.id.img_head);
            titleText = (TextView) rootView.findViewById(R.id.tv_title);
            descText = (TextView) rootView.findViewById(R.id.tv_desc);
            updateText = (TextView) rootView.findViewById(R.id.tv_update);

            divider = rootView.findViewById(R.id.divider);

            themeApplier.addViewTint(itemView, R.attr.item_clor);
            themeApplier.addViewTint(divider, R.attr.bg_color);
            themeApplier.addMaskImage(headImage);
            themeApplier.addTextColor(titleText, R.attr.bold_text_color);
            themeApplier.addTextColor(descText, R.attr.time_text_color);
            themeApplier.addTextColor(updateText, R.attr.item_text_color);
        }

        /**
         * Only refreshes the nested adapter: the album data lives in the shared albums list, not
         * in the holder.
         */
        @Override
        protected void bind(int postion) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the position as the id, so ids follow positions and not topics.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
