/*
 * Binds a list of Apps to RecyclerView items inflated from adapter_app: the name, the rating, an
 * icon loaded through GlideApp, and a click that hands the store ID to MyUtils.openMarket.
 */
package com.alvilix.moreapps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvilix.moreapps.models.Apps;
import com.alvilix.utils.MyUtils;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * The apps of one row: icon, name and rating; a tap opens the app's store page. In a vertical row
 * each item takes the full width.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    private boolean mHorizontal;
    /**
     * The caller's list is kept, not copied, and getItemCount reads its size on every call.
     */
    private List<Apps> mApps;

    public Adapter(boolean horizontal, List<Apps> apps) {
        mHorizontal = horizontal;
        mApps = apps;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the view the parent's layout
        // params, which the next line changes; the RecyclerView attaches the view later.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_app, parent, false);
        if (!mHorizontal) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Apps app = mApps.get(position);
        holder.nameTextView.setText(app.getAppName());
        // getAverageRating is a boxed Double, so an app without a rating throws
        // NullPointerException here.
        holder.ratingBar.setRating(app.getAverageRating().floatValue());
        GlideApp.with(holder.imageView.getContext())
                .load(holder.imageView.getContext().getString(R.string.app_icons_url) + app.getAppIcon().replace("~/", ""))
                .centerCrop()
                .into(holder.imageView);
        // A new listener on each bind replaces the previous app's listener when a holder is
        // recycled.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtils.openMarket(view.getContext(), app.getStoreID());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameTextView;
        public MaterialRatingBar ratingBar;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.app_imageView);
            nameTextView = itemView.findViewById(R.id.app_nameTextView);
            ratingBar = itemView.findViewById(R.id.app_star_rating);
        }
    }
}
