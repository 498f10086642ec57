/*
 * Shows an options dialog for one member of a topic, built from a member bean and a topic bean
 * passed in the fragment arguments. newInstance packs both beans into the argument bundle, and
 * onCreateView reads them back. If either is missing or the topic level is below 2, the dialog
 * dismisses itself; otherwise initViews hides or relabels entries and bindClickListeners wires
 * them. A click dismisses the dialog, then forwards the action to the MemberActionListener given
 * through setListener, and nothing is forwarded while that listener is null. onStart sizes the
 * window to getDialogWidth.
 */
package net.evretro.pandapaint.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.TopicMemberPair;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.bean.TopicMemberBean;

public class TopicMemberOptsDialog extends BaseDialogFragment implements View.OnClickListener {


    /**
     * Bundle keys written by newInstance and read by onCreateView; both sides must use the same
     * constant for the beans to come back.
     */
    public static final String ARG_MEMBER = StringDecoder.decode("");
    public static final String ARG_TOPIC = StringDecoder.decode("");
    private TopicMemberBean.DataBean member;
    private TopicBean.DataBean topic;
    private TextView tvGiveTopic, tvRemove, tvUpgrade;
    private View dividerTop, dividerBottom;

    /**
     * Both beans go in as parcelables, so they are rebuilt from the bundle rather than shared with
     * the caller's pair.
     */
    public static TopicMemberOptsDialog newInstance(TopicMemberPair pair) {
        TopicMemberOptsDialog fragment = new TopicMemberOptsDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MEMBER, pair.getMember());
        args.putParcelable(ARG_TOPIC, pair.getTopic());
        fragment.setArguments(args);
        return fragment;
    }

    public void bindClickListeners() {
        tvUpgrade.setOnClickListener(this);
        tvRemove.setOnClickListener(this);
        tvGiveTopic.setOnClickListener(this);
    }

    public void initViews(View v) {
        dividerTop = v.findViewById(R.id.view_divider1);
        dividerBottom = v.findViewById(R.id.view_divider2);
        tvGiveTopic = v.findViewById(R.id.textView_give_topic);
        tvRemove = v.findViewById(R.id.textView_remove);
        tvUpgrade = v.findViewById(R.id.textView_upgrade);
        // Only a level 3 topic offers give-topic and upgrade; a level 2 topic keeps just the
        // remove entry, with both dividers hidden.
        if (topic.getLevel() != 3) {
            dividerTop.setVisibility(View.GONE);
            dividerBottom.setVisibility(View.GONE);
            tvGiveTopic.setVisibility(View.GONE);
            tvUpgrade.setVisibility(View.GONE);
        } else {
            // At level 3, type 1 topics drop the upgrade entry and its divider; any other type
            // shows it with a label chosen by the member level.
            if (topic.getType() == 1) {
                dividerBottom.setVisibility(View.GONE);
                tvUpgrade.setVisibility(View.GONE);
            } else {
                dividerBottom.setVisibility(View.VISIBLE);
                tvUpgrade.setVisibility(View.VISIBLE);
                // Same threshold as onClick, so label and callback agree: member level 2 shows
                // downgrade and calls onDowngrade, while level 0 or 1 shows upgrade and calls
                // onUpgrade.
                if (member.getLevel() > 1) {
                    tvUpgrade.setText(R.string.topic_downgrade_member);
                } else {
                    tvUpgrade.setText(R.string.topic_upgrade_member);
                }
            }
        }
    }

    private MemberActionListener listener;

    public void setListener(MemberActionListener listener) {
        this.listener = listener;
    }

    /**
     * Queues removal of any fragment found under the lookup tag and a back-stack entry on a new
     * transaction, then shows this dialog through show.
     */
    public void showDialog(FragmentManager fm) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        Fragment prev = fm.findFragmentByTag(StringDecoder.decode(""));
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        this.show(fm, StringDecoder.decode(""));
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog on every click, including ids that match no case.
        this.dismiss();
        switch (v.getId()) {
            case R.id.textView_give_topic:
                if (listener != null) listener.onGiveTopic(member);
                break;
            case R.id.textView_remove:
                if (listener != null) listener.onRemove(member);
                break;
            case R.id.textView_upgrade:
              // The member level is read again at click time rather than taken from the label.
              if(listener!=null){
                  if(member.getLevel()>1){
                      listener.onDowngrade();
                  }else listener.onUpgrade();
              }
                break;
        }
    }

    /**
     * Empty hook run at the end of the normal onCreateView path with the same argument bundle; it
     * is skipped when the dialog dismisses early.
     */
    public void onArgumentsReady(Bundle args) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, so this comes before the
        // view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_topic_member_option, container, false);
        // The arguments are expected from newInstance; a fragment created without them fails here
        // with a NullPointerException.
        member = getArguments().getParcelable(ARG_MEMBER);
        topic = getArguments().getParcelable(ARG_TOPIC);

        // The inflated view is returned unwired here, for example for a level 1 topic, so no entry
        // can fire a callback.
        if ((topic == null || member == null) || (topic.getLevel() < 2)) {
            this.dismiss();
            return view;
        }

        initViews(view);
        bindClickListeners();
        onArgumentsReady(getArguments());
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The width is set in onStart, once the dialog window exists; the height wraps the
        // content.
        int width = getDialogWidth();
        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * onRemove and onGiveTopic receive the member, but onUpgrade and onDowngrade receive nothing,
     * so the implementer has to know the member already.
     */
    public interface MemberActionListener {
        void onRemove(TopicMemberBean.DataBean member);

        void onGiveTopic(TopicMemberBean.DataBean member);

        void onUpgrade();

        void onDowngrade();
    }
}
