/*
 * Hosts a WaterMarkPosSettingView under a TopBar, with the layout built in code, and gives it the
 * picture, its rotation and size, the watermark's url and size, and any earlier params passed to
 * start. The views are made in setActiContentView and used by initView, initData and bindListener,
 * so it must run before them. Once the preview parent is laid out, the view is sized to the
 * picture's aspect ratio and the watermark is placed. OK returns the view's params as the result
 * of request 1001.
 */
package net.evretro.pandapaint.watermark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.view.TopBar;

/**
 * Full screen placing of a watermark on the picture to publish: the watermark is dragged to its
 * place; OK returns the params to WaterMarkSettingActivity (request 1001).
 */
public class WaterMarkPosSettingActivity extends BaseActivity {

    private TopBar topBar;
    private FrameLayout previewParent;
    private WaterMarkPosSettingView posSettingView;

    private String imagePath;
    private int rotation;
    private int imgWidth;
    private int imgHeight;
    private String wmUrl;
    private int wmWidth;
    private int wmHeight;
    private WaterMarkParams params;

    /**
     * Starts for a result; the caller receives the placed params in onActivityResult under request
     * code 1001.
     */
    public static void start(Activity activity, String imagePath, int rotation, int imgWidth, int imgHeight,
                             String wmUrl, int wmWidth, int wmHeight, WaterMarkParams params) {
        Intent intent = new Intent(activity, WaterMarkPosSettingActivity.class);
        intent.putExtra(StringDecoder.decode(""), imagePath);
        intent.putExtra(StringDecoder.decode(""), rotation);
        intent.putExtra(StringDecoder.decode(""), imgWidth);
        intent.putExtra(StringDecoder.decode(""), imgHeight);
        intent.putExtra(StringDecoder.decode(""), wmUrl);
        intent.putExtra(StringDecoder.decode(""), wmWidth);
        intent.putExtra(StringDecoder.decode(""), wmHeight);
        intent.putExtra(StringDecoder.decode(""), params);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected void setActiContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        topBar = new TopBar(this);
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        previewParent = new FrameLayout(this);
        posSettingView = new WaterMarkPosSettingView(this);
        previewParent.addView(posSettingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // A height of 0 with weight 1 lets the preview parent fill all the space below the top
        // bar.
        root.addView(previewParent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    @Override
    protected void initView() {
        topBar.setTitle(R.string.water_mark_pos_setting1);
        topBar.setRightText(getString(android.R.string.ok));
        topBar.setRightTextBgRoundCorner();
        topBar.setNavigationClickListener(null);
        // Editable, so a drag anywhere on the preview moves the watermark.
        posSettingView.setEditable(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        imagePath = intent.getStringExtra(StringDecoder.decode(""));
        // Missing ints read as 0; an image size of 0 leaves the preview filling the whole parent.
        rotation = intent.getIntExtra(StringDecoder.decode(""), 0);
        imgWidth = intent.getIntExtra(StringDecoder.decode(""), 0);
        imgHeight = intent.getIntExtra(StringDecoder.decode(""), 0);
        wmUrl = intent.getStringExtra(StringDecoder.decode(""));
        wmWidth = intent.getIntExtra(StringDecoder.decode(""), 0);
        wmHeight = intent.getIntExtra(StringDecoder.decode(""), 0);
        // Null when the caller passed no earlier params.
        params = (WaterMarkParams) intent.getSerializableExtra(StringDecoder.decode(""));

        posSettingView.setBottomImg(imagePath, rotation);
        // Posted so that it runs after layout, when the parent's width and height are known rather
        // than 0.
        previewParent.post(() -> {
            // 预览区域按图片比例适配
            int width = previewParent.getWidth();
            int height = previewParent.getHeight();
            int previewWidth = width;
            int previewHeight = height;
            if (imgWidth > 0 && imgHeight > 0) {
                // The wider of picture and parent decides which side shrinks. A 2000 x 1000
                // picture in a 1080 x 1500 parent is wider, so the height becomes 1080 / 2000 *
                // 1000 = 540 and the width stays 1080.
                if (1.0f * imgWidth / imgHeight > 1.0f * width / height) {
                    previewHeight = (int) (1.0f * width / imgWidth * imgHeight);
                } else {
                    previewWidth = (int) (1.0f * height / imgHeight * imgWidth);
                }
            }
            ViewGroup.LayoutParams lp = posSettingView.getLayoutParams();
            lp.width = previewWidth;
            lp.height = previewHeight;
            posSettingView.setLayoutParams(lp);
            // The saved params are rescaled first, so setWaterMarkImg finds a box and keeps its
            // centre instead of moving the watermark to the bottom right.
            if (params != null) {
                posSettingView.setWaterMarkParams(params, previewWidth, previewHeight);
            }
            posSettingView.setWaterMarkImg(wmUrl, wmWidth, wmHeight, previewWidth, previewHeight);
        });
    }

    @Override
    protected void bindListener() {
        // Returns the view's live params object: the caller's own object rescaled to this preview,
        // or a new one if none was given.
        topBar.setRightTextClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra(StringDecoder.decode(""), posSettingView.getWaterMarkParams());
            setResult(RESULT_OK, intent);
            finish();
        });
    }
}
