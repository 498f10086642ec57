/*
 * Shows a user's level profile: avatar, name, level icon, experience progress, a swipeable page
 * per level listing what that level unlocks and, for the logged-in user's own profile, today's
 * scoring tasks and queue rank. The intent extras choose the user; initData binds the header and
 * requests data through the presenter, and onSuccess2 sends each response by the param's code
 * either to bindLevelDetail and initPages or to the rank title update. Text colours are queued on
 * a shared ThemeBuilder by bindLevelDetail and setupPage and only take effect when build().apply
 * runs after both. An EventBus subscription registered in initView and released in onDestroy
 * re-runs the requests when queue information changes.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.internal.LinkedTreeMap;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.LevelRuleDialog;
import net.evretro.pandapaint.event.LevelQueueInfoChangedEvent;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.LevelQueueInfoBean;
import net.evretro.pandapaint.net.bean.TodayLevelDetailInfoBean;
import net.evretro.pandapaint.net.bean.TodayLevelInfoBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.level.LevelQueueInfoParam;
import net.evretro.pandapaint.net.param.level.TodayLevelInfoParam;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.theme.UiMode;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.LevelUtils;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own network callback, so the presenter created in setActiContentView reports
 * every response to onSuccess2 or onError2 here.
 */
public class LevelActivity extends BaseActivity implements NetCallback<ResultBase> {

    /**
     * Title handed to the web page opened from the top bar's right icon; the queue response
     * replaces it with the default text or a formatted "people ahead" text.
     */
    public String rankTitle = DEFAULT_RANK_TEXT;

    private TextView scoreShareText;
    /**
     * Adapter over the prebuilt pageViews list; it inflates nothing itself, so the pager shows
     * whatever initPages last put in the list.
     */
    public class MyPagerAdpter extends PagerAdapter {
        @Override
        public int getCount() {
            // Before initPages runs the list is empty, so the pager shows no pages until the level
            // response arrives.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0,
                                        @NonNull Object arg1) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough to match a key to its view.
            return arg0 == arg1;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages are reused from the list rather than inflated per position, and a View may
            // have only one parent.
            View view = pageViews.get(position);
            // The guard skips addView when the view is still attached, since Android's addView
            // throws if the child already has a parent.
            if (view.getParent() == null) {
                container
                        .addView(view);
            }
                 // Newly attached pages start slightly narrowed (97% width), matching the scale
                 // the page transformer gives pages off screen.
                 view.setScaleX(0.97f);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                                @NonNull Object object) {
            // Only detaches the view; it stays in pageViews so a later instantiateItem can attach
            // it again.
            container.removeView(pageViews
                    .get(position));
        }
    }

    /**
     * Clickable title of the task section; bindListener opens the level rule dialog from it.
     */
    private TextView taskTitleText;
    /**
     * Holds today's tasks; initData shows it only when the profile belongs to the logged-in user.
     */
    private RelativeLayout taskLayout;
    private TopBar topBar;
    /**
     * expText shows current and next-level experience; nameText shows the user name from the
     * intent.
     */
    private TextView nameText, expText;
    private AppCompatImageView headImage;
    private AppCompatImageView levelImage;
    private ProgressBar levelProgressBar;
    private TextView scoreLoginText;
    private TextView scoreGiftText;
    private TextView scorePublishText;
    private TextView scoreAreaText;
    /**
     * Created in initData only when levelId is non-zero, so initPages must not run before that.
     */
    private MyPagerAdpter pagerAdapter;
    private ViewPager viewPager;
    /**
     * One inflated page per level from 0 to maxLevel, in level order, so the list index equals the
     * level shown on the page.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Starts from the intent extra and is overwritten by the server's level in bindLevelDetail;
     * initPages uses it to choose the starting page.
     */
    private int level = 0;
    /**
     * User id whose level is shown; 0 means no user was passed and initData stops early.
     */
    private int levelId = 0;
    /**
     * Collects text colour requests from bindLevelDetail and setupPage; they are applied together
     * when build().apply is called in onSuccess2.
     */
    private ThemeApplier.ThemeBuilder themeHelper;

    /**
     * Highest level with a page; initPages loops inclusively, so 9 yields 10 pages.
     */
    private int maxLevel = 9;

    /**
     * Set in setActiContentView and destroyed in onDestroy; every request in this activity goes
     * through it.
     */
    private NetContract.Presenter presenter;
    private String userName = "";
    private String headUrl = "";

    /**
     * Created on first tap of the task title and kept for reuse, so later taps show the same
     * dialog.
     */
    private LevelRuleDialog dialog;

    /**
     * Key looked up in the today-action map; when present, the login score text is highlighted.
     */
    public static final String LOGIN_KEY = StringDecoder.decode("");

    /**
     * Today-action key that highlights the gift score text.
     */
    public static final String GIFT_KEY = StringDecoder.decode("");

    /**
     * Today-action key that highlights the publish score text.
     */
    public static final String PUBLISH_KEY = StringDecoder.decode("");

    /**
     * Today-action key that highlights the share score text.
     */
    public static final String SHARE_KEY = StringDecoder.decode("");

    /**
     * Today-action key whose value is also read as a count for the area score.
     */
    public static final String AREA_KEY = StringDecoder.decode("");
    /**
     * Both rank texts are built by appending decoded text to StringConstants.baseUrl; RANK_FORMAT
     * is later passed to String.format with one integer.
     */
    public static final String DEFAULT_RANK_TEXT = StringConstants.baseUrl + StringDecoder.decode("");
    public static final String RANK_FORMAT = StringConstants.baseUrl + StringDecoder.decode("");

    /**
     * Rebuilds every level page from scratch; called after bindLevelDetail so that level already
     * holds the server value.
     */
    private void initPages() {
        // Clearing first keeps the list from growing when a later response (for example after a
        // queue change event) rebuilds the pages.
        pageViews.clear();

        for (int i = 0; i <= maxLevel; i++) {
            // Inflated with a null parent; the adapter attaches it to the pager later.
            final View page = LayoutInflater.from(mActivity).inflate(
                    R.layout.fragment_level, null);
            // setupPage appends the page to pageViews, so pages land in level order 0..maxLevel.
            setupPage(page, i);
        }

        // Without this notification the pager keeps its old page count after the list was
        // refilled.
        pagerAdapter.notifyDataSetChanged();
        // Jumps without animation to the user's own level, e.g. level 3 opens on the fourth page.
        viewPager.setCurrentItem(level, false);
    }

    /**
     * Asks for the level details of levelId and, only for the logged-in user's own profile, also
     * the queue info; both answers arrive in onSuccess2.
     */
    private void requestLevelInfo() {
        TodayLevelInfoParam param = new TodayLevelInfoParam(levelId);
        presenter.getRequest(param);

        // Queue rank is only meaningful for the viewer's own account, matching the visibility rule
        // for taskLayout in initData.
        if (levelId == AppState.loginUser.getId()) {
            LevelQueueInfoParam param1 = new LevelQueueInfoParam();
            presenter.getRequest(param1);
        }
    }

    /**
     * Fills the header from a level detail result and highlights each task done today; it only
     * queues colours on themeHelper, which onSuccess2 applies afterwards.
     */
    private void bindLevelDetail(TodayLevelDetailInfoBean result) {
        // Stored in the field so that initPages can scroll to this level.
        level = result.getLevelInfo().getLevel();

        // A failure to get a Glide request is only logged, leaving the level icon unchanged.
        try {
            GlideUtil.getGlideFromFragmentActivity(this).load(
                            LevelUtils.getLevelIcon(level)).into(
                    levelImage);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

        // The bar runs up to the experience needed for the next level, e.g. at level 2 max is
        // getLevelExp(3) and progress is the current total.
        levelProgressBar.setMax(LevelUtils.getLevelExp(level + 1));
        levelProgressBar.setProgress(result.getExp());

        // Text shows current experience and the next level's requirement joined by decoded
        // separators.
        expText.setText(StringDecoder.decode("") + result.getExp() + StringDecoder.decode("")
                + LevelUtils.getLevelExp(level + 1));

        if (result.getTodayAction() != null) {
            try {
                // Gson turns an untyped JSON object into a LinkedTreeMap, which is why this cast
                // is used; a different shape throws and is caught below.
                LinkedTreeMap<String, String> todayAction = (LinkedTreeMap) result
                        .getTodayAction();
                // Only the presence of a key matters for highlighting; the values are read only
                // for the area entry.
                Set<String> keys = todayAction.keySet();

                if (keys.contains(LOGIN_KEY)) {
                    themeHelper.addTextColor(scoreLoginText,
                            R.attr.colorAccent);
                }
                if (keys.contains(SHARE_KEY)) {
                    themeHelper.addTextColor(scoreShareText,
                            R.attr.colorAccent);
                }
                if (keys.contains(GIFT_KEY)) {
                    themeHelper.addTextColor(scoreGiftText,
                            R.attr.colorAccent);
                }
                if (keys.contains(PUBLISH_KEY)) {
                    themeHelper.addTextColor(scorePublishText,
                            R.attr.colorAccent);
                }
                if (keys.contains(AREA_KEY)) {
                    themeHelper.addTextColor(scoreAreaText,
                            R.attr.colorAccent);
                    // The area entry's value is parsed as an integer; a non-numeric value throws
                    // NumberFormatException and is caught below.
                    int areaCount = Integer.valueOf(todayAction.get(AREA_KEY));

                    // Shows 50 points per area entry, e.g. a count of 3 shows 150 after the
                    // decoded prefix.
                    scoreAreaText.setText(StringDecoder.decode("") + (50 * areaCount));

                }
            } catch (Exception e) {

                // Any failure while reading the map is only logged, so highlights already queued
                // stay queued.
                e.printStackTrace();
            }
        }

    }

    /**
     * Fills one inflated page for the given level, which hides the field of the same name, then
     * appends it to pageViews; colour changes are queued on themeHelper rather than applied here.
     */
    private void setupPage(View page, int level) {
        // The looked-up views pair a description text with a right-hand marker for each privilege;
        // the marker is made visible when the level has that privilege.
        RelativeLayout root = (RelativeLayout) page.findViewById(R.id.bg_view);
        TextView levelTv = (TextView) page.findViewById(R.id.level_tv);
        TextView expTv = (TextView) page.findViewById(R.id.exp_tv);

        TextView sendMsgTv = (TextView) page.findViewById(R.id.send_msg_tv);
        TextView shareTv = (TextView) page.findViewById(R.id.share_tv);
        TextView topicTv = (TextView) page.findViewById(R.id.topic_tv);
        TextView topicAdminTv = (TextView) page.findViewById(R.id.topic_admin_tv);
        TextView topicLevelTv = (TextView) page.findViewById(R.id.topic_level_tv);
        TextView imGroupTv = (TextView) page.findViewById(R.id.im_group_tv);

        TextView workScoreTv = (TextView) page.findViewById(R.id.work_score_tv);
        TextView workScoreRight = (TextView) page.findViewById(R.id.work_score_right);
        TextView sendMsgRight = (TextView) page.findViewById(R.id.send_msg_right);
        TextView shareRight = (TextView) page.findViewById(R.id.share_right);
        TextView topicRight = (TextView) page.findViewById(R.id.topic_right);
        TextView topicAdminRight = (TextView) page.findViewById(R.id.topic_admin_right);
        TextView topicLevelRight = (TextView) page.findViewById(R.id.topic_level_right);
        TextView imGroupRight = (TextView) page.findViewById(R.id.im_group_right);

        TextView publishWorkTv = (TextView) page.findViewById(R.id.publish_work_tv);
        TextView publishWorkRight = (TextView) page.findViewById(R.id.publish_work_right);
        TextView sendCommentTv = (TextView) page.findViewById(R.id.send_comment_tv);
        TextView sendCommentRight = (TextView) page.findViewById(R.id.send_comment_right);
        TextView createTopicTv = (TextView) page.findViewById(R.id.create_topic_tv);
        TextView createTopicRight = (TextView) page.findViewById(R.id.create_topic_right);
        TextView sendDrawIdeaTv = (TextView) page.findViewById(R.id.send_draw_idea_tv);
        TextView sendDrawIdeaRight = (TextView) page.findViewById(R.id.send_draw_idea_right);

        // Page title is the decoded prefix followed by the level number.
        levelTv.setText(StringDecoder.decode("") + level);
        // Each level unlocks more privileges: highlight them and show their markers
        switch (level) {
            // Level 0 highlights only work publishing and leaves every other row with its layout
            // colour.
            case 0:
                themeHelper.addTextColor(publishWorkTv,
                        R.attr.name_text_color);
                publishWorkRight.setVisibility(View.VISIBLE);
                break;
            // From level 1 on, privileges not yet reached are coloured with the unselected colour
            // rather than left at the layout default.
            case 1:
                themeHelper.addTextColor(publishWorkTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(createTopicTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(workScoreTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendCommentTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgTv,
                        R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(sendDrawIdeaTv,
                        R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(shareTv,
                        R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(topicTv,
                        R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(topicAdminTv,
                        R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(topicLevelTv,
                        R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(imGroupTv,
                        R.attr.level_desc_unselected_color);

                publishWorkRight.setVisibility(View.VISIBLE);
                createTopicRight.setVisibility(View.VISIBLE);
                sendCommentRight.setVisibility(View.VISIBLE);
                workScoreRight.setVisibility(View.VISIBLE);
                break;
            // Level 2 adds messaging, draw ideas and sharing to the level 1 set.
            case 2:
                themeHelper.addTextColor(publishWorkTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(createTopicTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(workScoreTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendCommentTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendDrawIdeaTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(shareTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(topicTv,
                        R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(topicAdminTv,
                        R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(topicLevelTv,
                        R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(imGroupTv,
                        R.attr.level_desc_unselected_color);

                publishWorkRight.setVisibility(View.VISIBLE);
                createTopicRight.setVisibility(View.VISIBLE);
                sendCommentRight.setVisibility(View.VISIBLE);
                workScoreRight.setVisibility(View.VISIBLE);
                sendMsgRight.setVisibility(View.VISIBLE);
                sendDrawIdeaRight.setVisibility(View.VISIBLE);
                shareRight.setVisibility(View.VISIBLE);

                // Levels 2 and up also replace the share marker's text.
                shareRight.setText(StringDecoder.decode(""));
                break;
            // Level 3 adds the two topic privileges; topic level and IM group stay unselected.
            case 3:
                themeHelper.addTextColor(publishWorkTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(createTopicTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(workScoreTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendCommentTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendDrawIdeaTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(shareTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(topicTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(topicAdminTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(topicLevelTv,
                        R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(imGroupTv,
                        R.attr.level_desc_unselected_color);
                publishWorkRight.setVisibility(View.VISIBLE);
                createTopicRight.setVisibility(View.VISIBLE);
                sendCommentRight.setVisibility(View.VISIBLE);
                workScoreRight.setVisibility(View.VISIBLE);
                sendMsgRight.setVisibility(View.VISIBLE);
                sendDrawIdeaRight.setVisibility(View.VISIBLE);
                shareRight.setVisibility(View.VISIBLE);
                topicRight.setVisibility(View.VISIBLE);
                topicAdminRight.setVisibility(View.VISIBLE);

                shareRight.setText(StringDecoder.decode(""));
                break;
            // Level 4 adds topic level; only the IM group row stays unselected.
            case 4:
                themeHelper.addTextColor(publishWorkTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(createTopicTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(workScoreTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendCommentTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendDrawIdeaTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(shareTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(topicTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(topicAdminTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(topicLevelTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(imGroupTv,
                        R.attr.level_desc_unselected_color);
                publishWorkRight.setVisibility(View.VISIBLE);
                createTopicRight.setVisibility(View.VISIBLE);
                sendCommentRight.setVisibility(View.VISIBLE);
                workScoreRight.setVisibility(View.VISIBLE);
                sendMsgRight.setVisibility(View.VISIBLE);
                sendDrawIdeaRight.setVisibility(View.VISIBLE);
                shareRight.setVisibility(View.VISIBLE);
                topicRight.setVisibility(View.VISIBLE);
                topicAdminRight.setVisibility(View.VISIBLE);
                topicLevelRight.setVisibility(View.VISIBLE);

                shareRight.setText(StringDecoder.decode(""));
                break;
            // Levels 5 and 6 share one branch, and every row is highlighted with its marker shown.
            case 5:
            case 6:
                themeHelper.addTextColor(publishWorkTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(createTopicTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(workScoreTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendCommentTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendDrawIdeaTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(shareTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(topicTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(topicAdminTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(topicLevelTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(imGroupTv,
                        R.attr.name_text_color);

                publishWorkRight.setVisibility(View.VISIBLE);
                createTopicRight.setVisibility(View.VISIBLE);
                sendCommentRight.setVisibility(View.VISIBLE);
                workScoreRight.setVisibility(View.VISIBLE);
                sendMsgRight.setVisibility(View.VISIBLE);
                sendDrawIdeaRight.setVisibility(View.VISIBLE);
                shareRight.setVisibility(View.VISIBLE);
                topicRight.setVisibility(View.VISIBLE);
                topicAdminRight.setVisibility(View.VISIBLE);
                topicLevelRight.setVisibility(View.VISIBLE);
                imGroupRight.setVisibility(View.VISIBLE);

                shareRight.setText(StringDecoder.decode(""));
                break;
            // Levels 7 to 9 repeat the full set of levels 5 and 6; a level above 9 matches no case
            // and keeps the layout defaults.
            case 7:
            case 8:
            case 9:
                themeHelper.addTextColor(publishWorkTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(createTopicTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(workScoreTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendCommentTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(sendDrawIdeaTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(shareTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(topicTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(topicAdminTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(topicLevelTv,
                        R.attr.name_text_color);
                themeHelper.addTextColor(imGroupTv,
                        R.attr.name_text_color);

                publishWorkRight.setVisibility(View.VISIBLE);
                createTopicRight.setVisibility(View.VISIBLE);
                sendCommentRight.setVisibility(View.VISIBLE);
                workScoreRight.setVisibility(View.VISIBLE);
                sendMsgRight.setVisibility(View.VISIBLE);
                sendDrawIdeaRight.setVisibility(View.VISIBLE);
                shareRight.setVisibility(View.VISIBLE);
                topicRight.setVisibility(View.VISIBLE);
                topicAdminRight.setVisibility(View.VISIBLE);
                topicLevelRight.setVisibility(View.VISIBLE);
                imGroupRight.setVisibility(View.VISIBLE);

                shareRight.setText(StringDecoder.decode(""));
                break;
        }

        // Shows the experience needed to reach this page's level.
        expTv.setText(StringDecoder.decode("") + LevelUtils.getLevelExp(level));
        View parentView = page;
        // Gives each page a rounded card background with a 10dp radius in the theme's item colour,
        // resolved now from the current theme.
        parentView
                .setBackground(ThemeDrawables.createSolidRoundedDrawable(
                        SmartUtil.dp2px(10),
                        ThemeUtils.resolveAttrFromContext(this,
                                        R.attr.item_clor)
                                .data));
        // Appending here is what fills the adapter's list; initPages itself adds nothing.
        pageViews.add(parentView);
    }

    @Override
    public void onError2(IParam param2, ApiException e) {
        // Failed requests of either kind show the same error toast with the exception message
        // appended.
        ToastHelper.show(ResourceHelper.getString(R.string.level_info_error) + e.getMessage(), ToastHelper.ToastType.ERROR);
    }

    /**
     * Wires the task title and the top bar's right icon; both fields must already be found by
     * initView.
     */
    @Override
    protected void bindListener() {
        taskTitleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap only and then reused.
                if (dialog == null) {
                    dialog = new LevelRuleDialog(mActivity);
                }

                dialog.show();
            }
        });
        topBar.setRightIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a web page titled with the current rankTitle, so the text reflects the
                // last queue response.
                WebViewActivity.launchWithOptions(mActivity,
                        "", rankTitle, true);
            }
        });
    }

    /**
     * Reads the target user from the intent, prepares the pager and header, and starts the
     * requests; it relies on views found in initView and the presenter from setActiContentView.
     */
    @Override
    protected void initData(Bundle bundle) {
        // Guarded so that a second call keeps the existing builder and the colours already queued
        // on it.
        if (themeHelper == null) {
            themeHelper = new ThemeApplier.ThemeBuilder(
                    this);
        }

        if (getIntent() != null) {
            // Both ints default to 0 when the extra is missing, and a levelId of 0 stops setup
            // below.
            levelId = getIntent().getIntExtra(StringDecoder.decode(""), 0);
            level = getIntent().getIntExtra(StringDecoder.decode(""), 0);
            
            
            userName = getIntent().getStringExtra(StringDecoder.decode(""));
            headUrl = getIntent().getStringExtra(StringDecoder.decode(""));
        }
        // Without a user id nothing is requested, the adapter is never set and the header keeps
        // its layout defaults.
        if (levelId == 0) {
            return;
        }
        // Today's tasks are shown only on the logged-in user's own profile.
        taskLayout
                .setVisibility(levelId == AppState.loginUser
                        .getId() ? View.VISIBLE
                        : View.GONE);

        topBar.setBgColor(getResources().getColor(R.color.transparent));

        // The adapter is attached while pageViews is still empty; initPages fills it when the
        // level response arrives.
        pagerAdapter = new MyPagerAdpter();
        viewPager.setAdapter(pagerAdapter);
        requestLevelInfo();

        // Loads the avatar cropped to a circle, falling back to the default head image both while
        // loading and on error.
        try {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.small_default_head)
                    .error(R.drawable.small_default_head)
                    .fitCenter()
                    .transform(new CircleCrop());
            GlideUtil.getGlideFromFragmentActivity(this).load(headUrl).apply(options)
                    .into(headImage);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

        nameText.setText(userName);

        // The stored UI mode is compared by enum ordinal; both pink modes share the pink bar,
        // green has its own, and every other mode uses the default bar.
        int uiModeId = PrefsHelper.getUiMode();
        if (uiModeId == UiMode.PINK.ordinal() || uiModeId == UiMode.PINK_DARK.ordinal()) {
            levelProgressBar
                    .setProgressDrawable(getResources()
                            .getDrawable(
                                    R.drawable.level_progressbar_pink));

        } else if (uiModeId == UiMode.GREEN.ordinal()) {
            levelProgressBar
                    .setProgressDrawable(getResources()
                            .getDrawable(
                                    R.drawable.level_progressbar_green));

        } else {
            levelProgressBar
                    .setProgressDrawable(getResources()
                            .getDrawable(
                                    R.drawable.level_progressbar));

        }
    }

    /**
     * Finds the views and registers for EventBus; registration is paired with the unregister in
     * onDestroy.
     */
    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        topBar = (TopBar) findViewById(R.id.topbar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBar
                .getLayoutParams();
        // The status bar is translucent for this activity, so the top bar is pushed down by the
        // status bar height to stay below it.
        params.setMargins(0, getStatusBarHeight(), 0, 0);

        headImage = (AppCompatImageView) findViewById(R.id.ivHead);
        nameText = (TextView) findViewById(R.id.name_tv);
        levelImage = (AppCompatImageView) findViewById(R.id.level_iv);
        levelProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        taskLayout = (RelativeLayout) findViewById(R.id.task_relativelayout);

        expText = (TextView) findViewById(R.id.exp_tv);

        scoreLoginText = (TextView) findViewById(R.id.score_login_tv);
        scoreShareText = (TextView) findViewById(R.id.score_share_tv);
        scoreGiftText = (TextView) findViewById(R.id.score_gift_tv);
        scorePublishText = (TextView) findViewById(R.id.score_publish_tv);
        scoreAreaText = (TextView) findViewById(R.id.score_area_tv);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        taskTitleText = (TextView) findViewById(R.id.task_title_2);
        // The transformer only rescales pages outside the visible range; pages in view keep
        // whatever scale they already have.
        viewPager.setPageTransformer(false, new MyScalePageTransformer());
        // Rounded 10dp pager background in the theme's background colour, resolved once here.
        viewPager.setBackground(ThemeDrawables.createSolidRoundedDrawable(
                                SmartUtil.dp2px(10),
                                ThemeUtils.resolveAttrFromContext(this,
                                                R.attr.bg_color)
                                        .data));

    }

    /**
     * Page positions below -1 or above 1 are off screen; those pages are set to 97% width.
     */
    public class MyScalePageTransformer implements
            ViewPager.PageTransformer {
        @Override
        public void transformPage(@NonNull View view, float v) {
            if (v < -1 || v > 1) {
                view.setScaleX(0.97f);
            }
        }
    }

    /**
     * Dispatches each successful response by the param's code; a status other than 1 shows the
     * server message as an error toast.
     */
    @Override
    public void onSuccess2(IParam param,
                                 ResultBase result) {
        if (112001 == param.code()) {
            if (result.getStatus() == 1) {
                // The cast assumes the response for this code is always a TodayLevelInfoBean.
                TodayLevelInfoBean bean = (TodayLevelInfoBean) result;
                bindLevelDetail(bean.getData());
                // Must follow bindLevelDetail, which sets the level that initPages scrolls to.
                initPages();
                // Applies every colour queued by bindLevelDetail and setupPage using the stored UI
                // mode; before this call those colours are not visible.
                themeHelper.build().apply(PrefsHelper.getUiMode());

                // A response can arrive while the activity is finishing, so resources are touched
                // only while it is alive.
                if (!isFinishing() && !isDestroyed()) {
                    topBar.setBgColor(getResources().getColor(R.color.transparent));
                }
            } else {
                ToastHelper.show(result.getMsg(), ToastHelper.ToastType.ERROR);
            }

        } else if (112003 == param.code()) {
            if (result.getStatus() == 1) {
                LevelQueueInfoBean bean = (LevelQueueInfoBean) result;
                LevelQueueInfoBean.QueueBean data = bean.getData();
                // A queue index of 0 gets the default text; otherwise the gap to the running index
                // is shown, e.g. myIndex 15 and runIndex 10 gives 5 ahead; a gap of 0 or less
                // hides the icon.
                if (data.getMyIndex() == 0) {
                    rankTitle = DEFAULT_RANK_TEXT;
                    topBar.showRightIcon();
                } else if (data.getMyIndex() - data.getRunIndex() > 0) {

                    // Still waiting in the queue: show how many are ahead
                    rankTitle = String.format(RANK_FORMAT,
                            Math.max(data.getMyIndex() - data.getRunIndex(), 0));
                    topBar.showRightIcon();
                } else {
                    // The user's turn has been reached or passed, so the rank icon and its text
                    // are removed.
                    topBar.hiddenRightIconAndText();
                }

            } else {
                ToastHelper.show(result.getMsg(), ToastHelper.ToastType.ERROR);
            }
        }

    }

    /**
     * Makes the status bar translucent, which is why initView adds the status bar height as the
     * top bar margin.
     */
    @Override
    protected boolean isStatusBarTranslucent() {
        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter so late responses do not reach this activity.
        presenter.destroy();
        // Matches the register call in initView; a destroyed activity left registered would keep
        // receiving events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, since the responses it triggers update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLevelQueueInfoChangedEvent(LevelQueueInfoChangedEvent event) {
          // Re-requests the level details and, for the own profile, the queue info; the level
          // response rebuilds all pages through initPages.
          requestLevelInfo();
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_level);
        // The presenter is created here, together with the content view, so it exists before
        // initData sends the first request.
        presenter = new NetPresenter(this);
    }

}
