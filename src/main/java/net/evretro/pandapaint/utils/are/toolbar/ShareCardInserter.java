/*
 * Inserts a share card into an AREditText. On Android M and later, insertShareCard first makes
 * sure a runtime permission is held. It then lays a drawable over the card background, wraps the
 * result in a ShareCardSpan and hands it to insertSpan, which replaces the current selection with
 * a short block holding the card. setEditText must be called before any card is inserted, because
 * insertSpan reads the editor's text and selection. As a toggle target it always reports itself
 * unchecked.
 */
package net.evretro.pandapaint.utils.are.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.widget.ImageView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.StubThirteen;
import net.evretro.pandapaint.utils.are.AREditText;
import net.evretro.pandapaint.utils.are.ViewUtils;
import net.evretro.pandapaint.utils.are.spans.ShareCardSpan;

import org.greenrobot.eventbus.EventBus;

public class ShareCardInserter implements SpanToggleTarget {
    private ImageView imageView;
    private AREditText editText;
    private Context context;

    public ShareCardInserter(ImageView shareCard) {
        this.imageView = shareCard;
        context = shareCard.getContext();

        int[] size = ViewUtils.getScreenSize(context);
        int width = size[0];
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void applySpan(Editable editable, int start, int end) {

    }

    /**
     * Builds the block as a newline, a decoded piece, another newline and another decoded piece.
     * The spans are set by fixed offsets, so the offsets must stay in step with what is appended.
     */
    private void insertSpan(ShareCardSpan span) {
        Editable editable = editText.getEditableText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        AlignmentSpan.Standard alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append('\n');
        builder.append(StringDecoder.decode(""));
        builder.append('\n');
        builder.append(StringDecoder.decode(""));
        // Range 1 to 2 starts right after the leading newline. The image span draws the card
        // there, and the centre span centres the paragraph that holds it.
        builder.setSpan(span, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(alignmentSpan, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A normal-alignment span on range 3 to 4 gives the paragraph holding that range normal
        // alignment, so that paragraph is not centred along with the card.
        AlignmentSpan.Standard alignmentSpan3 = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
        builder.setSpan(alignmentSpan3, 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Any selected text is swapped out for the block. With a bare cursor, start equals end and
        // the block is simply inserted.
        editable.replace(start, end, builder);

        // Subscribers on the default EventBus are told only after the text has changed.
        EventBus.getDefault().post(new StubThirteen());
    }

    public void setEditText(AREditText editText) {
        this.editText = editText;
    }

    public void insertShareCard(String title, Bitmap cardBackground, String message) {
        // Below Android M the check is skipped, since permissions there are granted at install
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The context is cast to Activity, so the ImageView given to the constructor must
            // belong to an Activity. The request uses request code 4, which reaches that
            // Activity's permission-result callback.
            if (((Activity) context).checkSelfPermission(StringDecoder.decode(""))
                    != PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(
                        new String[]{StringDecoder.decode("")},
                        4);
                // Without the permission nothing is inserted. The caller has to call again once
                // the permission is granted.
                return;
            }
        }
        // The drawable is laid over the centre of the background, and the combined bitmap becomes
        // the card image.
        cardBackground = ViewUtils.overlayCentered(cardBackground,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.work_see_replay));
        ShareCardSpan span = new ShareCardSpan(context, cardBackground, title, message);
        insertSpan(span);
    }
}
