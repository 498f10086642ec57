/*
 * Adapts a list of works into fixed-size card views, each showing a cover image, line count,
 * recommendation zone, first tag and comment, more, replay and skip controls. Comment and more
 * clicks go to an OnItemActionListener, and replay opens ReplayActivity. Only the item at position
 * 0 hosts media: if its work has a video path, getView creates a VideoPlayerAssist, sizes the
 * container and starts playback; otherwise tapping the cover opens a full-screen image preview.
 * The player, playingHolder and currentSource are shared by getView, the player event listener,
 * togglePlayback, resumePlayback and release.
 */
package net.evretro.pandapaint.workRating;

import videoplayer.helper.core.player.assist.VideoPlayerAssist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.entity.DataSource;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.ReplayActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.RecommendType;
import net.evretro.pandapaint.model.result.RecommendTypesResult;
import net.evretro.pandapaint.model.result.work.Picture;
import net.evretro.pandapaint.model.result.work.Recommend;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.commonImagepre.ImageData;
import net.evretro.pandapaint.view.commonImagepre.ImagePreviewBuilder;
import net.evretro.pandapaint.view.commonImagepre.RestoreStyle;
import net.evretro.pandapaint.view.commonImagepre.ViewData;

public class RatingAdapter extends BaseAdapter {
    private Context context;
    private List<Work> works;
    /**
     * Recommendation types loaded once from the cache file in the constructor; stays empty if the
     * cache yields nothing, in which case getTypeName always returns an empty string.
     */
    private List<RecommendType> recommendTypes = new ArrayList<>();
    /**
     * Ids already added, kept alongside works so addWorks can skip duplicates; removeWork does not
     * touch it, so a removed work's id is still skipped by later addWorks calls.
     */
    private List<Integer> workIds = new ArrayList<>();
    /**
     * Read only when a row is first inflated, so changing it affects newly inflated rows and not
     * recycled ones.
     */
    private boolean hideButtons = false;
    private View.OnClickListener coverClickListener;
    /**
     * Chosen per adapter: 0 wires the skip text to coverClickListener, 1 fills the skip text with
     * the work's recommendation type name.
     */
    private int mode;
    private OnItemActionListener itemListener;
    private int itemHeight, itemWidth;
    /**
     * Created only in getView for position 0 when that work has a video, and set to null by
     * release or when position 0 is bound again.
     */
    private VideoPlayerAssist player;
    private OnPlayerEventListener playerEventListener = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int event, Bundle bundle) {
            // The -99015 branch reads the work tagged on the playing holder's replay button and
            // hides the cover image only when that work carries a video path.
            if (event == -99016) {
                //视频播放完成 跳到第0帧。
                if (player != null) {
                    player.seekTo(0, false);
                }


            }else if (event==-99015){
                if (playingHolder!=null) {
                    Work tag = (Work) playingHolder.replayButton.getTag();
                    if (tag != null &&tag.getPic()!=null&& !TextUtils.isEmpty(tag.getPic().getVideoPath())) {
                        playingHolder.coverImage.setVisibility(View.GONE);
                    }

                }

            }
        }


    };


    /**
     * 需要播放的url
     */
    private String currentSource = null;
    /**
     * 当前播放的 viewholder
     */
    private ViewHolder playingHolder = null;

    /**
     * Width and height fix every item view's layout size and also bound the Glide decode size and
     * the video container size.
     */
    public RatingAdapter(Context context, int width, int height, View.OnClickListener coverClickListener, int mode) {
        this.context = context;
        works = new ArrayList<>();
        this.itemWidth = width;
        this.itemHeight = height;
        this.coverClickListener = coverClickListener;
        this.mode = mode;

        // A missing or unreadable cache leaves recommendTypes empty rather than failing
        // construction.
        RecommendTypesResult recommendTypesResult = JsonUtils.readObject(FileHelper.getRecommendTypesCachePath(), RecommendTypesResult.class);
        if (recommendTypesResult != null && recommendTypesResult.getTypes() != null) {
            this.recommendTypes.addAll(recommendTypesResult.getTypes());
        }
    }

    /**
     * Linear search by id; returns the first matching name, or an empty string when no type
     * matches, which getView uses to clear the zone text.
     */
    private String getTypeName(int recommendTypeId) {
        if (recommendTypes != null) {
            for (RecommendType recommendType : recommendTypes) {
                if (recommendType.getId() == recommendTypeId) {
                    return recommendType.getName();
                }
            }
        }
        return "";
    }

    /**
     * Does nothing when videoPath equals currentSource, so binding the same video twice does not
     * restart it; currentSource is updated before the player and context checks, so a failed start
     * still blocks a retry with that path until currentSource is reset.
     */
    private void playVideo(ViewHolder holder, String videoPath) {

        if (!videoPath.equals(currentSource)) {
            currentSource = videoPath;
            if (context instanceof BaseActivity) {
                BaseActivity baseActivity = ((BaseActivity) context);
                if(player!=null) {



                    player.bindContext(baseActivity);
                    player.updateScreenOrientation(baseActivity, 3, false);
                    player.setAutoPlay(true);
                    player.putGroupValue(StringDecoder.decode(""), false);
                    player.getGroupValue().putBoolean(StringDecoder.decode(""), true);
                    // The player is attached to this holder's container before play, so playback
                    // renders inside the item bound at position 0.
                    player.attachContainer(holder.videoContainer);
                    player.setOnPlayerEventListener(playerEventListener);
                    DataSource dataSource = new DataSource(videoPath, false);
                    player.play(dataSource);
                    holder.playButton.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * 调整 videoView 的显示区域 显示尺寸应该小于控件尺寸
     */
    private void resizeVideoView(ViewHolder holder, int videoWidth, int videoHeight) {

        // Fits the video inside the item minus 80dp of height while keeping its aspect ratio; e.g.
        // item 1080x1600 with 80dp at 240px gives a 1080x1360 box, and a 720x1280 video gets scale
        // min(1.5, 1.0625)=1.0625, so 765x1360.
        float max_width =  itemWidth;
        float max_height = itemHeight - SmartUtil.dp2px(80);
        float scale = Math.min(max_width/ videoWidth, max_height / videoHeight);

        holder.videoContainerParent.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = holder.videoContainerParent.getLayoutParams();



        lp.width = (int) (videoWidth*scale);
        lp.height = (int) (videoHeight*scale);
        holder.videoContainerParent.setLayoutParams(lp);
    }




    /**
     * Computes where the fit-centred picture actually sits inside the ImageView so the preview
     * animates from the visible image rather than the whole view; returns early when either size
     * is zero to avoid dividing by zero.
     */
    private void showImagePreview(ImageView iv) {
        // The work comes from the tag set in getView under R.id.imageView_tag, so this only works
        // on cover images that have been bound.
        Work work = (Work) iv.getTag(R.id.imageView_tag);

        int vw = iv.getMeasuredWidth();
        int vh = iv.getMeasuredHeight();

        int iw = work.getPic().getWidth();
        int ih = work.getPic().getHeight();
        if(vh==0||ih==0||iw==0||vw==0)return;

        float fromLeft = 0;
        float fromTop = 0;
        // 图片在控件内等比居中时的左右或上下留白
        if (vw * 1f / vh > iw * 1f / ih) {
            //部分left
            fromLeft = (vw - 1f * vh / ih * iw) / 2f;
        }
        //部分top
        else {
            // Example: a 1000x1000 view with a 500x1000 image has ratio 1 > 0.5, so the left
            // branch runs and fromLeft=(1000-1000/1000*500)/2=250, giving a visible area 500 wide
            // starting 250px in.
            fromTop = (vh - vw * 1f / iw * ih) / 2f;
        }
        ArrayList<ImageData> mImageDataList = new ArrayList<>();
        ImageData imageData = new ImageData();
        // The picture's width and height are stored in the type and index fields of ImageData.
        imageData.type = iw;
        imageData.index = ih;

        imageData.path = work.getPic().getNoWmPath();
        imageData.author = StringDecoder.decode("");
        mImageDataList.add(imageData);
        ArrayList<ViewData> mViewDataList = new ArrayList<>();
        ViewData viewData = new ViewData();
        int[] pos = new int[2];
        // Screen coordinates plus the inset mark the visible picture's on-screen rectangle; width
        // and height subtract the inset on both sides.
        iv.getLocationOnScreen(pos);
        viewData.left = pos[0] + fromLeft ;
        viewData.top = pos[1] + fromTop;
        viewData.width = vw - fromLeft * 2f;
        viewData.height = vh - fromTop * 2f;
        viewData.position = 0;
        mViewDataList.add(viewData);
        ImagePreviewBuilder builder = ImagePreviewBuilder.create();
        builder.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        builder.setImageDataList(mImageDataList);
        builder.setStartPosition(0);
        builder.setShowIndicator(false);
        builder.setShowDownload(false);
        builder.setRestoreStyle(RestoreStyle.FADE);
        builder.setViewDataList(mViewDataList);
        builder.fromViewWithInset(iv,fromLeft,fromTop);
        builder.show(context);

    }

    /**
     * Acts only while position 0 is showing a video; returns without acting when the player state
     * is 6, pauses when playback is active, and otherwise stops the player.
     */
    public void togglePlayback() {
        if (playingHolder!=null&&playingHolder.videoContainerParent.getVisibility()==View.VISIBLE) {
            if (player != null) {
                if(player.getState()== 6) {
                    return;
                }

              if (player.isInPlaybackState()) {
                   player.pause();
              }else {
                  player.stop();
              }
            }
        }
    }
    /**
     * Skips null works and any id already in workIds, including duplicates inside the same
     * incoming list, then refreshes once.
     */
    public void addWorks(List<Work> work) {
        for (Work w : work) {
            if (w != null && !workIds.contains(w.getId())) {
                works.add(w);
                workIds.add(w.getId());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 释放播放器 不重置 holder
     */
    public void release() {
        if (player != null) {
            player.stop();
            player.destroy();
            player = null;
        }
    }

    /**
     * Ignores out-of-range positions; notifyDataSetChanged makes the list rebind, which re-runs
     * the position-0 player setup.
     */
    public void removeWork(int position) {
        if (position > -1 && position < works.size()) {
            works.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Resumes only when the player reports both an active playback state and paused, so a stopped
     * player stays stopped; state 6 returns early as in togglePlayback.
     */
    public void resumePlayback() {
        if (playingHolder!=null&&playingHolder.videoContainerParent.getVisibility()==View.VISIBLE) {
            if (player != null) {
                if(player.getState()== 6) {
                    return;
                }
                boolean canResume=player.isPaused();
               if(player.isInPlaybackState()&&canResume) {
                   player.resume();
               }
            }
        }
    }


    public void setItemListener(OnItemActionListener listener) {
        itemListener = listener;
    }

    /**
     * Receives the work tagged on the comment or more button of the clicked row.
     */
    public interface OnItemActionListener {
        void onCommentClick(Work work);

        void onMoreClick(Work work);
    }


    public void setHideButtons(boolean hideButtons) {
        this.hideButtons = hideButtons;
    }

    @Override
    public int getCount() {
        return works == null ? 0 : works.size();
    }

    @Override
    public Object getItem(int i) {
        // An empty or null list yields null, but any other position is passed straight to the
        // list.
        if (works == null || works.size() == 0) {
            return null;
        }
        return works.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change when works are removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        View view = convertView;

        // Listeners and fixed styling are set only on inflation; they read the Work from the
        // view's tag at click time, so recycled rows act on the work bound most recently.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.rating_item, viewGroup, false);
            view.setBackgroundDrawable(context.getResources().getDrawable(ThemeUtils.resolveAttrFromContext(context, R.attr.rating_item_bg).resourceId));

            // Forces each item to the size given to the constructor, overriding the layout's own
            // size.
            view.getLayoutParams().width = itemWidth;
            view.getLayoutParams().height = itemHeight;
            holder.lineCountText = view.findViewById(R.id.lineNumTv);
            holder.wantZoneText = view.findViewById(R.id.tv_want_zone);
            holder.coverImage = view.findViewById(R.id.coverImg);
            holder.tagText = view.findViewById(R.id.tag_tv);
            holder.coverLayout = view.findViewById(R.id.coverlayout);
            holder.replayButton = view.findViewById(R.id.rating_replay);
            holder.commentButton = view.findViewById(R.id.rating_comment);
            holder.moreButton = view.findViewById(R.id.rating_more);
            holder.skipText = view.findViewById(R.id.rating_skip);
            holder.longTypeIcon = view.findViewById(R.id.longTypeIcon);
            holder.videoContainer=view.findViewById(R.id.flVideoContainer);
            holder.videoContainerParent=view.findViewById(R.id.flVideoContainer_parent);
            holder.videoMask=view.findViewById(R.id.flVideoMask);
            holder.playButton=view.findViewById(R.id.play_iv);
            holder.bottomLayout=view.findViewById(R.id.bottomlayout);

            holder.skipText.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(11), Color.parseColor(StringDecoder.decode(""))));
            holder.skipText.setTextColor(Color.WHITE);
            // Visibility here uses hideButtons as it was when this row was inflated.
            holder.skipText.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
            holder.playButton.setVisibility(View.GONE);
            holder.commentButton.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
            holder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Work workTag = (Work) view.getTag();
                    if (itemListener != null) {
                        itemListener.onCommentClick(workTag);
                    }
                }
            });
            holder.moreButton.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Work workTag = (Work) view.getTag();
                    if (itemListener != null) {
                        itemListener.onMoreClick(workTag);
                    }
                }
            });
            holder.replayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Work workTag = (Work) view.getTag();
                    // Replay opens only when the work has both a picture and a user; the VIP flag
                    // passed on is true when the user's vip id is above 0.
                    if (workTag != null && workTag.getPic() != null && workTag.getUser() != null) {
                        ReplayActivity.start(context, workTag.getPic(), workTag.getUser(), true, workTag.getIsMultiPaint(), workTag.getUser().getVipId() > 0, String.valueOf(workTag.getId()), workTag.getNoScreenshot());
                    }
                }
            });
            // Only mode 0 makes the skip text clickable; in other modes it has no listener.
            holder.skipText.setOnClickListener(mode == 0 ? coverClickListener : null);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Work work = works.get(position);

        // Tags bind the current row's holder and work to views so the shared click listeners can
        // find them without capturing position.
        holder.coverLayout.setTag(R.id.imageView,holder);
        holder.coverImage.setTag(R.id.imageView_tag, work);
        holder.commentButton.setTag(work);
        holder.moreButton.setTag(work);
        holder.replayButton.setTag(work);
        holder.skipText.setTag(work);

        // A null picture leaves the line count text as it was from a recycled row.
        Picture picture = work.getPic();
        if (picture != null) {
            boolean containVideo = !TextUtils.isEmpty(picture.getVideoPath());
            // A work counts as an animation only when it has a video path and a positive frame
            // count, in which case the frame count is appended to the line count text.
            boolean isAnim = containVideo && picture.getAnimFrameCount() > 0;
            String lineNumText = picture.getTotalLineCount() + StringDecoder.decode("");
            if (isAnim) {
                lineNumText += "  " + picture.getAnimFrameCount() + StringDecoder.decode("");
            }
            holder.lineCountText.setText(lineNumText);
        }

        // An empty type name clears the zone text so recycled rows do not show a stale zone.
        String recommendTypeName = getTypeName(work.getRecommendType());
        if (!TextUtils.isEmpty(recommendTypeName)) {
            holder.wantZoneText.setText(ResourceHelper.getString(R.string.want_zone) + recommendTypeName);
        } else {
            holder.wantZoneText.setText("");
        }
        if (mode == 1) {
            Recommend recommend = work.getRecommend();
            if (recommend != null) {
                holder.skipText.setText(ResourceHelper.getString(R.string.want_zone) + recommend.getRecommendTypeName());
            } else {
                holder.skipText.setText("");
            }
        }
        List<String> tagArray;
        if (work.getTags() == null) {
            tagArray = null;
        } else {
            // Only the first token of the split tags is shown; when there are no tags the tag text
            // is not reset and keeps a recycled row's value.
            tagArray = Arrays.asList(work.getTags().split(StringDecoder.decode("")));
        }
        if (tagArray != null && tagArray.size() > 0) {
            holder.tagText.setText(tagArray.get(0));
        }
        try {

            boolean isVideo = false;
            int pictureWidth = picture.getCoverWidth();
            int pictureHeight = picture.getCoverHeight();
            String videoUrl = picture.getVideoPath();
            if (!TextUtils.isEmpty(videoUrl)) {
                isVideo = true;
            }

            //show no wm img first
            String urlWithSuffix = picture.getNoWmPath().contains(StringDecoder.decode("")) ?
                    picture.getNoWmPath() :
                    (picture.getNoWmPath() + StringDecoder.decode(""));
            // Video takes precedence over the long-image badge; the long-image check needs
            // positive cover dimensions and otherwise hides the badge.
            if (isVideo) {
                holder.longTypeIcon.setVisibility(View.VISIBLE);
                holder.longTypeIcon.setImageResource(R.mipmap.flag_video);

            } else if (pictureWidth > 0 && pictureHeight > 0) {

                ImageUtils.LongImgType imgType = ImageUtils.getLongImgType(pictureWidth, pictureHeight);
                if (imgType != ImageUtils.LongImgType.NORMAL) {
                    holder.longTypeIcon.setVisibility(View.VISIBLE);
                    holder.longTypeIcon.setImageResource(R.drawable.work_long);
                } else {
                    holder.longTypeIcon.setVisibility(View.GONE);
                }
            } else {
                holder.longTypeIcon.setVisibility(View.GONE);
            }

            // Glide decodes at the item size with fitCenter, which is the same letterboxing that
            // showImagePreview assumes when computing its insets.
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .override(itemWidth, itemHeight).fitCenter();
            GlideUtil.getGlideFromContext(context).load(urlWithSuffix).apply(requestOptions).into(holder.coverImage);
            // Every bind of position 0 tears down any existing player and clears currentSource, so
            // playVideo always starts fresh for that item.
            if(position==0){

                // 首项：先释放已持有的播放器
                if(player!=null){
                    player.stop();
                    player.destroy();
                    player = null;
                    currentSource = null;
                }


                if(isVideo){

                    // Uses the cover dimensions as the video's size; a zero dimension here divides
                    // by zero and yields an infinite or NaN scale.
                    resizeVideoView(holder,pictureWidth, pictureHeight);

                    // The cast assumes the adapter's context is an Activity; playVideo then also
                    // needs it to be a BaseActivity to actually start playback.
                    player=VideoPlayerAssist.create((Activity) context);



                    boolean show_mask=ThemeUtils.resolveAttrFromContext(context,R.attr.show_mask).data==1;
                    if(show_mask) {
                        int _alpha = 255 - AppState.defaultSize;
                        // Shift binds tighter than &, so this is the alpha moved into the top byte
                        // with all colour bits cleared: black at alpha 255-AppState.defaultSize,
                        // e.g. 200 gives 0xC8000000.
                        holder.videoMask.setBackgroundColor(~0xffffff & _alpha << 24);
                    }


                    holder.playButton.setTag(holder);
                    holder.playButton.setVisibility(View.GONE);
                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });




                    // Marks this holder as the one the event listener, togglePlayback and
                    // resumePlayback act on.
                    playingHolder = holder;
                    playVideo(holder, videoUrl);
                    // Video rows disable the cover tap, so the image preview never opens over a
                    // playing video.
                    holder.coverLayout.setOnClickListener(null);


                }else {

                    holder.videoContainerParent.setVisibility(View.GONE);
                    // Clearing playingHolder makes togglePlayback and resumePlayback do nothing
                    // while position 0 holds a still picture.
                    playingHolder = null;
                    holder.coverLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The holder comes from the tag set above under R.id.imageView, not
                            // from the captured variable, so a recycled view still previews its
                            // current work.
                            ViewHolder holder =(ViewHolder)view.getTag(R.id.imageView);
                            showImagePreview(holder.coverImage);
                        }
                    });


                }

            }else {
                // Non-zero positions never show video and never open the preview on cover tap.
                holder.videoContainerParent.setVisibility(View.GONE);
                holder.coverLayout.setOnClickListener(null);
            }




        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public boolean isEmpty() {
        return works.isEmpty();
    }

    /**
     * Caches the row's child views; stored as the item view's tag so recycled views skip the
     * findViewById lookups.
     */
    public class ViewHolder {
        TextView lineCountText;
        TextView wantZoneText;
        MaskImageView coverImage;
        ImageView longTypeIcon;
        TextView tagText;
        View coverLayout;
        View bottomLayout;
        ImageView replayButton;
        ImageView commentButton;
        ImageView moreButton;
        TextView skipText;
        FrameLayout videoContainer;
        FrameLayout videoContainerParent;
        AppCompatImageView playButton;
        View videoMask;
    }
}
