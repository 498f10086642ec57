/*
 * Shows a list of comments over an input row in a dialog docked at the bottom of the screen. The
 * caller sets the work id and the submit listener. It loads comments elsewhere and pushes them in
 * through updateComments, which copies them into the list the inner adapter reads. The send button
 * hands the trimmed text and the current work id to the listener. Clearing the input after a send
 * is left to the caller, through refresh or reset.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.Comment;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * Bottom sheet of the rating cards: my comments on the work shown, and an input to add one. The
 * activity loads the comments and hands them in with updateComments; send goes to the listener.
 */
public class RatingCommentPopWindow extends BaseDialogFragment {

    /**
     * Called only with non-empty, trimmed text; the dialog itself keeps the text in the input
     * until refresh or reset clears it.
     */
    public interface OnCommentSubmitListener {
        void onCommentSubmit(int workId, String content);
    }

    private OnCommentSubmitListener submitListener;
    /**
     * Passed back unchanged in every submit; it stays 0 until setWorkId is called.
     */
    private int workId;
    /**
     * The adapter reads this list directly, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private final List<Comment> comments = new ArrayList<>();
    private final CommentAdapter adapter = new CommentAdapter();
    /**
     * Stays null until onCreateView runs, which is why reset, refresh and getInputView can see or
     * return null.
     */
    private EditText inputView;

    public void setCommentSubmitListener(OnCommentSubmitListener listener) {
        this.submitListener = listener;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    /**
     * Clears the comments and the input for another work.
     */
    public void reset() {
        // The list is cleared even before the view exists; the input is cleared only once
        // onCreateView has built it.
        comments.clear();
        adapter.notifyDataSetChanged();
        if (inputView != null) {
            inputView.setText("");
        }
    }

    public EditText getInputView() {
        return inputView;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter; null
     * simply empties the list.
     */
    public void updateComments(List<Comment> list) {
        comments.clear();
        if (list != null) {
            comments.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike reset, this keeps the comments and only redraws them, for example after the caller
     * has appended a newly sent comment to the list it passed in.
     */
    public void refresh() {
        if (inputView != null) {
            inputView.setText("");
        }
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Shared by the input row as 12dp at the sides and 6dp above and below.
        int padding = AndroidUtils.dpToPx(12);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ThemeUtils.resolveAttrFromContext(context, R.attr.dialog_bg_color).data);

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // The list has a fixed 240dp height, so many comments scroll inside it instead of growing
        // the sheet.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AndroidUtils.dpToPx(240)));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(padding, padding / 2, padding, padding / 2);
        inputView = new EditText(context);
        inputView.setMaxLines(3);
        // Weight 1 with zero width lets the input take all the width the send button does not use.
        inputRow.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText(android.R.string.ok);
        // Text made only of spaces trims to empty and is ignored, as is any send made before a
        // listener is set.
        send.setOnClickListener(v -> {
            String content = inputView.getText().toString().trim();
            if (!TextUtils.isEmpty(content) && submitListener != null) {
                submitListener.onCommentSubmit(workId, content);
            }
        });
        inputRow.addView(send);
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because the dialog window exists only by then.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // Transparent window background, so only the root layout's themed colour shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Resize mode lets the opening keyboard push the bottom-docked sheet up rather than
            // covering the input.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attr.gravity = Gravity.BOTTOM;
            window.setAttributes(attr);
        }
    }

    /**
     * Each row is a bare TextView built in code, so there is a single view type and an empty
     * anonymous ViewHolder is enough.
     */
    private class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            int padding = AndroidUtils.dpToPx(12);
            text.setPadding(padding, padding / 2, padding, padding / 2);
            text.setTextColor(ThemeUtils.resolveAttrFromContext(parent.getContext(), R.attr.item_text_color).data);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Comment comment = comments.get(position);
            // Shows "name: content" when the comment has a user with a non-empty real name, and
            // only the content otherwise; a null content is shown as an empty string.
            String name = comment.getUser() == null ? null : comment.getUser().getRealName();
            String content = comment.getContent() == null ? "" : comment.getContent();
            ((TextView) holder.itemView).setText(TextUtils.isEmpty(name) ? content : name + ": " + content);
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }
}
