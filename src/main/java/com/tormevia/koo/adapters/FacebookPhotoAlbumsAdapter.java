/*
 * Lists photo albums as cards with a name, a photo count and a cover image, taken from four
 * parallel lists that share one index per album. Tapping a row, its card or its title starts the
 * album gallery activity with the album's name and id as extras. The row-level listener reads the
 * position when tapped. The card and title listeners capture name and id when the row is bound.
 */
package com.tormevia.koo.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tormevia.koo.R;
import com.tormevia.koo.activities.FacebookPhotoAlbumGalleryActivity;

import java.util.List;

public class FacebookPhotoAlbumsAdapter extends RecyclerView.Adapter<FacebookPhotoAlbumsAdapter.ViewHolder> {
    /**
     * The four lists are parallel: index i in each belongs to the same album, so every insert or
     * removal must touch all of them at the same index.
     */
    private List<String> albumNames;
    private List<String> albumIds;
    private List<String> albumUrls;
    private List<String> albumCounts;

    private Context context;

    /**
     * Inserts at the same index in all four lists before notifying, so getItemCount, which counts
     * albumNames only, stays in step with the other lists.
     */
    public void add(int position, String item) {
        albumNames.add(position, item);
        albumIds.add(position,item);
        albumCounts.add(position,item);
        albumUrls.add(position,item);
        notifyItemInserted(position);
    }

    /**
     * Removes the row's entry from all four lists, so they stay parallel.
     */
    public void remove(int position) {
        albumNames.remove(position);
        albumIds.remove(position);
        albumUrls.remove(position);
        albumCounts.remove(position);
        notifyItemRemoved(position);
    }

    public FacebookPhotoAlbumsAdapter(List<String> names, List<String> ids, List<String> urls, List<String> counts, Context context) {

        this.albumNames = names;
        this.albumIds = ids;
        this.albumUrls = urls;
        this.albumCounts = counts;

        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_facebook_photo_albums, parent, false);
        // The holder gets the adapter's context so that its click handler can start the gallery
        // activity.
        return new ViewHolder(v,context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView txtHeader;
        public TextView txtFooter;
        public View layout;
        public CardView cv;
        public ImageView imageView;

        public ViewHolder(View v, Context ctx) {
            super(v);
            // The whole item view is the click target here. The card and the title get their own
            // listeners in onBindViewHolder.
            v.setOnClickListener(this);
            layout = v;
            context = ctx;
            txtHeader = v.findViewById(R.id.firstLine);
            cv = v.findViewById(R.id.cardView);
            txtFooter = v.findViewById(R.id.photoCount);
            imageView = v.findViewById(R.id.albumImageHolder);
        }

        @Override
        public void onClick(View v) {
            // Position is read at click time rather than bind time, so it follows inserts and
            // removes made after binding. A row being removed or rebound has no position and
            // opens nothing.
            final int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            final String name = albumNames.get(pos);
            final String id = albumIds.get(pos);
            Intent albumGallery = new Intent(context, FacebookPhotoAlbumGalleryActivity.class);
            albumGallery.putExtra("name", name);
            albumGallery.putExtra("id",id);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // activity. With CLEAR_TOP, a gallery instance already in the task is brought forward
            // and the activities above it are closed.
            albumGallery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(albumGallery);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Name and id are captured as finals for the listeners below, so those listeners keep this
        // album even if the lists shift before the next bind.
        final String name = albumNames.get(position);
        final String id = albumIds.get(position);
        holder.txtHeader.setText(name);
        final String url = albumUrls.get(position);
        final String count = albumCounts.get(position);
        holder.txtFooter.setText(count);
        Glide.with(context).load(url).apply(RequestOptions.centerCropTransform().error(R.drawable.add).diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.imageView);

        // A new listener is set on each bind, replacing the one from the holder's last use, so a
        // recycled card always opens the album it currently shows.
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent albumGallery = new Intent(context, FacebookPhotoAlbumGalleryActivity.class);
                albumGallery.putExtra("name", name);
                albumGallery.putExtra("id",id);
                albumGallery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(albumGallery);
            }
        });

        holder.txtHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent albumGallery = new Intent(context, FacebookPhotoAlbumGalleryActivity.class);
                albumGallery.putExtra("name", name);
                albumGallery.putExtra("id",id);
                albumGallery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(albumGallery);
            }
        });
    }
    @Override
    public int getItemCount() {
        // Only albumNames is counted, so the other three lists must be at least as long, or
        // binding throws.
        return albumNames.size();
    }
}
