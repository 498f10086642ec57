/*
 * A bottom dialog for writing and posting a comment with @-mentions. Sending calls
 * CommentApi.addComment with the logged-in user, targetId and replyId, and reports the result to
 * CommentSendListener. Unsent text is kept in atUserEntries, keyed by targetId: onDismiss saves it
 * and restoreAtText puts it back. Mentions arrive as PaintRecord EventBus events after
 * AtFriendActivity is opened. setTargetId and setReplyId should be called before show, because
 * restoreAtText, onDismiss and sendComment all read targetId.
 */
package net.evretro.pandapaint.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Iterator;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.AtFriendActivity;
import net.evretro.pandapaint.api.CommentApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.event.PaintRecord;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.fragments.FansFragment;
import net.evretro.pandapaint.model.result.AddCommentResult;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.TextLimitWatcher;
import net.evretro.pandapaint.utils.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentPopUpWindow extends BaseDialogFragment implements View.OnClickListener {

    public interface CommentSendListener {
        void onSuccess(AddCommentResult addCommentResult, String str);

        void onFail(String message);
    }

    /** Unsent comment text kept per target id. */
    public static class AtUserEntry {
        public int userId;
        public String text;

        public static AtUserEntry create(int userId, String text) {
            AtUserEntry entry = new AtUserEntry();
            entry.userId = userId;
            entry.text = text;
            return entry;
        }
    }

    /**
     * Drafts live only as long as this fragment instance. Lookups take the first entry whose
     * userId equals targetId.
     */
    private ArrayList<AtUserEntry> atUserEntries;
    public View sendImageView;
    public AtEditText sendTalkEdit;
    private View atFriendImage;
    private ProgressDialog progressDialog;
    private CommentSendListener sendListener;
    private View rootView;
    /**
     * Passed as the last addComment argument. It stays 0 unless setReplyId is called.
     */
    private int replyId;

    private int targetId;
    private RelativeLayout rootContentLayout;

    private View videoSendView;

    public static CommentPopUpWindow newInstance(Context context) {
        CommentPopUpWindow dialog = new CommentPopUpWindow();
        // the input method service is looked up but not used further
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(InputMethodManager.class);
        return dialog;
    }

    public CommentPopUpWindow() {
        this.atUserEntries = new ArrayList<>();
    }

    private void initViews() {
        this.videoSendView = this.rootView.findViewById(R.id.video_send_talk);

        this.rootContentLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_root_content);
        this.sendTalkEdit = (AtEditText) this.rootView.findViewById(R.id.send_talk_edit);

        // getArguments() must be non-null, so the caller has to set arguments before the view is
        // created, or this line throws.
        this.sendTalkEdit.setHint(getArguments().getString(StringDecoder.decode(""), ""));
        this.sendTalkEdit.setFocusable(true);
        this.sendTalkEdit.addTextChangedListener(new TextLimitWatcher(512, this.sendTalkEdit, null, null));
        // restoreAtText does nothing while sendTalkEdit is null. Calling it here covers a show()
        // that ran before the view existed.
        restoreAtText();
        this.sendImageView = this.rootView.findViewById(R.id.send_talk_image);
        this.atFriendImage = this.rootView.findViewById(R.id.at_friend_image);
    }

    private void sendComment(final String commentContent) {
        // The request sends the login user id, targetId, the text, the constant 1 and replyId.
        // Both callbacks dismiss the progress dialog and null it, so the next send builds a new
        // one.
        RetrofitManager.getInstance().createPrimaryService(CommentApi.class).addComment(AppState.loginUser.getId(), this.targetId, commentContent, 1, this.replyId).enqueue(new Callback<AddCommentResult>() {
            @Override
            public void onFailure(Call<AddCommentResult> call, Throwable t) {
                if (CommentPopUpWindow.this.progressDialog != null) {
                    CommentPopUpWindow.this.progressDialog.dismiss();
                    CommentPopUpWindow.this.progressDialog = null;
                }
                if (CommentPopUpWindow.this.sendListener != null) {
                    CommentPopUpWindow.this.sendListener.onFail(StringDecoder.decode(""));
                }
                // A network failure stores the text as a draft for targetId. The dialog is not
                // dismissed on this path, so it stays open.
                CommentPopUpWindow.this.atUserEntries.add(AtUserEntry.create(CommentPopUpWindow.this.targetId, commentContent));
            }

            @Override
            public void onResponse(Call<AddCommentResult> call, Response<AddCommentResult> response) {
                if (CommentPopUpWindow.this.progressDialog != null) {
                    CommentPopUpWindow.this.progressDialog.dismiss();
                    CommentPopUpWindow.this.progressDialog = null;
                }
                AddCommentResult result = response.body();
                // Only status 1 counts as success. A missing body or any other status is a
                // failure, reported with the server message, or with "" when there is no body.
                if (result == null || result.getStatus() != 1) {
                    String msg = "";
                    if (result != null) {
                        msg = result.getMsg();
                    }
                    if (CommentPopUpWindow.this.sendListener != null) {
                        CommentPopUpWindow.this.sendListener.onFail(msg);
                    }
                    CommentPopUpWindow.this.atUserEntries.add(AtUserEntry.create(CommentPopUpWindow.this.targetId, commentContent));
                } else {
                    if (CommentPopUpWindow.this.sendListener != null) {
                        CommentPopUpWindow.this.sendListener.onSuccess(result, commentContent);
                    }
                    // Clearing on success leaves empty text, so onDismiss then removes this
                    // target's draft.
                    CommentPopUpWindow.this.sendTalkEdit.clear();
                }
                // Reached after success and after a server-side failure, and it runs the draft
                // bookkeeping in onDismiss.
                CommentPopUpWindow.this.dismissAllowingStateLoss();
            }
        });
    }

    private void setClickListeners() {
        this.rootContentLayout.setOnClickListener(this);
        this.sendImageView.setOnClickListener(this);
        this.atFriendImage.setOnClickListener(this);
        this.videoSendView.setOnClickListener(this);
    }

    private void openAtFriend() {
        // The friend picker opens only while AtEditText.canAdd allows another mention. The chosen
        // user comes back through onAddAtUser.
        if (this.sendTalkEdit.canAdd()) {
            AtFriendActivity.startWithType(getContext(), FansFragment.SHOWING_TYPE.AT_FRIEND);
        }
    }

    public void setSendListener(CommentSendListener l) {
        this.sendListener = l;
    }

    public void restoreAtText() {
        if (this.sendTalkEdit != null) {
            // Posted to the edit's queue so it runs after the view is ready. A matching draft is
            // loaded with the caret at its end; otherwise the text is cleared. The keyboard is
            // shown in both cases.
            this.sendTalkEdit.post(new Runnable() {
                public void run() {
                    AtUserEntry temp = null;
                    Iterator iterator = CommentPopUpWindow.this.atUserEntries.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        AtUserEntry entry = (AtUserEntry) iterator.next();
                        if (entry.userId == CommentPopUpWindow.this.targetId) {
                            temp = entry;
                            break;
                        }
                    }
                    if (temp != null) {
                        CommentPopUpWindow.this.sendTalkEdit.setAtText(temp.text);
                        Editable editable = CommentPopUpWindow.this.sendTalkEdit.getText();
                        if (editable != null) {
                            Selection.setSelection(editable, editable.length());
                        }
                    } else {
                        CommentPopUpWindow.this.sendTalkEdit.setAtText("");
                    }
                    CommentPopUpWindow.this.showKeyboard(CommentPopUpWindow.this.sendTalkEdit);
                }
            });
        }
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    @Override
    public void dismiss() {
        try {
            // Any exception from super.dismiss is swallowed, so dismiss never throws to its
            // caller.
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAtUser(PaintRecord paintRecord) {
        this.sendTalkEdit.addAtContent(paintRecord.code, paintRecord.title, paintRecord.description);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.at_friend_image:
                openAtFriend();
                return;
            case R.id.rl_root_content:
                // Dismissing here goes through onDismiss, which saves the current text as a draft.
                dismissAllowingStateLoss();
                return;
            case R.id.send_talk_image:
                String content = this.sendTalkEdit.getSubmitText();
                // Text that is empty or only whitespace shows a warning toast, and nothing is
                // sent. getSubmitText must not return null.
                if (TextUtils.isEmpty(content.trim())) {
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
                    return;
                }
                if (this.progressDialog == null) {
                    this.progressDialog = new ProgressDialog(getContext());
                }
                this.progressDialog.setMessage(StringDecoder.decode(""));
                // Non-cancelable, so it blocks input until a sendComment callback dismisses it.
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                sendComment(content);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events keep arriving between
        // dismiss and destroy.
        EventBus.getDefault().register(this);
        // Style 0 is DialogFragment.STYLE_NORMAL. The theme comes from the comment_dialog_style
        // attribute.
        setStyle(0, ThemeUtils.resolveAttrFromContext(getContext(), R.attr.comment_dialog_style).data);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Feature 1 is FEATURE_NO_TITLE and must be requested before content is added. Flag 1024
        // is FLAG_FULLSCREEN.
        getDialog().requestWindowFeature(1);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setFlags(1024, 1024);
        }
        View mView = inflater.inflate(R.layout.item_comment_dialog, container, false);
        if (getDialog().getWindow() != null) {
            // ColorDrawable(0) is fully transparent, so only the inflated layout is drawn.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        // Mode 16 is SOFT_INPUT_ADJUST_RESIZE, so the window resizes above the keyboard.
        getDialog().getWindow().setSoftInputMode(16);
        // rootView must be set before initViews, which finds every child through it.
        this.rootView = mView;
        initViews();
        setClickListeners();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // With targetId 7, text that is empty after trimming removes the entry for 7. Any other
        // text overwrites the entry for 7, or adds one, with the untrimmed getSubmitText form.
        if (this.sendTalkEdit.getText() != null) {
            String content = this.sendTalkEdit.getText().toString().trim();
            AtUserEntry temp = null;
            Iterator iterator = this.atUserEntries.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                AtUserEntry entry = (AtUserEntry) iterator.next();
                if (entry.userId == this.targetId) {
                    temp = entry;
                    break;
                }
            }
            if (TextUtils.isEmpty(content)) {
                if (temp != null) {
                    this.atUserEntries.remove(temp);
                }
            } else {
                String atContent = this.sendTalkEdit.getSubmitText();
                if (temp == null) {
                    temp = new AtUserEntry();
                    temp.userId = this.targetId;
                    this.atUserEntries.add(temp);
                }
                temp.text = atContent;
            }
        }
        // The keyboard is hidden on a later loop pass, through a Handler on the current thread.
        new Handler().post(new Runnable() {
            public void run() {
                CommentPopUpWindow.this.hideKeyboard();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // The width is first set to AppState.canvasWidth. The attributes below then override
            // it with -1 (MATCH_PARENT), height -2 (WRAP_CONTENT) and gravity 80 (BOTTOM). Zero
            // decor padding lets the dialog reach both screen edges.
            window.setLayout(AppState.canvasWidth, -2);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = -1;
            attr.height = -2;
            attr.gravity = 80;
            window.setAttributes(attr);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // On a later show, when the view already exists, this reloads the draft for the current
        // targetId.
        restoreAtText();
    }
}
