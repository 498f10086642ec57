/*
 * Adapts a list of DrawIdea records into RecyclerView rows, using one of two row layouts chosen by
 * the subscribe-mode flag when a holder is created. onBindViewHolder fills each row from the idea
 * at that position, loads the cover through Glide and stores the idea as a view tag. The adapter
 * itself is the click listener for those tagged views. onClick reads the tag back and either hands
 * the idea to the registered OnItemClickListener or opens a zoomed preview of the cover. The list
 * is shared state changed by removeIdea, addIdea, addIdeas and setIdeas, and the two mode flags
 * are read only when holders are created or bound.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.NumberFormatUtils;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.commonImagepre.ImageData;
import net.evretro.pandapaint.view.commonImagepre.ImagePreviewActivity;
import net.evretro.pandapaint.view.commonImagepre.ImagePreviewBuilder;
import net.evretro.pandapaint.view.commonImagepre.RestoreStyle;
import net.evretro.pandapaint.view.commonImagepre.ViewData;

public class DrawIdeaItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Receives row taps; while it is null, taps on a row body do nothing.
     */
    private OnItemClickListener listener;
    /**
     * Only the value 2 changes binding, by hiding the works and members counters; any other value,
     * including the default 1, shows and fills them.
     */
    private int displayMode = 1;
    /**
     * Read only in onCreateViewHolder: true inflates the compact subscribe layout and false the
     * full layout, so holders created before a change keep their old layout.
     */
    private boolean subscribeMode = false;
    /**
     * Stays null until setIdeas, addIdea or addIdeas supplies it; getItemCount counts null as
     * empty.
     */
    private List<DrawIdea> ideas;

    /**
     * The context argument is not stored; binding takes its context from each row's own view
     * instead.
     */
    public DrawIdeaItemAdapter(Context context) {

    }

    /**
     * Compact row: a cover, a title and the clickable data area that carries the idea as its plain
     * tag.
     */
    public class SubscribeViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout dataView;
        public MaskImageView headImage;
        public TextView titleView;
        public SubscribeViewHolder(View view) {
            super(view);
            dataView = (RelativeLayout) view.findViewById(R.id.data_view);
            headImage = (MaskImageView) view.findViewById(R.id.img_head);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Full row; every child lookup runs once per inflated view, so binding only sets values and
     * visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public MaskImageView headImage;
        public TextView titleView;
        public TextView subTitleView;
        public TextView activityView;
        public TextView worksView;
        public TextView membersView;
        public TextView ownerView;
        public TextView keywordView;
        public TextView keywordTagView;

        public View itemRoot;
        public View rootLayout;

        public ViewHolder(View view) {
            super(view);
            itemRoot = view;
            rootLayout = view.findViewById(R.id.ll_root);

            headImage = (MaskImageView) itemRoot.findViewById(R.id.img_head);
            titleView = (TextView) itemRoot.findViewById(R.id.tv_title);
            subTitleView = (TextView) itemRoot.findViewById(R.id.tv_subTitle);
            activityView = (TextView) itemRoot.findViewById(R.id.tv_activity);
            worksView = (TextView) itemRoot.findViewById(R.id.tv_works);
            membersView = (TextView) itemRoot.findViewById(R.id.rv_members);
            ownerView = (TextView) itemRoot.findViewById(R.id.tv_owner);
            keywordView = (TextView) itemRoot.findViewById(R.id.tv_keyword);
            keywordTagView = (TextView) itemRoot.findViewById(R.id.keyword);
            // The hint comes from StringDecoder and is set once per holder rather than on every
            // bind.
            subTitleView.setHint(StringDecoder.decode(""));
        }
    }

    /**
     * Removes by index and then redraws the whole list; an index outside the list makes
     * List.remove throw, and with no list yet it only refreshes.
     */
    public void removeIdea(int position) {
        if (ideas != null) {
            ideas.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends all given ideas, creating the list on first use, but does not call
     * notifyDataSetChanged, so the caller has to refresh the view afterwards; a null argument
     * makes addAll throw.
     */
    public void addIdeas(List<DrawIdea> ideas) {
        if (null == this.ideas) {
            this.ideas = new ArrayList<>();
        }
        this.ideas.addAll(ideas);
    }

    /**
     * Puts the new idea at the top: index 0 when the list has items, or a plain add when it is
     * empty, which also lands at index 0; then the whole list redraws.
     */
    public void addIdea(DrawIdea idea) {
        if (null == this.ideas) {
            this.ideas = new ArrayList<>();
        }
        if (this.ideas.size() > 0) {
            this.ideas.add(0, idea);
        } else {
            this.ideas.add(idea);
        }
        notifyDataSetChanged();
    }


    /**
     * With no list it returns a fresh empty list that is not kept, so adding to it never reaches
     * the adapter; otherwise it returns the adapter's own list.
     */
    public List<DrawIdea> getIdeas() {
        if (null == ideas) {
            return new ArrayList<>();
        }
        return ideas;
    }

    /**
     * Keeps the caller's list reference itself (null allowed) and does not notify, so later add
     * and remove calls change that same list.
     */
    public void setIdeas(List<DrawIdea> ideas) {
        this.ideas = ideas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSubscribeMode(boolean enable) {
        subscribeMode = enable;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    @Override
    public int getItemCount() {
        return ideas == null ? 0 : ideas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getItemCount keeps position inside the list; a null entry returns early and leaves
        // whatever a recycled holder last showed.
        DrawIdea idea = ideas.get(position);
        if (idea == null) {
            return;
        }
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Context context = viewHolder.itemView.getContext();
            try {
                // The cover is fitted inside the view, its source data cached on disk and its
                // corners rounded by 6; the compact row uses 4.
                RequestOptions requestOptions = new RequestOptions()
                        .centerInside().diskCacheStrategy(DiskCacheStrategy.DATA).transform(new RoundedCornersTransformation(6));
                GlideUtil.getGlideFromContext(context).load(idea.getCoverUrl()).apply(requestOptions).into(viewHolder.headImage);
                // Stored under the img_head key, apart from the plain tag, so onClick can find
                // which idea a cover tap belongs to.
                viewHolder.headImage.setTag(R.id.img_head, idea);
                viewHolder.headImage.setOnClickListener(this);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            viewHolder.titleView.setText(idea.getName());
            viewHolder.subTitleView.setText(idea.getContent().trim());
            // Example: with displayMode 2 both counters are hidden; with 1 they show formatCount
            // of the work and member counts, each followed by text from StringDecoder.
            if (displayMode == 2) {
                viewHolder.worksView.setVisibility(View.GONE);
                viewHolder.membersView.setVisibility(View.GONE);
            } else {
                viewHolder.worksView.setVisibility(View.VISIBLE);
                viewHolder.membersView.setVisibility(View.VISIBLE);
                viewHolder.worksView.setText(NumberFormatUtils.formatCount(idea.getWorkCount()) + StringDecoder.decode(""));
                viewHolder.membersView.setText(NumberFormatUtils.formatCount(idea.getMemberCount()) + StringDecoder.decode(""));
            }
            BaseUser owner = idea.getUser();
            // With no owner the owner text is not reset, so a recycled row keeps the previous
            // name.
            if (owner != null) {
                viewHolder.ownerView.setText(owner.getRealName());
            }
            // The keyword and its label show together only for a non-empty summary; a null or
            // empty summary hides both.
            if (!TextUtils.isEmpty(idea.getSummary())) {
                viewHolder.keywordTagView.setVisibility(View.VISIBLE);
                viewHolder.keywordView.setVisibility(View.VISIBLE);
                viewHolder.keywordView.setText(idea.getSummary());
            } else {
                viewHolder.keywordTagView.setVisibility(View.GONE);
                viewHolder.keywordView.setVisibility(View.GONE);
            }
            // Only an isActive value of 1 shows the activity badge; 0 or any other value hides it.
            viewHolder.activityView.setVisibility(idea.getIsActive() == 1? View.VISIBLE: View.GONE);
            // The root carries the idea as its plain tag, which the ll_root case in onClick reads
            // back.
            viewHolder.rootLayout.setOnClickListener(this);
            viewHolder.rootLayout.setTag(idea);
        } else if (holder instanceof SubscribeViewHolder) {
            SubscribeViewHolder viewHolder = (SubscribeViewHolder) holder;
            Context context = viewHolder.itemView.getContext();
            try {
                RequestOptions requestOptions = new RequestOptions()
                        .centerInside().diskCacheStrategy(DiskCacheStrategy.DATA).transform(new RoundedCornersTransformation(4));
                GlideUtil.getGlideFromContext(context).load(idea.getCoverUrl()).apply(requestOptions).into(viewHolder.headImage);
                viewHolder.headImage.setTag(R.id.img_head, idea);
                viewHolder.headImage.setOnClickListener(this);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            // The title is prefixed with StringDecoder text and kept to one line, cut with an
            // ellipsis at the end.
            viewHolder.titleView.setText(StringDecoder.decode("") + idea.getName());
            viewHolder.titleView.setMaxLines(1);
            viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.dataView.setTag(idea);
            viewHolder.dataView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each view this adapter listens to was tagged during
        // binding.
        switch (v.getId()) {
            case R.id.ll_root:
            case R.id.data_view: {
                // Both row roots share this path: the tagged idea goes to the listener, and
                // nothing happens without a tag or a listener.
                DrawIdea idea = (DrawIdea) v.getTag();
                if (idea != null) {
                    if (listener != null) {
                        listener.onItemClick(idea);
                    }
                }
            }
            break;
            case R.id.img_head: {
                DrawIdea idea = (DrawIdea) v.getTag(R.id.img_head);
                // No preview opens when the cover URL is null or empty.
                if (TextUtils.isEmpty(idea.getCoverUrl())) {
                    return;
                }
                // The preview gets a one-image list whose path is the cover URL, starts at
                // position 0 and hides the indicator and download button.
                ArrayList<ImageData> dataList = new ArrayList<>();
                final ImageData imageData = new ImageData();
                imageData.path = idea.getCoverUrl();
                dataList.add(imageData);

                // 打开图片查看器
                Rect rect = new Rect();
                // 用于缩放
                ArrayList<ViewData> viewDataList = new ArrayList<>();
                // The start rectangle is a new empty Rect, so left, top, width and height are all
                // 0.
                final ViewData data = new ViewData();
                data.left = rect.left;
                data.top = rect.top;
                data.position = 0;
                data.width = rect.width();
                data.height = rect.height();
                viewDataList.add(data);
                ImagePreviewBuilder builder = ImagePreviewBuilder.create();
                builder.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                builder.setImageDataList(dataList);
                builder.setStartPosition(0);
                builder.setShowIndicator(false);
                builder.setRestoreStyle(RestoreStyle.DEFAULT);
                builder.setViewDataList(viewDataList);
                builder.setShowDownload(false);
                builder.showWithAnimation(v.getContext(), ImagePreviewActivity.IMAGE_PREVIEW_ANIM_TYPE.ZOOM);
            }
            break;
            // Expects a BaseUser as the plain tag and opens that user's page by id.
            case R.id.tv_owner: {
                BaseUser owner = (BaseUser) v.getTag();
                FansHelper.openUserCenter(v.getContext(), owner.getId());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All holders share one view type, so the layout depends only on subscribeMode at creation
        // time.
        if (subscribeMode) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draw_idea_subscribe, parent, false);
            return new SubscribeViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draw_idea, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Callback for row taps, given the tapped idea.
     */
    public interface OnItemClickListener {
        void onItemClick(DrawIdea idea);
    }
}
