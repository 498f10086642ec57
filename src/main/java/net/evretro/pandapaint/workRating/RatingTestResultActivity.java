/*
 * Shows the outcome of a rating test: a title picked from the level passed in and, when works were
 * passed, a two-column grid of those works with their scores. start copies the caller's work-ID
 * and score lists into parallel primitive arrays and puts them in the Intent; initData reads them
 * back and builds a map from work ID to score that the adapter is given before the works. The
 * start-scoring button opens the rating screen with different arguments from the intro screen and
 * closes this one.
 */
package net.evretro.pandapaint.workRating;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.adapters.RatingResultAdapter;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.ResourceHelper;

public class RatingTestResultActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private TextView titleText;
    private TextView subtitleText;
    private TextView descText;
    private Button startButton;
    private RatingResultAdapter adapter;
    private Toolbar toolbar;
    private LinearLayout resultLayout;
    private LinearLayout bgLayout;
    /**
     * Defaults to 1 when no level extra is present.
     */
    private int level = 1;
    private ArrayList<Work> works;
    /**
     * Keyed by work ID; stays empty when either array is missing or their lengths differ, and a
     * repeated ID keeps the score that comes later in the arrays.
     */
    private Map<Integer, Float> scores = new HashMap<>();

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_rating_test);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        titleText = (TextView) findViewById(R.id.title_tv);
        subtitleText = (TextView) findViewById(R.id.title_sub);
        descText = (TextView) findViewById(R.id.desc_tv);
        startButton = (Button) findViewById(R.id.start_score_btn);
        resultLayout = (LinearLayout) findViewById(R.id.result_linear);
        bgLayout = (LinearLayout) findViewById(R.id.bg_linearlayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Rounded 8dp background filled with the colour resolved from the current theme's rating
        // test button attribute.
        startButton.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8f),
                ThemeUtils.resolveAttrFromContext(this, R.attr.rating_test_btn_bg_color).data));
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(
                new MyItemSpaceDecoration(DensityUtils2.dpToPx(9)));
    }

    @Override
    protected void bindListener() {
        startButton.setOnClickListener(this);
    }

    /**
     * 空间间隔Decoration
     */
    public class MyItemSpaceDecoration extends RecyclerView.ItemDecoration {
        /**
         * Pixels added on the left and top of each item only, right and bottom stay zero, spacing
         * the two columns and rows.
         */
        int space = 0;

        public MyItemSpaceDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = space;
            outRect.right = 0;
            outRect.top = space;
            outRect.bottom = 0;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Each extra is read with the same decoded key that start writes it under, so the two
            // methods must change together.
            level = getIntent().getIntExtra(StringDecoder.decode(""), 1);
            works = getIntent().getParcelableArrayListExtra(StringDecoder.decode(""));
            int[] workIds = getIntent().getIntArrayExtra(StringDecoder.decode(""));
            float[] scoreValues = getIntent().getFloatArrayExtra(StringDecoder.decode(""));
            // Pairs entries by index; for example IDs {5, 9} with scores {3.5, 4.0} give the map
            // 5→3.5 and 9→4.0.
            if (workIds != null && scoreValues != null &&
                    workIds.length == scoreValues.length) {
                for (int i = 0; i < workIds.length; i++) {
                    scores.put(workIds[i], scoreValues[i]);
                }
            }
        }
        adapter = new RatingResultAdapter(mActivity);
        // The score map is set before updateView hands over the works, so the adapter already has
        // the scores when it receives the list.
        adapter.setScoreMap(scores);
        recyclerView.setAdapter(adapter);
        updateView();
    }

    private void updateView() {
        // A level outside 1 to 3 matches no case and leaves the title as set in the layout.
        switch (level) {
            case 1:
                titleText.setText(ResourceHelper.getString(R.string.rating_test_result_level3));
                break;
            case 2:
                titleText.setText(ResourceHelper.getString(R.string.rating_test_result_level2));
                break;
            case 3:
                titleText.setText(ResourceHelper.getString(R.string.rating_test_result_level1));
                break;
        }
        // A null or empty list hides both the result section and the grid.
        if (works != null && works.size() > 0) {
            resultLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setWorks(works);
        } else {
            resultLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    public static void start(Activity ctx, int level, ArrayList<Work> works,
                             ArrayList<Integer> workId,
                             ArrayList<Float> scores) {
        // Intent extras take int[] and float[], so the boxed lists are unboxed here; the loop runs
        // over workId's positions and reads scores at the same positions, so scores needs at least
        // as many non-null entries as workId.
        int[] intArray = new int[workId.size()];
        float[] floatArray = new float[scores.size()];
        for (int i = 0; i < workId.size(); i++) {
            intArray[i] = workId.get(i);
            floatArray[i] = scores.get(i);
        }
        Intent starter = new Intent(ctx, RatingTestResultActivity.class);
        starter.putExtra(StringDecoder.decode(""), level);
        starter.putParcelableArrayListExtra(StringDecoder.decode(""), works);
        starter.putExtra(StringDecoder.decode(""), intArray);
        starter.putExtra(StringDecoder.decode(""), floatArray);
        ctx.startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_score_btn:
                // Arguments 0 and 2 launch the rating screen; finishing right after means Back
                // from it does not return to this result.
                RatingWorkActivity.launchWithMode(mActivity, 0, 2);
                finish();
                break;
        }
    }
}
