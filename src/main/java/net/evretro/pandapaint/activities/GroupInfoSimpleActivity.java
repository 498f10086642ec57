/*
 * Shows a group's avatar, name, member count, description and a join button, all from values
 * passed in the launching intent. start copies the fields of a GroupDetailBean into intent extras,
 * and initData reads them back under the same keys, so a key added to one must be added to the
 * other. The joined flag picks the button text and decides whether a click opens the join dialog
 * through GroupHelper.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.imhelper.GroupHelper;
import net.evretro.pandapaint.model.GroupShareData;
import net.evretro.pandapaint.net.bean.GroupDetailBean;
import net.evretro.pandapaint.utils.GlideUtil;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class GroupInfoSimpleActivity extends BaseActivity {

    private ImageView avatarView;
    private TextView nameView;
    private TextView memberCountView;
    private TextView joinButton;
    private TextView descView;

    /**
     * Values read from the intent in initData; the click handler reuses them to rebuild a
     * GroupDetailBean.
     */
    private String faceUrl;
    private String groupName;
    private int memberCount;
    private int memberLimit;
    private boolean joined;
    private String groupId;



    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_group_info_simple);
    }

    @Override
    protected void initView() {
        avatarView = (ImageView) findViewById(R.id.group_avatar_imageview);
        nameView = (TextView) findViewById(R.id.group_name_textview);
        memberCountView = (TextView) findViewById(R.id.group_member_count_textview);
        descView = (TextView) findViewById(R.id.group_desc_text_view);
        joinButton = (TextView) findViewById(R.id.opt_group_textview);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();
        faceUrl = intent.getStringExtra(StringDecoder.decode(""));
        groupName = intent.getStringExtra(StringDecoder.decode(""));
        memberCount = intent.getIntExtra(StringDecoder.decode(""), 0);
        memberLimit = intent.getIntExtra(StringDecoder.decode(""), 0);
        String desc = intent.getStringExtra(StringDecoder.decode(""));
        joined = intent.getBooleanExtra(StringDecoder.decode(""), false);
        groupId = intent.getStringExtra(StringDecoder.decode(""));

        // The same placeholder covers both the loading state and a failed load, and the avatar is
        // cropped to a circle.
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.default_group_head_placeholder)
                    .error(R.mipmap.default_group_head_placeholder)
                    .transform(new CircleCrop());//设置占位和出错拿到的图

            GlideUtil
                    .getGlideFromFragmentActivity(this)
                    .load(faceUrl)
                    .apply(requestOptions)
                    .into(avatarView);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

        nameView.setText(groupName);
        // Shows the count and the limit joined by a separator string, e.g. 12 and 50 give 12, the
        // separator, then 50; both default to 0 when the extras are missing.
        memberCountView.setText(memberCount + StringDecoder.decode("")+ memberLimit);
        descView.setText(desc);

        // The join state only picks the label here; the click handler checks it again before
        // acting.
        if(joined) {
            joinButton.setText(R.string.group_added_btn);
        }else {
            joinButton.setText(R.string.group_apply_join);
        }

    }

    @Override
    protected void bindListener() {
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing for a group that is already joined.
                if(!joined) {
                    GroupShareData shareData = new GroupShareData();
                    shareData.setGroupId(groupId);

                    // The detail bean is rebuilt from the intent values; the description is not
                    // copied into it.
                    GroupDetailBean groupDetailBean = new GroupDetailBean();
                    groupDetailBean.setFaceUrl(faceUrl);
                    groupDetailBean.setMemberCount(memberCount);
                    groupDetailBean.setMemberLimit(memberLimit);
                    groupDetailBean.setName(groupName);
                    GroupHelper.showAddGroupDialog(GroupInfoSimpleActivity.this, shareData, groupDetailBean);
                }
            }
        });
    }

    /**
     * Builds the intent from the bean and starts this activity; each key here pairs with a read in
     * initData.
     */
    public static void start (Context context, GroupDetailBean groupDetailBean) {
        Intent intent = new Intent(context, GroupInfoSimpleActivity.class);
        intent.putExtra(StringDecoder.decode(""), groupDetailBean.getFaceUrl());
        intent.putExtra(StringDecoder.decode(""), groupDetailBean.getName());
        intent.putExtra(StringDecoder.decode(""), groupDetailBean.getMemberCount());
        intent.putExtra(StringDecoder.decode(""), groupDetailBean.getMemberLimit());
        intent.putExtra(StringDecoder.decode(""), groupDetailBean.getIntroduction());
        intent.putExtra(StringDecoder.decode(""), groupDetailBean.isJoined());
        intent.putExtra(StringDecoder.decode(""), groupDetailBean.getGroupId());
        context.startActivity(intent);
    }
}
