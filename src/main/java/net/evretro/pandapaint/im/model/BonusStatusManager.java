/*
 * Tracks the server-side status of bonus messages shown in a chat list. bindMessages keeps the
 * list and collects the ids of messages whose BonusExtra has a bonus msgType. If any are found, it
 * asks the server for their statuses. The statuses are written back into the matching BonusExtra
 * objects before the caller's callback runs. updateBonusStatus walks the list that only
 * bindMessages sets, so requestBonusStatus relies on bindMessages having run first. Clicks are
 * routed to the detail screen or a dialog, depending on who sent the message and its status.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.BonusDetailActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.net.NetApi;
import net.evretro.pandapaint.net.bean.BonusExtra;
import net.evretro.pandapaint.net.bean.BonusStatusBean;
import net.evretro.pandapaint.net.bean.BonusStatusList;
import net.evretro.pandapaint.view.BonusDetailDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BonusStatusManager{

    private Context context;
    /**
     * Ids from the last bindMessages call. The list is cleared and refilled on every call and sent
     * as-is in the status request.
     */
    private List<Integer> bonusIds = new ArrayList<>();

    /**
     * The list last passed to bindMessages. Status updates are written into its items in place.
     */
    private List<ChatMessageItem> messages;

    public BonusStatusManager(Context context) {
        this.context = context;
    }

    public void bindMessages(List<ChatMessageItem> msgs, @NonNull BonusStatusCallback callback){
        messages = msgs;

        // Clearing first stops ids from a previously bound list from being requested again.
        bonusIds.clear();
        for (ChatMessageItem msg: msgs){
            if (msg instanceof BonusMessage && ((BonusMessage) msg).getBonusExtra() != null
                    && BonusExtra.isBonusMsg(((BonusMessage) msg).getBonusExtra().msgType)){
                bonusIds.add(((BonusMessage) msg).getBonusExtra().bonusId);
            }
        }
        // With no bonus messages, no request is sent and the callback never runs.
        if(!bonusIds.isEmpty()){
            requestBonusStatus(callback);
        }
    }

    public void requestBonusStatus(@NonNull BonusStatusCallback callback){
        // The request runs asynchronously through enqueue. onSuccess is only called when the
        // response body parsed to a non-null list, after the statuses have been applied.
        RetrofitManager.getInstance().createPrimaryService(NetApi.class)
                .searchBonusStatus(AppState.loginUser.getId(), bonusIds)
                .enqueue(new Callback<BonusStatusList>() {
                    @Override
                    public void onResponse(Call<BonusStatusList> call, Response<BonusStatusList> response) {
                        BonusStatusList data = response.body();
                        if(data != null){
                            updateBonusStatus(data.getData());
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(Call<BonusStatusList> call, Throwable t) {

                    }
                });
    }

    /**
     * For each bonus message, scans the whole status list and copies the status of every entry
     * with the same id, so with duplicate ids the last entry wins. For example, messages with
     * bonusId 7 and 9 and statuses [{id 7, status 1}] set 7 to 1 and leave 9 unchanged.
     */
    private void updateBonusStatus(List<BonusStatusBean> statusList){
        if(statusList == null) return;

        for (ChatMessageItem item: messages){
            if (item instanceof BonusMessage){
                BonusExtra extra = ((BonusMessage) item).getBonusExtra();
                if(extra == null || !BonusExtra.isBonusMsg(extra.msgType)) continue;

                for (BonusStatusBean status: statusList){
                    if (extra.bonusId == status.getId()){
                        extra.bonusStatus = status.getStatus();
                    }
                }
            }
        }
    }

    /**
     * Works on the list passed in, not the bound one, and does not check msgType. It sets status 2
     * on the first message with a matching bonus id and stops, so later messages with the same id
     * are left as they were.
     */
    public void markBonusDone(@NonNull List<ChatMessageItem> messages, int bonus_id){
        for(ChatMessageItem item: messages){
            if(!(item instanceof BonusMessage)) continue;
            BonusExtra extra = ((BonusMessage) item).getBonusExtra();
            if(extra != null && extra.bonusId == bonus_id){
                extra.bonusStatus = 2;
                break;
            }
        }
    }

    private void openBonusDetail(BonusExtra bonusExtra){
        Intent intent = new Intent(context, BonusDetailActivity.class);
        intent.putExtra(StringDecoder.decode(""), bonusExtra);
        context.startActivity(intent);
    }

    public interface BonusStatusCallback{
        void onSuccess();
    }

    /**
     * Own messages always open the detail screen. A received bonus with status 1 opens a dialog
     * instead, and any other status opens the detail screen.
     */
    public void onBonusClicked(BonusMessage item){
        BonusExtra bonusExtra = item.getBonusExtra();
        if(bonusExtra == null) return;

        if(item.isSelfMessage()){
            openBonusDetail(bonusExtra);
        }else if(1 == item.getBonusExtra().bonusStatus){
            new BonusDetailDialog(context, bonusExtra).show();
        }else{
            openBonusDetail(bonusExtra);
        }
    }
}
