/*
 * Screen for setting up a new multiplayer drawing room. The user enters a room name, picks a
 * public or password room type, and picks a player count from 2 to 8; then they tap create.
 * createRoom checks the input, blocks repeat taps with the creating flag and shows a loading
 * dialog. If IMManager is not logged in, it first loads the dictionary store when needed, then
 * logs in, then runs the request task. The Retrofit callbacks and the login failure paths each run
 * dismissLoading. On success with a server address, the screen fills PaintVariables, opens
 * PaintActivity and finishes.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import butterknife.BindView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.api.RoomApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.fans.DictionaryLoader;
import net.evretro.pandapaint.fans.ListenerHost;
import net.evretro.pandapaint.model.result.CreateRoomResult;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.TextLimitWatcher;
import net.evretro.pandapaint.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户创建房间的Activity
 *
 */
public class MPCreateRoomActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Character limit shared by the room name watcher and the password watcher set up in
     * bindListener.
     */
    private int maxNameLength = 12;
    /**
     * These view fields are assigned by MPCreateRoomActivity_ViewBinding, and its unbind sets them
     * back to null.
     */
    @BindView(R.id.player_count)
    View player_count;
    @BindView(R.id.create_room)
    View create_room;
    @BindView(R.id.text_words_count)
    TextView text_words_count;
    @BindView(R.id.room_name)
    EditText room_name;
    @BindView(R.id.player_count_tv)
    TextView player_count_tv;
    @BindView(R.id.player_count_iv)
    View player_count_iv;
    @BindView(R.id.type_rg)
    RadioGroup type_rg;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.divider_line2)
    View divider_line2;
    @BindView(R.id.text_password_count)
    TextView text_password_count;
    @BindView(R.id.password_layout)
    View password_layout;
    @BindView(R.id.et_room_notice)
    EditText et_room_notice;
    @BindView(R.id.tv_notice_length)
    TextView tv_notice_length;

    /**
     * 人数 默认4
     */
    private int playerCount = 4;

    /**
     * 是否正在创建房间，防止连续点击多次
     */
    private boolean creating = false;

    /**
     * Shows the password row only for the password-room choice. If the checked id matches neither
     * radio button, for example -1 when nothing is checked, the visibility is left as it was. Runs
     * from initView and on every radio group change.
     */
    private void updatePasswordVisibility() {
        int checkedId = type_rg.getCheckedRadioButtonId();
        if (checkedId == R.id.type_public) {
            // 公开房间，不需要密码，所以隐藏掉密码框
            password_layout.setVisibility(View.GONE);
        } else if (checkedId == R.id.type_jiami) {
            password_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击创建房间时调用
     */
    private void createRoom() {
        // While a request is in flight, a tap only shows a wait toast, so a second room is not
        // requested.
        if (creating) {
            ToastHelper.showToast(R.string.creating_room_please_wait);
            return;
        }

        // 房间名称
        final String roomName = room_name.getText().toString().trim();
        // The name was trimmed first, so a name made only of spaces counts as empty.
        if (TextUtils.isEmpty(roomName)) {
            ToastHelper.showToast(R.string.room_name_can_not_empty, ToastHelper.ToastType.WARNING);
            return;
        }


        // 房间密码
        final String roomPassword = password.getText().toString();
        // 房间类型
        int type;

        // Type 1 means public. Any other checked id, including none checked, is sent as type 2,
        // and then a password is required.
        if (type_rg.getCheckedRadioButtonId() == R.id.type_public) {

            // 公开房间
            type = 1;
        } else {
            type = 2;
        }

        if (type == 2) {
            // 加密房间，密码不能为空
            if (TextUtils.isEmpty(roomPassword)) {
                ToastHelper.showToast(R.string.password_can_not_empty, ToastHelper.ToastType.WARNING);
                return;
            }
        }


        // 房间人数
        final int playerCount = this.playerCount;
        // 房间公告
        if (et_room_notice.getText() != null) {
            String notice = et_room_notice.getText().toString();
        }

        // 创建房间请求需要时间，所以要禁止用户创建按钮的连续点击
        creating = true;

        // 重置创建状态并关闭加载框
        final Runnable dismissLoading = new Runnable() {
            @Override
            public void run() {
                // Clearing the flag lets the user tap create again after a failure.
                creating = false;
                dismissBaseLoadingDialog();
            }
        };
        // The dialog is shown before the login or the request starts, so each callback below ends
        // by running dismissLoading to hide it.
        showBaseLoadingDialog();

        final String createFailFormat;
        // Both names hold the same format string. Each use passes one extra argument: the server
        // message, the login failure text, or an empty string.
        final String failFormat = createFailFormat = ResourceHelper.getString(R.string.create_room_fail);

        // 接口请求 + 房间创建流程处理
        final int roomType = type;
        // Wraps the create request so it can run at once when already logged in, or later from the
        // login success callback. The finals above are copied so these anonymous classes can read
        // them.
        final Runnable createRoomTask = new Runnable() {
            @Override
            public void run() {
                // Sends the name, user id, player count, password, type, the fixed values 1 and 3,
                // and the user's real name. enqueue runs the call asynchronously and reports
                // through the callback below.
                RetrofitManager.getInstance().createSecondaryService(RoomApi.class).createRoom(roomName,
                        AppState.loginUser.getId(), playerCount, roomPassword, roomType, 1, 3, AppState.loginUser.getRealName()).enqueue(new Callback<CreateRoomResult>() {
                    @Override
                    public void onFailure(Call<CreateRoomResult> call, Throwable t) {
                        // On a network or conversion failure, shows the failure text with an empty
                        // detail and releases the guard.
                        ToastHelper.showToast(String.format(createFailFormat, ""), ToastHelper.ToastType.ERROR);
                        dismissLoading.run();
                    }

                    @Override
                    public void onResponse(Call<CreateRoomResult> call, Response<CreateRoomResult> response2) {
                        CreateRoomResult result = response2.body();
                        // Retrofit gives a null body for a non-success HTTP code, and that case
                        // falls through to the generic failure toast.
                        if (result != null) {
                            // Status 0 with data counts as success. Status 100 shows the VIP hint
                            // dialog. Any other status shows the server message, or an empty
                            // detail if there is no message.
                            if (result.getStatus() == 0 && result.getData() != null) {
                                // This flag is set before the address check, so it is raised even
                                // when the address is empty and the create is reported as failed.
                                MPRoomListActivity.needRefresh = true;
                                String wsAddr = result.getData().getServerAddress();
                                // An empty server address is reported as a failure even though the
                                // status was 0.
                                if (!TextUtils.isEmpty(wsAddr)) {
                                    // 跳转到绘画区
                                    PaintVariables paintVariables = new PaintVariables();
                                    // Configures the paint screen as a first-time multiplayer join
                                    // of the new room. It passes the password the user typed, plus
                                    // the server's room id, group id and address.
                                    paintVariables
                                            .setLoadMode(1)
                                            .setFixDraft(false)
                                            .setActiveId(-1)
                                            .setActiveName("")
                                            .setRoomNum(result.getData().getRoomId())
                                            .setGroupId(result.getData().getGroupId())
                                            .setMultiPlayer(true)
                                            .setFirstJoinRoom(true)
                                            .setWsAddr(wsAddr)
                                            .setRoomPwd(roomPassword);

                                    PaintActivity.startPaintActivity(MPCreateRoomActivity.this, null, paintVariables);
                                    // Removes this form so going back does not return to it.
                                    // dismissLoading still runs after this call.
                                    finish();
                                } else {
                                    ToastHelper.showToast(String.format(createFailFormat, ""), ToastHelper.ToastType.ERROR);
                                }
                            } else if (result.getStatus() == 100) {
                                DialogUtils.showVipHint(MPCreateRoomActivity.this, getString(R.string.mp_vip_hint));
                            } else {
                                ToastHelper.showToast(String.format(createFailFormat, !TextUtils.isEmpty(result.getMsg()) ? result.getMsg() : ""), ToastHelper.ToastType.ERROR);
                            }
                        } else {
                            ToastHelper.showToast(String.format(createFailFormat, ""), ToastHelper.ToastType.ERROR);
                        }

                        dismissLoading.run();
                    }

                });
            }
        };

        // 如果IM未登录则先完成登录
        if (!IMManager.getInstance().isLoggedIn()) {
            // Used only when IMManager reports not logged in. It chains three steps: make sure the
            // dictionary store is loaded, log in, then run the create task.
            final ListenerHost.Listener loginListener = new ListenerHost.Listener() {
                @Override
                public void onSuccess(Object fetched) {
                    IMManager.getInstance().login(new IMManager.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            // 登录成功后，继续创建房间
                            createRoomTask.run();
                        }

                        @Override
                        public void onLoginFailed(String desc) {
                            // 登录失败
                            dismissLoading.run();
                            // Because failFormat holds the same string as createFailFormat, a
                            // login failure reads as a create failure with the login failure text
                            // as its detail.
                            ToastHelper.showToast(String.format(failFormat, ResourceHelper.getString(R.string.im_login_fail)), ToastHelper.ToastType.ERROR);
                        }

                        @Override
                        public void onLoginStart() {

                        }
                    });
                }

                @Override
                public void onError(String desc) {
                    // Error side of the listener handed to DictionaryLoader.load. It releases the
                    // guard and stops before any login attempt.
                    dismissLoading.run();
                    ToastHelper.showToast(String.format(failFormat, ResourceHelper.getString(R.string.im_login_fail)), ToastHelper.ToastType.ERROR);
                }
            };
            // When no load is needed, the listener's success method is called directly with null,
            // so both cases share the same login path.
            if (Dictionary.DictionaryStore.needsLoad()) {
                DictionaryLoader.getInstance().load(loginListener);
            } else {
                loginListener.onSuccess(null);
            }
        } else {
            createRoomTask.run();
        }
    }


    /**
     * 跳转到本页面
     *
     * @param context context
     */
    public static void start(Context context) {
        // Opens with no extras; every room setting comes from this form.
        Intent intent = new Intent(context, MPCreateRoomActivity.class);
        context.startActivity(intent);
    }

    /**
     * Fills the label from the mp_player_count format and the current playerCount. With the
     * default, the label is formatted with 4.
     */
    private void updatePlayerCountText() {
        player_count_tv.setText(String.format(getString(R.string.mp_player_count), playerCount));
    }

    private void showPlayerCountMenu() {
        // The menu is anchored to the player_count view, aligned to its start and bottom.
        PopupMenu popupMenu = new PopupMenu(MPCreateRoomActivity.this, player_count, Gravity.START | Gravity.BOTTOM);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each menu item's id was set to its own player count when the menu was built, so
                // the id is the chosen count.
                playerCount = item.getItemId();
                updatePlayerCountText();
                return true;
            }
        });

        Menu menu = popupMenu.getMenu();
        // Adds seven items, for 2 through 8 players. This loop variable shadows the field, so only
        // the click listener changes the field.
        for (int playerCount = 2; playerCount <= 8; playerCount++) {
            menu.add(0, playerCount, 0, String.format(getString(R.string.mp_player_count), playerCount));
        }
        popupMenu.show();
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_create_room);
    }

    @Override
    protected void bindListener() {
        player_count.setOnClickListener(this);
        create_room.setOnClickListener(this);

        type_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updatePasswordVisibility();
            }
        });

        // Name and password share maxNameLength (12), and the notice allows 500. Each watcher is
        // given its own EditText and the counter TextView beside it.
        TextLimitWatcher roomNameWatcher = new TextLimitWatcher(maxNameLength, room_name, text_words_count, null);
        room_name.addTextChangedListener(roomNameWatcher);

        TextLimitWatcher passwordWatcher = new TextLimitWatcher(maxNameLength, password, text_password_count, null);
        password.addTextChangedListener(passwordWatcher);

        TextLimitWatcher noticeWatcher = new TextLimitWatcher(500, et_room_notice, tv_notice_length, null);
        et_room_notice.addTextChangedListener(noticeWatcher);

        et_room_notice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the notice box can scroll up or down, the parent is asked not to take the
                // touch, so the box scrolls instead of the page. On finger up, that request is
                // released.
                if (et_room_notice.canScrollVertically(1)
                        || et_room_notice.canScrollVertically(-1)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false lets the EditText still handle the touch itself.
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        // Both buttons get solid backgrounds with 8dp rounded corners. The count button uses a
        // fixed colour, and create uses the theme's colorAccent.
        player_count.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(8.0F), 0xFFF2F3F5));
        create_room.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(8.0F), ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data));

        // Applies the initial radio selection and the default player count before any input.
        updatePasswordVisibility();
        updatePlayerCountText();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // Only the count button and the create button are registered on this listener in
        // bindListener.
        switch (v.getId()) {
            case R.id.player_count:
                showPlayerCountMenu();
                break;
            case R.id.create_room:
                createRoom();
                break;
        }
    }
}
