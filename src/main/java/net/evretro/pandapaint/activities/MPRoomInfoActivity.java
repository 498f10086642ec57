/*
 * Shows a multiplayer room's details. These are the host's avatar and name, the room name, and a
 * horizontal member list, plus a more panel that toggles open and holds a report action. start
 * puts the member list and room from a RoomInitData into the intent. initData reads them back and,
 * only when both are present, sets groupId and roomNum, binds the header and fills the member
 * adapter. initView sets up the top bar toggle and the list's layout manager. Tapping report
 * passes groupId and roomNum on to ReportActivity.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.RoomInfoDetailMemberAdapter;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ToastHelper;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.TopBar;

/**
 * 房间信息页面
 */
public class MPRoomInfoActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.topBar)
    TopBar topBar;

    @BindView(R.id.img_head)
    MaskImageView img_head;
    @BindView(R.id.tv_room_name)
    TextView tv_room_name;
    @BindView(R.id.tv_room_admin_name)
    TextView tv_room_admin_name;
    @BindView(R.id.iv_add_notice)
    ImageView iv_add_notice;

    @BindView(R.id.rv_members)
    RecyclerView rv_members;

    @BindView(R.id.tv_memberCount)
    TextView tv_memberCount;
    @BindView(R.id.tv_notice)
    TextView tv_notice;

    @BindView(R.id.report_room)
    TextView report_room;

    @BindView(R.id.room_info_more_layout)
    FrameLayout room_info_more_layout;

    @BindView(R.id.container_member_count)
    LinearLayout container_member_count;

    /**
     * Filled from the intent extras. If either is missing, nothing is bound and the member adapter
     * is never created.
     */
    private ArrayList<WebSocketDataEntity.Member> members;
    private WebSocketDataEntity.Room room;
    private RoomInfoDetailMemberAdapter memberAdapter;

    /**
     * Set from room.getName() and room.getId() in initData. Their only use is the report click.
     */
    private String groupId;
    private String roomNum;

    public static void start(Context context, WebSocketDataEntity.RoomInitData initData) {
        Intent intent = new Intent(context, MPRoomInfoActivity.class);
        // initData reads these two extras back with getSerializableExtra and casts them to the
        // same types.
        intent.putExtra(StringDecoder.decode(""), initData.getMembers());
        intent.putExtra(StringDecoder.decode(""), initData.getRoom());
        context.startActivity(intent);
    }

    /**
     * Gives the adapter the member list from the intent. The horizontal layout manager is set
     * separately in initView.
     */
    private void setupMemberList() {
        memberAdapter = new RoomInfoDetailMemberAdapter(mActivity);

        memberAdapter.setMembers(members);
        rv_members.setAdapter(memberAdapter);
    }


    private void bindRoomInfo() {
        // Retrieve the room host name, only to be shown in admin hint
        String adminName = null;
        WebSocketDataEntity.Member adminMember = null;
        // The host is the first member whose member id equals the room's user id. If no member
        // matches, the header views stay unbound.
        for (WebSocketDataEntity.Member member : members) {
            //判断房间管理员
            if (room.getUserId() == member.getMemberId()) {
                adminMember = member;
                adminName = member.getNick();
                break;
            }
        }

        //绑定房间信息
        if (adminMember != null) {

            // Shows the default head image while loading and on error, and crops the avatar to a
            // circle.
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.default_head_image)
                    .placeholder(R.mipmap.default_head_image)
                    .fitCenter()
                    .transform(new CircleCrop());

            // If getGlideFromActivity throws GlideException, the stack trace is printed and the
            // text fields below are still filled.
            try {
                GlideUtil.getGlideFromActivity(mActivity).load(adminMember.getAvatar()).apply(options).into(img_head);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            tv_room_name.setText(room.getName());
            tv_room_admin_name.setText(StringDecoder.decode("") + adminName);
            tv_notice.setText(StringDecoder.decode(""));
        }

    }


    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_m_p_room_info);
    }

    @Override
    protected void bindListener() {
        iv_add_notice.setOnClickListener(this);
        report_room.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            members = (ArrayList<WebSocketDataEntity.Member>) getIntent().getSerializableExtra(StringDecoder.decode(""));
            room = (WebSocketDataEntity.Room) getIntent().getSerializableExtra(StringDecoder.decode(""));
        }

        // If either extra is missing, only an error toast is shown; the screen stays open with
        // empty views.
        if (room != null && members != null) {
            groupId = room.getName();
            roomNum = String.valueOf(room.getId());
            // bind it
            bindRoomInfo();
            // setupMemberList
            setupMemberList();
        } else {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    protected void initView() {
        topBar.showRightIcon();
        topBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the top bar's right icon switches the more panel between visible and
                // gone.
                if (room_info_more_layout.getVisibility() == View.VISIBLE) {
                    room_info_more_layout.setVisibility(View.GONE);
                } else {
                    room_info_more_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Members scroll sideways in a single row.
        rv_members.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_room:
                // Passes the fixed 4 and true along with groupId and roomNum. Both are still null
                // if initData found no room.
                ReportActivity.startForPath(mActivity, 4, groupId, roomNum, true);
                break;
        }
    }

}
