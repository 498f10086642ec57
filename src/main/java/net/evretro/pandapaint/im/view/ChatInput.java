/*
 * A chat input bar that inflates its layout, then wires a text field, a send button that takes the
 * place of the add button, emoji pickers and a hold-to-talk mic. User actions go to the ChatView
 * given through setChatView. Typing swaps the add and send buttons and tells the ChatView that
 * text is being entered. Photo, image and voice actions first pass through permission checks, and
 * the mic touch listener is attached only after readyToSendAudio is granted. setChatView must be
 * called before any text change, send click, group emoji pick or mic touch, because those paths
 * call chatView without a null check.
 */
package net.evretro.pandapaint.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.chat.listener.ChatView;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.im.adapter.EmojiAdapter;
import net.evretro.pandapaint.im.view.face.Emoji;
import net.evretro.pandapaint.im.view.face.EmojiFragment;
import net.evretro.pandapaint.im.view.face.FaceView;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.PermissionUtils;
import net.evretro.pandapaint.utils.ResourceHelper;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能：聊天输入框
 */
public class ChatInput extends RelativeLayout
        implements TextWatcher, View.OnClickListener {

    /**
     * Request code that requestVideo passes to both of its activity.requestPermissions calls.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    private LayoutChangeCallBack layoutChangeCallBack;
    private KPSwitchPanelFrameLayout panelRoot;
    private ImageView btnAdd;
    private ImageView btnSend;
    private ImageView btnVoice;
    private ImageView btnEmotion;
    private View voicePanel;
    private View recordMic;
    private TextView recordMicHint;
    private LinearLayout morePanel;
    private View emojiPanel;
    private FaceView faceView;
    private EmojiAdapter emojiAdapter;
    /**
     * True while the text field is non-empty; setSendBtn reads it to choose between the add and
     * send buttons.
     */
    private boolean isSendVisible;
    private RecyclerView recyclerview;
    private EditText editText;
    /**
     * Touch state for the mic: isHoldVoiceBtn runs from ACTION_DOWN until UP or CANCEL,
     * isCancleVoice latches once the press is cancelled, and touchY holds the raw Y of the press
     * so an upward slide can be measured.
     */
    private boolean isHoldVoiceBtn;
    private boolean isCancleVoice;
    private float touchY;
    private ChatView chatView;

    // 构造函数
    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 加载布局文件
        LayoutInflater.from(context).inflate(R.layout.chat_input, this);
        // 初始化控件
        initView();
        // Must run after initView, because the listener uses faceView and editText, which initView
        // looks up.
        initEmoticonClickListener();
    }

    /**
     * Runtime permission checks apply only from API 23 (M) on; requestVideo skips all of them
     * below that level.
     */
    private boolean afterM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void initEmoticonClickListener() {
        faceView.setListener(new EmojiFragment.EmojiSelectListener() {
            @Override
            public void onEmojiSelected(Emoji emoji) {
                if (emoji != null) {
                    // 拼接掉字符串中，图标对应的表情
                    SpannableString spannableString = new SpannableString(emoji.getDescription());
                    // The span covers the whole description, 0 to its length, so the field stores
                    // the description text while the emoji bitmap is drawn in its place.
                    spannableString.setSpan(new EmojiImageSpan(DrawApplication.getInstance(), emoji.getBitmap()), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editText.append(spannableString);
                }
            }

            @Override
            public void onGroupEmojiSelected(int selectedGroup, Emoji emoji) {
                if (emoji != null) {
                    // A group emoji is not inserted into the text; it is sent at once as a custom
                    // face.
                    chatView.sendCustomFace(emoji);
                }
            }

            @Override
            public void onDeleteClicked() {
                // A DEL down/up pair is fed straight to the EditText, so deletion acts like a
                // backspace key press at the cursor.
                KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                editText.onKeyUp(KeyEvent.KEYCODE_DEL, keyEventUp);
            }
        });
    }

    /**
     * 初始化各个控件
     */
    private void initView() {
        panelRoot = (KPSwitchPanelFrameLayout) findViewById(R.id.panel_root);
        btnAdd = (ImageView) findViewById(R.id.btn_add);
        btnSend = (ImageView) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        btnVoice = (ImageView) findViewById(R.id.btn_voice);
        btnEmotion = (ImageView) findViewById(R.id.btnEmoticon);
        morePanel = (LinearLayout) findViewById(R.id.morePanel);

        btnAdd.setImageDrawable(ThemeDrawables.createTintedStateDrawable(getContext(), R.drawable.ic_more));
        btnVoice.setImageDrawable(ThemeDrawables.createTintedStateDrawable(getContext(), R.drawable.ic_voice));
        btnEmotion.setImageDrawable(ThemeDrawables.createTintedStateDrawable(getContext(), R.drawable.ic_expression));

        // Gives the text area a rounded background with a 50dp radius, filled with the theme's
        // replied_comment_bg color.
        findViewById(R.id.text_panel).setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(50f),
                ThemeUtils.resolveAttrFromContext(getContext(), R.attr.replied_comment_bg).data));

        LinearLayout btnPhoto = (LinearLayout) findViewById(R.id.btn_photo);
        btnPhoto.setOnClickListener(this);

        LinearLayout btnImage = (LinearLayout) findViewById(R.id.btn_image);
        btnImage.setOnClickListener(this);

        LinearLayout btnDraft = (LinearLayout) findViewById(R.id.btn_draft);
        btnDraft.setOnClickListener(this);

        LinearLayout btnBrush = (LinearLayout) findViewById(R.id.btn_brush);
        btnBrush.setOnClickListener(this);

        LinearLayout btnBonus = (LinearLayout) findViewById(R.id.btn_bonus);
        btnBonus.setOnClickListener(this);

        // Runs while isSendVisible still has its default false, so the add button starts visible
        // and the send button hidden.
        setSendBtn();

        voicePanel = findViewById(R.id.voicePanel);
        recordMic = findViewById(R.id.recordMic);
        recordMicHint = (TextView) findViewById(R.id.recordMicHint);

        editText = (EditText) findViewById(R.id.input);
        // Registers this view as the TextWatcher, so onTextChanged drives the button swap.
        editText.addTextChangedListener(this);
        isSendVisible = editText.getText().length() != 0;

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        emojiPanel = findViewById(R.id.emojiPanel);
        faceView = (FaceView) findViewById(R.id.faceView);
    }

    /**
     * Asks for permission group 1; on grant it sends an image through chatView, and on denial it
     * asks again through EasyPermissions with a rationale and request code 11001.
     */
    private void readyToSendImage(Activity activity) {
        PermissionUtils.requestPermissionGroup1(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                sendImage();
            }

            @Override
            public void onDenied(String[] permissionDenied) {
                EasyPermissions.requestPermissions(activity, ResourceHelper.getString(R.string.send_image_permission_rational), 11001, permissionDenied);
            }
        });

    }

    /**
     * Same flow as readyToSendImage, but for permission group 2 and photos, with request code
     * 11000.
     */
    private void readyToSendPhoto(Activity activity) {
        PermissionUtils.requestPermissionGroup2(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                sendPhoto();
            }

            @Override
            public void onDenied(String[] permissionDenied) {
                EasyPermissions.requestPermissions(activity, ResourceHelper.getString(R.string.take_photo_permission_ratinal), 11000, permissionDenied);
            }
        });
    }

    /**
     * True on API 21 (Lollipop) and above.
     */
    private boolean requestRtmp() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 获取权限
     *
     * @return true : 获取成功,可以进行下一步操作
     */
    private boolean requestVideo(Activity activity) {
        // The two first permissions are gathered and requested together, and the method returns
        // false if either is missing. Only when both are held is the third one checked on its own.
        // The method returns true only when all three are granted, or right away below API 23.
        if (afterM()) {
            List<String> dangerousPermissions = new ArrayList<>();
            if (activity.checkSelfPermission(StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
                dangerousPermissions.add(StringDecoder.decode(""));
            }
            if (activity.checkSelfPermission(StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
                dangerousPermissions.add(StringDecoder.decode(""));
            }
            if (dangerousPermissions.size() != 0) {
                activity.requestPermissions(dangerousPermissions.toArray(new String[dangerousPermissions.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            }
            if (activity.checkSelfPermission(StringDecoder.decode("")) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{StringDecoder.decode("")},
                        REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * 显示或隐藏图标，按钮
     */
    private void setSendBtn() {
        // The two buttons are mutually exclusive: exactly one of add and send is visible at a
        // time.
        if (isSendVisible) {
            btnAdd.setVisibility(GONE);
            btnSend.setVisibility(VISIBLE);
        } else {
            btnAdd.setVisibility(VISIBLE);
            btnSend.setVisibility(GONE);
        }
    }

    private void updateVoiceView() {
        // Cancellation takes priority over holding. A cancelled press resets the hint and cancels
        // the recording. Otherwise holding starts recording and releasing ends it, which sends it.
        if (isCancleVoice) {
            recordMicHint.setText(getResources().getString(R.string.chat_press_talk));
            chatView.cancelSendVoice();
        } else {
            if (isHoldVoiceBtn) {
                recordMicHint.setText(getResources().getString(R.string.chat_release_send));
                chatView.startSendVoice();
            } else {
                recordMicHint.setText(getResources().getString(R.string.chat_press_talk));
                chatView.endSendVoice();
            }
        }
    }

    /**
     * 输入框的内容发生变化
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null or empty sequence hides send. Every change that leaves text in the field,
        // including each keystroke, calls chatView.sending again.
        isSendVisible = s != null && s.length() > 0;
        setSendBtn();
        if (isSendVisible) {
            chatView.sending();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // The view's context is expected to be an Activity, because the photo and image permission
        // flows need one.
        Activity context = (Activity) getContext();
        int id = v.getId();
        if (id == R.id.btn_send) {
            chatView.sendText();
        } else if (id == R.id.btn_photo) {
            if (context != null) {
                readyToSendPhoto(context);
            }
        } else if (id == R.id.btn_image) {
            if (context != null) {
                readyToSendImage(context);
            }
        } else if (id == R.id.btn_draft) {
            chatView.sendDraft();
        } else if (id == R.id.btn_brush) {
            chatView.sendBrush();
        } else if (id == R.id.btn_bonus) {
            chatView.sendBonus();
        }
    }

    /**
     * 申请录音权限，获得后启用按住说话
     */
    public void readyToSendAudio(Activity activity) {

        // Voice uses permission group 3 and request code 11002. The touch listener is installed
        // only on grant, so the mic does nothing until then.
        PermissionUtils.checkPermissions(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                setVoiceTouchListenr();
            }

            @Override
            public void onDenied(String[] permissionDenied) {
                EasyPermissions.requestPermissions(activity, ResourceHelper.getString(R.string.send_voice_permission_rational), 11002, permissionDenied);

            }
        }, PermissionUtils.permissionGroup3);


    }

    public void setVoiceTouchListenr() {
        recordMic.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every action consumes the gesture, so MOVE, UP and CANCEL
                // keep arriving after DOWN.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isHoldVoiceBtn = true;
                        isCancleVoice = false;
                        touchY = event.getRawY();
                        updateVoiceView();
                        break;
                    case MotionEvent.ACTION_UP:
                        isHoldVoiceBtn = false;
                        // After an upward-slide cancel, release sends nothing more, so
                        // endSendVoice is never called for a cancelled recording.
                        if (!isCancleVoice) {
                            updateVoiceView();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 上滑取消
                        if (!isCancleVoice && (touchY - event.getRawY()) > SmartUtil.dp2px(60)) {
                            isCancleVoice = true;
                            updateVoiceView();
                        }
                        break;
                    // An interrupted gesture counts as a cancel, so the half-made recording is
                    // dropped rather than sent.
                    case MotionEvent.ACTION_CANCEL:
                        isHoldVoiceBtn = false;
                        if (!isCancleVoice) {
                            isCancleVoice = true;
                            updateVoiceView();
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Null-guarded because it is also reached from the permission-grant callbacks.
     */
    public void sendImage() {
        if (chatView != null) {
            chatView.sendImage();
        }
    }

    public void sendPhoto() {
        if (chatView != null) {
            chatView.sendPhoto();
        }
    }

    public ImageView getBtnAdd() {
        return btnAdd;
    }

    public ImageView getBtnVoice() {
        return btnVoice;
    }

    public View getVoicePanel() {
        return voicePanel;
    }

    public LinearLayout getMorePanel() {
        return morePanel;
    }

    public KPSwitchPanelFrameLayout getPanelRoot() {
        return panelRoot;
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getBtnEmotion() {
        return btnEmotion;
    }

    public View getEmojiPanel() {
        return emojiPanel;
    }

    public FaceView getFaceView() {
        return faceView;
    }

    /**
     * Setting text fires onTextChanged, so it also swaps the buttons and, for non-empty text,
     * calls chatView.sending.
     */
    public void setText(String s) {
        editText.setText(s);
    }

    public boolean isHoldVoiceBtn() {
        return isHoldVoiceBtn;
    }

    public Editable getText() {
        return editText.getText();
    }


    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The value passed on is top, the view's top edge within its parent, and it is reported on
        // every layout pass even when changed is false.
        super.onLayout(changed, left, top, right, bottom);
        if (layoutChangeCallBack != null) {
            layoutChangeCallBack.onBottomChanged(top);
        }
    }

    public void setLayoutChangeCallBack(LayoutChangeCallBack layoutChangeCallBack) {
        this.layoutChangeCallBack = layoutChangeCallBack;
    }

    public interface LayoutChangeCallBack {
        void onBottomChanged(int bottom);
    }

}
