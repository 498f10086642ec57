/*
 * Lists downloadable fonts in a RecyclerView, marks one as selected by id, and shows each font's
 * download state and progress. The font list and the selected id are shared state: the add,
 * remove, update and select calls change them and call notifyDataSetChanged when something
 * changed, and binding reads them back. Tapping a row posts that row's FontResult on the default
 * EventBus, taken from the tag that binding puts on the row view.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.result.FontsResult.FontResult;
import net.evretro.pandapaint.theme.ThemeUtils;

import org.greenrobot.eventbus.EventBus;

public class WordsFontAdapter extends RecyclerView.Adapter<WordsFontAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Joins the name, the state label and the file size in the label of any row whose state is not
     * 2.
     */
    private String separator = StringDecoder.decode("");
    private String[] stateLabels = new String[] {//各种状态标签，按下载状态取值
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
    };
    private Context context = null;
    private List<FontResult> fonts = null;
    /**
     * Id of the highlighted font. It may name a font that is not in the list, in which case no row
     * is highlighted and getSelectedFont returns null.
     */
    private String selectedId = null;

    public WordsFontAdapter(Context context, List<FontResult> fonts, String defaultFontId) {
        this.context = context;
        this.fonts = fonts;
        selectedId = defaultFontId;
    }

    public String getSelectedId() {
        return selectedId;
    }

    @Override
    public int getItemCount() {
        if (this.fonts == null) {
            return 0;
        }
        return this.fonts.size();
    }

    public void addFont(FontResult font) {
        if (font != null) {
            // The list is created lazily, so an adapter built with a null list can still take
            // fonts.
            if (this.fonts == null) {
                this.fonts = new ArrayList<FontResult>();
            }
            this.fonts.add(font);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first font with the given id and moves the selection to a neighbour, even if the
     * removed font was not selected. With [A, B, C], removing B (i = 1) selects A, and removing A
     * (i = 0) selects B, which is now first. If the list becomes empty the old id stays, and an
     * unknown id changes nothing.
     */
    public void removeFont(String fontId) {
        if (this.fonts != null) {
            FontResult font = null;
            for (int i = 0; i < this.fonts.size(); i++) {
                font = this.fonts.get(i);
                if (font.getId().equals(fontId)) {
                    this.fonts.remove(i);
                    if (i > 0) {
                        selectedId = this.fonts.get(i-1).getId();
                    }
                    else if (this.fonts.size() > 0) {
                        selectedId = this.fonts.get(0).getId();
                    }
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public FontResult getSelectedFont() {
        if (this.fonts != null) {
            FontResult font = null;
            for (int i = 0; i < this.fonts.size(); i++) {
                font = this.fonts.get(i);
                if (font.getId().equals(selectedId)) {
                    return font;
                }
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        FontResult fontResult = this.fonts.get(position);
        int fontState = fontResult.getDownloadState();
        // State 2 shows just the name. Every other state appends a label and the file size, and
        // because the label array has four entries, the state must be 0 to 3.
        if(fontState == 2){
            holder.nameText.setText(fontResult.getName());
            holder.progressBar.setVisibility(View.INVISIBLE);
        }else {
            String nameLabel = fontResult.getName() + separator + stateLabels[fontResult.getDownloadState()] + separator +  fontResult.getFileSize();
            holder.nameText.setText(nameLabel);
            if(fontState == 0 || fontState == 3){
                holder.progressBar.setVisibility(View.INVISIBLE);
            }else if(fontState == 1){//按下载进度设置进度条宽度
                holder.progressBar.setVisibility(View.VISIBLE);
                int w = holder.rootView.getMeasuredWidth();
                ViewGroup.LayoutParams lp = holder.progressBar.getLayoutParams();
                // Progress is used as a fraction of the row width: a row measured at 800 px with
                // progress 0.25 gets a 200 px bar.
                lp.width = (int) (w * fontResult.getDownloadProgress());
                holder.progressBar.setLayoutParams(lp);
            }
        }

        // The selected row gets the check icon and the theme's item colour. Other rows are reset
        // explicitly because holders are reused.
        if (fontResult.getId().equals(selectedId)) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.rootView.setBackgroundColor(ThemeUtils.resolveAttrFromContext(context, R.attr.item_clor).data);
        }
        else {
            holder.selectIcon.setVisibility(View.INVISIBLE);
            holder.rootView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The tag carries the font to onClick.
        holder.rootView.setTag(fontResult);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.words_font_item,null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void setSelectedId(String selectedId){
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Copies the new values into the matching list entry instead of replacing it, so the list
     * keeps the same objects; only the first id match is updated.
     */
    public void updateFont(FontResult fontResult) {
        if (fonts != null) {
            for (FontResult r : fonts) {
                if (r.getId().equals(fontResult.getId())) {
                    r.copyValueFrom(fontResult);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.words_font_item){
            FontResult font = (FontResult) v.getTag();
            EventBus.getDefault().post(font);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View rootView = null;
        TextView nameText = null;
        ImageView selectIcon = null;
        View progressBar;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.nameText = (TextView) rootView.findViewById(R.id.fontname);
            this.selectIcon = (ImageView) rootView.findViewById(R.id.fontselect);
            this.progressBar = rootView.findViewById(R.id.downloadProgress);
            rootView.setOnClickListener(WordsFontAdapter.this);

        }
    }
}
