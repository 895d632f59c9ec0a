/*
 * Shows gifts as a list of image tiles with an amount label, drawing a highlight behind each tile
 * whose entry in the caller's boolean array is true. Every tile uses the same static click
 * listener from the match fragment, which handles selection. The caller can update the borders
 * array it passed in and rebind rows to move the highlight.
 */
package com.tormevia.koo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tormevia.koo.R;
import com.tormevia.koo.fragments.AvailableMatchFragment;
import com.tormevia.koo.models.GiftModel;

import java.util.ArrayList;

public class GiftsMatchAdapter extends RecyclerView.Adapter<GiftsMatchAdapter.GiftHolder> {

    private ArrayList<GiftModel> gifts;
    /**
     * Parallel to gifts: borders[i] decides whether gift i gets the highlight.
     */
    private boolean[] borders;
    private Context context;

    /**
     * Loaded once in the constructor and set on each highlighted row rather than loaded again on
     * every bind.
     */
    final Drawable highlightDrawable;

    public GiftsMatchAdapter(ArrayList<GiftModel> giftList ,boolean[] borders, Context context) {
        this.gifts = giftList;
        this.borders = borders;
        this.context = context;
        highlightDrawable = context.getResources().getDrawable(R.drawable.highlight);
    }

    @Override
    public GiftHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gifts_match,parent,false);
        // The fragment's static listener receives every tile click.
        view.setOnClickListener(AvailableMatchFragment.giftClickListener);
        return new GiftHolder(view);
    }

    @Override
    public void onBindViewHolder(GiftsMatchAdapter.GiftHolder holder, int listPosition) {
        Glide.with(context).asBitmap().load(gifts.get(listPosition).getImageUrl()).apply(RequestOptions.centerCropTransform().error(R.drawable.redrose).diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.giftImage);
        // setBackground exists from API 16 (Jelly Bean). Older devices take the deprecated
        // setBackgroundDrawable, which does the same thing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (borders[listPosition]) {
                holder.border.setBackground(highlightDrawable);
            } else {
                holder.border.setBackground(null);
            }
        }else{
            if (borders[listPosition]) {
                holder.border.setBackgroundDrawable(highlightDrawable);
            } else {
                holder.border.setBackgroundDrawable(null);
            }
        }
        // The amount is turned into a String first; passing an int to setText would make it look
        // up a string resource with that id.
        holder.amountText.setText(String.valueOf(gifts.get(listPosition).getAmount()));
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    class GiftHolder extends RecyclerView.ViewHolder{

        AppCompatImageView giftImage;
        AppCompatTextView amountText;
        View border;

        public GiftHolder(View view) {
            super(view);
            giftImage = view.findViewById(R.id.giftimage);
            amountText= view.findViewById(R.id.amount);
            border = view.findViewById(R.id.border);
        }
    }
}
