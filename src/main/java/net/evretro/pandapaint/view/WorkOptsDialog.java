/*
 * Offers actions on one work: delete after confirmation, pin or unpin, choose an album, and export
 * for publishing. newInstance stores the work in the arguments. onCreateView reads it back,
 * decides which option rows are visible to the logged-in user, and attaches the listener given to
 * setClickListener to every row, so that listener must be set before the view is created.
 * showDeleteConfirm, setWorkTop, chooseAlbum and exportWork are public for whoever handles those
 * clicks. Results reach other code through EventBus posts.
 */
package net.evretro.pandapaint.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.ChooseAlbumActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.event.ExtraStub;
import net.evretro.pandapaint.event.IntList;
import net.evretro.pandapaint.fans.WorkActions;
import net.evretro.pandapaint.fans.PublishLauncher;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.utils.ToastHelper;

public class WorkOptsDialog extends BaseDialogFragment {

    /**
     * Bundle key shared by newInstance and onCreateView for the Parcelable work.
     */
    public static String workArgKey = StringDecoder.decode("");
    private TextView setTopView, deleteView, unsetTopView, albumSettingView, editView;
    private View dividerView;
    private Work work;
    private View.OnClickListener clickListener;


    public static WorkOptsDialog newInstance(Work work) {
        WorkOptsDialog dialog = new WorkOptsDialog();
        Bundle args = new Bundle();
        args.putParcelable(workArgKey, work);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Launches album selection from the given fragment with this work's id, then closes the
     * options dialog.
     */
    public void chooseAlbum(Fragment ctx) {
        ChooseAlbumActivity.startFromFragment(ctx, work.getId());
        dismiss();
    }

    public void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(StringDecoder.decode(""));
        builder.setMessage(StringDecoder.decode(""));
        builder.setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only when the user confirms. The dialog is dismissed right after the
                // request starts, so the callbacks run after it is gone and use only the captured
                // work and global state.
                WorkActions.deleteWork(work.getId(), new WorkActions.WorkActionCallback() {
                    @Override
                    public void onFailure(String message) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    }

                    @Override
                    public void onSuccess() {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                        // Posts an IntList carrying the deleted work's id on the default bus.
                        EventBus.getDefault().post(new IntList(work.getId()));
                        //更新AppState的数据，将worksCount=worksCount-1,再发出消息至EventBus
                        AppState.loginUser.setWorksCount(AppState.loginUser.getWorksCount() - 1);
                        EventBus.getDefault().post(AppState.loginUser);

                    }
                });
                dismiss();
            }
        });
        builder.setNegativeButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the confirmation and the options dialog together.
                dialog.dismiss();
                dismiss();
            }
        });
        builder.show();
    }

    /**
     * All five rows share one listener, which must tell them apart by the clicked view.
     */
    public void bindClickListeners() {
        editView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
        albumSettingView.setOnClickListener(clickListener);
        setTopView.setOnClickListener(clickListener);
        unsetTopView.setOnClickListener(clickListener);
    }

    public void exportWork() {
        PublishLauncher.openPublishForWork(getActivity(),work);
        dismiss();
    }

    public void bindViews(View view) {
        editView = view.findViewById(R.id.tv_edit);
        deleteView = view.findViewById(R.id.tv_del);
        setTopView = view.findViewById(R.id.tv_set_top);
        unsetTopView = view.findViewById(R.id.tv_un_set_top);
        albumSettingView = view.findViewById(R.id.tv_album_setting);
        dividerView = view.findViewById(R.id.divider_un_set_top);

        if (work != null && (!(work.getTargetType() == 2 && work.getUserId() == AppState.loginUser.getId()))) {
            albumSettingView.setVisibility(View.GONE);
        }

        // The album setting and edit rows end up hidden in every case, whatever the check above
        // decided.
        albumSettingView.setVisibility(View.GONE);

        editView.setVisibility(View.GONE);

        // Pin rows appear only for the work's author. Others, or a missing work, see none of them.
        // An author of an unpinned work sees only the set-top row, with the divider hidden; a
        // pinned work shows both rows and the divider.
        if (work == null || work.getUser() == null || work.getUser().getId() != AppState.loginUser.getId()) {
            setTopView.setVisibility(View.GONE);
            unsetTopView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else if (!work.getIsToped()) {
            unsetTopView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hook, called with the arguments after the views and listeners are bound.
     */
    public void onArgsReady(Bundle args) {

    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Passes isDilin straight to WorkActions.setFavorite. The dialog closes only when the request
     * reports back: it shows the callback's message on failure and posts an ExtraStub event on
     * success.
     */
    public void setWorkTop(boolean isDilin) {
        WorkActions.setFavorite(work, isDilin, new WorkActions.WorkActionCallback() {
            @Override
            public void onFailure(String message) {
                ToastHelper.show(message, ToastHelper.ToastType.ERROR);
                dismiss();
            }

            @Override
            public void onSuccess() {
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                EventBus.getDefault().post(new ExtraStub());
                dismiss();
            }
        });
    }

    /**
     * Removes any fragment found under the same tag in a new transaction and adds that transaction
     * to the back stack. It then shows this dialog under that tag through the fragment manager.
     */
    public void showDialog(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(StringDecoder.decode(""));
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        this.show(fragmentManager, StringDecoder.decode(""));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_work_opt, container, false);

        // The work is read before bindViews, which needs it to decide row visibility. A missing
        // entry leaves it null, which hides the pin rows.
        this.work = getArguments().getParcelable(workArgKey);

        this.bindViews(rootView);
        this.bindClickListeners();

        this.onArgsReady(getArguments());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The width comes from getDialogWidth in the base class and the height wraps the content.
        // The resize is skipped when the dialog has no window.
        int width = getDialogWidth();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
