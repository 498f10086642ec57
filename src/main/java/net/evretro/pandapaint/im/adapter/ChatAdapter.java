/*
 * Adapts a list of chat messages to RecyclerView rows, where each row has a left panel for others'
 * messages and a right panel for the signed-in user's own messages. onBindViewHolder loads the
 * avatar for the row and sets a per-type content click listener on the message. It then colours
 * the bubble and hands the row to the message's own bindContent. For image messages, a click calls
 * rebuildImageList, which refills the two parallel preview lists from every non-revoked message.
 * It then finds the clicked image's index in those lists and opens the full-screen preview there.
 * Avatar clicks come back to this adapter's onClick, which reads the user id stored as a tag on
 * the avatar.
 */
package net.evretro.pandapaint.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMUserProfile;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.im.model.EmojiMessage;
import net.evretro.pandapaint.im.model.BonusMessage;
import net.evretro.pandapaint.im.model.ProductLeaveMessage;
import net.evretro.pandapaint.im.model.ImageMessage;
import net.evretro.pandapaint.im.model.LocalProductLeaveMessage;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.ui.ChatActivity;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ImageUtils;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.RiskWarn;
import net.evretro.pandapaint.view.commonImagepre.ImageData;
import net.evretro.pandapaint.view.commonImagepre.ImagePreviewBuilder;
import net.evretro.pandapaint.view.commonImagepre.RestoreStyle;
import net.evretro.pandapaint.view.commonImagepre.ViewData;
import org.greenrobot.eventbus.EventBus;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> implements View.OnClickListener {
    private Context context;
    private int itemLayoutRes;
    private View inflatedView;
    private List<ChatMessageItem> messageList;
    /**
     * Shared by both avatar paths: the default head is shown while loading and on failure, and the
     * image is cropped to a circle.
     */
    private RequestOptions defaultHeadOptions = new RequestOptions().placeholder(R.drawable.small_default_head).
            error(R.drawable.small_default_head).transform(new CircleCrop());
    private View.OnClickListener cardClickListener;
    private View.OnClickListener actionClickListener;
    private View.OnClickListener itemClickListener;

    /**
     * Kept parallel with imageDataList: both are cleared and refilled together, so entry i of each
     * describes the same image, in message order.
     */
    private ArrayList<ViewData> viewDataList = new ArrayList<>();
    private ArrayList<ImageData> imageDataList = new ArrayList<>();

    /**
     * The message list is held by reference, so additions or removals the caller makes show up
     * here once the adapter is notified.
     */
    public ChatAdapter(Context context, int resLayout, List<ChatMessageItem> messageList, ArrayList<Long> tagList) {
        itemLayoutRes = resLayout;
        this.context = context;
        this.messageList = messageList;
    }

    /**
     * The profile lookup reports back through a callback, so the avatar is set whenever
     * ProfileManager delivers, not during this call.
     */
    private void loadAvatar(ChatMessageItem messageItem, ImageView imageView) {
        String sender = messageItem.getSender();
        ArrayList<String> profileList = new ArrayList<>();
        profileList.add(sender);
        ProfileManager.getInstance().fetchUserProfiles(
                profileList,
                new ProfileManager.ProfilesCallback() {
                    @Override
                    public void onUserProfilesLoaded(List<TIMUserProfile> profiles) {
                        // With a null or empty result the image view is left as it is; only a null
                        // first profile resets it to the default head.
                        if (profiles != null && profiles.size() > 0) {
                            TIMUserProfile profile = profiles.get(0);
                            if (profile != null) {
                                String faceUrl = "";
                                try {
                                    // The face url is passed through trimRepeatedSuffix before
                                    // Glide loads it.
                                    faceUrl = ChatAdapter.trimRepeatedSuffix(profile.getFaceUrl());
                                    GlideUtil.getGlideFromContext(context).load(faceUrl).
                                            apply(defaultHeadOptions).
                                            into(imageView);
                                } catch (GlideUtil.GlideException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                imageView.setImageResource(R.drawable.small_default_head);
                            }
                        }
                    }
                }
        );
    }

    // Cuts the trailing marker off when it appears more than once in the url
    public static String trimRepeatedSuffix(String url) {
        String duplicateCnt = StringDecoder.decode("");
        String result = url;

        // The marker counts as repeated when its first and last positions differ; then the
        // marker's length plus one more character are cut from the end, so a 20-character url with
        // a 3-character marker keeps its first 16 characters.
        if (result != null && result.indexOf(duplicateCnt) != result.lastIndexOf(duplicateCnt)) {
            try {
                // If the cut would go below zero, the exception is swallowed and the url is
                // returned unchanged.
                result = result.substring(0, result.length() - duplicateCnt.length() - 1);
            } catch (IndexOutOfBoundsException ex) {
            }
        }

        return result;
    }


    private void openImagePreview(ImageView imageView, int index) {
        ImagePreviewBuilder ipb = ImagePreviewBuilder.create();
        ipb.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ipb.setImageDataList(imageDataList);
        ipb.setStartPosition(index);
        ipb.setRestoreStyle(RestoreStyle.DEFAULT);
        ipb.setViewDataList(viewDataList);
        // The context must be a ChatActivity or this cast throws; the opening transition is turned
        // off while the keyboard is up.
        ipb.setTransitionEnabled(!((ChatActivity) context).isKeyboardShowing());
        ipb.fromView(imageView);
        ipb.show(context);
    }

    public void collectImageData(final ChatMessageItem messageItem) {
        if (messageItem instanceof ImageMessage) {
            ImageData data = new ImageData();

            // Element 0 of an ImageMessage is taken to be an image element.
            TIMImageElem imageElem = (TIMImageElem) messageItem.getMessage().getElement(0);
            List<TIMImage> imageList = imageElem.getImageList();

            if (imageList != null && !imageList.isEmpty()) {
                for (TIMImage image : imageList) {
                    // If several Original entries exist, the last one's url and size win.
                    if (image.getType() == TIMImageType.Original) {
                        data.path = image.getUrl();
                        // type is filled from the image width and index from its height; the
                        // ViewData below copies them as its width and height.
                        data.type = (int) image.getWidth();
                        data.index = (int) image.getHeight();
                        data.local = false;
                    }
                }

                // Own messages not yet uploaded fall back to the local file
                if (TextUtils.isEmpty(data.path)) {
                    final String localPath = imageElem.getPath();
                    if (messageItem.isSelfMessage() && !TextUtils.isEmpty(localPath)) {
                        int[] imgWH = ImageUtils.getImageSize(localPath);

                        data.path = localPath;
                        // When the file size can't be read (reported as 0), 200 is used, so an
                        // unreadable 0x0 file gives a 200x200 entry.
                        data.type = imgWH[0] == 0 ? 200 : imgWH[0];
                        data.index = imgWH[1] == 0 ? 200 : imgWH[1];
                        data.local = true;
                    }
                }

                data.author = null;
                data.cacheable = true;
                // The entry is added even when no url or local path was found, so an image message
                // with a non-empty image list always takes one slot.
                imageDataList.add(data);
                ViewData viewData = new ViewData();
                viewDataList.add(viewData);
                viewData.left = 0.0F;
                viewData.top = 0.0F;
                viewData.width = data.type;
                viewData.height = data.index;
                // position equals this entry's index in both lists.
                viewData.position = viewDataList.size() - 1;
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (position < getItemCount()) {
            final ChatMessageItem messageItem = messageList.get(position);

            try {
                if (messageItem.isSelfMessage()) {
                    GlideUtil.getGlideFromContext(context).
                            load(AppState.loginUser.getAvatar()).
                            apply(defaultHeadOptions).
                            into(holder.rightAvatarView);
                    // The tag holds the signed-in user's id as an Integer; onClick reads it back
                    // to open that user's page.
                    holder.rightAvatarView.setTag(R.id.imageView_tag, Integer.valueOf(AppState.loginUser.getId()));

                } else {
                    loadAvatar(messageItem, holder.leftAvatarView);
                    String idstr = messageItem.getSender();
                    try {
                        // Sender ids that aren't numeric get a null tag, so a click on that avatar
                        // does nothing.
                        holder.leftAvatarView.setTag(R.id.imageView_tag, Integer.valueOf(idstr));
                    } catch (NumberFormatException e) {
                        holder.leftAvatarView.setTag(R.id.imageView_tag, null);
                    }
                }
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }


            if (messageItem instanceof ImageMessage) {
                messageItem.setContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The preview lists are rebuilt on every click so they match the
                            // messages present right now.
                            rebuildImageList();
                            // A local path match of an own message wins at once; otherwise the last url match is used
                            int index = -1;
                            int lastUrlMatch = 0;
                            for (int i = 0; i < imageDataList.size(); i++) {
                                ImageData imageData = imageDataList.get(i);
                                TIMImageElem imageElem = (TIMImageElem) messageItem.getMessage().getElement(0);
                                // For the clicked message, if it is the user's own and has a local
                                // path equal to entry i's path, that index is final.
                                if (messageItem.getMessage().isSelf() &&
                                        !TextUtils.isEmpty(imageElem.getPath()) &&
                                        imageElem.getPath() != null &&
                                        imageElem.getPath().equals(imageData.path)) {
                                    index = i;
                                    break;
                                }
                                List<TIMImage> imageList = imageElem.getImageList();
                                if (imageList != null && !imageList.isEmpty()) {
                                    for (TIMImage image : imageList) {
                                        if (image.getType() == TIMImageType.Original) {
                                            if (image.getUrl() != null
                                                    && image.getUrl().equals(imageData.path)) {
                                                // The inner break only leaves the image-list loop,
                                                // so a later entry with the same url replaces this
                                                // index.
                                                lastUrlMatch = i;
                                                break;
                                            }

                                        }
                                    }
                                }

                            }
                            // If nothing matched by local path, the last url match is used; with
                            // no match at all lastUrlMatch stays 0 and the preview opens at the
                            // first image. With three images whose url matches at i = 1, index
                            // becomes 1.
                            if (index < 0) {
                                index = lastUrlMatch;
                            }
                            openImagePreview((ImageView) v, index);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
            } else if (messageItem instanceof BonusMessage) {
                messageItem.setContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The BonusMessage itself is posted on the default EventBus, so
                        // subscribers receive the clicked message.
                        EventBus.getDefault().post(messageItem);
                    }
                });
            } else if (messageItem instanceof ProductLeaveMessage) {
                messageItem.setContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are forwarded only once a listener has been set through
                        // setActionClickListener; until then they are ignored.
                        if (actionClickListener != null) {
                            actionClickListener.onClick(v);
                        }
                    }
                });
            } else if (messageItem instanceof LocalProductLeaveMessage) {
                messageItem.setContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cardClickListener != null) {
                            cardClickListener.onClick(v);
                        }
                    }
                });
            } else {
                // Other message types get no content click listener.
                messageItem.setContentClickListener(null);
            }

            ((ViewHolder) holder).sendErrorIcon.setTag(messageItem);
            // Own messages use the right bubble, all others the left.
            RelativeLayout messageBodyView = messageItem.isSelfMessage() ?
                    ((ViewHolder) holder).rightMessageLayout : ((ViewHolder) holder).leftMessageLayout;
            if (messageItem instanceof EmojiMessage) {
                // Emoji messages get a transparent 8dp rounded background so no bubble colour
                // shows behind them.
                messageBodyView.setBackground(ThemeDrawables.createSolidRoundedDrawable(AndroidUtils.dpToPx(8), Color.TRANSPARENT));
            } else {
                // Own bubbles take the theme's colorAccent and others' bubbles are white, both
                // with 8dp corners.
                messageBodyView.setBackground(ThemeDrawables.createSolidRoundedDrawable(AndroidUtils.dpToPx(8),
                        messageItem.isSelfMessage() ? ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data : Color.WHITE));
            }
            // The content listener is stored on the message before bindContent runs, and the
            // row-level itemClickListener is passed in.
            messageItem.bindContent((ViewHolder) holder, context, itemClickListener);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the single layout given to the constructor; viewType is not used.
        inflatedView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
        ViewHolder vh = new ViewHolder(inflatedView);
        return vh;
    }

    public void setActionClickListener(View.OnClickListener listener) {
        actionClickListener = listener;
    }

    /**
     * Only the shared list is changed; the RecyclerView is not notified here, so the caller must
     * report the removal.
     */
    public void removeMessage(ChatMessageItem messageItem) {
        if (messageList != null && messageItem != null) {
            messageList.remove(messageItem);
        }
    }


    public void setCardClickListener(View.OnClickListener cardClickListener) {
        this.cardClickListener = cardClickListener;
    }

    /**
     * Clears both preview lists, then walks the messages in order and adds images only for
     * messages neither revoked by status nor listed in ChatActivity.revokedMsgIds.
     */
    public void rebuildImageList() {
        imageDataList.clear();
        viewDataList.clear();
        for (ChatMessageItem messageItem : messageList) {
            if (messageItem.getMessage().status() != TIMMessageStatus.HasRevoked &&
                    !ChatActivity.revokedMsgIds.contains(messageItem.getMessage().getMsgUniqueId())) {
                collectImageData(messageItem);
            }
        }

    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Only the two avatar views send clicks here; the Integer tag set in onBindViewHolder is
        // unboxed to the user id.
        if (resId == R.id.leftAvatar || resId == R.id.rightAvatar) {
            if (v.getTag(R.id.imageView_tag) != null) {
                int userId = (int) v.getTag(R.id.imageView_tag);
                FansHelper.openUserCenter(context, userId);
            }

        }
    }

    @Override
    public long getItemId(int position) {
        // The adapter position serves as the item id.
        return position;
    }

    /**
     * Looks up every view of a row once and wires the avatar clicks to the enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView senderName;
        public ProgressBar sendingProgress;
        public ImageView sendErrorIcon;
        public RelativeLayout leftMessageLayout;
        public RelativeLayout rightMessageLayout;
        public RelativeLayout leftPanelLayout;
        public LinearLayout rightPanelLayout;
        public ImageView leftAvatarView;
        public ImageView rightAvatarView;
        public TextView systemMessageText;
        public TextView rightDescText;
        public RelativeLayout leaveMessageView;
        public RiskWarn riskWarnView;

        public ViewHolder(View itemView) {
            super(itemView);
            leftMessageLayout = itemView.findViewById(R.id.leftMessage);
            rightMessageLayout = itemView.findViewById(R.id.rightMessage);
            leaveMessageView = itemView.findViewById(R.id.leave_msg_view);
            leftPanelLayout = itemView.findViewById(R.id.leftPanel);
            rightPanelLayout = itemView.findViewById(R.id.rightPanel);
            sendingProgress = itemView.findViewById(R.id.sending);
            sendErrorIcon = itemView.findViewById(R.id.sendError);
            senderName = itemView.findViewById(R.id.sender);
            rightDescText = itemView.findViewById(R.id.rightDesc);
            systemMessageText = itemView.findViewById(R.id.systemMessage);
            leftAvatarView = itemView.findViewById(R.id.leftAvatar);
            rightAvatarView = itemView.findViewById(R.id.rightAvatar);
            riskWarnView = itemView.findViewById(R.id.risk_warn);

            leftAvatarView.setOnClickListener(ChatAdapter.this);
            rightAvatarView.setOnClickListener(ChatAdapter.this);
            leftMessageLayout.setLongClickable(true);
            rightMessageLayout.setLongClickable(true);
            // Both bubble layouts carry the row's root view under this tag, so code holding a
            // bubble can reach the whole row.
            leftMessageLayout.setTag(R.id.qq_item_message, itemView);
            rightMessageLayout.setTag(R.id.qq_item_message, itemView);
        }
    }
}
