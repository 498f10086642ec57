/*
 * Shows a dialog for a received bonus, filled with the sender's circular avatar, name, message and
 * count. As soon as it is built, it sends an open request for the bonus through a NetPresenter. On
 * success it shows a toast, marks the bonus with status 2, and posts a BonusHolder carrying an
 * updated copy on the default EventBus. On error it toasts any server message. Buttons close the
 * dialog or open the detail screen, and show() fixes the window at 259 by 430 dp.
 */
package net.evretro.pandapaint.view;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.request.RequestOptions;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.BonusDetailActivity;
import net.evretro.pandapaint.event.BonusHolder;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.BonusExtra;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.bonus.BonusOpenParam;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class BonusDetailDialog extends AlertDialog implements View.OnClickListener
        , NetCallback<ResultBase> {

    private Context context;
    private BonusExtra bonusExtra;
    private NetContract.Presenter presenter;

    /**
     * Shared by every avatar load: a circle crop, with a default head image when loading fails.
     */
    private RequestOptions avatarOptions = new RequestOptions()
            .error(R.drawable.small_default_head)
            .transform(new CircleCrop());

    public BonusDetailDialog(Context context, BonusExtra bonus) {
        super(context, R.style.DialogThemeRoundCorner);
        this.context = context;
        bonusExtra = bonus;
        initView();
    }

    private void initView() {
        // The presenter reports back to this dialog through onSuccess2 and onError2.
        presenter = new NetPresenter(this);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_get_bonus, null, false);
        bindViews(root);
        this.setView(root);
        this.setCancelable(true);
        // The open request is queued through root.post rather than sent directly from the
        // constructor.
        root.post(new Runnable() {
            @Override
            public void run() {
                BonusOpenParam param = new BonusOpenParam(bonusExtra.bonusId);
                presenter.postRequest(param);
            }
        });
    }

    private void bindViews(View root) {
        ImageView avatar = root.findViewById(R.id.iv_head);
        loadAvatar(bonusExtra.senderAvatar, avatar);

        TextView name = root.findViewById(R.id.tv_name);
        name.setText(bonusExtra.senderName);

        TextView msg = root.findViewById(R.id.tv_msg);
        msg.setText(bonusExtra.msg);

        TextView count = root.findViewById(R.id.tv_count);
        count.setText(String.valueOf(bonusExtra.count));

        root.findViewById(R.id.tv_detail).setOnClickListener(this);
        root.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    /**
     * Glide failures raised as GlideUtil.GlideException are printed and leave the ImageView as it
     * was.
     */
    private void loadAvatar(String url, ImageView iv) {
        try {
            GlideUtil.getGlideFromContext(context)
                    .load(url)
                    .apply(avatarOptions)
                    .into(iv);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a copy of bonusExtra with msgType 1 and bonusStatus 2, the same status written on
     * success, and posts it wrapped in a BonusHolder on the default EventBus for any subscribers.
     */
    private void postBonusEvent() {
        BonusExtra extra = new BonusExtra.Builder()
                .msgType(1)
                .senderId(bonusExtra.senderId)
                .senderName(bonusExtra.senderName)
                .senderAvatar(bonusExtra.senderAvatar)
                .receiverId(bonusExtra.receiverId)
                .receiverName(bonusExtra.receiverName)
                .receiverAvatar(bonusExtra.receiverAvatar)
                .bonusId(bonusExtra.bonusId)
                .msg(bonusExtra.msg)
                .count(bonusExtra.count)
                .bonusStatus(2)
                .build();
        BonusHolder holder = new BonusHolder(extra);
        EventBus.getDefault().post(holder);
    }

    @Override
    public void onError2(IParam param, ApiException exception) {
        if (!TextUtils.isEmpty(exception.getErrorMessage())) {
            ToastHelper.show(exception.getErrorMessage());
        }
    }

    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        ToastHelper.show(StringDecoder.decode(""));
        bonusExtra.bonusStatus = 2;
        postBonusEvent();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.tv_detail) {
            // Opens the detail activity with the whole bonusExtra as an extra under a decoded key.
            Intent intent = new Intent(context, BonusDetailActivity.class);
            intent.putExtra(StringDecoder.decode(""), bonusExtra);
            context.startActivity(intent);
        }
    }

    @Override
    public void show() {
        // The size is set after super.show(), so these values replace the window's width and
        // height from then on.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils2.dp2px(259.0F);
        params.height = DensityUtils2.dp2px(430.0F);
        window.setAttributes(params);
    }

}
