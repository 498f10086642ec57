/*
 * Hosts a single chat conversation, either one-to-one (C2C) or group, identified by an id and a
 * type read from the launching intent. handleIntent resolves the peer or group profile, and each
 * profile outcome ends in refreshConversation, which builds a ChatConversation presenter and
 * registers its observers. The presenter reports back through the ChatView callbacks (showMessage,
 * showRevokeMessage, onSendMessageFail), and these change messageItems, the same list object the
 * ChatAdapter draws from. Images picked as a batch are queued in pendingPaths and sent one after
 * another, with this activity acting as the ResultListener that moves the queue along. Scroll
 * fields pass a programmatic jump to the RecyclerView's onScrolled callback, and EventBus
 * subscribers receive bonus, group-info, logout and group-quit events on the main thread.
 */
package net.evretro.pandapaint.im.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupMemberRoleFilter;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.session.listener.ResultListener;
import net.evretro.pandapaint.session.store.ResourcePathResolver;
import net.evretro.pandapaint.im.sdk.listener.GroupSysMessageListener;
import net.evretro.pandapaint.chat.conversation.ChatConversation;
import net.evretro.pandapaint.chat.listener.ChatView;
import net.evretro.pandapaint.imhelper.GroupHelper;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.im.support.AudioPlayer;
import net.evretro.pandapaint.im.support.VoiceRecorder;
import net.evretro.pandapaint.event.BonusHolder;
import net.evretro.pandapaint.event.LabelItem;
import net.evretro.pandapaint.event.StubFourteen;
import net.evretro.pandapaint.event.ServerInfo;
import net.evretro.pandapaint.event.TextHolder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.BonusSendActivity;
import net.evretro.pandapaint.activities.ChooseBrushActivity;
import net.evretro.pandapaint.activities.DraftActivity;
import net.evretro.pandapaint.activities.LocalImageActivity;
import net.evretro.pandapaint.activities.MainActivity;
import net.evretro.pandapaint.activities.WebViewActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.im.model.BonusMessage;
import net.evretro.pandapaint.im.model.BonusStatusManager;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.model.CustomMessage;
import net.evretro.pandapaint.im.model.EmojiMessage;
import net.evretro.pandapaint.im.model.FileMessage;
import net.evretro.pandapaint.im.model.ImageMessage;
import net.evretro.pandapaint.im.model.LocalProductLeaveMessage;
import net.evretro.pandapaint.im.model.MessageFactory;
import net.evretro.pandapaint.im.model.MessageLinkInfo;
import net.evretro.pandapaint.im.model.ProductLeaveMessage;
import net.evretro.pandapaint.im.model.TextMessageItem;
import net.evretro.pandapaint.im.model.UnknownMessageItem;
import net.evretro.pandapaint.im.model.VoiceMessage;
import net.evretro.pandapaint.im.ui.group.manager.C2cChatSettingActivity;
import net.evretro.pandapaint.im.ui.group.manager.GroupSettingActivity;
import net.evretro.pandapaint.im.view.ChatInput;
import net.evretro.pandapaint.im.view.VoiceSendingView;
import net.evretro.pandapaint.im.view.face.Emoji;
import net.evretro.pandapaint.im.view.face.EmojiLoader;
import net.evretro.pandapaint.im.view.face.EmojiTab;
import net.evretro.pandapaint.model.LocalLeaveMessageData;
import net.evretro.pandapaint.net.bean.BonusExtra;
import net.evretro.pandapaint.paint.export.GifUtils;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.AliasMapManager;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.BitmapUtils;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.PhotoPicker;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.ViewUtils;
import net.evretro.pandapaint.view.ContextMenuRecyclerView;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class ChatActivity extends BaseActivity implements ChatView, ProfileManager.ProfileListener, EasyPermissions.PermissionCallbacks, ResultListener {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. UPDATE_GROUP_NAME is
     * handed to both settings screens, and a RESULT_OK under that code clears the displayed list.
     */
    private static final int UPDATE_GROUP_NAME = 700;
    private static final int REQUEST_IMAGE = 200;
    private static final int REQUEST_BONUS = 201;
    private static final int REQUEST_CROP_PHOTO = 500;
    private static final int PHOTO_REQUEST_FINISH = 600;
    /**
     * Permission request codes, matched in onPermissionsGranted and onPermissionsDenied, which
     * EasyPermissions calls from onRequestPermissionsResult.
     */
    private static final int RC_CAMERA_PERM = 11000;
    private static final int RC_ALBUM_PERM = 11001;
    private static final int RC_SAVE_VOICE_PERM = 11002;

    /**
     * Static, so every ChatActivity instance and its ChatAdapter share it. showRevokeMessage adds
     * the unique id of each revoked message, and this class never removes an entry.
     */
    public static ArrayList<Long> revokedMsgIds = new ArrayList<>();

    private TopBar topBar;
    private ChatInput chatInput;
    private ContextMenuRecyclerView messageList;
    private LinearLayoutManager layoutManager;

    private SmartRefreshLayout refreshLayout;
    /**
     * Passed by reference to the ChatAdapter constructor, so changing this list and then calling
     * notifyAdapter is how the screen updates. History is inserted at index 0 and live messages
     * are appended, so the oldest item comes first.
     */
    private List<ChatMessageItem> messageItems = new ArrayList<>();
    /**
     * True only when launched through startForResult. In that case, tapping an action returns its
     * group id to the caller instead of opening the detail page.
     */
    private boolean pickMode = false;
    private VoiceRecorder voiceRecorder = new VoiceRecorder();

    private ChatAdapter chatAdapter;
    private ChatConversation chatPresenter;
    /**
     * Bound to the thread that constructs the activity. It schedules the typing-title reset and
     * the deferred scroll after the keyboard opens.
     */
    private Handler handler = new Handler();

    /**
     * Set by scrollToPosition and read once in onScrolled, which applies the final pixel
     * correction after the RecyclerView has laid out the target row.
     */
    private int targetPosition;
    private int scrollOffset;
    private boolean scrollPending = false;
    private boolean scrollToBottom = false;

    /**
     * Index into pendingPaths of the image currently being sent.
     */
    private int sendIndex = 0;
    /**
     * True while a queued image is being sent, so a new pick result only appends paths rather than
     * starting a second send chain.
     */
    private boolean sendingFiles = false;

    /**
     * The more, emoji and voice toggle buttons, in that order; selectTab marks at most one of them
     * as selected.
     */
    private ArrayList<View> tabViews = new ArrayList<>();
    private ArrayList<String> pendingPaths = new ArrayList<>();
    /**
     * Taken from the image picker result, and applied to every path in the batch that result
     * added.
     */
    private boolean sendOriginal = false;
    /**
     * Set in finish(); sendNextFile checks it so a queued batch stops once the screen is closing.
     */
    private boolean finished = false;
    private BonusStatusManager bonusManager;
    private View voiceSendingLayout;
    private VoiceSendingView voiceSendingView;
    private TIMConversationType conversationType;
    private String conversationId;
    private MessageLinkInfo peerInfo;

    /**
     * Count of incoming messages that arrived while the list was not at the bottom, shown in
     * newMsgCountView and reset when the user scrolls to the bottom.
     */
    private int newMsgCount = 0;
    private TextView newMsgCountView;
    private View newMsgLayout;
    private boolean keyboardShowing;
    /**
     * Admins of the current group, filled page by page by loadGroupAdmins and read by isSelfAdmin.
     */
    private List<TIMGroupMemberInfo> groupAdmins = new ArrayList<>();

    /**
     * Compares the logged-in user's id, as a string, with each loaded admin and then with
     * peerInfo's detail value. onCreateContextMenu uses the result to offer revoke on other
     * people's messages.
     */
    private boolean isSelfAdmin() {
        String userId = String.valueOf(AppState.loginUser.getId());
        for (TIMGroupMemberInfo item : groupAdmins) {
            if (item != null && userId.equals(item.getUser())) return true;
        }
        return peerInfo != null && userId.equals(peerInfo.getDetail());
    }

    /**
     * Passed to ChatConversation.loadHistory; both outcomes end the pull-to-refresh animation.
     */
    public interface RefreshCallback {
        void onFinished();

        void onFailed();
    }

    /**
     * Reads the conversation id, pick flag and conversation type from extras whose keys come from
     * StringDecoder. It then sets up the top-bar "more" action and starts loading the profile.
     * Both initData and onNewIntent call it, so running it again rebinds the screen to the new
     * conversation.
     */
    private void handleIntent(Intent intent) {
        conversationId = intent.getStringExtra(StringDecoder.decode(""));
        pickMode = intent.getBooleanExtra(StringDecoder.decode(""), false);
        conversationType = (TIMConversationType) intent.getSerializableExtra(StringDecoder.decode(""));

        topBar.setRightIconDrawable(R.mipmap.more);
        topBar.getImageView_right().setVisibility(View.VISIBLE);
        topBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Group chats always open group settings. C2C settings open only when peerInfo has
                // a non-empty name and subtitle; otherwise the tap does nothing. Both screens
                // return under UPDATE_GROUP_NAME.
                if (conversationType == TIMConversationType.Group) {
                    // 聊天设置
                    GroupSettingActivity.start(mActivity, conversationId, UPDATE_GROUP_NAME);
                } else if (peerInfo != null && !TextUtils.isEmpty(peerInfo.getName()) &&
                        !TextUtils.isEmpty(peerInfo.getSubtitle())) {
                    C2cChatSettingActivity.launch(
                            mActivity,
                            conversationId,
                            peerInfo.getName(),
                            peerInfo.getSubtitle(),
                            UPDATE_GROUP_NAME
                    );
                }
            }
        });
        loadConversation(conversationType);
    }

    /**
     * Passing null, or any view outside tabViews, deselects all three buttons.
     */
    private void selectTab(View view) {
        for (View tab : tabViews) {
            if (tab.equals(view)) {
                tab.setSelected(true);
            } else {
                tab.setSelected(false);
            }
        }
    }

    /**
     * Builds peerInfo for the conversation and then calls refreshConversation. For C2C, the cached
     * profile is used only if it has both a nickname and a face URL; otherwise the profile is
     * fetched from TIMFriendshipManager. A fetch error or an empty result sets peerInfo to null,
     * which makes refreshConversation close the activity. For groups, a null detail info leaves
     * peerInfo unchanged before refreshConversation runs.
     */
    private void loadConversation(TIMConversationType type) {
        if (type == TIMConversationType.C2C) {
            TIMUserProfile profile = ProfileManager.getInstance().getCachedUserProfile(conversationId);
            if (profile == null || TextUtils.isEmpty(profile.getNickName()) || TextUtils.isEmpty(profile.getFaceUrl())) {
                List<String> conversationIDs = new ArrayList<>();
                conversationIDs.add(conversationId);
                // The async result arrives in a callback, so refreshConversation runs later, not
                // before this method returns.
                TIMFriendshipManager.getInstance().getUsersProfile(conversationIDs, true, new TIMValueCallBack<List<TIMUserProfile>>() {
                    @Override
                    public void onError(int code, String desc) {
                        peerInfo = null;
                        refreshConversation();
                    }

                    @Override
                    public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                        if (timUserProfiles != null && timUserProfiles.size() > 0) {
                            TIMUserProfile u = timUserProfiles.get(0);
                            // MessageLinkInfo receives the face URL and nickname twice each; the
                            // last argument is null for one-to-one chats.
                            peerInfo = new MessageLinkInfo(u.getFaceUrl(), u.getNickName(),
                                    u.getNickName(), u.getFaceUrl(), null);
                        } else {
                            peerInfo = null;
                        }
                        refreshConversation();
                    }
                });
            } else {
                peerInfo = new MessageLinkInfo(profile.getFaceUrl(),
                        profile.getNickName(), profile.getNickName(), profile.getFaceUrl(), null);
                refreshConversation();
            }
        } else if (type == TIMConversationType.Group) {
            ProfileManager.getInstance().fetchGroupInfo(conversationId, new ProfileManager.GroupInfoCallback() {
                @Override
                public void onGroupInfoLoaded(TIMGroupDetailInfo info, int code, String msg) {
                    if (info != null) {
                        // The title is the group name, then the member count, each followed by a
                        // separator string from StringDecoder.
                        String title = info.getGroupName()
                                + StringDecoder.decode("")
                                + info.getMemberNum() + StringDecoder.decode("");
                        peerInfo = new MessageLinkInfo(
                                info.getFaceUrl(),
                                title,
                                title,
                                info.getFaceUrl(), info.getGroupOwner());
                    }
                    refreshConversation();
                    // A non-empty msg is shown as an error toast even when info was loaded and the
                    // conversation opened.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastHelper.showToast(msg, ToastHelper.ToastType.ERROR);
                    }
                }
            });
            // Starts admin paging from cursor 0 alongside the group info request, so the two may
            // finish in either order.
            loadGroupAdmins(0);
        }
    }

    /**
     * With no peerInfo there is nothing to show, so the activity closes. Otherwise the previous
     * presenter's observers are unregistered before a new presenter is created, so the old
     * conversation's events stop arriving. The list is cleared and observers are registered last,
     * so new messages land in an empty list.
     */
    private void refreshConversation() {
        if (peerInfo == null) {
            finish();
            return;
        }

        if (chatPresenter != null) {
            chatPresenter.unregisterObservers();
        }
        chatPresenter = new ChatConversation(this, this, conversationId, conversationType);
        bonusManager = new BonusStatusManager(this);

        messageItems.clear();
        notifyAdapter();
        // Only C2C and Group conversations get their title set here; any other type keeps the
        // current title.
        switch (conversationType) {
            case C2C:
            case Group:
                typingResetTask.run();
        }
        chatPresenter.registerObservers();
    }

    /**
     * Pages through group admins using a cursor. Cursor 0 starts a fresh load and clears the list
     * first. Each page appends its members and, if the returned cursor is non-zero, asks for the
     * next page. For example, a first page returning cursor 50 triggers a call with 50, and a page
     * returning 0 ends the loop. On error, the admins loaded so far are kept.
     */
    private void loadGroupAdmins(final long id) {
        if (id == 0) {
            groupAdmins.clear();
        }
        GroupHelper.getInstance().getGroupMembers(
                conversationId,
                TIMGroupMemberRoleFilter.Admin, id, new GroupHelper.GroupMembersCallback() {
                    @Override
                    public void onMembersLoaded(long id, List<TIMGroupMemberInfo> members) {
                        groupAdmins.addAll(members);
                        if (id != 0) loadGroupAdmins(id);
                    }

                    @Override
                    public void onMembersError(int errCode, String errMsg) {

                    }
                });
    }

    /**
     * Sends one image through the presenter on the main thread. A missing file, or a file over
     * 20971520 bytes (20 MiB) when checkSize is set, still calls listener.onSuccess, so a batch
     * queue moves on to the next file instead of stalling.
     */
    private void sendFile(final boolean isOriginal, final String path, final ResultListener listener, final boolean checkSize) {
        //消息发送要在Main线程
        Runnable run = new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (file.exists()) {
                    if (checkSize && file.length() > 20971520L) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        ToastHelper.showErrorToast(StringDecoder.decode(""));
                        return;
                    }
                    ImageMessage message = new ImageMessage(path, isOriginal);
                    // The listener is passed to the presenter, so a queued send advances through
                    // onSuccess or onError when this send completes.
                    chatPresenter.sendMessageWithCallback(message, listener);
                } else {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    ToastHelper.showErrorToast(ResourceHelper.getString(R.string.chat_file_not_exist));
                }

            }
        };

        // The GIF compression thread calls this method, so off the main thread the send is posted
        // with runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            runOnUiThread(run);
        }

    }

    /**
     * Opens a chat in normal mode (pick flag false). CLEAR_TOP with SINGLE_TOP reuses a running
     * ChatActivity, which then gets the intent through onNewIntent.
     */
    public static void start(Context context, String id, TIMConversationType type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(StringDecoder.decode(""), id);
        intent.putExtra(StringDecoder.decode(""), type);
        intent.putExtra(StringDecoder.decode(""), false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Handles three cases by where pos sits relative to the visible rows. With rows 10 to 20
     * visible: pos 15 scrolls by the top of child 5, putting it at the top; pos 30 uses
     * scrollToPosition, which brings it in at the bottom, and onScrolled then scrolls by its top;
     * pos 5 uses scrollToPosition, and onScrolled adds offset. scrollPending is set in every case.
     */
    private void scrollToPosition(int pos, int offset) {
        targetPosition = pos;

        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        scrollPending = true;
        scrollOffset = offset;
        scrollToBottom = false;

        if (pos <= firstItem) {
            // 如果跳转位置在第一个可见项之前，则直接跳转
            messageList.scrollToPosition(pos);
        } else if (pos <= lastItem) {
            // 如果跳转位置在第一个可见项之后，且是可见项，则scrollBy让其滚动到顶部
            int top = messageList.getChildAt(pos - firstItem).getTop();
            messageList.scrollBy(0, top);
        } else {
            // 如果要跳转的位置在最后可见项之后，则先调用scrollToPosition
            // 再在onScrolled中滚动到指定位置
            messageList.scrollToPosition(pos);
            scrollToBottom = true;
        }
    }

    /**
     * Same as start, but with the pick flag true, so a chosen group id is returned to the caller's
     * onActivityResult.
     */
    public static void startForResult(Activity activity, String id, TIMConversationType type, int requestCode) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(StringDecoder.decode(""), id);
        intent.putExtra(StringDecoder.decode(""), type);
        intent.putExtra(StringDecoder.decode(""), true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Any change made while the list is scrolling or laying out is not drawn until a later
     * notifyAdapter call, or a direct notify elsewhere, runs while the list is idle.
     */
    private void notifyAdapter() {

        //RecyclerView正在滚动或者正在计算layout时不刷新
        if (messageList != null && !messageList.isComputingLayout() && messageList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            if (chatAdapter != null)
                chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks the image, then sends it either as-is or as a smaller copy. Every rejection calls
     * listener.onSuccess, so a batch keeps going. The bounds-only decode reads just the header;
     * width 0 means the file could not be decoded. Files over 104857600 bytes (100 MiB) are
     * refused. Original images go straight to sendFile, where only GIFs get the 20 MiB check.
     */
    private void sendImage2(final boolean isOriginal, final String path, final boolean isGif, final ResultListener listener) {
        final File file = new File(path);
        if (!file.exists()) {
            if (listener != null) {
                listener.onSuccess();
            }
            ToastHelper.showToast(ResourceHelper.getString(R.string.chat_file_not_exist), ToastHelper.ToastType.ERROR);
            return;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating the bitmap, so even a
        // large file is cheap to check.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (file.length() == 0 || options.outWidth == 0) {
            //图片损坏
            ToastHelper.showToast(ResourceHelper.getString(R.string.chat_file_not_exist), ToastHelper.ToastType.ERROR);
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }

        if (file.length() > 104857600L) {
            if (listener != null) {
                listener.onSuccess();
            }
            ToastHelper.showToast(ResourceHelper.getString(R.string.chat_file_too_large), ToastHelper.ToastType.ERROR);
            return;
        }

        if (isOriginal) {
            sendFile(true, path, listener, isGif);
        } else {
            // The reduced copy goes to the temp directory under the current time in milliseconds.
            final String targetPath = FileHelper.getTempDir() + File.separator + System.currentTimeMillis();
            if (isGif) {
                // GIF compression runs on a worker thread behind a non-cancelable loading dialog.
                // The finally block always dismisses the dialog on the UI thread.
                showBaseLoadingDialog(false, true, StringDecoder.decode(""));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileInputStream in = new FileInputStream(path);
                            int availableSize = in.available();
                            //大小限制为10M
                            boolean compressSuccess = GifUtils.compressGif(in, availableSize, 10 * 1024 * 1024L,
                                    options.outWidth * options.outHeight, 250000L, targetPath);
                            if (compressSuccess) {
                                sendFile(false, targetPath, listener, true);
                            } else {
                                sendFile(false, path, listener, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ChatActivity.this.dismissBaseLoadingDialog();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                // Still images are scaled synchronously with BitmapUtils.scaleAndSave using 720,
                // 1280 and 95, and the file it returns is sent without the size check.
                File compressed = BitmapUtils.scaleAndSave(path, 720.0F, 1280.0F, 95, targetPath);
                sendFile(false, compressed.getAbsolutePath(), listener, false);
            }

            // If the source was itself in the temp directory, such as a camera capture, it is
            // deleted once the send has been dispatched.
            if (path.contains(FileHelper.getTempDir())) {
                com.vondear.rxtools.RxFileTool.deleteFileOrDir(path);
            }
        }
    }

    /**
     * Asks for confirmation before sending a crop or photo result as a FileMessage. Both dialogs
     * are non-cancelable, so the user must press a button. A file over 100 MiB is deleted at once
     * and only an OK dialog is shown. Choosing cancel on the size prompt also deletes the file.
     */
    private void confirmSendFile(final String path, final String caption) {
        if (path == null) return;
        File file = new File(path);
        if (!file.exists()) {
            ToastHelper.showToast(ResourceHelper.getString(R.string.chat_file_not_exist), ToastHelper.ToastType.ERROR);
            return;
        }

        final long fileLength = file.length();

        if (fileLength > 104857600L) {
            com.vondear.rxtools.RxFileTool.deleteFileOrDir(path);
            AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
            builder.setCancelable(false);
            builder.setTitle(ResourceHelper.getString(R.string.hint))
                    .setMessage(String.format(ResourceHelper.getString(R.string.draft_file_too_large),
                            FileHelper.formatFileSize(fileLength)))
                    .setPositiveButton(ResourceHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
            builder.setCancelable(false);
            builder.setTitle(ResourceHelper.getString(R.string.hint))
                    .setMessage(String.format(ResourceHelper.getString(R.string.draft_size_sure_send),
                            FileHelper.formatFileSize(file.length())))
                    .setPositiveButton(ResourceHelper.getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The FileMessage carries the caption passed in by onActivityResult.
                            FileMessage fileMessage = new FileMessage(path, caption);
                            chatPresenter.sendMessage(fileMessage);
                        }
                    }).setNegativeButton(ResourceHelper.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    com.vondear.rxtools.RxFileTool.deleteFileOrDir(path);
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Sends the data as a ProductLeaveMessage. On success, it removes the first local placeholder
     * whose leave time matches from both storage and messageItems, so the card is not shown twice.
     * Nothing is sent if the presenter has no conversation.
     */
    private void sendLeaveMessage(final LocalLeaveMessageData localLeaveMessageData) {
        ProductLeaveMessage productLeaveMessage = new ProductLeaveMessage(localLeaveMessageData);
        if (chatPresenter.getConversation() != null) {
            chatPresenter.sendMessageWithCallback(productLeaveMessage, new ResultListener() {
                @Override
                public void onSuccess() {
                    if (messageItems != null && messageItems.size() > 0) {
                        for (int i = 0; i < messageItems.size(); i++) {
                            ChatMessageItem messageItem = messageItems.get(i);
                            if (messageItem instanceof LocalProductLeaveMessage) {
                                LocalProductLeaveMessage item = (LocalProductLeaveMessage) messageItem;
                                if (item.localLeaveMessageData.getLeaveTime() == localLeaveMessageData.getLeaveTime()) {
                                    item.removeMessage();
                                    messageItems.remove(i);
                                    break;
                                }
                            }
                        }
                        notifyAdapter();
                    }
                }

                @Override
                public void onError(int errCode, String des) {
                    // Prefixing an empty string turns a null description into the text "null"
                    // rather than passing null to the toast.
                    ToastHelper.showToast("" + des, ToastHelper.ToastType.ERROR);
                }
            });
        }
    }

    /**
     * Camera capture helper. sendPhoto configures it, and onActivityResult passes it every result
     * it does not consume itself.
     */
    private PhotoPicker mediaPicker = new PhotoPicker();

    /**
     * Sends pendingPaths[sendIndex] if there is one and the activity is not finishing; onSuccess
     * and onError advance the index. With three paths, each completion moves the index 0, 1, 2,
     * then 3, which equals the size, so the queue resets. A null entry also ends and clears the
     * batch at that point.
     */
    private void sendNextFile() {
        boolean hasFile = false;
        if (sendIndex < pendingPaths.size() && !finished) {
            String path = pendingPaths.get(sendIndex);
            if (path != null) {
                hasFile = true;
                boolean isGif = GifUtils.isGif(new File(path));
                // The activity is the listener, so each completion comes back through onSuccess or
                // onError and starts the next file.
                sendImage2(sendOriginal, path, isGif, this);
            }
        }
        sendingFiles = hasFile;
        if (!hasFile) {
            sendIndex = 0;
            pendingPaths.clear();
        }
    }

    /**
     * A failed image still advances the queue, so one bad file does not block the rest of the
     * batch.
     */
    @Override
    public void onError(int errCode, String des) {
        // 当前发送失败，发送下一张图片
        sendIndex++;
        sendNextFile();
    }

    /**
     * Shows a rationale through DialogUtils.checkPermissions for the camera, album and voice
     * codes; other codes are ignored. For voice, the input panel is also closed and the tabs
     * deselected, because recording cannot start.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        String message = null;
        switch (requestCode) {
            case RC_CAMERA_PERM:
                message = ResourceHelper.getString(R.string.take_photo_permission_ratinal);
                break;
            case RC_ALBUM_PERM:
                message = ResourceHelper.getString(R.string.send_image_permission_rational);
                break;
            case RC_SAVE_VOICE_PERM:
                ViewUtils.hideView(chatInput.getPanelRoot());
                selectTab(null);
                message = ResourceHelper.getString(R.string.send_voice_permission_rational);
                break;
            default:
                break;
        }
        if (message != null) {
            DialogUtils.checkPermissions(ChatActivity.this, perms, message);
        }
    }

    /**
     * Completion for a queued image, whether it was sent or skipped by a validation check.
     */
    @Override
    public void onSuccess() {
        // 当前图片发送成功，发送下一张图片
        sendIndex++;
        sendNextFile();
    }

    /**
     * Pull-to-refresh asks for history before the oldest loaded message, or passes null when the
     * list is empty. The refreshLayout null checks guard callbacks that run after the view has
     * gone.
     */
    @Override
    protected void bindListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                chatPresenter.loadHistory(messageItems.size() > 0 ? messageItems.get(0).getMessage() : null, new RefreshCallback() {
                    @Override
                    public void onFinished() {
                        if (ChatActivity.this.refreshLayout != null) {
                            ChatActivity.this.refreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (ChatActivity.this.refreshLayout != null) {
                            ChatActivity.this.refreshLayout.finishRefresh();
                        }
                    }
                });
            }
        });
        // onScrolled applies any pending jump correction once. It converts the target position to
        // a child index among the visible rows and skips the correction if the row is not on
        // screen. Reaching the bottom clears the unread badge.
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollPending) {
                    scrollPending = false;
                    // Example: target 40 with first visible 38 gives child 2. That child's top,
                    // plus scrollOffset for a normal jump, is the distance still to scroll.
                    int n = targetPosition - layoutManager.findFirstVisibleItemPosition();
                    if (n >= 0 && n < recyclerView.getChildCount()) {
                        int top = recyclerView.getChildAt(n).getTop();
                        if (scrollToBottom) {
                            recyclerView.scrollBy(0, top);
                            scrollToBottom = false;
                        } else {
                            recyclerView.scrollBy(0, top + scrollOffset);
                            scrollOffset = 0;
                        }

                    }
                }
                if (isAtBottom(recyclerView)) {
                    newMsgCount = 0;
                    newMsgCountView.setText(String.valueOf(0));
                    newMsgLayout.setVisibility(View.GONE);
                }
            }
        });
        // A finger down on the list closes the input panels. Returning false lets the list handle
        // the touch as usual.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideView(chatInput.getPanelRoot());
                    selectTab(null);
                }
                return false;
            }
        });
        // Keeps the last visible messages in place when the input area moves. The first call only
        // records bottom (-1 means no value yet).
        chatInput.setLayoutChangeCallBack(new ChatInput.LayoutChangeCallBack() {
            private int lastBottom = -1;

            @Override
            public void onBottomChanged(final int bottom) {
                if (lastBottom != -1) {
                    // A positive delta means the bottom moved up, as when the keyboard opens. For
                    // example, 1800 to 1100 gives 700, and the list scrolls up 700 px after the
                    // current layout pass.
                    final int delta = lastBottom - bottom;
                    if (delta > 0) {
                        // 如果键盘是弹出的，则将列表向上滚动同样距离
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing scrollPending stops onScrolled from applying an older
                                // jump correction on top of this scroll.
                                scrollPending = false;
                                messageList.scrollBy(0, delta);
                            }
                        });
                    } else if (delta < 0) {
                        // 如果键盘是收起的，则校正滚动距离
                        scrollPending = false;
                        // Pull-to-refresh is turned off just around the corrective scroll and
                        // turned back on right after.
                        refreshLayout.setEnableRefresh(false);
                        messageList.scrollBy(0, delta);
                        refreshLayout.setEnableRefresh(true);
                    }
                }
                lastBottom = bottom;
            }
        });

        // Tapping the badge jumps to the last adapter position, clamped to 0 for an empty list.
        newMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToPosition(Math.max(chatAdapter.getItemCount() - 1, 0), 0);
            }
        });

    }

    /**
     * 取消发送语音
     */
    @Override
    public void cancelSendVoice() {
        // Stops recording and deletes the recorded file, so a cancelled clip never reaches the
        // presenter.
        voiceSendingView.release();
        voiceSendingLayout.setVisibility(View.GONE);
        voiceRecorder.stop();
        com.vondear.rxtools.RxFileTool.deleteFileOrDir(voiceRecorder.getFilePath());
        ToastHelper.showToast(ResourceHelper.getString(R.string.cancel_send_msg), ToastHelper.ToastType.WARNING);
    }

    /**
     * Handles back on key release. It is swallowed while the voice button is held, and it closes a
     * visible input panel instead of leaving the screen. Otherwise normal dispatch applies.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (chatInput != null) {
                    if (chatInput.isHoldVoiceBtn()) {
                        //语音录制中过滤返回键
                        return true;
                    }
                    if (chatInput.getPanelRoot() != null) {
                        if (chatInput.getPanelRoot().getVisibility() == View.VISIBLE) {
                            ViewUtils.hideView(chatInput.getPanelRoot());
                            selectTab(null);
                            return true;
                        }
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Stops recording and sends it only if its duration is between 1 and 60 seconds inclusive;
     * shorter or longer clips get an error toast and are not sent.
     */
    @Override
    public void endSendVoice() {
        voiceSendingView.release();
        voiceSendingLayout.setVisibility(View.GONE);
        voiceRecorder.stop();
        if (voiceRecorder.getDurationSeconds() < 1) {
            ToastHelper.showToast(ResourceHelper.getString(R.string.chat_audio_too_short), ToastHelper.ToastType.ERROR);
        } else if (voiceRecorder.getDurationSeconds() > 60) {
            ToastHelper.showToast(ResourceHelper.getString(R.string.chat_audio_too_long), ToastHelper.ToastType.ERROR);
        } else {
            VoiceMessage voiceMessage = new VoiceMessage(voiceRecorder.getDurationSeconds(), voiceRecorder.getFilePath());
            chatPresenter.sendMessage(voiceMessage);
        }
    }

    /**
     * Unregisters presenter observers so no more messages arrive, and sets finished so
     * sendNextFile stops the batch.
     */
    @Override
    public void finish() {
        super.finish();
        if (chatPresenter != null) {
            chatPresenter.unregisterObservers();
        }
        finished = true;
    }

    /**
     * Runs handleIntent, which needs topBar, so this must come after initView.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        handleIntent(getIntent());
    }

    /**
     * Finds and configures every view, and registers this activity as a ProfileManager listener
     * (removed in onDestroy). If no emojis are loaded yet, the emojis and tabs are loaded on a
     * background thread. The adapter uses stable ids and no item animator.
     */
    @Override
    protected void initView() {
        ProfileManager.getInstance().addListener(this);
        if (EmojiLoader.getEmojis().isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EmojiLoader.loadEmojis();
                    EmojiLoader.loadTabs();
                }
            }).start();
        }
        chatInput = (ChatInput) findViewById(R.id.input_panel);
        chatInput.setChatView(this);
        messageList = (ContextMenuRecyclerView) findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);
        messageList.setItemAnimator(null);
        chatAdapter = new ChatAdapter(this, R.layout.qq_item_message, messageItems, revokedMsgIds);
        chatAdapter.setHasStableIds(true);
        chatAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the previous one are ignored, so one tap cannot resend
                // twice.
                if (com.vondear.rxtools.RxTool.isFastClick(1000))
                    return;
                // The item view's tag holds its ChatMessageItem, so this is a tap-to-retry handler
                // for items not sending or sent.
                ChatMessageItem item = (ChatMessageItem) view.getTag();
                TIMMessageStatus status = item.getMessage().status();
                if (TIMMessageStatus.Sending == status || TIMMessageStatus.SendSucc == status) {
                    return;
                }
                // 正在发送中的消息不重发
                if (item.inProgress) return;

                // The old item is removed from the adapter and the same item is handed back to the
                // presenter to send again.
                chatAdapter.removeMessage(item);
                chatPresenter.sendMessage(item);
            }
        });
        chatAdapter.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only Integer tags above 0 count as group ids. In pick mode the id is returned to
                // the caller; otherwise its detail page opens in a WebView.
                if (view.getTag() instanceof Integer) {
                    int groupId = (Integer) view.getTag();
                    if (groupId > 0) {
                        if (pickMode) {
                            Intent result = new Intent();
                            result.putExtra(StringDecoder.decode(""), groupId);
                            setResult(RESULT_OK, result);
                            finish();
                        } else {
                            WebViewActivity.launch(mActivity, "", StringConstants.detailUrlPrefix + groupId);
                        }
                    }
                }
            }
        });
        chatAdapter.setCardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cards tagged with LocalLeaveMessageData send that data as a leave message.
                if (view.getTag() instanceof LocalLeaveMessageData) {
                    LocalLeaveMessageData data = (LocalLeaveMessageData) view.getTag();
                    if (data != null) {

                        sendLeaveMessage(data);
                    }
                }
            }
        });
        messageList.setAdapter(chatAdapter);
        messageList.setContextMenuType(1);
        // Registers the list so a long-press calls onCreateContextMenu and onContextItemSelected
        // with the pressed position.
        registerForContextMenu(messageList);
        topBar = (TopBar) findViewById(R.id.rl_top_content);
        topBar.setNavigationClickListener(null);
        voiceSendingLayout = findViewById(R.id.voice_sending_layout);
        voiceSendingView = (VoiceSendingView) findViewById(R.id.voice_sending);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setRefreshHeader(new WaterDropHeader(this));
        refreshLayout.setEnableHeaderTranslationContent(false);
        // A drag rate of 1.2 changes how far the header moves for a given finger drag; load-more
        // is turned off, so only the pull-down history refresh remains.
        refreshLayout.setDragRate(1.2f);
        //取消加载更多的功能
        refreshLayout.setEnableLoadmore(false);
        chatInput.getPanelRoot().setIgnoreRecommendHeight(false);

        // KeyboardUtil reports keyboard changes; when the keyboard opens, every panel tab is
        // deselected.
        cn.dreamtobe.kpswitch.util.KeyboardUtil.attach(this, chatInput.getPanelRoot(), new cn.dreamtobe.kpswitch.util.KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                keyboardShowing = isShowing;
                if (isShowing) {
                    selectTab(null);
                }
            }
        });

        // Pairs each panel with its button. Opening a panel removes focus from the text box and
        // marks its button; the voice panel first gets ChatInput ready for recording, and the
        // emoji panel resets its face view. Closing deselects all tabs.
        ViewUtils.setupToggles(chatInput.getPanelRoot(), chatInput.getEditText(), new ViewUtils.ToggleListener() {
            @Override
            public void onToggled(View view, boolean status) {
                if (status) {
                    chatInput.getEditText().clearFocus();
                    if (view.equals(chatInput.getBtnVoice())) {
                        chatInput.readyToSendAudio(ChatActivity.this);
                    }
                    if (view.equals(chatInput.getBtnEmotion())) {
                        chatInput.getFaceView().resetStatus();
                    }
                    selectTab(view);
                } else {
                    selectTab(null);
                }
            }
        }, new ViewUtils.TogglePair(chatInput.getMorePanel(), chatInput.getBtnAdd()),
                new ViewUtils.TogglePair(chatInput.getEmojiPanel(), chatInput.getBtnEmotion()),
                new ViewUtils.TogglePair(chatInput.getVoicePanel(), chatInput.getBtnVoice()));
        tabViews.add(chatInput.getBtnAdd());
        tabViews.add(chatInput.getBtnEmotion());
        tabViews.add(chatInput.getBtnVoice());

        mColorful = new ThemeApplier.ThemeBuilder(this).build();

        newMsgLayout = findViewById(R.id.layout_newMsg_count);
        newMsgCountView = findViewById(R.id.textview_newMsg_count);

        // The unread badge gets a themed rounded background with a 15 dp radius and stays hidden
        // until a message arrives off-screen.
        Drawable cornerDrawable = ThemeDrawables.createAccentCornerDrawable(this, DensityUtil.dp2px(15));
        newMsgLayout.setBackground(cornerDrawable);
        newMsgLayout.setVisibility(View.GONE);
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /**
     * Restores the normal title after a typing indicator. It uses the alias stored for
     * conversationId, falling back to the peer's name, or the raw id when peerInfo has no name.
     * refreshConversation runs it directly; showMessage schedules it 2 seconds after a typing
     * message.
     */
    private Runnable typingResetTask = new Runnable() {
        @Override
        public void run() {
            if (peerInfo == null || TextUtils.isEmpty(peerInfo.getName())) {
                topBar.setTitle(conversationId);
            } else {
                topBar.setTitle(AliasMapManager.getInstance().getAliasOrDefault(conversationId, peerInfo.getName()));
            }
        }
    };

    /**
     * Counts as bottom when the viewport's end is within 70 dp of the content end. Example: range
     * 5000 px with 70 dp equal to 210 px gives a threshold of 4790; extent 2000 plus offset 2800
     * is 4800, so true.
     */
    public boolean isAtBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        int offset = recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset();
        int range = recyclerView.computeVerticalScrollRange() - DensityUtil.dp2px(70);
        return offset >= range;
    }

    /**
     * Runs the action that asked for permission: camera capture, album pick, or enabling the voice
     * button's touch listener.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case RC_CAMERA_PERM:
                chatInput.sendPhoto();
                break;
            case RC_ALBUM_PERM:
                chatInput.sendImage();
                break;
            case RC_SAVE_VOICE_PERM:
                chatInput.setVoiceTouchListenr();
                break;
            default:
                break;
        }
    }

    /**
     * Handles a RESULT_OK from each screen this activity starts. The picker adds its paths to the
     * queue and starts sending only if no batch is running. Crop and photo results go through
     * confirmSendFile. A settings result clears the list. Every result, successful or not, except
     * the bonus one, then reaches mediaPicker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE:
                    sendOriginal = data.getBooleanExtra(StringDecoder.decode(""),
                            false);
                    ArrayList<String> paths = data.getStringArrayListExtra(
                            StringDecoder.decode(""));
                    if (paths != null && paths.size() > 0) {
                        // Paths from a second pick while a batch is running are appended, so they
                        // are sent after the current ones.
                        pendingPaths.addAll(paths);
                        if (!sendingFiles) {
                            sendNextFile();
                        }
                    }
                    break;
                case REQUEST_CROP_PHOTO:
                    String path = data.getStringExtra(StringDecoder.decode(""));
                    confirmSendFile(path, StringDecoder.decode(""));
                    break;
                case PHOTO_REQUEST_FINISH:
                    String photoPath = data.getStringExtra(StringDecoder.decode(""));
                    confirmSendFile(photoPath, StringDecoder.decode(""));
                    break;
                case UPDATE_GROUP_NAME:
                    messageItems.clear();
                    notifyAdapter();
                    break;
                case REQUEST_BONUS:
                    // The receiver name and avatar come from peerInfo's name and subtitle. The
                    // early return skips mediaPicker, since this result is fully handled here.
                    BonusExtra bonusExtra = data.getParcelableExtra(StringDecoder.decode(""));
                    bonusExtra.receiverName = peerInfo.getName();
                    bonusExtra.receiverAvatar = peerInfo.getSubtitle();
                    BonusMessage bonusMessage = new BonusMessage(bonusExtra);
                    chatPresenter.sendMessage(bonusMessage);
                    return;
            }
        }
        mediaPicker.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * EventBus delivers a tapped bonus message on the main thread, and BonusStatusManager handles
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBonusMsgEvent(BonusMessage bonusMessage) {
        bonusManager.onBonusClicked(bonusMessage);
    }


    /**
     * A BonusHolder event wraps its bonus in a new BonusMessage, which is sent in this
     * conversation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBonusOpenEvent(BonusHolder bonusHolder) {
        BonusMessage bonusMessage = new BonusMessage(bonusHolder.bonus);
        chatPresenter.sendMessage(bonusMessage);
    }

    /**
     * Item ids match those added in onCreateContextMenu: 1 delete, 2 resend, 4 revoke, 5 copy, 6
     * save as face. The position is checked against messageItems, so a stale menu cannot index
     * past the list. Delete and revoke first ask for confirmation.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenuRecyclerView.RecyclerContextMenuInfo info = (ContextMenuRecyclerView.RecyclerContextMenuInfo) item.getMenuInfo();
        if (info != null && info.position < messageItems.size()) {
            final ChatMessageItem selected = messageItems.get(info.position);
            switch (item.getItemId()) {
                case 1:
                    CommonDialog.Builder builder = new CommonDialog.Builder(this);
                    builder.setMessageGravity(Gravity.CENTER);
                    builder.setMessage(R.string.sure_del_msg);
                    builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selected.removeMessage();
                            messageItems.remove(selected);
                            notifyAdapter();
                        }
                    });
                    builder.setCancelButton(R.string.cancel, null);
                    builder.build().show();

                    break;
                case 2:
                    // Resend removes the failed item and hands it to the presenter, with no
                    // confirmation.
                    messageItems.remove(selected);
                    chatPresenter.sendMessage(selected);
                    break;
                case 4:
                    CommonDialog.Builder builder1 = new CommonDialog.Builder(this);
                    builder1.setMessageGravity(Gravity.CENTER);
                    builder1.setMessage(R.string.sure_revoke_msg);
                    builder1.setConfirmButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatPresenter.revokeMessage(selected.getMessage());
                        }
                    });
                    builder1.setCancelButton(R.string.cancel, null);
                    builder1.build().show();
                    break;
                case 5:
                    if (selected instanceof TextMessageItem) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(ClipboardManager.class);
                        // The text is copied as a Spannable rebuilt from the message, so the
                        // clipboard gets rich text, not a plain string.
                        ClipData clipData = ClipData.newPlainText(StringDecoder.decode(""), ((TextMessageItem) selected).toSpannable(this));
                        cmb.setPrimaryClip(clipData);
                        ToastHelper.showToast(getString(R.string.copy_to_clipboard), ToastHelper.ToastType.SUCCESS);
                    }
                    break;
                case 6:
                    if (selected instanceof ImageMessage) {
                        // The first element is cast to an image element, and each thumbnail found
                        // is saved as a custom face; once saved, it is added to any emoji tab with
                        // id 100.
                        TIMImageElem imageElem = (TIMImageElem) selected.getMessage().getElement(0);
                        for (TIMImage image : imageElem.getImageList()) {
                            if (image.getType() == TIMImageType.Thumb) {
                                net.evretro.pandapaint.im.support.EmojiLoader.saveEmoji(this, image,
                                        new net.evretro.pandapaint.im.support.EmojiLoader.EmojiSaveCallback() {
                                    @Override
                                    public void onSaved(Emoji emoji) {
                                        for (EmojiTab tab : EmojiLoader.getTabs()) {
                                            if (tab.getId() == 100) {
                                                tab.getEmojis().add(emoji);
                                            }
                                        }
                                        ToastHelper.showToast(StringDecoder.decode(""));
                                    }

                                    @Override
                                    public void onError(String desc) {
                                        ToastHelper.showToast(desc);
                                    }
                                });
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the long-press menu for one message; unknown message types get no items. Copy is
     * offered for text, and resend for failed sends. Revoke is offered for sent non-bonus messages
     * that are your own, or anyone's if isSelfAdmin is true. Delete is always added last.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ContextMenuRecyclerView.RecyclerContextMenuInfo info = (ContextMenuRecyclerView.RecyclerContextMenuInfo) menuInfo;
        if (info != null && info.position < messageItems.size()) {
            ChatMessageItem item = messageItems.get(info.position);
            if (item instanceof UnknownMessageItem) {
                return;
            }
            if (item instanceof TextMessageItem) {
                menu.add(0, 5, 0, getString(R.string.copy));
            }
            boolean revoke = false;
            if (item.isSendFailed()) {
                menu.add(0, 2, 0, getString(R.string.chat_resend));
            } else {
                if (item.getMessage().isSelf()) {
                    if (!(item instanceof BonusMessage)) {
                        revoke = true;
                    }
                } else {
                    if (!(item instanceof BonusMessage) && isSelfAdmin()) {
                        revoke = true;
                    }
                }
            }
            if (revoke) {
                menu.add(0, 4, 0, getString(R.string.chat_pullback));
            }

            // Save-as-face needs ResourcePathResolver.enabled and an image whose first thumbnail
            // is under 300 px in both width and height; the break means only that first thumbnail
            // is checked.
            if (ResourcePathResolver.enabled && item instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) item;
                TIMImageElem imageElem = (TIMImageElem) imageMessage.getMessage().getElement(0);
                for (TIMImage image : imageElem.getImageList()) {
                    if (image.getType() == TIMImageType.Thumb) {
                        if (image.getWidth() < 300 && image.getHeight() < 300)
                            menu.add(0, 6, 0, getString(R.string.chat_save_face));
                        break;
                    }
                }
            }
            menu.add(0, 1, 0, getString(R.string.delete));
        }
    }

    /**
     * Undoes the ProfileManager and EventBus registrations made in initView and
     * setActiContentView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProfileManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A LabelItem event makes GroupSysMessageListener notify with a null message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(LabelItem labelItem) {
        GroupSysMessageListener.getInstance().notifyNewMessage(null);
    }

    /**
     * Applies a group rename only if this is a group chat whose id equals serverInfo.name. The
     * title is built from the path and port fields with separators and set directly, without the
     * alias lookup typingResetTask uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupInfoUpdateEvent(ServerInfo serverInfo) {
        if (conversationType == TIMConversationType.Group) {
            if (serverInfo.name != null && serverInfo.name.equals(conversationId)) {
                if (peerInfo != null) {
                    String title = serverInfo.path + StringDecoder.decode("")
                            + serverInfo.port + StringDecoder.decode("");
                    peerInfo.setName(title);
                    peerInfo.setDetail(title);
                    topBar.setTitle(title);
                }
            }
        }
    }

    /**
     * Brings MainActivity to the front, clearing activities above it; this handler does not call
     * finish itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(StubFourteen event) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * A reused instance rebinds only when the new intent has the expected extra; other intents
     * leave the current conversation open.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(StringDecoder.decode(""))) {
            handleIntent(intent);
        }
    }

    /**
     * On leaving, non-empty input is saved as a draft, or the draft is cleared, and the
     * conversation is marked read. Audio playback stops because its screen is gone.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (chatPresenter != null) {
            if (chatInput.getText().length() > 0) {
                ChatMessageItem item = new TextMessageItem(chatInput.getText());
                chatPresenter.saveDraft(item.getMessage());
            } else {
                chatPresenter.saveDraft(null);
            }
            chatPresenter.markAsRead();
        }
        //退出时停止播放
        AudioPlayer.getInstance().stop();
    }

    /**
     * Forwards the result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Finds the failed item by unique message id. For code 80001 it sets the item's caption. The
     * adapter is refreshed at the end whatever the code, so the failure state is drawn.
     */
    @Override
    public void onSendMessageFail(int errCode, String desc, TIMMessage msg) {
        long msgId = msg.getMsgUniqueId();
        for (ChatMessageItem item : messageItems) {
            if (item.getMessage().getMsgUniqueId() == msgId) {
                switch (errCode) {
                    case 80001:
                        // 发送内容包含敏感词
                        item.setCaption(getString(R.string.chat_content_bad));
                        notifyAdapter();
                        break;
                    default:
                        break;
                }
            }
        }
        notifyAdapter();
    }

    /**
     * Closes the chat when the TextHolder text equals this conversation's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quitGroupSuccess(TextHolder textHolder) {
        if (!TextUtils.isEmpty(conversationId) && conversationId.equals(textHolder.text)) {
            finish();
        }
    }

    /**
     * Bonuses go only to one-to-one chats whose conversation id parses as an int. A non-numeric id
     * shows a toast instead of opening BonusSendActivity.
     */
    @Override
    public void sendBonus() {
        if (conversationType == TIMConversationType.Group) {
            ToastHelper.showToast(R.string.group_not_support_bonus);
            return;
        }
        try {
            int uid = Integer.parseInt(conversationId);
            Intent intent = new Intent(this, BonusSendActivity.class);
            intent.putExtra(StringDecoder.decode(""), uid);
            startActivityForResult(intent, REQUEST_BONUS);
        } catch (NumberFormatException e) {
            ToastHelper.showToast(StringDecoder.decode(""));
            e.printStackTrace();
        }

    }

    @Override
    public void sendBrush() {
        ChooseBrushActivity.start(this);
    }

    @Override
    public void sendCustomFace(Emoji emoji) {
        EmojiMessage emojiMessage = new EmojiMessage(emoji);
        chatPresenter.sendMessage(emojiMessage);
    }

    @Override
    public void sendDraft() {
        DraftActivity.start(this, 1);
    }

    /**
     * Opens LocalImageActivity with three extras (2, true, 9); its paths and original flag return
     * under REQUEST_IMAGE.
     */
    @Override
    public void sendImage() {
        Intent pickMedia = new Intent(this, LocalImageActivity.class);
        pickMedia.putExtra(StringDecoder.decode(""), 2);
        pickMedia.putExtra(StringDecoder.decode(""), true);
        pickMedia.putExtra(StringDecoder.decode(""), 9);
        startActivityForResult(pickMedia, REQUEST_IMAGE);
    }

    /**
     * Each capture gets a fresh crop config named by the current time in milliseconds. The file it
     * produces is sent as a non-original image with no listener, so it never touches the batch
     * queue.
     */
    @Override
    public void sendPhoto() {
        PhotoPicker.CropConfig config = new PhotoPicker.CropConfig();
        config.fileName = String.valueOf(System.currentTimeMillis());
        mediaPicker.init(this, FileHelper.getTempDir(), AndroidUtils.getAppIdentifier(), config);
        mediaPicker.setCallback(new PhotoPicker.PhotoPickerCallback() {
            @Override
            public void onPathReady(String path) {

            }

            @Override
            public void onFileReady(File file) {
                sendImage2(false, file.getPath(), false, null);
            }
        });
        mediaPicker.captureToTempFile();
    }

    @Override
    public void sendText() {
        // The current input text becomes a TextMessageItem, and the box is cleared after the
        // message is handed to the presenter.
        TextMessageItem textMessage = new TextMessageItem(chatInput.getText());
        chatPresenter.sendMessage(textMessage);
        chatInput.setText("");
    }

    /**
     * In C2C chats, each call sends a TYPING custom message as an online message; groups send
     * none.
     */
    @Override
    public void sending() {
        if (conversationType == TIMConversationType.C2C) {
            ChatMessageItem customMessage = new CustomMessage(CustomMessage.Type.TYPING,
                    null, null);
            chatPresenter.sendOnlineMessage(customMessage.getMessage());
        }
    }

    /**
     * Sets the layout and registers with EventBus; onDestroy unregisters.
     */
    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_chat);
        EventBus.getDefault().register(this);
    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        // Rebuilds the draft's elements as rich text and appends them to the input, keeping any
        // text already typed.
        chatInput.getText().append(TextMessageItem.buildRichText(draft.getElems(), this, 1.0F, false));
    }

    /**
     * Handles one live message. Null only refreshes the adapter. A TIMMessage is used only if no
     * presenter exists yet or it belongs to this conversation; a ChatMessageItem is used as-is.
     * Custom messages are never added to the list. Your own messages always scroll to the bottom;
     * others scroll only if the list is already there, otherwise they raise the unread badge.
     */
    @Override
    public void showMessage(Object message) {
        if (message == null) {
            notifyAdapter();
            return;
        }

        ChatMessageItem messageItem = null;
        if (message instanceof TIMMessage) {
            if (chatPresenter == null || chatPresenter.isSameConversation((TIMMessage) message)) {
                messageItem = MessageFactory.createMessage((TIMMessage) message);
            }
        } else if (message instanceof ChatMessageItem) {
            messageItem = (ChatMessageItem) message;
        }
        if (messageItem == null) {
            return;
        }
        if (messageItem instanceof CustomMessage) {
            CustomMessage.Type type = ((CustomMessage) messageItem).getType();
            switch (type) {
                case TYPING:
                    topBar.setTitle(getString(R.string.chat_typing));
                    // Removing the pending reset first means repeated typing signals keep "typing"
                    // in the title until 2 seconds after the last one.
                    handler.removeCallbacks(typingResetTask);
                    handler.postDelayed(typingResetTask, 2000);
                    break;
                default:
                    break;
            }
        } else {
            // The first item has no previous message; later items decide timestamp visibility
            // against the last item in the list.
            if (messageItems.size() == 0) {
                messageItem.updateTimestampVisibility(null);
            } else {
                messageItem.updateTimestampVisibility(messageItems.get(messageItems.size() - 1).getMessage());
            }
            messageItems.add(messageItem);
            if (messageItem instanceof BonusMessage) {
                BonusMessage bonusMessage = (BonusMessage) messageItem;
                BonusExtra bonusExtra = bonusMessage.getBonusExtra();
                if (bonusExtra != null) {
                    // A bonus extra with msgType 1 makes BonusStatusManager mark that bonus id as
                    // done among the loaded items.
                    if (bonusExtra.msgType == 1) {
                        bonusManager.markBonusDone(messageItems, bonusMessage.getBonusExtra().bonusId);
                    }
                }
            }

            if (messageItem.isSelfMessage()) {
                scrollToPosition(Math.max(chatAdapter.getItemCount() - 1, 0), 0);
            } else {
                if (isAtBottom(messageList)) {
                    scrollToPosition(Math.max(chatAdapter.getItemCount() - 1, 0), 0);
                } else {
                    ++newMsgCount;
                    newMsgCountView.setText(String.valueOf(newMsgCount));
                    newMsgLayout.setVisibility(View.VISIBLE);
                }
            }

            notifyAdapter();
        }
    }

    /**
     * Every item equal to the locator has its unique id added to revokedMsgIds, and the adapter is
     * redrawn from the whole list.
     */
    @Override
    public void showRevokeMessage(TIMMessageLocator locator) {
        for (ChatMessageItem item : messageItems) {
            TIMMessage message = item.getMessage();
            if (message.checkEquals(locator)) {
                revokedMsgIds.add(message.getMsgUniqueId());
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the recording overlay and starts VoiceRecorder; endSendVoice or cancelSendVoice hides
     * it again.
     */
    @Override
    public void startSendVoice() {
        voiceSendingLayout.setVisibility(View.VISIBLE);
        voiceSendingView.showRecording();
        voiceRecorder.start();
    }

    /**
     * Handles a page of history. Each kept message is inserted at index 0 in loop order, so the
     * input is treated as newest first: [m3, m2, m1] ends as m1, m2, m3 before the existing items.
     * Null, deleted, other-conversation and typing messages are skipped. position counts inserted
     * items, and the jump targets the newest of them. Bonus status is then bound, with another
     * refresh when it completes.
     */
    @Override
    public void showMessage(List<TIMMessage> messages) {
        int position = 0;
        for (int i = 0; i < messages.size(); i++) {
            ChatMessageItem item = MessageFactory.createMessage(messages.get(i));
            TIMMessage msg = item.message;
            if (msg == null) {
                continue;
            }
            boolean isSame = chatPresenter.isSameConversation(msg);
            // 如果该消息已被删除
            if (messages.get(i).status() == TIMMessageStatus.HasDeleted) {
                continue;
            }
            // 忽略其他会话的消息
            if (isSame) {
                if (item instanceof CustomMessage) {
                    CustomMessage custom = (CustomMessage) item;
                    if (custom.getType() == CustomMessage.Type.TYPING ||
                            custom.getType() == CustomMessage.Type.STOP_TYPING) {
                        continue;
                    }
                }

                position++;
                if (i != messages.size() - 1) {
                    // Timestamp visibility is judged against the next input message, which is
                    // older and will sit directly above this one in the list.
                    item.updateTimestampVisibility(messages.get(i + 1));
                    messageItems.add(0, item);
                } else {
                    item.updateTimestampVisibility(null);
                    messageItems.add(0, item);
                }
            }
        }

        scrollToPosition(Math.max(position - 1, 0), 0);
        bonusManager.bindMessages(messageItems, new BonusStatusManager.BonusStatusCallback() {
            @Override
            public void onSuccess() {
                notifyAdapter();
            }
        });
        notifyAdapter();
    }
}
