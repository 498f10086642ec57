/*
 * Binds a list of Work items into RecyclerView cards, each showing a picture sized to half the
 * canvas width, a title, a description, the author and the like state. Callers fill the list with
 * setWorks or addWorks, and updateLike changes one item's like data by id and then redraws.
 * Clicking a card opens the work's detail with the stored selectedIndex. Clicking like first
 * passes a login check, then toggles the like and updates that holder's views when the request
 * succeeds. Each created picture view is tracked weakly so clearImages can cancel its Glide loads,
 * and one theme builder, created by the first holder, is shared by all holders.
 */
package net.evretro.pandapaint.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.fans.WorkActions;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Picture;
import net.evretro.pandapaint.model.result.work.TextWorkPic;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.view.AtTextView;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.MaskImageView;

public class DrawIdeaDetailWorkAdapter extends RecyclerView.Adapter<DrawIdeaDetailWorkAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * Stays null until setWorks or addWorks runs, and getItemCount counts null as zero items.
     */
    private ArrayList<Work> works;
    private Activity activity;
    private ThemeApplier.ThemeBuilder themeBinder;
    /**
     * Every picture view ever created is added here and never removed; weak references let
     * clearImages reach these views without keeping them alive.
     */
    private List<WeakReference<ImageView>> imageRefs = new ArrayList<>();
    /**
     * Starts at -1 and is passed unchanged as the last argument of openWorkDetailHighlighted on
     * each card click.
     */
    private int selectedIndex = -1;

    public DrawIdeaDetailWorkAdapter(Activity context) {
        activity = context;
    }

    /**
     * Only affects later card clicks, so no rebind is needed.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Keeps the given list itself rather than a copy; passing null shows zero items.
     */
    public void setWorks(ArrayList<Work> works) {
        this.works = works;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating it if needed; null data still triggers a full refresh.
     */
    public void addWorks(ArrayList<Work> data) {
        if (this.works == null) this.works = new ArrayList<>();
        if (data != null) this.works.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Skips references whose view is already gone; a GlideException on one view is printed and the
     * loop goes on to the rest.
     */
    public void clearImages() {
        for (WeakReference<ImageView> ref : imageRefs) {
            if (ref.get() != null) {
                ImageView iv = ref.get();
                try {
                    GlideUtil.getGlideFromActivity(activity).clear(iv);
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return works == null ? 0 : works.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Work w = works.get(position);
        // A null entry returns early, leaving the holder with whatever it showed before.
        if (w == null) return;
        ImageView iv = holder.picImage;
        // Two columns share the canvas width minus six half-spaces; for example, with a canvas of
        // 1080 and a half-space of 8, the width is (1080 - 48) / 2 = 516.
        int width = (AppState.canvasWidth - activity.getResources().getDimensionPixelSize(R.dimen.recyclerv_item_half_space) * 6) / 2;
        int height = width;

        Picture pic = w.getPic();
        ArrayList<TextWorkPic> pics = w.getPics();

        // A single picture keeps its aspect ratio, so 1000x2000 at width 516 gives rw 0.516 and
        // height 1032; without one the cell stays square.
        if (pic != null) {
            float rw = width * 1.0f / pic.getWidth();
            height = (int) (rw * pic.getHeight());
        }

        // The same size goes to the image and its parent so the card wraps the picture exactly.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        iv.setLayoutParams(lp);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width, height);
        holder.picParent.setLayoutParams(lp2);
        String path = null;


        // A single picture wins over the list; from the list only the first image is shown.
        if (pic != null) {
            path = pic.getImgPath();
        } else if (pics != null && !pics.isEmpty()) {
            path = pics.get(0).getImgPath();
        }
        if (path != null) {
            // The decoded suffix is added only when the path does not already contain it.
            if (!path.contains(StringDecoder.decode(""))) path += StringDecoder.decode("");
            try {
                // A single picture is fit-centered at the computed size, while a list image is
                // center-inside without an override.
                RequestOptions op = pic != null
                        ?
                        new RequestOptions().skipMemoryCache(false).fitCenter().override(width, height)
                        :
                        new RequestOptions().skipMemoryCache(false).centerInside();
                GlideUtil.getGlideFromActivity(activity).load(path).apply(op).into(iv);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(w.getRealTitle())) {
            holder.titleText.setText(w.getRealTitle());
            holder.titleText.setVisibility(View.VISIBLE);
        } else
            holder.titleText.setVisibility(View.GONE);

        // Type 6 allows five lines of description, every other type two.
        if (w.getTargetType() == 6) {
            holder.descText.setMaxLines(5);
        } else {
            holder.descText.setMaxLines(2);
        }

        if (!TextUtils.isEmpty(w.getContent())) {
            holder.descText.setAtText(w.getContent(), false);
            holder.descText.setVisibility(View.VISIBLE);
        } else {
            holder.descText.setVisibility(View.GONE);
        }

        BaseUser u = w.getUser();
        // One listener per bind serves both the user area and the like area, holding this holder
        // and this work.
        LikeClickListener listener = new LikeClickListener(holder, w);
        if (u != null) {
            try {
                RequestOptions op = new RequestOptions().fitCenter().placeholder(R.drawable.small_default_head).error(R.drawable.small_default_head).transform(new CircleCrop());
                GlideUtil.getGlideFromActivity(activity).load(u.getAvatar()).apply(op).into(holder.avatar);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            holder.nameText.setText(u.getNick());
            holder.userInfoLayout.setOnClickListener(listener);
            // Any positive value shows the badge, but it is selected only for 1, so a value of 2
            // shows it unselected.
            if (u.getCertificationSig() > 0) {
                holder.userVipBadge.setVisibility(View.VISIBLE);
                holder.userVipBadge.setSelected(u.getCertificationSig() == 1);
            } else
                holder.userVipBadge.setVisibility(View.GONE);
        }

        // The tag carries the Work to the shared onClick, which reads it back from the view.
        holder.root.setTag(w);
        holder.root.setOnClickListener(this);

        holder.likeLayout.setOnClickListener(listener);
        // Only 1 counts as liked; any other value shows the unliked state.
        boolean isLike = w.getIsLike() == 1;
        holder.likeIcon.setSelected(isLike);
        holder.likeCountText.setSelected(isLike);
        holder.likeCountText.setText(AndroidUtils.formatCount(w.getLikeCount()));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is not attached here; RecyclerView adds it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        // Registered so clearImages can later cancel this view's image load.
        imageRefs.add(new WeakReference<>(vh.picImage));
        return vh;
    }

    /**
     * 更新当前item的点赞数 根据传id进来找对照列表中的id,相同则更新
     */
    public void updateLike(int workId, int count, int isLike) {
        try {
            // An empty adapter returns without notifying; otherwise only the first work with a
            // matching id changes, and the whole list is redrawn even when nothing matched.
            int mCung = getItemCount();
            if (mCung <= 0) return;
            if (works != null) {
                for (Work work : works) {
                    if (work.getId() == workId) {
                        work.setLikeCount(count);
                        work.setIsLike(isLike);
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Only the card root is handled; clicks from any other view with this listener do nothing.
        switch (v.getId()) {
            case R.id.recommend_item:
                Work w = (Work) v.getTag();

                WorkActions.openWorkDetailHighlighted(activity, w, 0, selectedIndex);
                break;
        }
    }

    /**
     * Changes the bound holder's views directly in the callback instead of asking the adapter to
     * rebind.
     */
    private static class LikeClickListener implements View.OnClickListener {

        private MyViewHolder holder;
        private Work work;

        public LikeClickListener(MyViewHolder holder, Work w) {
            this.holder = holder;
            work = w;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_like:
                    // 登陆守卫使用
                    if (LoginGuard.redirectToLogin((Activity) v.getContext()))
                        return;
                    final int r = 1 - work.getIsLike();// 取反
                    // The flipped value is applied only on success; going from 0 to 1 raises the
                    // count, for example 10 to 11, and going from 1 to 0 lowers it.
                    WorkActions.toggleLike(work, new WorkActions.WorkActionCallback() {
                        @Override
                        public void onSuccess() {
                            work.setIsLike(r);
                            boolean isLike = work.getIsLike() == 1;
                            holder.likeIcon.setSelected(isLike);
                            holder.likeCountText.setSelected(isLike);
                            if (work.getIsLike() == 1)
                                work.setLikeCount(work.getLikeCount() + 1);
                            else
                                work.setLikeCount(work.getLikeCount() - 1);
                            // Keeps the shown count from going negative, so unliking at 0 still
                            // shows 0.
                            if (work.getLikeCount() < 0) work.setLikeCount(0);
                            holder.likeCountText.setText(AndroidUtils.formatCount(work.getLikeCount()));
                        }

                        @Override
                        public void onFailure(String err) {
                            ToastHelper.showToast(err, ToastHelper.ToastType.ERROR);
                        }
                    });
                    // The event is sent as soon as the request is started, whatever its outcome.
                    TCAgent.onEvent(v.getContext(), StringDecoder.decode(""), StringDecoder.decode(""));
                    break;

                case R.id.rl_user_info:
                    // The bind step attaches this listener to the user area only when the work has
                    // a user.
                    FansHelper.openUserCenter(v.getContext(), work.getUser().getId());
                    break;
            }
        }
    }

    /**
     * An inner class, so it can read the adapter's activity and share its themeBinder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public MaskImageView picImage;
        public View picParent;
        public View userLayout;
        public RelativeLayout userInfoLayout;
        public MaskImageView userVipBadge;
        public ImageView longTypeIcon;
        public TextView titleText;
        public ImageView topSigIcon;
        public AtTextView descText;
        public LinearLayout likeLayout;
        public ImageView likeIcon;
        public MaskImageView avatar;
        public TextView nameText;
        public TextView likeCountText;
        public ImageView videoFlag;
        public ImageView picFlag;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            // Only the first holder builds the builder; every later holder adds its views to that
            // same one.
            if (themeBinder == null) {
                themeBinder = new ThemeApplier.ThemeBuilder(activity);
            }

            userLayout = itemView.findViewById(R.id.layout_user);
            userInfoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_user_info);
            userVipBadge = (MaskImageView) itemView.findViewById(R.id.user_vip);
            picImage = (MaskImageView) itemView.findViewById(R.id.imageView_pic);
            longTypeIcon = (ImageView) itemView.findViewById(R.id.longTypeIcon);
            topSigIcon = (ImageView) itemView.findViewById(R.id.TopSigIcon);
            titleText = (TextView) itemView.findViewById(R.id.textView_title);
            descText = (AtTextView) itemView.findViewById(R.id.textView_des);
            avatar = (MaskImageView) itemView.findViewById(R.id.imageView_head);
            nameText = (TextView) itemView.findViewById(R.id.textView_name);
            picParent = itemView.findViewById(R.id.imageView_pic_parent);
            picFlag = (ImageView) itemView.findViewById(R.id.pic_flag_iv);
            videoFlag = (ImageView) itemView.findViewById(R.id.video_flag_iv);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.rl_like);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_like);
            // The count text is searched inside the like area rather than the whole item.
            likeCountText = (TextView) likeLayout.findViewById(R.id.likeCountTv);

            // These flags are hidden when the holder is made, and binding never shows them again.
            picFlag.setVisibility(View.GONE);
            videoFlag.setVisibility(View.GONE);
            topSigIcon.setVisibility(View.GONE);
            longTypeIcon.setVisibility(View.GONE);

            // Adds this item's background, text colors and masked images to the shared builder so
            // a theme change can reach them.
            themeBinder.addViewTint(itemView, R.attr.item_clor);
            themeBinder.addTextColor(descText, R.attr.words_text_color);
            themeBinder.addTextColor(titleText, R.attr.bold_text_color);


            themeBinder.addMaskImage(picImage);
            themeBinder.addMaskImage(avatar);
            themeBinder.addMaskImage(userVipBadge);
        }
    }
}
