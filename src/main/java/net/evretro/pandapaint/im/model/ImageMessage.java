/*
 * Wraps an IM SDK image message and renders it as a chat bubble. Messages are either wrapped as
 * received or built from a local file path. bindContent picks the image source by send status: the
 * local file while sending or after a failure, and after success the server thumbnail URL, falling
 * back to the local file for the user's own messages. Display size comes from calcScaledSize,
 * which pins the shorter side to 100dp. bindImage adds a background view and an image view in a
 * fixed child order that setImageClickListener depends on.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;

import java.io.File;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.MultiFolderDiskLruCacheWrapper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.view.MaskImageView;

/**
 * 图片消息类
 */

public class ImageMessage extends ChatMessageItem {

    static {
        StringDecoder.decode("");
    }

    /**
     * Wraps a received or stored message. bindContent later casts element 0 to an image element,
     * so the message must carry an image element first.
     */
    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    public ImageMessage(String path) {
        this(path, false);
    }

    /**
     * The image element is the message's only element, at index 0, where bindContent reads it
     * back. Its level is 0 when isOriginal is true and 1 otherwise.
     */
    public ImageMessage(String path, boolean isOriginal) {
        message = new TIMMessage();
        TIMImageElem imageElem = new TIMImageElem();
        imageElem.setPath(path);
        imageElem.setLevel(isOriginal ? 0 : 1);
        message.addElement(imageElem);
    }

    /**
     * Reads only the file header: with inJustDecodeBounds set, decodeFile fills outWidth and
     * outHeight without allocating a bitmap. The bounds are then scaled for display, and zero
     * bounds yield null.
     */
    private int[] getImageSize(String path) {
        BitmapFactory.Options bmpFac = new BitmapFactory.Options();
        bmpFac.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmpFac);
        return calcScaledSize(bmpFac.outWidth, bmpFac.outHeight);
    }

    /**
     * Returns null when either side is zero. Otherwise the shorter side becomes 100dp in pixels
     * and the longer side keeps the aspect ratio, using integer division. At density 2, a 400x200
     * image gives a height of 200px and a width of 400*200/200 = 400; a 300x600 image gives a
     * width of 200px and a height of 600*200/300 = 400. Square images take the else branch.
     */
    private int[] calcScaledSize(int width, int height) {
        if (width == 0 || height == 0) {
            return null;
        }
        int imageWstandard = 100;
        int imageHstandard = 100;
        int imageWori = width;
        int imageHori = height;
        //较短边固定为100dp，较长边按比例缩放
        if (imageWori > imageHori) {
            imageHstandard = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(imageHstandard);
            imageWstandard = imageWori * imageHstandard / imageHori;
        } else {
            imageWstandard = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(imageWstandard);
            imageHstandard = imageHori * imageWstandard / imageWori;
        }
        return new int[]{imageWstandard, imageHstandard};
    }

    /**
     * Computes the scaled size itself and returns with nothing added when that size is null. The
     * mask view goes in first (child 0) and the image second (child 1), which is the order the
     * click listener reads.
     */
    private void bindImage(int width, int height, String path, ChatAdapter.ViewHolder holder, Context context,
                           RequestOptions options) {
        int[] scaledSize = calcScaledSize(width, height);
        if (scaledSize == null) {
            return;
        }
        RelativeLayout contentLayout = bindContentLayout(holder);
        int displayWidth = scaledSize[0];
        int displayHeight = scaledSize[1];
        MaskImageView imgView = new MaskImageView(context);
        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        View mMaskView = new View(context);
        mMaskView.setBackgroundResource(R.drawable.bg_bubble_other);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
        contentLayout.addView(mMaskView, lp1);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
        contentLayout.addView(imgView, lp2);
        try {
            //使用DiskCache缓存
            path=path.replace(StringDecoder.decode(""),StringDecoder.decode(""));
            // override makes Glide decode at the display size, and the path-based signature
            // becomes part of Glide's cache key. A GlideException is only printed, leaving the
            // empty image view in place.
            GlideUtil.getGlideFromContext(context)
                    .load(path)
                    .signature(new MultiFolderDiskLruCacheWrapper.PathKey(path))
                    .apply(options.override(scaledSize[0],scaledSize[1]))
                    .into(imgView);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clicks on the whole content area are forwarded to contentClickListener with the image view
     * rather than the layout. When the layout has fewer than two children, meaning bindImage added
     * nothing, the click is dropped.
     */
    private void setImageClickListener(ChatAdapter.ViewHolder holder) {
        RelativeLayout contentLayout = bindContentLayout(holder);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentClickListener != null) {
                    ViewGroup contentLayout = (ViewGroup) v;
                    //第一个子视图为气泡背景，第二个为图片
                    if (contentLayout.getChildCount() > 1) {
                        ImageView object = (ImageView) contentLayout.getChildAt(1);
                        contentClickListener.onClick(object);
                    }
                }
            }
        });
    }

    @Override
    public SpannableStringBuilder buildSummary(float fontHeight, boolean shortVer) {
        String content = getRevokeText();
        if (content != null) {
            return new SpannableStringBuilder(content);
        }
        return new SpannableStringBuilder(ResourceHelper.getString(R.string.summary_image));
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, Context context, View.OnClickListener onClickListener) {
        //防止复用
        resetContent(holder);

        // The reset comes before the revoked check, so a recycled holder never shows another
        // message's image under a revoke notice.
        if (bindRevokedState(holder)) {
            return;
        }
        TIMImageElem imageElem = (TIMImageElem) message.getElement(0);
        // DATA caches the fetched source bytes. The placeholder shows during loading and the error
        // drawable on failure. These options are shared by both branches below.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.ic_img_place_holder).error(R.drawable.ic_img_load_error);
        options.transform(new RoundedCornersTransformation(5));
        switch (message.status()) {
            case Sending://发送中
            case SendFail:
                resetContent(holder);
                // Sizes come from the local file header. bindImage is not used here, so no mask
                // view and no click listener are added while sending or after a failure.
                int[] imgWH = getImageSize(imageElem.getPath());
                if (imgWH != null) {
                    int displayWidth = imgWH[0];
                    int displayHeight = imgWH[1];
                    MaskImageView imgView = new MaskImageView(context);
                    bindContentLayout(holder).addView(imgView, displayWidth, displayHeight);
                    try {
                        //使用DiskCache缓存
                        GlideUtil.getGlideFromContext(context)
                                .load(new File(imageElem.getPath()))
                                .signature(new MultiFolderDiskLruCacheWrapper.PathKey(imageElem.getPath()))
                                .apply(options)
                                .into(imgView);
                    } catch (GlideUtil.GlideException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SendSucc:
                //发送成功，优先使用网络缩略图，否则使用本地图片
                long thumbWidth = 0;
                long thumbHeight = 0;
                long oriWidth = 0;
                long oriHeight = 0;
                String thumbPath = null;
                if (imageElem.getImageList() != null) {
                    //有网络图片数据
                    for (int i = 0; i < imageElem.getImageList().size(); i++) {
                        TIMImage image = imageElem.getImageList().get(i);
                        if (image.getType() == TIMImageType.Thumb) {
                            thumbPath = image.getUrl();
                            //缩略图大小
                            thumbWidth = image.getWidth();
                            thumbHeight = image.getHeight();
                        }
                        if (image.getType() == TIMImageType.Original) {
                            //原图大小
                            oriWidth = image.getWidth();
                            oriHeight = image.getHeight();
                        }
                    }
                }
                if (!TextUtils.isEmpty(thumbPath)) {
                    //缩略图没有尺寸时使用原图尺寸
                    if (thumbWidth != 0 && thumbHeight != 0) {
                        bindImage((int) thumbWidth, (int) thumbHeight, thumbPath, holder, context, options);
                    } else {
                        // The original size is used only for its aspect ratio. If it is also zero,
                        // bindImage adds nothing, but the listener below is still set and ignores
                        // clicks on the empty layout.
                        bindImage((int) oriWidth, (int) oriHeight, thumbPath, holder, context, options);
                    }
                    setImageClickListener(holder);
                    break;
                }
                // Reached only without a thumbnail URL. For other people's messages this binds
                // nothing.
                String originPath = imageElem.getPath();
                //自己发送的消息，使用本地图片
                if (message.isSelf()&&!TextUtils.isEmpty(originPath)) {
                    int[] thumbSize;//本地图片大小
                    thumbSize = ImageUtils.getImageSize(originPath);
                    //读取不到尺寸时默认200
                    thumbSize[0] = thumbSize[0] == 0 ? 200 : thumbSize[0];
                    thumbSize[1] = thumbSize[1] == 0 ? 200 : thumbSize[1];
                    int[] displaySize = calcScaledSize(thumbSize[0], thumbSize[1]);
                    if (displaySize != null) {
                        bindImage(displaySize[0], displaySize[1], originPath, holder, context, options);
                        setImageClickListener(holder);
                    }
                }
                // Statuses other than the three handled leave the content area empty.
                break;
        }
        // Hidden on every non-revoked path before the send-status indicator is bound.
        holder.leaveMessageView.setVisibility(View.GONE);
        holder.riskWarnView.setVisibility(View.GONE);
        bindSendStatus(holder, onClickListener);
    }
}
