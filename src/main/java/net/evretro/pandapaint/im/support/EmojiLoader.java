/*
 * Manages custom emoji images stored as files in one directory under the app storage dir.
 * loadEmojis decodes each file with a matching name suffix into an Emoji on an RxJava io thread
 * and passes the list to the callback. saveEmoji fetches a message image with Glide on the main
 * thread, then switches to an io thread to write it as PNG and report back. Both callbacks run off
 * the main thread, so callers touching views must switch back to it.
 */
package net.evretro.pandapaint.im.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.imsdk.TIMImage;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.im.view.face.Emoji;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;

public class EmojiLoader {

    static {
        // the decoded value is not used
        StringDecoder.decode("");
    }

    /**
     * Fixed when the class loads. loadEmojis matches files here by name suffix, and saveEmoji
     * names new files by image uuid plus a suffix.
     */
    private static final String emojiDir = FileHelper.getStorageDir(true) + File.separator + StringDecoder.decode("");

    /**
     * Observable.just(1) only triggers one run of the block on the io scheduler. listFiles returns
     * null for a missing directory, and then the callback gets an empty list. A file that fails to
     * open or decode, including a null bitmap hitting getWidth, is printed and skipped.
     */
    public static void loadEmojis(final Context context, final EmojiListCallback callback) {
        io.reactivex.Observable.just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        List<Emoji> emojis = new ArrayList<>();
                        File emojiFiles = new File(emojiDir);
                        if (emojiFiles.listFiles() != null) {
                            for (File emoji : emojiFiles.listFiles()) {
                                if (emoji.getName().endsWith(StringDecoder.decode(""))) {
                                    try {
                                        Bitmap bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.fromFile(emoji)));
                                        Emoji emo = new Emoji();
                                        emo.setWidth(bitmap.getWidth());
                                        emo.setHeight(bitmap.getHeight());
                                        emo.setBitmap(bitmap);
                                        // Code -1 and an empty name are the same values saveEmoji
                                        // sets, so loaded and newly saved emojis look alike.
                                        emo.setCode(-1);
                                        emo.setName("");
                                        emojis.add(emo);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        callback.onLoaded(emojis);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }


    /**
     * Glide's clearMemory and the start of a load into a target must run on the main thread, hence
     * subscribeOn mainThread. Only onNext is ever emitted. If the download fails, nothing reaches
     * doOnNext and neither callback method is called.
     */
    public static void saveEmoji(final Context context, final TIMImage image, final EmojiSaveCallback callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<Bitmap> emitter) throws GlideUtil.GlideException {
                com.bumptech.glide.Glide.get(context).clearMemory();
                GlideUtil.getGlideFromContext(context).asBitmap()
                        .load(image.getUrl()).into(new SimpleTarget<Bitmap>(){
                            @Override
                            public void onResourceReady(Bitmap resource, Transition <? super Bitmap> transition) {
                                emitter.onNext(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io()).doOnNext(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                try {
                    // If a file for this uuid already exists, onError is called and nothing is
                    // written. Saving the same image twice therefore reports an error instead of
                    // overwriting it. IO exceptions are only printed, and then neither callback
                    // fires.
                    File target = new File(emojiDir, image.getUuid() + StringDecoder.decode(""));
                    if (target.exists()) {
                        callback.onError(StringDecoder.decode(""));
                        return;
                    }
                    com.vondear.rxtools.RxFileTool.createOrExistsFile(target);
                    FileOutputStream out = new FileOutputStream(target);
                    // PNG is lossless, so Bitmap.compress ignores the quality value 20.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 20, out);
                    out.flush();
                    out.close();
                    Emoji emoji = new Emoji();
                    emoji.setWidth(bitmap.getWidth());
                    emoji.setHeight(bitmap.getHeight());
                    emoji.setBitmap(bitmap);
                    emoji.setName("");
                    emoji.setCode(-1);
                    callback.onSaved(emoji);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).subscribe(new Consumer<Bitmap>(){
            // This subscriber does nothing. Subscribing is what starts the chain; the saving
            // happens in doOnNext above.
            @Override
            public void accept(Bitmap bitmap) {

            }
        });
    }

    public interface EmojiSaveCallback {
        void onSaved(Emoji emoji);

        void onError(String error);

    }

    public interface EmojiListCallback {
        void onLoaded(List<Emoji> emojis);
    }
}
