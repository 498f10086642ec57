/*
 * Static helpers for user relations (block, mask, follow), balance lookup, activity launching and
 * file naming. Each network helper builds a service from RetrofitManager, enqueues the call
 * asynchronously and turns the reply into callback calls. A body whose status is 1 counts as
 * success; anything else becomes an error message. Most requests read the acting user's id from
 * AppState.loginUser, so a user must be logged in first. The follow path also changes that user's
 * attention count and posts the user on EventBus. buildName joins a type-specific prefix and
 * suffix around either a date plus UUID or a millisecond timestamp.
 */
package net.evretro.pandapaint.fans;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.BlackApi;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.api.WalletApi;
import net.evretro.pandapaint.activities.FansActivity;
import net.evretro.pandapaint.activities.UserCenterActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.ResultCallback;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.fragments.FansFragment;
import net.evretro.pandapaint.model.CheckEqualsProfileRet;
import net.evretro.pandapaint.model.result.BalanceResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.Wallet;
import net.evretro.pandapaint.utils.AliasMapManager;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户关系、余额与文件命名相关的工具方法
 */
public class FansHelper {

    /**
     * 打开《粉丝列表》
     * @param activity 上下文
     * @param user 用户ID
     */
    public static void openFansActivity(Activity activity, int user) {
        // The showing type is sent as an enum ordinal, so reordering the SHOWING_TYPE constants
        // changes which list the receiving screen shows.
        Intent intent = new Intent(activity, FansActivity.class);
        intent.putExtra(StringDecoder.decode(""),
                FansFragment.SHOWING_TYPE.FANS.ordinal());
        intent.putExtra(StringDecoder.decode(""), user);
        activity.startActivity(intent);
    }

    /**
     * 加入或移出黑名单
     * @param context 上下文
     * @param userId 为 0 时调用 blockUser，否则调用 unblockUser
     * @param callback 回调
     */
    public static void changeBlockState(Context context, int userId, int targetId, ActionCallback callback) {
        // Only userId == 0 blocks; every other value, negatives included, unblocks. targetId is
        // the user acted on, and the acting id always comes from AppState.loginUser, which must be
        // non-null here.
        boolean isAdd = userId == 0 ? true : false;
        final BlackApi repository;
        Call<ResultBase> call;
        if (isAdd) {
            repository = RetrofitManager.getInstance().createPrimaryService(BlackApi.class);
            call = repository.blockUser(AppState.loginUser.getId(), targetId);
        } else {
            repository = RetrofitManager.getInstance().createPrimaryService(BlackApi.class);
            call = repository.unblockUser(AppState.loginUser.getId(), targetId);
        }
        // The request runs asynchronously and this method returns at once; the result reaches the
        // caller only through the callback.
        call.enqueue(new Callback<ResultBase>() {
            @Override
            public void onFailure(Call<ResultBase> call, Throwable t) {
                if (callback != null) {
                    // On a transport failure the caller gets a fixed message, and the Throwable's
                    // details are dropped.
                    callback.onError(StringDecoder.decode(""));
                }
            }

            @Override
            public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                // Retrofit gives a null body for non-2xx HTTP replies, so this branch treats an
                // HTTP error, a missing body and any status other than 1 alike as failure.
                ResultBase ret = response.body();
                if (ret != null && ret.getStatus() == 1) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        String msg = StringDecoder.decode("");
                        if (ret != null && !TextUtils.isEmpty(ret.getMsg())) {
                            // The server message is appended only when non-empty. For example,
                            // status 0 with msg "x" yields base text + separator + "x", while a
                            // null body yields the base text alone.
                            msg += StringDecoder.decode("") + ret.getMsg();
                        }
                        callback.onError(msg);
                    }
                }
            }
        });
    }

    /**
     * 通用的 屏蔽/解放屏蔽 方法
     * @param context 上下文
     * @param callback 回调
     */
    public static void maskUser(Context context, int userId, int targetId, ActionCallback callback) {
        // Sends the logged-in id plus both given ids in one call with no branching, so the server
        // decides what the ids mean. The success and error handling matches changeBlockState.
        final UserApi repository;
        Call<ResultBase> call;
        repository = RetrofitManager.getInstance().createPrimaryService(UserApi.class);
        call = repository.mask(AppState.loginUser.getId(), userId, targetId);
        call.enqueue(new Callback<ResultBase>() {
            @Override
            public void onFailure(Call<ResultBase> call, Throwable t) {
                if (callback != null) {
                    callback.onError(StringDecoder.decode(""));
                }
            }

            @Override
            public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                ResultBase ret = response.body();
                if (ret != null && ret.getStatus() == 1) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        String msg = StringDecoder.decode("");
                        if (ret != null && !TextUtils.isEmpty(ret.getMsg())) {
                            msg += StringDecoder.decode("") + ret.getMsg();
                        }
                        callback.onError(msg);
                    }
                }
            }
        });
    }

    /**
     * 调用 checkEqualsUserExt 接口，状态为 1 时回调成功
     * @param targetUserId 目标用户ID
     * @param urlStr 提交的字符串
     * @param callback 回调
     */
    public static void checkEqualsProfile(int targetUserId, String urlStr,
                            final ResultCallback<ResultBase, String> callback) {
        // Unlike the ActionCallback helpers, this one never checks callback for null, so a
        // non-null callback is required or the reply will throw.
        RetrofitManager.getInstance().createPrimaryService(UserApi.class)
                .checkEqualsUserExt(AppState.loginUser.getId(),
                        targetUserId, urlStr).enqueue(new Callback<CheckEqualsProfileRet>() {
            @Override
            public void onFailure(Call<CheckEqualsProfileRet> call, Throwable t) {
                // The message passed on is the Throwable's own and may be null.
                callback.onFailure(t.getMessage());
            }

            @Override
            public void onResponse(Call<CheckEqualsProfileRet> call,
                                 Response<CheckEqualsProfileRet> response) {
                // Assigning the CheckEqualsProfileRet body to a ResultBase compiles only because
                // it is a subtype, so onSuccess receives the full reply object, which callers can
                // cast back.
                ResultBase ret = response.body();
                if (ret != null && ret.getStatus() == 1) {
                    callback.onSuccess(ret);
                } else {
                    // Every non-success case, including a null body, reports an empty string, so
                    // callers cannot tell the causes apart.
                    callback.onFailure("");
                }
            }
        });
    }

    /**
     * 提交关注/取消关注请求
     * @param context 上下文
     * @param isFollowOrCancel 1 表示关注, 其他表示取消关注; 不大于 0 时先弹窗确认
     * @param callback 关注/取消操作回调
     */
    public static void changeFollowState(final Context context, final int isFollowOrCancel,
                               final int followedUserId, final int userId, ActionCallback callback) {
        // The request is wrapped in a Runnable so the same code can run either at once or later
        // from the dialog's positive button.
        Runnable runnable = () -> {
            String token = AppState.loginUser.getTokeninfo().getToken();
            Call<ResultBase> acancel;
            // Only exactly 1 follows; any other value unfollows. For example, a value of 2 skips
            // the dialog (it is > 0) yet still sends unFollow.
            if (isFollowOrCancel == 1) {
                acancel = RetrofitManager.getInstance().createPrimaryService(UserApi.class)
                        .follow(followedUserId, userId);
            } else {
                acancel = RetrofitManager.getInstance().createPrimaryService(UserApi.class)
                        .unFollow(followedUserId, userId);
            }
            acancel.enqueue(new Callback<ResultBase>() {
                @Override
                public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                    ResultBase ret = response.body();
                    if (ret != null && ret.getStatus() == 1) {
                        // On a confirmed unfollow, the local alias stored under userId is removed
                        // so a stale remark is not shown.
                        if (isFollowOrCancel != 1) {
                            // 取消关注时，移除对应的备注
                            AliasMapManager.getInstance().removeAlias(userId);
                        }

                        if (callback != null) {
                            // The callback's return value is the change applied to the attention
                            // count. For example, a count of 10 with a return of -1 becomes 9, and
                            // the updated user is posted for subscribers. With a null callback the
                            // count is left unchanged and nothing is posted.
                            int delta = callback.onSuccess();
                            AppState.loginUser.setAttentionCount(AppState.loginUser.getAttentionCount() + delta);
                            EventBus.getDefault().post(AppState.loginUser);
                        }
                    } else {
                        // A null body leaves the detail empty. Otherwise the detail is a prefix
                        // plus the server message, and a null getMsg() is concatenated as the text
                        // null.
                        String msg = "";
                        if (ret == null) {
                            msg = "";
                        } else {
                            msg = StringDecoder.decode("") + ret.getMsg();
                        }

                        if (callback != null) {
                            // The message the caller sees is a further prefix followed by the
                            // detail built above.
                            callback.onError(StringDecoder.decode("") + msg);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResultBase> call, Throwable t) {
                    if (callback != null) {
                        callback.onError(StringDecoder.decode(""));
                    }
                }
            });
        };

        // Any positive value runs the request directly. Zero or a negative value shows a
        // confirmation dialog, and the request is sent only from its positive button; the negative
        // button has no listener and just closes the dialog.
        if (isFollowOrCancel > 0) {
            runnable.run(); // 直接执行，不弹窗确认
            return;
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(StringDecoder.decode(""));
        dlg.setMessage(StringDecoder.decode(""));
        dlg.setPositiveButton(StringDecoder.decode(""),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runnable.run();
            }
        });
        dlg.setNegativeButton(StringDecoder.decode(""), null);
        dlg.show();
    }

    /**
     * 按类型生成文件名：类型 14 和 17 使用时间戳，其余使用日期加 UUID
     * @param type 命名类型
     * @param includeHashInName 仅对类型 12 生效，决定后缀
     * @return 文件名
     */
    public static String buildName(int type, boolean includeHashInName) {
        // Both parts start empty, so a type with no case (0, negatives, 18 and above) gets no
        // prefix or suffix. For example, type 99 yields just the date, a separator and the UUID.
        String baknamestr = "";
        String nameext = "";
        switch (type) {
            case 1:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            case 2:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            case 3:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            case 4:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            case 5:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            case 6:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            case 7:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            case 8:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            case 9:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            // Types 10 and 17 share a prefix and suffix, but 17 takes the timestamp branch below
            // while 10 takes the date plus UUID branch.
            case 10:
            case 17:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            case 11:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            case 12:
                baknamestr = StringDecoder.decode("");
                // This is the only case that reads includeHashInName; every other type ignores it.
                if (includeHashInName) {
                    nameext = StringDecoder.decode("");
                } else {
                    nameext = StringDecoder.decode("");
                }
                break;
            case 13:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            case 14:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            case 15:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
            case 16:
                nameext = StringDecoder.decode("");
                baknamestr = StringDecoder.decode("");
                break;
        }
        // Every type except 14 and 17 uses the current date and a random UUID with separator
        // characters stripped. A new SimpleDateFormat per call keeps the non-thread-safe formatter
        // from being shared; it uses the default locale and time zone.
        if (type != 14 && type != 17) {
            SimpleDateFormat formatter = new SimpleDateFormat(StringDecoder.decode(""));
            String uuid = UUID.randomUUID().toString();
            uuid = uuid.replace(StringDecoder.decode(""), "");
            return baknamestr + formatter.format(new Date()) + StringDecoder.decode("") + uuid + nameext;
        }
        // Types 14 and 17 use epoch milliseconds, so two calls in the same millisecond return the
        // same name, which the UUID branch avoids.
        return baknamestr + System.currentTimeMillis() + nameext;
    }

    /**
     * 文件命名，includeHashInName 为 false
     * @param type 命名类型，参考buildName方法定义
     * @return 文件名
     */
    public static String buildNameDefault(int type) {
        // Equivalent to buildName(type, false); the flag matters only for type 12.
        return buildName(type, false);
    }

    /**
     * 获取用户余额
     * @param userId 用户ID
     * @param callback 获取余额后的回调
     */
    public static void loadBalance(int userId, final WalletCallback callback) {
        // The balance can be fetched for any userId, and AppState.loginUser is not read here.
        // Unlike the other helpers, no status field is checked: only a missing body or wallet
        // counts as failure.
        RetrofitManager.getInstance().createPrimaryService(WalletApi.class)
                .getUserBalance(userId)
                .enqueue(new Callback<BalanceResult>() {
                    @Override
                    public void onFailure(Call<BalanceResult> call, Throwable t) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onResponse(Call<BalanceResult> call, Response<BalanceResult> response) {
                        BalanceResult ret = response.body();
                        if (ret == null || ret.getWallet() == null) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onBalanceLoaded(ret.getWallet());
                        }
                    }
                });
    }
    /**
     * 打开《关注列表》
     * @param activity 上下文
     * @param user 用户ID
     */
    public static void openFollowingActivity(Activity activity, int user) {
        // Identical to openFansActivity except for the FOLLOW ordinal, so both screens share the
        // same extra keys and FansActivity.
        Intent intent = new Intent(activity, FansActivity.class);
        intent.putExtra(StringDecoder.decode(""),
                FansFragment.SHOWING_TYPE.FOLLOW.ordinal());
        intent.putExtra(StringDecoder.decode(""), user);
        activity.startActivity(intent);
    }
    /**
     * 打开用户中心
     * @param context 上下文
     * @param userId 用户ID
     */
    public static void openUserCenter(Context context, int userId) {
        // Only the user id is passed, under one extra key; the Context's own startActivity
        // launches the screen.
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra(StringDecoder.decode(""), userId);
        context.startActivity(intent);
    }
    /**
     * 批量提交用户ID与对应的备注到服务器
     * @param userIds 用户ID列表
     * @param aliasList 备注列表
     * @param callback 更新成功或失败的回调
     */
    public static void updateAttentionBatch(List<Integer> userIds,
                                            List<String> aliasList,
                                            final ResultCallback<ResultBase, String> callback) {
        // Both lists are sent unchanged with no length or null check here, so matching ids to
        // aliases by position relies on what the caller supplies. The callback is dereferenced
        // without a null check.
        RetrofitManager.getInstance().createPrimaryService(UserApi.class)
                .upsertUserExt(AppState.loginUser.getId(), userIds,
                        aliasList)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {
                        callback.onFailure(t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        ResultBase ret = response.body();
                        if (ret != null && ret.getStatus() == 1) {
                            callback.onSuccess(ret);
                        } else {
                            callback.onFailure("");
                        }
                    }
                });
    }

    /**
     * Of the helpers in this class, only changeFollowState uses the int returned by onSuccess, as
     * the attention-count change; changeBlockState and maskUser ignore it. onError receives a
     * composed message and is skipped when the callback is null.
     */
    public interface ActionCallback {
        void onError(String msg);
        int onSuccess();
    }

    /**
     * 获取钱包余额的回调
     */
    public interface WalletCallback {
        /**
         * 获取余额失败
         */
        void onFailure();
        /**
         * 获取余额回调
         * @param wallet 余额实体
         */
        void onBalanceLoaded(Wallet wallet);
    }
}
