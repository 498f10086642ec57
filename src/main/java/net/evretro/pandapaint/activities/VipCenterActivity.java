/*
 * Shows the membership center: the user's avatar, nickname, VIP badge and expiry, highlighted
 * benefit intros, and benefit cards recolored from the theme. During setup it may ask the server
 * for the user's VIP exchange status. The reply handled under code 113001 can show a non-VIP tip,
 * record that the exchange was already used, or offer an exchange dialog whose confirm button
 * sends ExchangeVipParam. A success under code 113002 copies VIP id and level from the stored
 * exchangeStatus into AppState.loginUser, redraws the header, and saves the user locally. EventBus
 * is registered in bindListener and unregistered in onDestroy. It delivers a PaintRecord, which
 * can open the payment screen, and an HHUser, which refreshes the expiry text.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.request.RequestOptions;
import com.jpeng.jptabbar.DensityUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.event.PaintRecord;
import net.evretro.pandapaint.fragments.FansFragment;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.HHUser;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.VipExchangeStatusResult;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.vip.ExchangeVipParam;
import net.evretro.pandapaint.net.param.vip.GetVipExchangeStatusParam;
import net.evretro.pandapaint.net.param.vip.VipExchangeResult;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipCenterActivity extends BaseActivity implements View.OnClickListener,
        NetCallback<ResultBase> {

        /**
         * These views are bound through the ButterKnife binding. The *_layout views are the
         * benefit cards that initData recolors.
         */
        @BindView(R.id.zengsong_huiyuan)
        View zengsong_huiyuan;
        @BindView(R.id.xufei_huiyuan)
        View xufei_huiyuan;
        @BindView(R.id.group_intro)
        TextView group_intro;
        @BindView(R.id.group_layout)
        View group_layout;
        @BindView(R.id.hua_intro)
        TextView hua_intro;
        @BindView(R.id.hua_layout)
        View hua_layout;
        @BindView(R.id.guanzhu_layout)
        View guanzhu_layout;
        @BindView(R.id.zhaohui_layout)
        View zhaohui_layout;
        @BindView(R.id.member_head)
        MaskImageView member_head;
        @BindView(R.id.member_type)
        TextView member_type;
        @BindView(R.id.user_nick)
        TextView user_nick;
        @BindView(R.id.chahui_layout)
        View chahui_layout;
        @BindView(R.id.duotut_layout)
        View duotut_layout;
        @BindView(R.id.app_theme_layout)
        View app_theme_layout;
        @BindView(R.id.yun_draft_layout)
        View yun_draft_layout;
        @BindView(R.id.beijing_layout)
        View beijing_layout;
        @BindView(R.id.shuiying_layout)
        View shuiying_layout;
        @BindView(R.id.zidingyiwenli_layout)
        View zidingyiwenli_layout;
        @BindView(R.id.duotu_intro)
        TextView duotu_intro;
        @BindView(R.id.topbar)
        TopBar topbar;
        @BindView(R.id.yun_intro)
        TextView yun_intro;
        @BindView(R.id.textView_buy)
        TextView textView_buy;
        @BindView(R.id.dingshi_layout)
        View dingshi_layout;
        @BindView(R.id.biaoshi_layout)
        View biaoshi_layout;
        /**
         * Created in initView and used by queryExchangeStatus from initData, so initView must run
         * first.
         */
        private NetContract.Presenter presenter;
        /**
         * Assigned only by the 113001 success branch and read by the 113002 branch, so a confirmed
         * exchange depends on a status reply with data having arrived first.
         */
        private VipExchangeStatusResult.VipExchangeStatusBean exchangeStatus;

        /**
         * 根据用户profile判断是否兑换过会员，未兑换时调用接口查询兑换状态。
         */
        private void queryExchangeStatus(LoginUser loginUser) {
                boolean hasExchanged = false;
                ArrayList<HHUser.UserPrivateItem> profile = loginUser.getProfile();//查询信息
                if (profile != null) {
                        // The first profile entry of type 22 decides the result, and the loop
                        // stops there. If no such entry exists, hasExchanged stays false.
                        for (HHUser.UserPrivateItem item : profile) {//增强型for循环遍历
                                if (item.getType() == 22) {
                                        hasExchanged = item.getVal().equals(StringDecoder.decode
                                                (""));
                                        break;
                                }
                        }
                }
                //如果兑换过了，就不再调接口了
                if (!hasExchanged && !PrefsHelper.isUserOptionOn()) {
                        // The status request is sent only when neither the profile nor the saved
                        // preference flag already marks the exchange as done.
                        GetVipExchangeStatusParam param = new GetVipExchangeStatusParam();
                        presenter.getRequest(param);
                }
        }

        public static void start(Context context) {
                Intent intent = new Intent(context, VipCenterActivity.class);
                context.startActivity(intent);
        }

        private String formatExpireTime(String time) {
                String expireTime = null;
                // The time is parsed with one decoded pattern and reformatted with another. If
                // parsing fails, the input is returned unchanged.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault());
                Date date;
                try {
                        date = simpleDateFormat.parse(time);
                } catch (ParseException e) {
                        e.printStackTrace();
                        return time;
                }
                SimpleDateFormat toDateFormat = new SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault());
                expireTime = toDateFormat.format(date);
                return expireTime;
        }

        /**
         * 非会员提示
         */
        private void showNoVipTips() {
                CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                builder.setMessage(ResourceHelper.getString(R.string.no_vip_tips));
                builder.setNeutralButton(ResourceHelper.getString(R.string.got_it), null);
                CommonDialog confirmDialog = builder.build();
                confirmDialog.show();
        }

        private void setHighlightedText(TextView textView,
                                        int stringId1,
                                        int stringId2) {
                String string1 = getString(stringId1);
                String string2 = getString(stringId2);

                // Example: a first string of length 5 and a second of length 4 produce a span from
                // 5 to 9, so only the second part takes the accent color.
                SpannableStringBuilder spanned = new SpannableStringBuilder(string1 + string2);
                spanned.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                        string1.length(),
                        string1.length() + string2.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                );
                textView.setText(spanned);
        }

        private void applyCardBackground(View view) {
                // The view's background must be a GradientDrawable, or this cast throws
                // ClassCastException. The fill and the 1-pixel stroke use the same theme color.
                GradientDrawable drawable = (GradientDrawable) view.getBackground();
                drawable.setColor(ThemeUtils.resolveAttrFromContext(this, R.attr.replied_comment_bg).data);
                drawable.setStroke(1, ThemeUtils.resolveAttrFromContext(this, R.attr.replied_comment_bg).data);
                view.setBackgroundDrawable(drawable);
        }

        /**
         * 展示兑换会员的弹窗
         */
        private void showExchangeDialog(String content) {
                // Null or empty content shows no dialog. Otherwise a decoded marker in the text is
                // replaced with line breaks.
                if (!TextUtils.isEmpty(content)) {
                        String msg = content.replace(StringDecoder.decode(""),
                                "\n");
                        CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                        builder.setMessage(String.valueOf(msg));
                        builder.setCancelButton(ResourceHelper.getString(R.string.not_exchange_vip),
                                null);
                        // The confirm button sends the exchange request, and the outcome arrives
                        // in onSuccess2 or onError2. The cancel button has no listener.
                        builder.setConfirmButton(ResourceHelper.getString(R.string.exchange_vip),
                                new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                ExchangeVipParam param = new ExchangeVipParam();
                                                presenter.getRequest(param);
                                        }
                                });
                        builder.build().show();
                }
        }

        private void showUserInfo(LoginUser loginUser) {
                user_nick.setText(loginUser.getNick());
                int drawableWidth = 0;
                int drawableHeight = 0;
                Drawable drawable = null;
                // 18dp is the badge height in every case and the width of the square badges.
                int padding = DensityUtils.dp2px(this, 18);
                // Example: vipId 0 shows an 18x18dp vip_none badge with a fixed label. vipId 2
                // shows an 18x18dp vip_gold badge. vipId 3 or higher shows a 36x18dp vip_year
                // badge. Any non-zero id, negative ones included, shows the formatted expiry.
                if (loginUser.getVipId() == 0) {
                        drawableWidth = padding;
                        drawableHeight = padding;
                        drawable = getResources().getDrawable(R.drawable.vip_none);
                        member_type.setText(StringDecoder.decode(""));
                } else {
                        int superVipId = 3;
                        if (loginUser.getVipId() >= superVipId) {
                                drawableWidth = DensityUtils.dp2px(this, 36);//根据vipid返回值尺寸
                                drawable = getResources().getDrawable(R.drawable.vip_year);
                        } else {
                                drawableWidth = padding;
                                drawable = getResources().getDrawable(R.drawable.vip_gold);
                        }
                        drawableHeight = padding;
                        member_type.setText(formatExpireTime(loginUser.getVipExpireTime()));
                }
                // setCompoundDrawables draws with the bounds set here, so they must be set before
                // the call.
                drawable.setBounds(0, 0, drawableWidth, drawableHeight);
                user_nick.setCompoundDrawables(null, null, drawable, null);
        }

        @Override
        protected void bindListener() {
                // This registration is paired with the unregister in onDestroy.
                EventBus.getDefault().register(this);
                zengsong_huiyuan.setOnClickListener(this);
                xufei_huiyuan.setOnClickListener(this);
                topbar.setRightIconClickListener(v -> {
                        WebViewActivity.launch(VipCenterActivity.this,
                                StringDecoder.decode(""),
                                StringDecoder.decode(""));
                });
        }

        @Override
        protected void initData(Bundle bundle) {
                applyCardBackground(yun_draft_layout);
                applyCardBackground(duotut_layout);
                applyCardBackground(zidingyiwenli_layout);
                applyCardBackground(zhaohui_layout);
                applyCardBackground(app_theme_layout);
                applyCardBackground(beijing_layout);
                applyCardBackground(shuiying_layout);
                applyCardBackground(guanzhu_layout);
                applyCardBackground(hua_layout);
                applyCardBackground(group_layout);
                applyCardBackground(biaoshi_layout);
                applyCardBackground(dingshi_layout);
                applyCardBackground(chahui_layout);
                LoginUser user = AppState.loginUser;
                try {
                        // The default head image is shown while the avatar loads and when loading
                        // fails. A GlideException is only logged, so the rest of the setup still
                        // runs.
                        RequestOptions options = new RequestOptions().fitCenter().placeholder(R.mipmap.default_head_image)
                                .error(R.mipmap.default_head_image)
                                .transform(new CircleCrop());
                        GlideUtil.getGlideFromFragmentActivity(this).load(user.getAvatar())
                                .apply(options)
                                .into(member_head);
                } catch (GlideUtil.GlideException e) {
                        e.printStackTrace();
                }
                showUserInfo(user);
                // The header is drawn before the status request is sent.
                queryExchangeStatus(user);
        }

        @Override
        protected void initView() {
                presenter = new NetPresenter(this);
                setHighlightedText(hua_intro, R.string.multi_flower_intro,
                        R.string.multi_flower_year);
                setHighlightedText(duotu_intro, R.string.multi_pic_intro,
                        R.string.multi_pic_year);
                setHighlightedText(yun_intro, R.string.cloud_draft_intro,
                        R.string.cloud_draft_year);
                setHighlightedText(group_intro, R.string.vip_group_intro,
                        R.string.vip_group_year);
                // The buy label depends only on whether the current vipId is positive.
                if (AppState.loginUser.getVipId() > 0) {
                        textView_buy.setText(StringDecoder.decode(""));
                } else {
                        textView_buy.setText(StringDecoder.decode(""));
                }
        }

        @Override
        public void onError2(IParam param, ApiException e) {
                // Failures under codes other than these two are ignored without a message.
                if (113001 == param.code()) {
                        ToastHelper.show(StringDecoder.decode("")
                                + e.getMessage(), ToastHelper.ToastType.ERROR);
                } else if (113002 == param.code()) {
                        ToastHelper.show(StringDecoder.decode("") +
                                e.getMessage(), ToastHelper.ToastType.ERROR);
                }
        }

        @Override
        public void onSuccess2(IParam param, ResultBase rslt) {
                if (113001 == param.code()) {
                        if (rslt instanceof VipExchangeStatusResult) {
                                VipExchangeStatusResult result = (VipExchangeStatusResult) rslt;
                                //用来判断此帐号是否享用过该促销活动。非会员显示为null.
                                if (result.getData() == null) {
                                        showNoVipTips();
                                } else {
                                        exchangeStatus = result.getData();
                                        if (exchangeStatus.getIsExchanged() == 1) {//已经兑换过
                                                // Saving the flag makes queryExchangeStatus skip the
                                                // request the next time this screen opens.
                                                PrefsHelper.setUserOption(true);
                                        } else {
                                                showExchangeDialog(exchangeStatus.getTxt());
                                        }
                                }
                        }
                } else if (113002 == param.code()) {//确认兑换，更新会员信息
                        // The preference is set first, and VIP id and level come from the earlier
                        // status reply rather than from this result.
                        PrefsHelper.setUserOption(true);
                        AppState.loginUser.setVipId(exchangeStatus.getVipId());
                        AppState.loginUser.setVipLevel(exchangeStatus.getVipLevel());
                        if (rslt != null && (rslt instanceof VipExchangeResult)) {
                                VipExchangeResult vipResult = (VipExchangeResult) rslt;
                                // The expiry is replaced only when the result carries a non-empty
                                // value. Otherwise the old expiry stays.
                                if (!TextUtils.isEmpty(vipResult.getData())) {
                                        AppState.loginUser.setVipExpireTime(vipResult.getData());
                                }
                        }
                        showUserInfo(AppState.loginUser);
                        // The updated user is saved locally with a second argument of 1 so the
                        // change persists beyond memory.
                        PaintLocalDao.getInstance().saveLoginUser(AppState.loginUser, 1);
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAddAtUser(PaintRecord record) {
                // Only records with level 1 open the payment screen, using the record's code and
                // title. Other levels are ignored.
                if (record.level == 1) {
                        MemberPayActivity.start(this, record.code, record.title);
                }
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                        case R.id.zengsong_huiyuan:
                                AtFriendActivity.startWithTypeAndIndex(this, FansFragment.SHOWING_TYPE.FRIEND, 1);
                                break;
                        case R.id.xufei_huiyuan:
                                // Renewal opens the payment screen for the current user's own id
                                // and nickname.
                                MemberPayActivity.start(this, AppState.loginUser.getId(), AppState.loginUser.getNick());
                                break;
                }
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                // The presenter is destroyed before EventBus is unregistered.
                presenter.destroy();
                EventBus.getDefault().unregister(this);//反注册
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onVipBuySuccess(HHUser user) {
                // A null user is ignored. Only the expiry label is updated here; the badge is left
                // as it was.
                if (user != null) {
                        member_type.setText(formatExpireTime(user.getVipExpireTime()));
                }
        }

        @Override
        protected void setActiContentView() {
                setContentView(R.layout.activity_vip_center);
        }
}
