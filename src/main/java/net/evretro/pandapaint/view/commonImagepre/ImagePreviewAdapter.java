/*
 * Feeds a ViewPager with one inflated page per ImageData. Each page shows its image in a zoomable
 * SubsamplingScaleImageView or, for GIFs, in a plain image view loaded through Glide, plus an
 * author watermark when one is set. instantiateItem wires single-tap handling and hands the page's
 * views to loadImage, which reads local files directly and downloads remote ones to a file first,
 * then sizes the zoom range to fit the screen. Live pages are kept in pageViews, tagged with their
 * position, so findImageView can reach them and setCurrentPosition can make getItemPosition
 * rebuild one page.
 */
package net.evretro.pandapaint.view.commonImagepre;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.export.GifUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.MultiFolderDiskLruCacheWrapper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.view.WaterMarkView;
import net.evretro.pandapaint.view.photoview.PhotoViewAttacher;

public class ImagePreviewAdapter extends PagerAdapter {

    /**
     * Shared with the caller by reference. A null list gives zero pages and makes instantiateItem
     * return null.
     */
    private ArrayList<ImageData> imageDataList;
    /**
     * Pages currently attached, each tagged with its Integer position; filled in instantiateItem
     * and pruned in destroyItem.
     */
    private ArrayList<View> pageViews;

    /**
     * Compared with each page's index when that page's image becomes ready.
     */
    private int initialIndex;
    /**
     * Pixel size that loadImage computes the fit scale against.
     */
    private int screenWidth, screenHeight;

    public interface PreviewCallback {

    }

    private Context context;
    private PreviewCallback callback;

    /**
     * Read at tap time, so setTapListener also affects pages that are already built.
     */
    private PhotoViewAttacher.OnViewTapListener tapListener;

    /**
     * Position whose page should be rebuilt on the next data change; -1 means none.
     */
    private int currentPosition = -1;

    public void setTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        tapListener = listener;
    }

    public ImagePreviewAdapter(ArrayList<ImageData> imageDataList, Context context, int initialIndex, PhotoViewAttacher.OnViewTapListener listener, PreviewCallback callback, int screenWidth, int screenHeight) {
        this.imageDataList = imageDataList;
        this.context = context;
        this.initialIndex = initialIndex;
        tapListener = listener;
        this.callback = callback;
        pageViews = new ArrayList<>();

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Chooses a path by isLocal. A local url is a file path decoded straight from disk; otherwise
     * Glide downloads url to a file and the display work runs in the download callback. Both paths
     * skip Glide's memory and disk caches. A GlideException from getting the Glide instance is
     * only printed, which for remote images leaves the progress bar showing.
     */
    @SuppressLint("CheckResult")
    private void loadImage(ImageData imageData, final int index, String url, final SubsamplingScaleImageView imageView, final AppCompatImageView gifImageView, final View progressBar, final WaterMarkView waterMarkView,
                           final String autherName, boolean isLocal, boolean useCache) {
        try {
            // There is no download to wait for, so the spinner goes away at once.
            if (isLocal) {
                progressBar.setVisibility(View.GONE);
                if (index == initialIndex) {

                }

                // The watermark appears at half opacity only when the item has an author.
                if (autherName != null) {
                    waterMarkView.setAppName(ResourceHelper.getString(R.string.app_name));
                    waterMarkView.setAutherName(autherName);
                    waterMarkView.setAlpha(0.5f);
                    waterMarkView.setVisibility(View.VISIBLE);
                } else {
                    waterMarkView.setVisibility(View.GONE);
                }

                int[] originWidthHeight = ImageUtils.getImageSize(url);
                // If the size can't be read (either side not positive), no image is loaded into
                // either view.
                if (originWidthHeight[0] > 0 && originWidthHeight[1] > 0) {
                    int actualWidth = originWidthHeight[0];
                    int actualHeight = originWidthHeight[1];
                    int pixelNum = actualWidth * actualHeight;
                    // Downscale very large images to about 4 megapixels
                    if (pixelNum > 4000000) {
                        // Example: 4000x3000 is 12,000,000 pixels, so the factor is
                        // sqrt(4,000,000/12,000,000) ≈ 0.577. The compound assignments truncate
                        // the result to 2309x1732, just under the cap.
                        float scaleFactor = (float) Math.sqrt(4000000f / (float) pixelNum);
                        actualWidth *= scaleFactor;
                        actualHeight *= scaleFactor;
                    }
                    // Glide decodes at this target size. Caching is off, so each page load reads
                    // the file again.
                    RequestOptions requestOptions = new RequestOptions().override(actualWidth, actualHeight)
                            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                    File image = new File(url);
                    // GIFs bypass the zoom view and play in gifImageView, which is shown instead.
                    if (GifUtils.isGif(image)) {
                            try {
                                GlideUtil.getGlideFromContext(context)
                                        .asGif()
                                        .load(image)
                                        .apply(requestOptions)
                                        .into(gifImageView);
                            } catch (GlideUtil.GlideException e) {
                                e.printStackTrace();
                            }

                        gifImageView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    } else {
                        // Stills are decoded to a bitmap first so the fit scale can use the
                        // decoded size.
                        GlideUtil.getGlideFromContext(context).asBitmap()
                                .load(url)
                                .apply(requestOptions)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        int w = bitmap.getWidth();
                                        int h = bitmap.getHeight();
                                        ImageUtils.LongImgType longImgType = ImageUtils.getLongImgType(w, h);
                                        float scale;
                                        // NORMAL fits the whole image: on a 1080x1920 screen a
                                        // 2000x1000 bitmap gets min(0.54, 1.92) = 0.54. LONG fits
                                        // the width and the remaining case fits the height, both
                                        // capped at 1 so small images are not enlarged.
                                        if (longImgType == ImageUtils.LongImgType.NORMAL) {
                                            scale = Math.min(screenWidth * 1.0f / w, screenHeight * 1.0f / h);
                                        } else if (longImgType == ImageUtils.LongImgType.LONG) {
                                            scale = Math.min(screenWidth * 1.0f / w, 1.0f);
                                        } else {
                                            scale = Math.min(screenHeight * 1.0f / h, 1.0f);
                                        }
                                        // Zoom is limited to between the fit scale and three times
                                        // it, and the view opens at the fit scale anchored on
                                        // source point (0,0).
                                        imageView.setMaxScale(3.0f * scale);
                                        imageView.setMinScale(scale);
                                        imageView.setImage(ImageSource.bitmap(bitmap), new ImageViewState(scale, new PointF(0, 0), 0));
                                    }
                                });
                        // Visibility flips now, before the bitmap arrives.
                        imageView.setVisibility(View.VISIBLE);
                        gifImageView.setVisibility(View.GONE);
                    }
                }
            } else {
                // Stays hidden until the download finishes and the author check runs.
                waterMarkView.setVisibility(View.GONE);
                RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

                RequestBuilder<?> targetFile = GlideUtil.getGlideFromContext(context)
                        .load(url)
                        .apply(requestOptions);
                // Cacheable items add a signature built from the URL, which Glide folds into the
                // request's cache key.
                if (useCache) {
                    targetFile.signature(new MultiFolderDiskLruCacheWrapper.CacheKey(url));
                }
                    // Everything below runs once Glide has a local file for the URL.
                    targetFile.downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull final File resource, @Nullable Transition<? super File> transition) {
                            progressBar.setVisibility(View.GONE);
                            if (index == initialIndex) {

                            }

                            if (autherName != null) {
                                waterMarkView.setAppName(ResourceHelper.getString(R.string.app_name));
                                waterMarkView.setAutherName(autherName);
                                waterMarkView.setAlpha(0.5f);
                                waterMarkView.setVisibility(View.VISIBLE);
                            } else {
                                waterMarkView.setVisibility(View.GONE);
                            }

                            int[] originWidthHeight = ImageUtils.getImageSize(resource.getPath());
                            // Stays 1.0 when the file's size can't be read; in that case the page
                            // keeps the 0.75 to 2 zoom range set in instantiateItem.
                            float scale = 1.0f;
                            if (originWidthHeight[0] > 0 && originWidthHeight[1] > 0) {
                                int w = originWidthHeight[0];
                                int h = originWidthHeight[1];
                                ImageUtils.LongImgType longImgType = ImageUtils.getLongImgType(w, h);
                                // Same fit rule as the local path, but applied to the file's own
                                // size because nothing was downscaled.
                                if (longImgType == ImageUtils.LongImgType.NORMAL) {
                                    scale = Math.min(screenWidth * 1.0f / w, screenHeight * 1.0f / h);
                                } else if (longImgType == ImageUtils.LongImgType.LONG) {
                                    scale = Math.min(screenWidth * 1.0f / w, 1.0f);
                                } else {
                                    scale = Math.min(screenHeight * 1.0f / h, 1.0f);
                                }
                                imageView.setMaxScale(3.0f * scale);
                                imageView.setMinScale(scale);
                            }

                            File image = new File(resource.getPath());
                            if (GifUtils.isGif(image)) {
                                // Sets the flag on the shared list item, so any other holder of
                                // that list sees it.
                                imageData.original = true;
                                    try {
                                        GlideUtil.getGlideFromContext(context)
                                                .asGif()
                                                .load(image)
                                                .apply(requestOptions)
                                                .into(gifImageView);
                                    } catch (GlideUtil.GlideException e) {
                                        e.printStackTrace();
                                    }

                                gifImageView.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.GONE);
                            } else {
                                // Passed as a file path, so the zoom view decodes the image itself
                                // rather than receiving a full bitmap.
                                imageView.setImage(ImageSource.uri(resource.getPath()), new ImageViewState(scale, new PointF(0, 0), 0));
                                imageView.setVisibility(View.VISIBLE);
                                gifImageView.setVisibility(View.GONE);
                            }
                        }
                    });
            }
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans live pages by tag and returns null when no attached page has that position.
     */
    public SubsamplingScaleImageView findImageView(int position) {
        for (final View view : pageViews) {
            int viewPosition = (int) view.getTag();
            if (viewPosition == position) {
                return view.findViewById(R.id.photoVi_item_imgViewer);
            }
        }
        return null;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        if (imageDataList != null) {
            // Inflated without a parent. The view is attached by addView below and also serves as
            // the page key checked in isViewFromObject.
            View view = LayoutInflater.from(context).inflate(R.layout.item_image_viewer, null);
            view.setTag(position);
            pageViews.add(view);
            final AppCompatImageView gifImageView = view.findViewById(R.id.photo_iv);

            final SubsamplingScaleImageView imageView = view.findViewById(R.id.photoVi_item_imgViewer);
            imageView.setMinimumScaleType(3);
            // Provisional zoom range, replaced in loadImage once the image size is known.
            imageView.setMinScale(0.75f);
            imageView.setMaxScale(2f);
            // Only a confirmed single tap, after the double-tap window has passed, reaches
            // tapListener, and it reports coordinates 0,0 rather than the touch point.
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (tapListener != null) {
                        tapListener.onViewTap(imageView, 0, 0);
                    }

                    return true;
                }
            });
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Events the detector does not consume fall through to the view's own pan and
                    // zoom handling.
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            };
            imageView.setOnTouchListener(onTouchListener);
            gifImageView.setOnTouchListener(onTouchListener);

            final View progressBar = view.findViewById(R.id.proBar_item_imgViewer);

            final ImageData imageData = imageDataList.get(position);

            final WaterMarkView waterMarkView = view.findViewById(R.id.watermarkview);

            // localPath takes priority over path whenever it is set.
            loadImage(
                    imageData, position, imageData.localPath == null ? imageData.path : imageData.localPath, imageView, gifImageView, progressBar, waterMarkView, imageData.author, imageData.local, imageData.cacheable);

            container.addView(view);
            return view;
        }
        return null;
    }

    /**
     * Marks one page for rebuild: notifyDataSetChanged makes the pager ask getItemPosition about
     * every live page.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropped from pageViews so findImageView can't return a detached page.
        pageViews.remove(object);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageDataList != null ? imageDataList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // One-shot match. After setCurrentPosition(2), only the page tagged 2 gets POSITION_NONE
        // and is re-created, and the reset to -1 stops later calls from rebuilding it again. Other
        // pages keep the default answer.
        int index = (Integer) ((View) object).getTag();
        if (index == currentPosition) {
            currentPosition = -1;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}
