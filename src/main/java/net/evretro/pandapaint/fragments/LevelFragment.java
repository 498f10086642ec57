/*
 * Shows the requirements and privileges of one user level. The level number comes from the
 * fragment arguments, and the level and experience texts are set from it. For levels 1 to 9, each
 * unlocked privilege row gets the normal name colour and its right-hand marker is made visible,
 * while locked rows get the unselected colour. All colours are registered on one
 * ThemeApplier.ThemeBuilder and applied together at the end of showLevel, using the saved UI mode.
 * initData depends on the views that initViews looks up.
 */
package net.evretro.pandapaint.fragments;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.PrefsHelper;

public class LevelFragment extends BaseFragment {

    /**
     * Each privilege has a pair of views: a description text (the ...Text fields) and a right-hand
     * marker (the ...Right fields) that showLevel only ever switches to VISIBLE.
     */
    private RelativeLayout bgView;
    private TextView levelText;
    private TextView expText;
    private TextView workScoreText;
    private TextView sendMsgText;
    private TextView shareText;
    private TextView topicText;
    private TextView topicAdminText;
    private TextView topicLevelText;
    private TextView imGroupText;
    private TextView workScoreRight;
    private TextView sendMsgRight;
    private TextView shareRight;
    private TextView topicRight;
    private TextView topicAdminRight;
    private TextView topicLevelRight;
    private TextView imGroupRight;

    /**
     * Stays 0 when the fragment has no arguments; no case in showLevel matches 0.
     */
    private int level = 0;
    /**
     * Created on the first initData call and reused after that; showLevel registers text colours
     * on it and builds it once at the end.
     */
    private ThemeApplier.ThemeBuilder themeHelper;

    public LevelFragment() {
    }

    @Override
    protected void initViews(View view) {
        // Shrinks the view horizontally to 98% around its pivot; for example, a 1000px wide view
        // is drawn 980px wide.
        view.setScaleX(0.98f);
        bgView = (RelativeLayout) view.findViewById(R.id.bg_view);
        levelText = (TextView) view.findViewById(R.id.level_tv);
        expText = (TextView) view.findViewById(R.id.exp_tv);
        workScoreText = (TextView) view.findViewById(R.id.work_score_tv);
        sendMsgText = (TextView) view.findViewById(R.id.send_msg_tv);
        shareText = (TextView) view.findViewById(R.id.share_tv);
        topicText = (TextView) view.findViewById(R.id.topic_tv);
        topicAdminText = (TextView) view.findViewById(R.id.topic_admin_tv);
        topicLevelText = (TextView) view.findViewById(R.id.topic_level_tv);
        imGroupText = (TextView) view.findViewById(R.id.im_group_tv);
        workScoreRight = (TextView) view.findViewById(R.id.work_score_right);
        sendMsgRight = (TextView) view.findViewById(R.id.send_msg_right);
        shareRight = (TextView) view.findViewById(R.id.share_right);
        topicRight = (TextView) view.findViewById(R.id.topic_right);
        topicAdminRight = (TextView) view.findViewById(R.id.topic_admin_right);
        topicLevelRight = (TextView) view.findViewById(R.id.topic_level_right);
        imGroupRight = (TextView) view.findViewById(R.id.im_group_right);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void initData() {
        if (themeHelper == null)
            themeHelper = new ThemeApplier.ThemeBuilder(this);

        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is missing, and that value then matches no case
            // in showLevel.
            level = getArguments().getInt(StringDecoder.decode(""));
            // Without arguments showLevel is never called, so every text and marker keeps the
            // state set in the layout.
            showLevel(level);
        }
    }

    private void showLevel(int level) {
        // This initial value is what the experience text shows for any level outside 1 to 9.
        String exp = StringDecoder.decode("");
        // The label is the decoded prefix followed by the number, so level 3 ends in "3".
        levelText.setText(StringDecoder.decode("") + level);
        // Each level unlocks the privilege rows of the levels below it plus some new ones. Level 1
        // unlocks one row, level 2 three, level 3 five and level 4 six; levels 5 to 9 unlock all
        // seven rows and differ only in the experience text. Any other value matches no case, so
        // no colours are registered and no markers change.
        switch (level) {
            case 1:
                // Level 1 unlocks only the work-score row; the other six rows are registered with
                // the unselected colour.
                exp = StringDecoder.decode("");

                themeHelper.addTextColor(workScoreText, R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgText, R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(shareText, R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(topicText, R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(topicAdminText, R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(topicLevelText, R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(imGroupText, R.attr.level_desc_unselected_color);

                // Markers are only ever made visible, never hidden; a row that is still locked
                // keeps the visibility set in the layout.
                workScoreRight.setVisibility(View.VISIBLE);

                break;
            case 2:
                // Level 2 adds the send-message and share rows to the work-score row; the four
                // topic and group rows stay unselected.
                exp = StringDecoder.decode("");

                themeHelper.addTextColor(workScoreText, R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgText, R.attr.name_text_color);
                themeHelper.addTextColor(shareText, R.attr.name_text_color);
                themeHelper.addTextColor(topicText, R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(topicAdminText, R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(topicLevelText, R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(imGroupText, R.attr.level_desc_unselected_color);

                workScoreRight.setVisibility(View.VISIBLE);
                sendMsgRight.setVisibility(View.VISIBLE);
                shareRight.setVisibility(View.VISIBLE);
                // From level 2 upward the share marker also gets its own decoded text instead of
                // the text from the layout.
                shareRight.setText(StringDecoder.decode(""));

                break;
            case 3:
                // Level 3 also unlocks the topic and topic-admin rows, so five of the seven rows
                // have the name colour.
                exp = StringDecoder.decode("");

                themeHelper.addTextColor(workScoreText, R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgText, R.attr.name_text_color);
                themeHelper.addTextColor(shareText, R.attr.name_text_color);
                themeHelper.addTextColor(topicText, R.attr.name_text_color);
                themeHelper.addTextColor(topicAdminText, R.attr.name_text_color);
                themeHelper.addTextColor(topicLevelText, R.attr.level_desc_unselected_color);
                themeHelper.addTextColor(imGroupText, R.attr.level_desc_unselected_color);

                workScoreRight.setVisibility(View.VISIBLE);
                sendMsgRight.setVisibility(View.VISIBLE);
                shareRight.setVisibility(View.VISIBLE);
                // The topic and topic-admin markers become visible at level 3, matching the two
                // rows that are newly coloured.
                topicRight.setVisibility(View.VISIBLE);
                topicAdminRight.setVisibility(View.VISIBLE);
                shareRight.setText(StringDecoder.decode(""));

                break;
            case 4:
                // Level 4 adds the topic-level row, leaving only the group row in the unselected
                // colour.
                exp = StringDecoder.decode("");

                themeHelper.addTextColor(workScoreText, R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgText, R.attr.name_text_color);
                themeHelper.addTextColor(shareText, R.attr.name_text_color);
                themeHelper.addTextColor(topicText, R.attr.name_text_color);
                themeHelper.addTextColor(topicAdminText, R.attr.name_text_color);
                themeHelper.addTextColor(topicLevelText, R.attr.name_text_color);
                themeHelper.addTextColor(imGroupText, R.attr.level_desc_unselected_color);

                workScoreRight.setVisibility(View.VISIBLE);
                sendMsgRight.setVisibility(View.VISIBLE);
                shareRight.setVisibility(View.VISIBLE);
                topicRight.setVisibility(View.VISIBLE);
                topicAdminRight.setVisibility(View.VISIBLE);
                // The topic-level marker is new at level 4; the group marker is still not touched.
                topicLevelRight.setVisibility(View.VISIBLE);
                shareRight.setText(StringDecoder.decode(""));

                break;
            case 5:
                // Level 5 is the first level to unlock all seven rows, including the group row.
                exp = StringDecoder.decode("");

                themeHelper.addTextColor(workScoreText, R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgText, R.attr.name_text_color);
                themeHelper.addTextColor(shareText, R.attr.name_text_color);
                themeHelper.addTextColor(topicText, R.attr.name_text_color);
                themeHelper.addTextColor(topicAdminText, R.attr.name_text_color);
                themeHelper.addTextColor(topicLevelText, R.attr.name_text_color);
                themeHelper.addTextColor(imGroupText, R.attr.name_text_color);

                workScoreRight.setVisibility(View.VISIBLE);
                sendMsgRight.setVisibility(View.VISIBLE);
                shareRight.setVisibility(View.VISIBLE);
                topicRight.setVisibility(View.VISIBLE);
                topicAdminRight.setVisibility(View.VISIBLE);
                topicLevelRight.setVisibility(View.VISIBLE);
                // All seven markers are visible from level 5 on.
                imGroupRight.setVisibility(View.VISIBLE);
                shareRight.setText(StringDecoder.decode(""));

                break;
            case 6:
                // Levels 6 to 9 register the same colours and markers as level 5 and change only
                // the experience text.
                exp = StringDecoder.decode("");

                themeHelper.addTextColor(workScoreText, R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgText, R.attr.name_text_color);
                themeHelper.addTextColor(shareText, R.attr.name_text_color);
                themeHelper.addTextColor(topicText, R.attr.name_text_color);
                themeHelper.addTextColor(topicAdminText, R.attr.name_text_color);
                themeHelper.addTextColor(topicLevelText, R.attr.name_text_color);
                themeHelper.addTextColor(imGroupText, R.attr.name_text_color);

                workScoreRight.setVisibility(View.VISIBLE);
                sendMsgRight.setVisibility(View.VISIBLE);
                shareRight.setVisibility(View.VISIBLE);
                topicRight.setVisibility(View.VISIBLE);
                topicAdminRight.setVisibility(View.VISIBLE);
                topicLevelRight.setVisibility(View.VISIBLE);
                imGroupRight.setVisibility(View.VISIBLE);
                shareRight.setText(StringDecoder.decode(""));

                break;
            case 7:
                exp = StringDecoder.decode("");

                themeHelper.addTextColor(workScoreText, R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgText, R.attr.name_text_color);
                themeHelper.addTextColor(shareText, R.attr.name_text_color);
                themeHelper.addTextColor(topicText, R.attr.name_text_color);
                themeHelper.addTextColor(topicAdminText, R.attr.name_text_color);
                themeHelper.addTextColor(topicLevelText, R.attr.name_text_color);
                themeHelper.addTextColor(imGroupText, R.attr.name_text_color);

                workScoreRight.setVisibility(View.VISIBLE);
                sendMsgRight.setVisibility(View.VISIBLE);
                shareRight.setVisibility(View.VISIBLE);
                topicRight.setVisibility(View.VISIBLE);
                topicAdminRight.setVisibility(View.VISIBLE);
                topicLevelRight.setVisibility(View.VISIBLE);
                imGroupRight.setVisibility(View.VISIBLE);
                shareRight.setText(StringDecoder.decode(""));

                break;
            case 8:
                exp = StringDecoder.decode("");

                themeHelper.addTextColor(workScoreText, R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgText, R.attr.name_text_color);
                themeHelper.addTextColor(shareText, R.attr.name_text_color);
                themeHelper.addTextColor(topicText, R.attr.name_text_color);
                themeHelper.addTextColor(topicAdminText, R.attr.name_text_color);
                themeHelper.addTextColor(topicLevelText, R.attr.name_text_color);
                themeHelper.addTextColor(imGroupText, R.attr.name_text_color);

                workScoreRight.setVisibility(View.VISIBLE);
                sendMsgRight.setVisibility(View.VISIBLE);
                shareRight.setVisibility(View.VISIBLE);
                topicRight.setVisibility(View.VISIBLE);
                topicAdminRight.setVisibility(View.VISIBLE);
                topicLevelRight.setVisibility(View.VISIBLE);
                imGroupRight.setVisibility(View.VISIBLE);
                shareRight.setText(StringDecoder.decode(""));

                break;
            case 9:
                exp = StringDecoder.decode("");

                themeHelper.addTextColor(workScoreText, R.attr.name_text_color);
                themeHelper.addTextColor(sendMsgText, R.attr.name_text_color);
                themeHelper.addTextColor(shareText, R.attr.name_text_color);
                themeHelper.addTextColor(topicText, R.attr.name_text_color);
                themeHelper.addTextColor(topicAdminText, R.attr.name_text_color);
                themeHelper.addTextColor(topicLevelText, R.attr.name_text_color);
                themeHelper.addTextColor(imGroupText, R.attr.name_text_color);

                workScoreRight.setVisibility(View.VISIBLE);
                sendMsgRight.setVisibility(View.VISIBLE);
                shareRight.setVisibility(View.VISIBLE);
                topicRight.setVisibility(View.VISIBLE);
                topicAdminRight.setVisibility(View.VISIBLE);
                topicLevelRight.setVisibility(View.VISIBLE);
                imGroupRight.setVisibility(View.VISIBLE);
                shareRight.setText(StringDecoder.decode(""));

                break;
        }
        // The experience text is the decoded prefix followed by whichever value the switch left in
        // exp.
        expText.setText(StringDecoder.decode("") + exp);

        // The theme is built and applied only after every addTextColor call, so it covers all the
        // rows registered for this level, and it uses the UI mode saved in PrefsHelper.
        themeHelper.build().apply(PrefsHelper.getUiMode());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_level, container, false);
        return view;
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int uiMode) {
    }
}
