/*
 * Binds a RecyclerView to one of three feeds of works (a plain works list, a rating list or a
 * collection list) and renders each work as a card, with an optional header row at position 0 in
 * FILTER and RESTORE modes. The owner hands in the result objects through setters and grows them
 * with the add methods, then refreshes the adapter itself. The on… handlers patch matching items
 * in place after app events and call notifyDataSetChanged. Most card taps reach this adapter's
 * onClick, which reads the Work or CollectWork stored in the view's tag during binding and opens
 * details, menus, restore or uncollect dialogs. setFragment must be called before any binding or
 * click, because toasts, dialogs, Glide loads and navigation all go through the fragment's
 * activity.
 */
package net.evretro.pandapaint.adapters;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.AlbumList;
import net.evretro.pandapaint.event.CountFlag;
import net.evretro.pandapaint.event.IdeaItem;
import net.evretro.pandapaint.event.IndexBox;
import net.evretro.pandapaint.event.IntList;
import net.evretro.pandapaint.event.PositionSelection;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.fans.LikeToggler;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.fans.WorkActions;
import net.evretro.pandapaint.api.CloudApi;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.fragments.HomeFragment;
import net.evretro.pandapaint.model.RatingWorkResult;
import net.evretro.pandapaint.model.result.CollectListResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.user.HHUser;
import net.evretro.pandapaint.model.result.work.Picture;
import net.evretro.pandapaint.model.result.work.Recommender;
import net.evretro.pandapaint.model.result.work.TextWorkPic;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.model.result.work.WorksResult;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeChangeListener;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.LevelUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.VipUtils;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.DrawableCenterTextView;
import net.evretro.pandapaint.view.ExpandableTextView;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.WaterMarkViewTiny;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so that one instance serves the clickable card views; onClick
 * picks the action by view id, so any new view wired to this listener needs its own case there. As
 * a ThemeChangeListener it reapplies the tints that the view holders registered in themeHelper
 * whenever the UI mode changes.
 */
public class DynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, ThemeChangeListener {

    /**
     * View type codes returned by getItemViewType and matched again in onCreateViewHolder; a work
     * card uses this type.
     */
    private static final int TYPE_ITEM = 100;
    /**
     * Returned only for position 0 in FILTER mode.
     */
    private static final int TYPE_HEADER = 101;
    /**
     * Returned only for position 0 in RESTORE mode.
     */
    private static final int TYPE_RESTORE_HEADER = 102;
    /**
     * Kept so binding can inspect its layout manager: a staggered grid with two or more spans
     * changes the corner style used for card images.
     */
    private final RecyclerView recyclerView;
    /**
     * Mode that decides whether a header row exists, the position offset, which badges and card
     * parts show, and the restore and collect extras. setShowType does not notify, so the caller
     * must refresh after changing it.
     */
    private HomeFragment.HOME_SHOW_TYPE showType = HomeFragment.HOME_SHOW_TYPE.DEFAULT;
    /**
     * One of three alternative data sources. When more than one is set, getItemCount counts
     * worksResult first, then collectResult, then ratingResult, while onBindViewHolder bounds card
     * positions by the collect list's size whenever collectResult is set.
     */
    private WorksResult worksResult = null;
    /**
     * Created lazily by the first WorkViewHolder built while the fragment has an activity; every
     * holder then registers its views here, and onUiModeChange replays all of them.
     */
    private ThemeApplier.ThemeBuilder themeHelper;
    /**
     * Rating list source, used by getItemCount only when both other sources are null, and by
     * binding when worksResult is null.
     */
    private RatingWorkResult ratingResult = null;
    /**
     * Collection list source, whose rows wrap a Work together with a collection time.
     */
    private CollectListResult collectResult = null;
    /**
     * Listener handed to header controls and the recommendation close icon; those clicks are
     * handled outside this adapter.
     */
    private View.OnClickListener itemClickListener = null;
    private View.OnLongClickListener itemLongClickListener = null;
    /**
     * Captured from the header holder during binding so that setFilterText can update it later; it
     * stays null until a FILTER header has been bound.
     */
    private TextView filterTextView;
    /**
     * In select mode each card shows a tappable mask, and selectedIds holds the ids of the picked
     * works, capped at 10 by the mask click handler in onBindViewHolder.
     */
    private boolean selectMode = false;
    private List<Integer> selectedIds = new ArrayList<>();
    /**
     * Told the new selection size after every mask tap and after clearSelection.
     */
    private SelectedCountListener selectedCountListener;
    /**
     * 获取头像默认loading图标
     */
    RequestOptions avatarOptions = new RequestOptions().fitCenter()
            .placeholder(R.drawable.small_default_head)
            .error(R.drawable.small_default_head)
            .transform(new CircleCrop());
    /**
     * Given to the restore header's search field when that holder is created, so it must be set
     * before the first RESTORE header is built.
     */
    private TextView.OnEditorActionListener editorActionListener;
    /**
     * Mirrors the restore header's search field after every edit; read back through
     * getSearchKeyword.
     */
    private String searchKeyword;
    /**
     * Source of the context and activity for toasts, dialogs, Glide requests and navigation; it is
     * read without null checks, so it must be set before holders bind or views are clicked.
     */
    private Fragment fragment = null;

    /**
     * Only the RecyclerView is required at construction; data, mode, fragment and listeners all
     * arrive through setters.
     */
    public DynamicAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Asks FansHelper to change the mask setting for a user and updates local state only on
     * success. Type 0 or 2 flips the user's mask state, so 2 becomes 0 and 0 becomes 2. Type 1
     * drops every work by that user from worksResult and refreshes the list. Errors are shown as
     * an error toast.
     */
    private void updateUserMask(BaseUser baseUser, int type) {
        FansHelper.maskUser(fragment.getContext(), baseUser.getId(), type, new FansHelper.ActionCallback() {
            @Override
            public void onError(String error) {
                ToastHelper.show(error, ToastHelper.ToastType.ERROR);
            }

            @Override
            public int onSuccess() {
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                if (type == 0 || type == 2) {
                    // Any state other than 2 becomes 2, so a state of 1 also turns into 2.
                    baseUser.setMaskState(baseUser.getMaskState() == 2 ? 0 : 2);
                } else if (type == 1) {
                    // Matching works are gathered first and removed afterwards, because removing
                    // inside the for-each would throw ConcurrentModificationException.
                    List<Work> toRemoved = new ArrayList<>();
                    for (Work work : worksResult.getWorks()) {
                        if (work.getUser().getId() == baseUser.getId()) {
                            toRemoved.add(work);
                        }
                    }
                    worksResult.getWorks().removeAll(toRemoved);
                    // One full refresh covers all removed rows, however many works the user had.
                    notifyDataSetChanged();
                }
                return 0;
            }
        });
    }

    /**
     * The loading dialog exists only on BaseActivity hosts; any other host skips it silently. It
     * pairs with showLoading around the network calls below.
     */
    private void dismissLoading() {
        if (fragment.getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) fragment.getActivity();
            baseActivity.dismissBaseLoadingDialog();
        }
    }

    /**
     * Flips the follow state: the target is 1 when isFollow is 0, and 0 for any other value, so
     * any nonzero isFollow counts as followed. An analytics event for the chosen direction is
     * logged before the request is sent.
     */
    private void toggleFollow(BaseUser baseUser) {
        int followTarget;
        if (baseUser.getIsFollow() == 0) {
            followTarget = 1;
        } else {
            followTarget = 0;
        }
        if (followTarget == 1) {
            TCAgent.onEvent(fragment.getContext(), StringDecoder.decode(""), StringDecoder.decode(""));
        } else {
            TCAgent.onEvent(fragment.getContext(), StringDecoder.decode(""), StringDecoder.decode(""));
        }
        FansHelper.changeFollowState(fragment.getActivity(), followTarget, AppState.loginUser.getId(),
                baseUser.getId(), new FansHelper.ActionCallback() {
                    @Override
                    public void onError(String error) {
                        ToastHelper.show(error, ToastHelper.ToastType.INFO);
                    }

                    @Override
                    public int onSuccess() {
                        // The local user object is updated only after success. The CountFlag
                        // carries the user id and the new followed flag, the same two fields
                        // onFollowChanged reads.
                        baseUser.setIsFollow(followTarget);
                        EventBus.getDefault().post(new CountFlag(
                                baseUser.getId(),
                                followTarget == 1));
                        // A full refresh redraws every card, so other cards by the same author
                        // pick up the change too.
                        notifyDataSetChanged();
                        // Reports 1 to the FansHelper callback after a follow and -1 after an
                        // unfollow.
                        return followTarget < 1 ? -1 : 1;
                    }
                });
    }

    /**
     * Asks the server to bring back a deleted work for the logged-in user, with the base loading
     * dialog shown for the whole request.
     */
    private void restoreWork(final int workId) {
        showLoading();
        RetrofitManager.getInstance()
                .createPrimaryService(CloudApi.class)
                .recoverVipWork(AppState.loginUser.getId(), workId)
                .enqueue(new Callback<ResultBase>() {

                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable throwable) {
                        // The dialog is dismissed first in both callbacks, so it closes whatever
                        // the outcome.
                        dismissLoading();
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    }

                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        dismissLoading();
                        boolean success = false;
                        String msg = "";
                        // Success needs a body with status 1. Any other body adds its message to
                        // the failure toast, and a missing body leaves msg empty so only the fixed
                        // text is shown.
                        if (response != null && response.body() != null) {
                            ResultBase resultBase = response.body();
                            if (resultBase != null && resultBase.getStatus() == 1) {
                                success = true;
                            } else if (resultBase != null) {
                                msg = resultBase.getMsg();
                            }
                        }
                        if (success) {
                            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                            // On success an IndexBox carrying the work id is posted, the logged-in
                            // user's work count goes up by one, and the updated user object itself
                            // is posted so that subscribers can refresh.
                            EventBus.getDefault().post(new IndexBox(workId));
                            //添加作品个数+1
                            AppState.loginUser.setWorksCount(AppState.loginUser.getWorksCount() + 1);
                            EventBus.getDefault().post(AppState.loginUser);
                        } else {
                            ToastHelper.show(StringDecoder.decode("") + (TextUtils.isEmpty(msg) ? "" : msg), ToastHelper.ToastType.ERROR);
                        }
                    }
                });
    }

    /**
     * Appends without notifying, so the caller must refresh afterwards; collectResult and its list
     * must already exist.
     */
    public void addCollects(List<CollectListResult.CollectWork> collectWorks) {
        collectResult.getCollect().addAll(collectWorks);
    }

    /**
     * Appends rating works without notifying; ratingResult must already be set.
     */
    public void addRatingWorks(List<Work> ratingResult) {
        this.ratingResult.getData().addAll(ratingResult);
    }

    /**
     * 收藏改变
     **/
    public void onCollectChanged(PositionSelection positionSelection) {
        // Handles a collect toggle event in which position holds a work id and selected holds the
        // new state. Only an uncollect changes anything: the first CollectWork with that work id
        // is removed and the list refreshed. Returning straight after the removal keeps the
        // for-each from moving on over the changed list, and any exception is swallowed.
        try {
            if (!positionSelection.selected && getItemCount() > 0 && collectResult != null) {
                List<CollectListResult.CollectWork> workList = collectResult.getCollect();
                for (CollectListResult.CollectWork collectWork : workList) {
                    //如果取消
                    if (collectWork.getWorkId() == positionSelection.position) {
                        workList.remove(collectWork);
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends works for paging without notifying; worksResult and its list must already exist.
     */
    public void addWorks(List<Work> works) {
        worksResult.getWorks().addAll(works);
    }

    public void onWorkUpdated(IdeaItem ideaItem) {
        // Copies edited fields from an IdeaItem onto the work whose id equals its order: name
        // becomes the content, count the status, label the tags and tag the faction ids. Only the
        // first match changes, and the return after the refresh ends the scan.
        try {
            if (getItemCount() > 0 && worksResult != null) {
                for (Work work : worksResult.getWorks()) {
                    if (work.getId() == ideaItem.order) {
                        work.setContent(ideaItem.name);
                        work.setStatus(ideaItem.count);
                        work.setTags(ideaItem.label);
                        work.setFactionIds(ideaItem.tag);
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Empties the selection and reports a count of 0; setSelectMode calls it when leaving select
     * mode.
     */
    public void clearSelection() {
        if (selectedIds != null) {
            selectedIds.clear();
            if (selectedCountListener != null) {
                selectedCountListener.onSelectedCountChanged(selectedIds.size());
            }
        }
    }

    /**
     * works_removed
     */
    public void onWorksRemoved(IntList intList) {
        // For each id in the event, the first work with that id is queued, and all queued works
        // are then removed at once, so ids without a match are ignored. The list refreshes
        // whenever the adapter has rows, even if nothing matched; a null works list skips removal
        // but still refreshes.
        try {
            if (getItemCount() > 0) {
                if (worksResult != null && worksResult.getWorks() != null) {
                    List<Work> removeList = new ArrayList<>();
                    List<Work> workList = worksResult.getWorks();
                    for (Integer i : intList.getValues()) {
                        for (Work w : workList) {
                            if (w.getId() == i) {
                                removeList.add(w);
                                break;
                            }
                        }
                    }
                    workList.removeAll(removeList);
                }
                notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets isFollow to 1 or 0 on the author of every work whose user id equals the event's count,
     * so several cards by one author change together. The collect list is searched only when
     * worksResult is null, and rating works are not touched.
     */
    public void onFollowChanged(CountFlag countFlag) {
        try {
            if (getItemCount() > 0) {
                if (worksResult != null) {
                    for (Work work : worksResult.getWorks()) {
                        //更新所有的列表标记
                        if (work.getUser().getId() == countFlag.count) {
                            work.getUser().setIsFollow(countFlag.enabled ? 1 : 0);
                        }
                    }
                } else if (collectResult != null) {
                    for (CollectListResult.CollectWork collectWork : collectResult.getCollect()) {
                        if (collectWork.getWork().getUser().getId() == countFlag.count) {
                            collectWork.getWork().getUser().setIsFollow(countFlag.enabled ? 1 : 0);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Last text typed in the restore header search field, or null if that field was never edited.
     */
    public String getSearchKeyword() {
        return searchKeyword;
    }

    /**
     * Returns a copy, so callers can keep or change it without affecting the adapter's selection.
     */
    public List<Integer> getSelectedIds() {
        if (selectedIds != null) {
            return new ArrayList<>(selectedIds);
        }
        return null;
    }

    /**
     * Looks up by raw index into worksResult, without the header offset, so callers working from
     * adapter positions in FILTER or RESTORE mode must subtract one first. An index at or past the
     * end returns null, as does a missing works list.
     */
    public Work getWork(int position) {
        if (worksResult != null && worksResult.getWorks() != null) {
            List<Work> data = worksResult.getWorks();
            if (position >= data.size()) {
                return null;
            } else {
                return data.get(position);
            }
        }
        return null;
    }

    /**
     * Required before binding; its activity feeds Glide, dialogs and navigation throughout the
     * adapter.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Replaces the album list of the first work whose id equals the event's index, then refreshes
     * if the adapter has rows.
     */
    public void onWorkAlbumsChanged(AlbumList albumList) {
        try {
            if (getItemCount() > 0) {
                if (worksResult != null) {
                    for (Work work : worksResult.getWorks()) {
                        if (work.getId() == albumList.index) {
                            work.setAlbums(albumList.albums);
                            break;
                        }
                    }
                }
                notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Removes the first work with the given id. The break straight after remove matters, since
     * carrying on with the for-each over the changed list would throw
     * ConcurrentModificationException.
     */
    public void onWorkDeleted(int workId) {
        try {
            if (getItemCount() > 0 && worksResult != null) {
                List<Work> workList = worksResult.getWorks();
                for (Work work : workList) {
                    if (work.getId() == workId) {
                        workList.remove(work);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Header and close-icon listener; header holders read it once in onCreateViewHolder, so it
     * must be set before they are created.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the works source without notifying, so the caller refreshes.
     */
    public void setWorksResult(WorksResult worksResult) {
        this.worksResult = worksResult;
    }

    public void setRatingResult(RatingWorkResult ratingResult) {
        this.ratingResult = ratingResult;
    }

    public void setCollectResult(CollectListResult collectResult) {
        this.collectResult = collectResult;
    }

    public void setSelectedCountListener(SelectedCountListener selectedCountListener) {
        this.selectedCountListener = selectedCountListener;
    }

    /**
     * Read only when a RESTORE header holder is created.
     */
    public void setEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        this.editorActionListener = editorActionListener;
    }

    /**
     * Attached at bind time to the caller's own works in FILTER, EDIT and COLLECT modes, with the
     * work as the view's tag.
     */
    public void setItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Returns early when unchanged to skip a needless full refresh. Leaving select mode clears the
     * selection before the rebind hides every mask.
     */
    public void setSelectMode(boolean selectMode) {
        if (this.selectMode == selectMode) return;
        this.selectMode = selectMode;
        if (!selectMode) {
            clearSelection();
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify; row count and view types both depend on the mode, so the caller must
     * refresh after switching.
     */
    public void setShowType(HomeFragment.HOME_SHOW_TYPE showType) {
        this.showType = showType;
    }

    /**
     * Silently ignored until a FILTER header has been bound and filterTextView captured.
     */
    public void setFilterText(String text) {
        if (filterTextView == null) return;
        filterTextView.setText(text);
    }

    @Override
    public int getItemCount() {
        // Counts the first non-null source among works, collects and ratings, treating a null
        // inner list as empty, then adds one header row in FILTER or RESTORE mode. For example, 10
        // works in FILTER mode give 11 rows: the header plus works 0 to 9. With no source set,
        // FILTER mode still gives 1 row for the header alone.
        int count = 0;
        if ((worksResult != null || collectResult != null || ratingResult != null)) {
            if (worksResult != null) {
                count = worksResult.getWorks() == null ? 0 : worksResult.getWorks().size();
            } else if (collectResult != null) {
                count = collectResult.getCollect() == null ? 0 : collectResult.getCollect().size();
            } else {
                count = ratingResult.getData() == null ? 0 : ratingResult.getData().size();
            }
        }

        if (showType == HomeFragment.HOME_SHOW_TYPE.FILTER) {
            ++count;
        }

        if (showType == HomeFragment.HOME_SHOW_TYPE.RESTORE) {
            ++count;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be a header, and only in FILTER or RESTORE mode; every other row is
        // a work card.
        if (showType == HomeFragment.HOME_SHOW_TYPE.FILTER && position == 0) {
            return TYPE_HEADER;
        }

        if (showType == HomeFragment.HOME_SHOW_TYPE.RESTORE && position == 0) {
            return TYPE_RESTORE_HEADER;
        }

        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever rows are inserted or removed.
        return position;
    }

    public void onWorkLikeChanged(int workId, int likeCount, int isLike) {
        // Sets the like count and liked flag on the first work with the id. The iterator only
        // reads, so breaking out of the loop is enough; the list refreshes if it has rows.
        try {
            if (getItemCount() > 0) {
                if (worksResult != null) {
                    Iterator<Work> iterator = worksResult.getWorks().iterator();
                    while (iterator.hasNext()) {
                        Work work = iterator.next();
                        if (work.getId() == workId) {
                            work.setLikeCount(likeCount);
                            work.setIsLike(isLike);
                            break;
                        }
                    }

                }
                notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Works come from worksResult, or from ratingResult when that is null. headCount starts as
        // that list's size and is replaced by the collect list's size when collectResult is set.
        List<Work> worksResults = null;
        if (worksResult != null) {
            worksResults = worksResult.getWorks();
        } else if (ratingResult != null) {
            worksResults = ratingResult.getData();
        }
        int headCount = worksResults != null ? worksResults.size() : 0;

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Stored so setFilterText can reach the header later. In select mode the delete icon
            // gives way to the cancel text; otherwise cancel becomes INVISIBLE, which keeps its
            // layout space.
            filterTextView = headerViewHolder.filterText;
            if (selectMode) {
                headerViewHolder.deleteIcon.setVisibility(View.GONE);
                headerViewHolder.cancelText.setVisibility(View.VISIBLE);
            } else {
                headerViewHolder.deleteIcon.setVisibility(View.VISIBLE);
                headerViewHolder.cancelText.setVisibility(View.INVISIBLE);
            }
        } else {
            if (holder instanceof RestoreHeaderViewHolder) {

            } else {
                if (holder instanceof WorkViewHolder) {
                    WorkViewHolder workHolder = (WorkViewHolder) holder;
                    if (showType == HomeFragment.HOME_SHOW_TYPE.FILTER
                            || showType == HomeFragment.HOME_SHOW_TYPE.RESTORE) {
                        // Removes the header offset: adapter position 3 in FILTER mode is list
                        // index 2.
                        position--;
                    }
                    // Reset first because a recycled holder may still show the previous work's
                    // audit label; it is shown again only for status 8 or 9.
                    workHolder.auditStatus.setVisibility(View.GONE);
                    final Work work;
                    List<CollectListResult.CollectWork> collectWorks = null;
                    if (collectResult != null) {
                        //获取收藏数据
                        collectWorks = collectResult.getCollect();
                        headCount = collectWorks.size();
                    }
                    // Bounds check against whichever list is in use; an out-of-range position
                    // leaves the card as it was.
                    if (position < headCount) {
                        //查找普通
                        if (worksResults != null) {
                            // A non-null worksResults means works or rating mode; otherwise the
                            // else branch reads the row from the collect list.
                            work = worksResults.get(position);
                            //是否是回收站
                            if (showType == HomeFragment.HOME_SHOW_TYPE.RESTORE) {
                                // In RESTORE mode the card shows the deleted-date line and a
                                // restore button tagged with the work, and hides the uncollect
                                // button.
                                workHolder.collectDateLayout.setVisibility(View.VISIBLE);
                                workHolder.divider.setVisibility(View.VISIBLE);
                                workHolder.collectDateText.setText(
                                        ResourceHelper.getString(R.string.already_delete));
                                workHolder.restoreText.setVisibility(View.VISIBLE);
                                workHolder.restoreText.setOnClickListener(this);
                                workHolder.restoreText.setTag(work);
                                workHolder.unCollectButton.setVisibility(View.GONE);
                            } else {
                                //普通
                                workHolder.collectDateLayout.setVisibility(View.GONE);
                                //检查是否有分享至友内容

                                if (work.getRecommender() != null) {
                                    //设置显示分享
                                    final Recommender recommender = work.getRecommender();

                                    // A work with a recommender shows a share bar with the
                                    // recommender's avatar and tappable name; one without hides
                                    // the share bar and divider and clears the text, so a recycled
                                    // card drops the old recommendation. The span opens the
                                    // recommender's user center, and updateDrawState removes the
                                    // underline and colors the name with the theme's colorAccent
                                    // when the fragment has an activity.
                                    ClickableSpan span = new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            FansHelper.openUserCenter(workHolder.shareTips.getContext(), recommender.getId());
                                        }

                                        @Override
                                        public void updateDrawState(@NonNull TextPaint ds) {
                                            super.updateDrawState(ds);
                                            ds.setUnderlineText(false);
                                            if (fragment.getActivity() != null) {
                                                ds.setColor(ThemeUtils.resolveAttrFromContext(fragment.getActivity(),
                                                        R.attr.colorAccent).data);
                                            }
                                        }
                                    };

                                    // The close icon goes to the external itemClickListener, with
                                    // the work as its tag.
                                    workHolder.shareCloseIcon.setTag(work);
                                    workHolder.shareCloseIcon.setOnClickListener(itemClickListener);
                                    // The clickable range starts at index 4 and ends before index
                                    // nickname length plus 5, so a 3-character nickname covers
                                    // indices 4 to 7. SPAN_INCLUSIVE_INCLUSIVE also extends the
                                    // span to text inserted at either edge.
                                    SpannableString spannableString = new SpannableString(StringDecoder.decode("") +
                                            recommender.getNick() + StringDecoder.decode(""));
                                    spannableString.setSpan(span, 4, recommender.getNick().length() + 5
                                            , Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    // The quoted recommendation text panel appears only when that
                                    // text is non-empty.
                                    if (!TextUtils.isEmpty(work.getRecommendContent())) {
                                        workHolder.shareContent.setText(work.getRecommendContent());
                                        workHolder.shareContentParent.setVisibility(View.VISIBLE);
                                    } else {
                                        workHolder.shareContentParent.setVisibility(View.GONE);
                                    }
                                    try {
                                        // The recommender avatar gets corners rounded by 2.66 dp.
                                        // A GlideException while getting Glide for the activity is
                                        // printed, and the rest of the bind carries on without the
                                        // avatar.
                                        RequestOptions asBitmap = new RequestOptions().transform(
                                                new RoundedCorners(DensityUtils2.dpToPx(2.66f)));
                                        GlideUtil.getGlideFromFragmentActivity(fragment.getActivity()).load(recommender.getAvatar())
                                                .apply(asBitmap)
                                                .into(((WorkViewHolder) holder).shareFriendIcon);
                                        ((WorkViewHolder) holder).shareFriendIcon.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                FansHelper.openUserCenter(fragment.getActivity(), recommender.getId());
                                            }
                                        });
                                    } catch (GlideUtil.GlideException e) {
                                        e.printStackTrace();
                                    }
                                    // LinkMovementMethod is what lets taps reach a ClickableSpan
                                    // inside a TextView.
                                    workHolder.shareTips.setText(spannableString);
                                    workHolder.shareTips.setMovementMethod(LinkMovementMethod.getInstance());
                                    workHolder.shareLayout.setVisibility(View.VISIBLE);
                                    workHolder.divider.setVisibility(View.VISIBLE);
                                } else {
                                    workHolder.shareLayout.setVisibility(View.GONE);
                                    workHolder.divider.setVisibility(View.GONE);
                                    workHolder.shareTips.setText("");
                                }
                            }

                            // Status 8 and status 9 each get their own label text and background
                            // color.
                            if (work.getStatus() == 8) {
                                workHolder.auditStatus.setText(StringDecoder.decode(""));
                                workHolder.auditStatus.setVisibility(View.VISIBLE);
                                workHolder.auditStatus.setBackgroundColor(Color.parseColor(StringDecoder.decode("")));
                            } else if (work.getStatus() == 9) {
                                workHolder.auditStatus.setText(StringDecoder.decode(""));
                                workHolder.auditStatus.setVisibility(View.VISIBLE);
                                workHolder.auditStatus.setBackgroundColor(Color.parseColor(StringDecoder.decode("")));
                            }
                        } else {//收藏
                            // A collect row shows the collection time after a fixed prefix, plus
                            // an uncollect button tagged with the CollectWork; onClick accepts
                            // either that or a Work.
                            CollectListResult.CollectWork collectWork = collectWorks.get(position);
                            work = collectWork.getWork();
                            workHolder.collectDateLayout.setVisibility(View.VISIBLE);
                            workHolder.divider.setVisibility(View.VISIBLE);
                            workHolder.collectDateText.setText(StringDecoder.decode("") + collectWork.getCreateTime());
                            workHolder.unCollectButton.setVisibility(View.VISIBLE);
                            workHolder.unCollectButton.setOnClickListener(this);
                            workHolder.unCollectButton.setTag(collectWork);
                            workHolder.restoreText.setVisibility(View.GONE);
                        }

                        // A null work ends the bind here, leaving the rest of the card as an
                        // earlier bind set it.
                        if (work == null) {
                            return;
                        }
                        // Badges by mode: FILTER, EDIT and RESTORE use the primary top and private
                        // badges, COLLECT uses the alternate pair, and the other modes hide the
                        // primary pair and show only the video flag.
                        if (showType != HomeFragment.HOME_SHOW_TYPE.FILTER
                                && showType != HomeFragment.HOME_SHOW_TYPE.EDIT
                                && showType != HomeFragment.HOME_SHOW_TYPE.RESTORE) {
                            if (showType == HomeFragment.HOME_SHOW_TYPE.COLLECT) {
                                updateBadges(work, workHolder.topBadgeAlt, workHolder.privateBadgeAlt, workHolder.videoFlag);
                            } else {
                                workHolder.topBadge.setVisibility(View.GONE);
                                workHolder.privateBadge.setVisibility(View.GONE);
                                updateVideoBadge(work, workHolder.videoFlag);
                            }
                        } else {
                            updateBadges(work, workHolder.topBadge, workHolder.privateBadge, workHolder.videoFlag);
                        }
                        final ImageView imageView = workHolder.workImage;
                        final View layoutImage = workHolder.imageLayout;
                        // Target type 6 fixes the collect tile's aspect ratio, and types 5 and 6
                        // keep the text block in collect mode.
                        int worksType = work.getTargetType();
                        // Status 2 in DEFAULT or LIST mode shows the no-work placeholder instead
                        // of any image; other modes still render the picture.
                        if (work.getStatus() == 2 && (showType == HomeFragment
                                .HOME_SHOW_TYPE.DEFAULT || showType == HomeFragment.HOME_SHOW_TYPE.LIST)) {
                            workHolder.noWorkLayout.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                        } else {
                            workHolder.noWorkLayout.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            //创建图片
                            Picture pic = work.getPic();
                            List<TextWorkPic> pictureList = work.getPics();
                            String imgPath = null;
                            int w = 0, h = 0, coverW = 0, coverH = 0;
                            boolean shuoshuo = false;
                            if (pic != null) {
                                imgPath = pic.getImgPath();
                                w = pic.getWidth();
                                h = pic.getHeight();
                                coverW = pic.getCoverWidth();
                                coverH = pic.getCoverHeight();
                                String videoPath = pic.getVideoPath();
                            } else {
                                if (pictureList != null && !pictureList.isEmpty()) {
                                    TextWorkPic textWorkPic = pictureList.get(0);
                                    if (textWorkPic != null) {
                                        shuoshuo = true;
                                        imgPath = TextUtils.isEmpty(textWorkPic.getThumbImagePath())
                                                ? textWorkPic.getImgPath() : textWorkPic.getThumbImagePath();
                                        w = textWorkPic.getThumbWidth() > 0 ? textWorkPic.getThumbWidth() : textWorkPic.getWidth();
                                        h = textWorkPic.getThumbHeight() > 0 ? textWorkPic.getThumbHeight() : textWorkPic.getHeight();
                                        coverW = textWorkPic.getWidth();
                                        coverH = textWorkPic.getHeight();
                                    }
                                }
                            }
                            // Without a path, the image area and the long-image icon are hidden.
                            if (!TextUtils.isEmpty(imgPath)) {
                                if (layoutImage.getVisibility() == View.GONE) {
                                    layoutImage.setVisibility(View.VISIBLE);
                                }
                                // canvasWidth stays -1 in COLLECT mode. -1 equals
                                // ViewGroup.LayoutParams.MATCH_PARENT, so the image fills its
                                // column there and only the height is computed.
                                int canvasWidth = -1;
                                int imageHeight;

                                if (showType == HomeFragment.HOME_SHOW_TYPE.COLLECT) {
                                    // Collect tiles take half the canvas width minus six
                                    // half-spacings: with a 1080 px canvas and a 10 px spacing,
                                    // (1080 - 60) / 2 = 510 px. Type 6 gets a fixed 8:5 box, 510 /
                                    // 8 * 5 = 318 px tall. Other types follow the picture's ratio,
                                    // capped at twice the item width.
                                    int itemWidth = (AppState.canvasWidth - ResourceHelper.getDimensionPixelSize(R.dimen.recyclerv_item_half_space) * 6) / 2;
                                    if (worksType == 6) {
                                        imageHeight = (int) (itemWidth / 8.0f * 5.0f);
                                    } else {
                                        imageHeight = (int) Math.min(h / (w * 1.0f / itemWidth), itemWidth * 2.f);
                                    }
                                } else {
                                    // Other modes use a dimension resource for shuoshuo images and
                                    // otherwise the canvas width minus 20 dp. The height keeps the
                                    // picture's ratio, capped at twice the width: a 1000 x 3000
                                    // picture at width 1060 would be 3180 px tall, so it is cut to
                                    // 2120 px.
                                    canvasWidth = shuoshuo ? ResourceHelper.getDimensionPixelSize(R.dimen.shuoshuo_width)
                                            : AppState.canvasWidth - AndroidUtils.dpToPx(20f);
                                    imageHeight = (int) Math.min(h / (w * 1.0f / canvasWidth), canvasWidth * 2.0f);
                                }
                                ViewGroup.LayoutParams lp;
                                // A new RelativeLayout.LayoutParams is built only when the view
                                // has none; otherwise the existing object is edited in place.
                                if (imageView.getLayoutParams() == null) {
                                    lp = new RelativeLayout.LayoutParams(canvasWidth, imageHeight);
                                } else {
                                    lp = imageView.getLayoutParams();
                                    lp.width = canvasWidth;
                                    lp.height = imageHeight;
                                }

                                // FIT_XY stretches the image to the computed box, which already
                                // follows the picture's ratio except where the two-times cap cut
                                // the height.
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                // The long-image icon depends on the full cover size and is hidden
                                // when either dimension is zero or less.
                                if (coverW > 0 && coverH > 0) {
                                    ImageUtils.LongImgType longImgType = ImageUtils.getLongImgType(coverW, coverH);
                                    if (longImgType != ImageUtils.LongImgType.NORMAL) {
                                        workHolder.longTypeIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        workHolder.longTypeIcon.setVisibility(View.GONE);
                                    }
                                } else {
                                    workHolder.longTypeIcon.setVisibility(View.GONE);
                                }

                                imageView.setLayoutParams(lp);
                                // The container gets the same size. Its params are cast to
                                // RelativeLayout.LayoutParams, which requires imageLayout to sit
                                // inside a RelativeLayout.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) workHolder.imageLayout.getLayoutParams();
                                layoutParams.width = lp.width;
                                layoutParams.height = lp.height;
                                // Glide decodes at the full canvas width, with the height scaled
                                // by the picture ratio: a 1080 px canvas and a 1000 x 3000 picture
                                // give 3240 px.
                                int glideWidth = AppState.canvasWidth;
                                int glideHeight = (int) (glideWidth * 1.0f / w * h);
                                try {
                                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                                    // Corner type 4 is the default; a staggered grid with two or
                                    // more spans switches it to 0.
                                    int cornerType = 4;
                                    if (layoutManager instanceof StaggeredGridLayoutManager) {
                                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                                        int spanCount = staggeredGridLayoutManager.getSpanCount();
                                        if (spanCount >= 2) {
                                            cornerType = 0;
                                        }
                                    }
                                    RequestOptions glideRequestOptions = new RequestOptions().transform(
                                            new RoundedCornersTransformation(cornerType));
                                    // Picture-list images skip the size override, so Glide sizes
                                    // them from the target view instead.
                                    if (!shuoshuo) {
                                        //非说说作品按屏幕宽度限制加载尺寸
                                        glideRequestOptions.override(glideWidth, glideHeight);
                                    }
                                    GlideUtil.getGlideFromFragmentActivity(fragment.getActivity()).load(imgPath)
                                            .apply(glideRequestOptions)
                                            .into(imageView);


                                } catch (GlideUtil.GlideException e) {
                                    e.printStackTrace();
                                }
                                // The path is stored under its own tag key, which leaves the
                                // view's plain tag free.
                                imageView.setTag(R.id.imageView_tag, imgPath);
                            } else {
                                layoutImage.setVisibility(View.GONE);
                                workHolder.longTypeIcon.setVisibility(View.GONE);
                            }
                        }
                        //头像处理
                        BaseUser user = work.getUser();
                        // A work without a user ends binding here, before the author area, buttons
                        // and text are set.
                        if (user == null) {
                            return;
                        }
                        //头像下方标记显示
                        try {
                            // The level icon comes from the user's level, is never written to the
                            // disk cache, and falls back to the level-0 icon on error; the view is
                            // hidden straight after the load starts.
                            RequestOptions leveloptions = new RequestOptions().error(R.mipmap.ic_level_0)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                                    .centerInside();
                            GlideUtil.getGlideFromFragmentActivity(fragment.getActivity())
                                    .load(LevelUtils.getLevelIcon(user.getLevel()))
                                    .apply(leveloptions).into(workHolder.memberLevelIcon);
                            workHolder.memberLevelIcon.setVisibility(View.GONE);
                        } catch (GlideUtil.GlideException e) {
                            e.printStackTrace();
                        }

                        // The caller's own works get a long-click handler in FILTER, EDIT and
                        // COLLECT modes, with the work as tag, and no watermark. Other authors'
                        // works show a watermark with a fixed prefix and the author's real name.
                        if (AppState.loginUser.isSelf(user)) {
                            if (showType == HomeFragment.HOME_SHOW_TYPE.FILTER
                                    || showType == HomeFragment.HOME_SHOW_TYPE.EDIT
                                    || showType == HomeFragment.HOME_SHOW_TYPE.COLLECT) {
                                workHolder.contentLayout.setTag(work);
                                workHolder.contentLayout.setOnLongClickListener(itemLongClickListener);
                            }
                            workHolder.watermark.setVisibility(View.GONE);
                        } else {
                            workHolder.watermark.setVisibility(View.VISIBLE);
                            workHolder.watermark.setText(StringDecoder.decode("") + user.getRealName());
                        }
                        // Decides whether the title and content block at the end of the bind is
                        // refreshed.
                        boolean showBottom = true;

                        // Every card's content area carries its work and sends taps to onClick,
                        // which opens the work detail.
                        workHolder.contentLayout.setTag(work);
                        workHolder.contentLayout.setOnClickListener(this);
                        // Collect mode shows a compact tile: time, bottom bar, avatar, follow
                        // button and name row are hidden and the image margins are zeroed. Only
                        // target types 5 and 6 keep the text block.
                        if (showType == HomeFragment.HOME_SHOW_TYPE.COLLECT) {
                            workHolder.timeText.setVisibility(View.GONE);
                            workHolder.bottomArea.setVisibility(View.GONE);
                            workHolder.userIconLayout.setVisibility(View.GONE);
                            workHolder.followButton.setVisibility(View.GONE);
                            workHolder.nameContentLayout.setVisibility(View.GONE);

                            if (worksType == 5 || worksType == 6) {
                                workHolder.wordsParent.setVisibility(View.VISIBLE);
                                showBottom = true;
                            } else {
                                workHolder.wordsParent.setVisibility(View.GONE);
                                showBottom = false;
                            }
                            ((RelativeLayout.LayoutParams) workHolder.imageLayout.getLayoutParams())
                                    .setMargins(0, 0, 0, 0);
                        } else {
                            workHolder.timeText.setText(work.getCreateTime());
                            // Counts are joined to an empty string to form text, because setText
                            // given a bare int would treat it as a string resource id.
                            workHolder.likeButton.setText("" + work.getLikeCount());
                            workHolder.likeButton.setSelected(work.getIsLike() == 1);
                            workHolder.commentButton.setText("" + work.getCommentCount());
                            workHolder.giftButton.setText("" + work.getGiftCount());
                            try {
                                GlideUtil.getGlideFromFragmentActivity(fragment.getActivity()).load(user.getAvatar())
                                        .apply(avatarOptions).into(workHolder.userIcon);
                            } catch (GlideUtil.GlideException e) {
                                e.printStackTrace();
                            }
                            workHolder.userName.setText(user.getNick());
                            // certificationSig above 0 shows the certification icon, in its
                            // selected state only when it equals 1; zero or below hides it.
                            if (user.getCertificationSig() > 0) {
                                workHolder.vipIcon.setVisibility(View.VISIBLE);
                                workHolder.vipIcon.setSelected(user.getCertificationSig() == 1);
                            } else {
                                workHolder.vipIcon.setVisibility(View.GONE);
                            }
                            // The work is stored under the dynamic_userIcon key, which is the key
                            // onClick uses to read it back.
                            workHolder.userIcon.setTag(R.id.dynamic_userIcon, work);
                            workHolder.userIcon.setOnClickListener(this);
                            workHolder.giftButton.setTag(work);
                            workHolder.giftButton.setOnClickListener(this);
                            workHolder.commentButton.setTag(work);
                            workHolder.commentButton.setOnClickListener(this);
                            workHolder.likeButton.setTag(work);
                            workHolder.likeButton.setOnClickListener(this);
                            workHolder.followButton.setTag(work);
                            workHolder.followButton.setOnClickListener(this);
                            // In select mode the mask covers the card and the check icon reflects
                            // whether this work's id is in selectedIds; outside it both are
                            // hidden.
                            if (selectMode) {
                                workHolder.selectMask.setVisibility(View.VISIBLE);
                                workHolder.selectedIcon.setVisibility(
                                        selectedIds.contains(work.getId()) ? View.VISIBLE : View.GONE);
                                final Work work1 = work;
                                // Tapping the mask toggles this work: a selected id is removed,
                                // otherwise it is added only while fewer than 10 are selected, and
                                // at 10 a warning toast appears instead. The listener gets the new
                                // count after every tap, even when the cap blocked the add.
                                workHolder.selectMask.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        boolean restore = false;
                                        // Declared as Integer so that remove picks the
                                        // remove(Object) overload instead of remove(int index).
                                        Integer workId = work1.getId();
                                        if (selectedIds.contains(workId)) {
                                            selectedIds.remove(workId);
                                            workHolder.selectedIcon.setVisibility(View.GONE);
                                            restore = true;
                                        }

                                        if (!restore) {
                                            if (selectedIds.size() < 10) {
                                                selectedIds.add(workId);
                                                workHolder.selectedIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                ToastHelper.show(R.string.most_delete_pic_count, ToastHelper.ToastType.WARNING);
                                            }
                                        }
                                        if (selectedCountListener != null) {
                                            selectedCountListener.onSelectedCountChanged(selectedIds.size());
                                        }
                                    }
                                });
                            } else {
                                workHolder.selectMask.setVisibility(View.GONE);
                                workHolder.selectedIcon.setVisibility(View.GONE);
                            }
                            // The follow button shows only on other users' works and never in
                            // EDIT, RESTORE or COLLECT mode.
                            boolean showFollow = user.getId() != AppState.loginUser.getId()
                                    && showType != HomeFragment.HOME_SHOW_TYPE.EDIT
                                    && showType != HomeFragment.HOME_SHOW_TYPE.RESTORE
                                    && showType != HomeFragment.HOME_SHOW_TYPE.COLLECT;

                            if (showFollow) {
                                workHolder.followButton.setVisibility(View.VISIBLE);
                            } else {
                                workHolder.followButton.setVisibility(View.GONE);
                            }

                            // Adds the author's vip compound drawable to the name, keyed by the
                            // vip id.
                            VipUtils.setVipCompoundDrawable(workHolder.userName, user.getVipId());
                            showBottom = true;
                        }


                        if (showBottom) {
                            // With neither content nor title, the words area collapses. Otherwise
                            // COLLECT uses the small plain views and other modes use the
                            // expandable content view and the large title, each hidden when its
                            // own text is empty.
                            boolean isBlankContent = TextUtils.isEmpty(work.getContent()),
                                    isBlankTitle = TextUtils.isEmpty(work.getRealTitle());
                            if (isBlankContent && isBlankTitle) {
                                workHolder.wordsParent.setVisibility(View.GONE);
                            } else {
                                boolean isList = showType == HomeFragment.HOME_SHOW_TYPE.COLLECT;
                                workHolder.wordsParent.setVisibility(View.VISIBLE);
                                if (!isBlankContent) {
                                    if (!isList) {
                                        // Content is trimmed before it goes to the expandable
                                        // view; the small view shows it as stored.
                                        workHolder.titleText.setAtText(work.getContent().trim(), true);
                                        workHolder.titleSmall.setVisibility(View.GONE);
                                        workHolder.titleText.setVisibility(View.VISIBLE);
                                    } else {
                                        workHolder.titleSmall.setText(work.getContent());
                                        workHolder.titleSmall.setVisibility(View.VISIBLE);
                                        workHolder.titleText.setVisibility(View.GONE);
                                    }
                                } else {
                                    workHolder.titleSmall.setVisibility(View.GONE);
                                    workHolder.titleText.setVisibility(View.GONE);
                                }

                                if (!isBlankTitle) {
                                    if (!isList) {
                                        workHolder.realTitle.setText(work.getRealTitle());
                                        workHolder.realTitle.setVisibility(View.VISIBLE);
                                        workHolder.realTitleSmall.setVisibility(View.GONE);
                                    } else {
                                        workHolder.realTitleSmall.setText(work.getRealTitle());
                                        workHolder.realTitle.setVisibility(View.GONE);
                                        workHolder.realTitleSmall.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    workHolder.realTitle.setVisibility(View.GONE);
                                    workHolder.realTitleSmall.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                }
            }
        }
    }


    /**
     * Popup anchored at the follow button. A followed user's menu offers block and special focus
     * and hides follow; an unfollowed user's menu keeps only follow. Block and special focus both
     * ask for confirmation before calling updateUserMask.
     */
    private void showWorkMenu(Work work, View anchor) {
        BaseUser user = work.getUser();
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor, Gravity.TOP);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_follow) {
                    toggleFollow(user);
                } else if (item.getItemId() == R.id.action_block) {
                    new AlertDialog.Builder(anchor.getContext())
                            .setTitle(R.string.warning)
                            .setMessage(R.string.block_user_hint)
                            .setPositiveButton(R.string.sure, (dialog, which) -> {
                                // Type 1 removes all of that user's works from the list once the
                                // server confirms.
                                updateUserMask(user, 1);
                            })
                            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            }).show();
                } else if (item.getItemId() == R.id.action_special_focus) {
                    // For mask state 2 the confirmation turns special focus off with type 0; any
                    // other state turns it on with type 2. The dialog message follows the same
                    // test.
                    int id = user.getMaskState() == 2 ? R.string.un_special_list_hint : R.string.special_user_hint;
                    new AlertDialog.Builder(anchor.getContext())
                            .setTitle(R.string.warning)
                            .setMessage(id)
                            .setPositiveButton(R.string.sure, (dialog, which) -> {
                                if (user.getMaskState() == 2) {
                                    updateUserMask(user, 0);
                                } else {
                                    updateUserMask(user, 2);
                                }
                            })
                            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            }).show();
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });

        popupMenu.inflate(R.menu.menu_dynamic);
        MenuItem follow = popupMenu.getMenu().findItem(R.id.action_follow);
        MenuItem block = popupMenu.getMenu().findItem(R.id.action_block);
        MenuItem special = popupMenu.getMenu().findItem(R.id.action_special_focus);
        if (user.getIsFollow() > 0) {
            follow.setVisible(false);
        } else {
            block.setVisible(false);
            special.setVisible(false);
        }


        // The special-focus title reads un-special for state 2 and special for state 0; any other
        // state keeps the title from the menu resource.
        if (user.getMaskState() == 2) {
            special.setTitle(R.string.un_special_list);
        } else if (user.getMaskState() == 0) {
            special.setTitle(R.string.special_list);
        }

        popupMenu.show();
    }

    /**
     * Shown only when the work is pinned through isToped.
     */
    private void updateTopBadge(Work work, ImageView imageView) {
        if (work.getIsToped()) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Status 4 shows the private icon and status 7 the clock icon; any other status hides the
     * badge. The image is set on each show because recycled views may hold the other icon.
     */
    private void updatePrivateBadge(Work work, ImageView imageView) {
        if (work.getStatus() == 4) {
            imageView.setImageResource(R.drawable.ic_dynamic_private);
            imageView.setVisibility(View.VISIBLE);
        } else if (work.getStatus() == 7) {
            imageView.setImageResource(R.drawable.ic_clock);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only when the main picture has a non-empty video path, so works that only have a
     * picture list never show it.
     */
    private void updateVideoBadge(Work work, ImageView imageView) {
        if (work.getPic() != null && !TextUtils.isEmpty(work.getPic().getVideoPath())) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the top, private and video badges together to the given pair of badge views.
     */
    private void updateBadges(Work work, ImageView topView, ImageView privateView, ImageView videoFlag) {
        updateTopBadge(work, topView);
        updatePrivateBadge(work, privateView);
        updateVideoBadge(work, videoFlag);
    }

    /**
     * Mirrors dismissLoading; only BaseActivity hosts show the dialog.
     */
    private void showLoading() {
        if (fragment.getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) fragment.getActivity();
            baseActivity.showBaseLoadingDialog();
        }
    }

    @Override
    public void onClick(View v) {
        Work work;
        switch (v.getId()) {
            // The work's user id is used unless it is 0 or below, in which case the embedded
            // user's id is tried; if neither is positive, a toast is shown.
            case R.id.dynamic_userIcon:
                work = (Work) v.getTag(R.id.dynamic_userIcon);
                if (work != null) {
                    int userId = work.getUserId();
                    if (userId <= 0 && work.getUser() != null) {
                        userId = work.getUser().getId();
                    }
                    if (userId > 0) {
                        FansHelper.openUserCenter(fragment.getActivity(), userId);
                    } else {
                        ToastHelper.show(StringDecoder.decode(""));
                    }
                }
                break;
            // Gift, comment and content taps open the work detail with 2, 1 and 0 as the third
            // argument; in RESTORE mode a fixed picture type string is passed, otherwise null.
            case R.id.dynamic_gift:
                if (LoginGuard.redirectToLogin(fragment.getActivity())) {
                    return;
                }
                work = (Work) v.getTag();
                String pictureType = showType == HomeFragment.HOME_SHOW_TYPE.RESTORE
                        ? StringDecoder.decode("") : null;

                WorkActions.openWorkDetailWithTitle(
                        fragment.getActivity(), work, 2, pictureType);
                break;
            case R.id.dynamic_comment:
                if (LoginGuard.redirectToLogin(fragment.getActivity())) {
                    return;
                }
                work = (Work) v.getTag();
                pictureType = showType == HomeFragment.HOME_SHOW_TYPE.RESTORE
                        ? StringDecoder.decode("") : null;
                WorkActions.openWorkDetailWithTitle(
                        fragment.getActivity(), work, 1, pictureType);
                break;
            case R.id.button_follow:
                if (LoginGuard.redirectToLogin(fragment.getActivity())) {
                    return;
                }
                work = (Work) v.getTag();
                // The follow button opens the per-user popup menu rather than following directly.
                showWorkMenu(work, v);

                break;
            //点赞
            case R.id.dynamic_like:
                // Like taps only show the not_open_yet warning and change nothing.
                ToastHelper.show(ResourceHelper.getString(R.string.not_open_yet), ToastHelper.ToastType.WARNING);
                break;
            case R.id.rl_content:
                work = (Work) v.getTag();
                pictureType = showType == HomeFragment.HOME_SHOW_TYPE.RESTORE
                        ? StringDecoder.decode("") : null;
                WorkActions.openWorkDetailWithTitle(
                        fragment.getActivity(), work, 0, pictureType);
                break;
            case R.id.restore_tv:
                // Captured as a final local so the dialog callback can still reach the tapped work
                // once it fires.
                final Work work_ = (Work) v.getTag();
                new AlertDialog.Builder(fragment.getActivity())
                        .setCancelable(true)
                        .setTitle(R.string.hint)
                        .setMessage(R.string.restore_work_hint)
                        .setPositiveButton(ResourceHelper.getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                restoreWork(work_.getId());
                            }
                        }).setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
                break;
            case R.id.unCollectBtn:
                //取消收藏
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setCancelable(true)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Object object = v.getTag();
                                int workId = 0;
                                if (object instanceof Work) {
                                    workId = ((Work) object).getId();
                                } else if (object instanceof CollectListResult.CollectWork) {
                                    workId = ((CollectListResult.CollectWork) object).getWorkId();
                                }
                                if (workId > 0) {
                                    showLoading();
                                    LikeToggler.toggle(true, AppState.loginUser.getId(), workId, new LikeToggler.ToggleCallback() {
                                        @Override
                                        public void onFailure() {
                                            dismissLoading();
                                        }

                                        @Override
                                        public void onToggled(boolean b, int workId) {
                                            //刷新收藏页面
                                            EventBus.getDefault().post(new PositionSelection(workId, b));
                                            dismissLoading();
                                        }
                                    });
                                }
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.hint).setMessage(StringDecoder.decode(""));
                builder.create().show();
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (TYPE_ITEM == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic, parent, false);
            WorkViewHolder workViewHolder = new WorkViewHolder(view);
            return workViewHolder;
        } else if (TYPE_HEADER == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_header, parent, false);
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
            headerViewHolder.filterText.setOnClickListener(itemClickListener);
            headerViewHolder.restoreWorkText.setOnClickListener(itemClickListener);
            headerViewHolder.deleteIcon.setOnClickListener(itemClickListener);
            headerViewHolder.cancelText.setOnClickListener(itemClickListener);
            return headerViewHolder;
        } else if (TYPE_RESTORE_HEADER == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_restore_header, parent, false);
            RestoreHeaderViewHolder resolveHeaderViewHolder = new RestoreHeaderViewHolder(view);
            resolveHeaderViewHolder.restoreSearchIcon.setOnClickListener(itemClickListener);
            resolveHeaderViewHolder.searchEdit.setOnEditorActionListener(editorActionListener);
            return resolveHeaderViewHolder;
        }
        return null;
    }

    @Override
    public void onUiModeChange(Resources.Theme theme, int night) {
        if (themeHelper != null) {
            themeHelper.build().apply(night);
        }
    }

    /**
     * Lets the owner track how many works are selected, for example to enable a delete action.
     */
    public interface SelectedCountListener {
        void onSelectedCountChanged(int selectedCount);
    }

    /**
     * Header row for FILTER mode; its four controls go to itemClickListener, and binding swaps the
     * delete icon and cancel text according to select mode.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView filterText;
        public TextView restoreWorkText;
        public TextView cancelText;
        public ImageView deleteIcon;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            filterText = itemView.findViewById(R.id.tv_filter);
            restoreWorkText = itemView.findViewById(R.id.tv_restore_work);
            cancelText = itemView.findViewById(R.id.tv_cancel);
            deleteIcon = itemView.findViewById(R.id.iv_del);
        }
    }

    /**
     * Header row for RESTORE mode, with a search field whose text is copied into the adapter's
     * searchKeyword as it changes.
     */
    class RestoreHeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView restoreSearchIcon;
        EditText searchEdit;

        public RestoreHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            searchEdit = itemView.findViewById(R.id.et_search);
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every change, so clearing the field leaves an empty string rather
                    // than null.
                    searchKeyword = s.toString();
                }
            });
            restoreSearchIcon = (ImageView) itemView.findViewById(R.id.iv_restore_search);
        }
    }

    /**
     * Card holder that looks up each view once; as an inner class it reads the adapter's fragment
     * and themeHelper while it is being built.
     */
    class WorkViewHolder extends RecyclerView.ViewHolder {
        public View userIconLayout, nameContentLayout, contentLayout, shareLayout;
        public View bottomArea, shareContentParent;
        public ImageView shareCloseIcon, shareFriendIcon;
        public TextView shareTips, shareContent;
        public MaskImageView userIcon, vipIcon;
        public TextView levelText, userName, timeText, titleSmall, realTitleSmall;
        public View imageLayout, noWorkLayout, divider;
        public MaskImageView workImage;
        public TextView auditStatus, realTitle;
        public View wordsParent;
        public ExpandableTextView titleText;
        public DrawableCenterTextView likeButton, commentButton, giftButton;
        public View collectDateLayout;
        public TextView restoreText;
        public ImageView unCollectButton;
        public TextView collectDateText;
        public WaterMarkViewTiny watermark;
        public ImageView longTypeIcon;
        public AppCompatImageView memberLevelIcon;
        public ImageView selectedIcon;
        public View selectMask;
        public View followButton;
        public ImageView videoFlag;
        public ImageView topBadge, privateBadge;
        public ImageView topBadgeAlt, privateBadgeAlt;

        public WorkViewHolder(View itemView) {
            super(itemView);
            userIconLayout = itemView.findViewById(R.id.user_icon_layout);
            nameContentLayout = itemView.findViewById(R.id.ll_name_content);
            contentLayout = itemView.findViewById(R.id.rl_content);
            shareLayout = itemView.findViewById(R.id.ll_share);
            bottomArea = itemView.findViewById(R.id.bottom_area);
            shareCloseIcon = itemView.findViewById(R.id.iv_close);
            shareTips = itemView.findViewById(R.id.tv_share_tips);
            shareContent = itemView.findViewById(R.id.tv_share_content);
            shareContentParent = itemView.findViewById(R.id.tv_share_content_parent);
            shareFriendIcon = itemView.findViewById(R.id.share_to_friend_iv);
            divider = itemView.findViewById(R.id.divide_view3);
            userIcon = itemView.findViewById(R.id.dynamic_userIcon);
            vipIcon = (MaskImageView) itemView.findViewById(R.id.user_vip);
            levelText = itemView.findViewById(R.id.tv_level);
            // The text level label is always hidden, whatever the layout says.
            levelText.setVisibility(View.GONE);
            userName = itemView.findViewById(R.id.dynamic_userName);
            timeText = itemView.findViewById(R.id.dynamic_time);
            imageLayout = itemView.findViewById(R.id.layout_image);
            noWorkLayout = itemView.findViewById(R.id.no_work_layout);
            workImage = itemView.findViewById(R.id.dynamic_image);
            auditStatus = itemView.findViewById(R.id.tv_audit_status);
            wordsParent = itemView.findViewById(R.id.words_parent);
            realTitle = itemView.findViewById(R.id.dynamic_real_title);
            realTitleSmall = itemView.findViewById(R.id.dynamic_real_title_small);
            titleText = itemView.findViewById(R.id.dynamic_title);
            titleSmall = itemView.findViewById(R.id.dynamic_title_small);
            likeButton = itemView.findViewById(R.id.dynamic_like);
            commentButton = itemView.findViewById(R.id.dynamic_comment);
            giftButton = itemView.findViewById(R.id.dynamic_gift);
            topBadge = itemView.findViewById(R.id.imageView_top);
            privateBadge = itemView.findViewById(R.id.imageView_private);
            topBadgeAlt = itemView.findViewById(R.id.imageView_top2);
            videoFlag = itemView.findViewById(R.id.video_flag_iv);
            privateBadgeAlt = itemView.findViewById(R.id.imageView_private2);
            followButton = itemView.findViewById(R.id.button_follow);
            collectDateLayout = itemView.findViewById(R.id.collectDate);
            restoreText = itemView.findViewById(R.id.restore_tv);
            unCollectButton = itemView.findViewById(R.id.unCollectBtn);
            collectDateText = itemView.findViewById(R.id.collectDateTv);
            watermark = itemView.findViewById(R.id.watermarktiny);
            longTypeIcon = itemView.findViewById(R.id.longTypeIcon);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            selectMask = itemView.findViewById(R.id.iv_select_mask);
            memberLevelIcon = (AppCompatImageView) itemView.findViewById(R.id.member_real_level);
            // Theme setup needs an attached activity: the first such holder creates themeHelper,
            // and the share content background is wrapped and tinted with the theme's bg_color.
            // Holders created before setFragment skip this block.
            if ((fragment != null) && fragment.getActivity() != null) {
                if (themeHelper == null) {
                    themeHelper = new ThemeApplier.ThemeBuilder(fragment.getActivity());
                }
                Drawable drawable = shareContent.getBackground();
                if (drawable != null) {
                    drawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(drawable, ThemeUtils
                            .resolveAttrFromContext(fragment.getActivity(),
                                    R.attr.bg_color).data);
                    shareContent.setBackground(drawable);
                }
            }
            // Each holder adds its own views, so themeHelper collects views from every holder
            // created so far, and onUiModeChange retints them all together.
            if (themeHelper != null) {
                themeHelper.addViewTint(contentLayout, R.attr.item_clor);
                themeHelper.addTextColor(userName, R.attr.name_text_color);
                themeHelper.addTextColor(timeText, R.attr.time_text_color);
                themeHelper.addTextColor(titleText, R.attr.item_text_color);
                themeHelper.addTextColor(titleSmall, R.attr.words_text_color);
                themeHelper.addTextColor(realTitle, R.attr.bold_text_color);
                themeHelper.addTextColor(realTitleSmall, R.attr.bold_text_color);
                themeHelper.addViewsTint(R.attr.all_line_gray, itemView.findViewById(R.id.divide_view3));
                themeHelper.addMaskImage(workImage);
                themeHelper.addMaskImage(userIcon);
                themeHelper.addMaskImage(vipIcon);
                themeHelper.addCompoundDrawableTints(R.attr.item_text_color, collectDateText);
                themeHelper.addImageTints(R.attr.item_text_color, shareTips, shareContent);
                themeHelper.addTextColor(shareTips, R.attr.words_text_color);
                themeHelper.addTextColor(shareContent, R.attr.words_text_color);
                themeHelper.addImageTints(R.attr.words_text_color, itemView.findViewById(R.id.quote));
                themeHelper.addBackgroundTints(R.attr.bg_color, shareContent);
                themeHelper.addExpandableTextView(titleText, R.attr.colorAccent);
            }
        }
    }
}
