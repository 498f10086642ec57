/*
 * Shows rated works in two columns, each row holding a picture sized to the column and one or two
 * score lines. In clickable mode a row shows the user's own score, hides the average and opens
 * WorkDetailActivity on a picture tap. Otherwise it shows the score looked up by work id in the
 * map from setScoreMap, next to the actual average. The bottom area's height is computed on each
 * bind from the visible score texts.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.WorkDetailActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.work.Picture;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.RatingText;
import net.evretro.pandapaint.view.MaskImageView;

public class RatingResultAdapter extends RecyclerView.Adapter<RatingResultAdapter.MyViewHolder> {
    /**
     * Null until setWorks or addWorks is called, and getItemCount treats null as empty.
     */
    private List<Work> works;
    /**
     * Score per work id, read only when clickable is false.
     */
    Map<Integer, Float> scoreMap;

    /**
     * Read both while binding and at click time, so changing it needs a refresh for the score
     * texts but not for clicks.
     */
    private boolean clickable=false;

    private Context context;

    public RatingResultAdapter(Context context){
        this.context = context;
    }

    public void setClickable(boolean clickable){
        this.clickable=clickable;
    }

    public void setWorks(List<Work> works){
        this.works = works;
        notifyDataSetChanged();
    }

    /**
     * Null input adds nothing and a missing list is created, so this works before setWorks. It
     * then notifies a full refresh.
     */
    public void addWorks(List<Work> worksArray) {
        if(worksArray == null) {
            worksArray = new ArrayList<Work>();
        }
        if(works == null) {
            works = new ArrayList<Work>();
        }
        works.addAll(worksArray);
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so set it before works arrive or refresh afterwards.
     */
    public void setScoreMap(Map<Integer, Float> scoreMap) {
        this.scoreMap = scoreMap;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
        final Work work = works.get(i);
        if(clickable){
            viewHolder.currentScoreText.setText(StringDecoder.decode("")+ RatingText.ratingText(work.getScoreMine()));
            viewHolder.averageScoreText.setVisibility(View.GONE);
        }else {
            if(scoreMap != null){
                // Expects an entry for every shown work id, because the looked-up value is unboxed
                // into a float.
                float score = scoreMap.get(work.getId());
                viewHolder.currentScoreText.setText(StringDecoder.decode("")+RatingText.ratingText(score));
            }else{
                viewHolder.currentScoreText.setText("");
            }
            viewHolder.averageScoreText.setText(StringDecoder.decode("")+
                    RatingText.ratingText(work.getScoreActual()));
            viewHolder.averageScoreText.setVisibility(View.VISIBLE);
        }

        Picture pic = work.getPic();
        if(pic != null) {
            try{
                // The image path is used as is when it contains one decoded string; otherwise
                // another decoded string is appended.
                String imgUrl = pic.getImgPath().contains(StringDecoder.decode(""))
                        ?pic.getImgPath():pic.getImgPath()+StringDecoder.decode("");
                RequestOptions options = new RequestOptions().transform(new RoundedCorners(DensityUtils2.dp2px(6.0F)));
                GlideUtil.getGlideFromContext(this.context)
                        .load(imgUrl)
                        .apply(options)
                        .into(viewHolder.pictureView);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            // Two columns: scale to the column width, at most twice as tall as wide
            int width = (AppState.canvasWidth - DensityUtils2.dp2px(33.0F)) / 2;
            // Height scales the picture to the column width and is capped at twice the width. For
            // example, taking 100 px for 33 dp on a 1080 px canvas, width is 490. A 1000×800
            // picture gives 800/(1000/490)=392, and a 1000×3000 one gives 1470, capped to 980.
            int finalHeight = (int) Math.min(pic.getHeight() / (pic.getWidth() * 1.0f / width), width * 2.0f);
            ViewGroup.LayoutParams params;
            // A holder without layout params gets new RelativeLayout params. Otherwise the
            // existing ones are changed in place and set again so that the new size is applied.
            if (viewHolder.pictureView.getLayoutParams() == null) {
                params = new RelativeLayout.LayoutParams(width, finalHeight);
            } else {
                params = viewHolder.pictureView.getLayoutParams();
                params.width = width;
                params.height = finalHeight;
            }
            viewHolder.pictureView.setLayoutParams(params);
        }

        // Bottom height is 16 dp, plus the average text and 4 dp when shown, plus the current
        // score text and 4 dp.
        float height = 0;
        height += DensityUtils2.dp2px(16.0F);
        if (viewHolder.averageScoreText.getVisibility() == View.VISIBLE) {
            // measure(0, 0) passes UNSPECIFIED specs, giving each text its natural height before
            // it has been laid out.
            viewHolder.averageScoreText.measure(0, 0);
            height += viewHolder.averageScoreText.getMeasuredHeight();
            height += DensityUtils2.dp2px(4.0F);
        }
        viewHolder.currentScoreText.measure(0, 0);
        height += viewHolder.currentScoreText.getMeasuredHeight();
        height += DensityUtils2.dp2px(4.0F);

        // The cast assumes the bottom view sits in a RelativeLayout. When no params exist yet,
        // full-width params are created.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) viewHolder.bottomView.getLayoutParams();
        if (rlp == null) {
            rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        rlp.height = (int)height;
        viewHolder.bottomView.setLayoutParams(rlp);

        // A new listener on each bind captures this row's work, and without clickable a tap does
        // nothing.
        viewHolder.pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickable) {
                    Intent intent = new Intent(context, WorkDetailActivity.class);
                    // The work id is passed as a String extra under a decoded key.
                    intent.putExtra(StringDecoder.decode(""), work.getId()+"");
                    context.startActivity(intent);
                }
            }
        });

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_rating_result, viewGroup, false);
        MyViewHolder vh=new MyViewHolder(view);
        return vh;
    }

    @Override
    public int getItemCount() {
        return works!=null ? works.size():0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        MaskImageView pictureView;
        TextView currentScoreText;
        TextView averageScoreText;
        RelativeLayout backgroundView;
        RelativeLayout bottomView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.picIv);
            backgroundView = (RelativeLayout) itemView.findViewById(R.id.bg_view);
            bottomView = itemView.findViewById(R.id.bottom_view);
            currentScoreText = itemView.findViewById(R.id.current_score);
            averageScoreText= itemView.findViewById(R.id.average_score);
        }
    }
}
