/*
 * Builds a list of app sections, each with a title and a nested scrolling list of apps, optionally
 * followed by one footer card about a single app. Callers fill it with addSnap and setFooter;
 * getItemCount, getItemViewType and onBindViewHolder all treat the position just after the last
 * section as the footer. Each section's Gravity picks its row layout, the nested list's
 * orientation and its snap helper. The footer's buttons start email, share and store intents, and
 * its card also publishes a click event on RxBus.
 */
package com.alvilix.moreapps;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.alvilix.moreapps.events.RxBus;
import com.alvilix.moreapps.events.RxEvent;
import com.alvilix.moreapps.models.Apps;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class SnapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for the footer row; it must differ from VERTICAL and HORIZONTAL so that
     * onCreateViewHolder can tell the three layouts apart.
     */
    private static final int FOOTER_VIEW = 2;
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
    // Keeps the parent from stealing touch events from the nested list
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
    /**
     * Sections in display order; a section's index here is its adapter position.
     */
    private ArrayList<Snap> mSnaps = new ArrayList<>();
    /**
     * Null means no footer row: getItemCount then returns only mSnaps.size().
     */
    private Apps footer;

    /**
     * A section is kept only if at least one app remains after the running app is filtered out, so
     * a section that lists only this app is dropped.
     */
    public void addSnap(Snap snap) {
        List<Apps> appsList = checkListForThisApp(snap.getApps());
        if (appsList.size() > 0) mSnaps.add(snap);
    }

    // Removes the running app from the given list
    private List<Apps> checkListForThisApp(List<Apps> appsList) {
        List<Apps> returnList = new ArrayList<>();
        for (Apps apps : appsList) {
            if (apps.getStoreID().equalsIgnoreCase(MoreApps.appPackage)) returnList.add(apps);
        }
        appsList.removeAll(returnList);
        return appsList;
    }

    public void setFooter(Apps app) {
        this.footer = app;
    }

    @Override
    public int getItemViewType(int position) {
        // Position mSnaps.size() exists only when a footer is set, because getItemCount adds that
        // one row.
        if (position == mSnaps.size()) {
            return FOOTER_VIEW;
        }
        int gravity = mSnaps.get(position).getGravity();

        // Only CENTER_VERTICAL, TOP and BOTTOM get the vertical row layout; every other gravity,
        // CENTER included, gets the horizontal one.
        if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.TOP || gravity == Gravity.BOTTOM) {
            return SnapAdapter.VERTICAL;
        }
        return SnapAdapter.HORIZONTAL;
    }

    public void clearAdapter() {
        mSnaps.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        if (viewType == FOOTER_VIEW){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.this_app,
                            parent,
                            false);
            return new FooterVH(view);
        }
        if (viewType == SnapAdapter.VERTICAL) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_snap_vertical,
                            parent,
                            false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_snap,
                            parent,
                            false);
        }
        if (viewType == SnapAdapter.VERTICAL) {
            // Only vertical rows get the touch listener, so a vertical nested list keeps its drag
            // gestures while inside this scrolling list.
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setOnTouchListener(mTouchListener);
        }
        return new ViewHolder(view);
    }

    /**
     * Opens the store page for storeID with referrer parameters. Spaces in title become %2520, so
     * "My App" is written as My%2520App.
     */
    private void openMarket(Context context, String storeID, String title) {
        String marketUrl = "https://play.google.com/store/apps/details?id="
                + storeID + "&referrer=utm_source" +
                "%3DMarketing%2520Slide" +
                "%26utm_medium%3D"
                + title
                .replaceAll(" ", "%2520") +
                "%26utm_campaign%3DInhouse%2520promotion";
        try {
            Intent marketIntent = new
                    Intent(Intent.ACTION_VIEW);
            marketIntent
                    .setData(Uri.parse(marketUrl));
            // Sends the intent to the Play Store app first; if no activity can handle it, the
            // catch below sends the same link without a package, so any handler such as a browser
            // can open it.
            marketIntent.setPackage("com.android.vending");
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Intent marketIntent = new
                    Intent(Intent.ACTION_VIEW);
            marketIntent
                    .setData(Uri.parse(marketUrl));
            context.startActivity(marketIntent);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // With footer null, getItemCount leaves out the footer row, so only section holders reach
        // the else branch.
        if (holder instanceof FooterVH && footer !=null){
            FooterVH vh = (FooterVH) holder;
            vh.thisNameTextView.setText(footer.getAppName());
            try {
                // Icon URL is the app_icons_url resource followed by the icon path with "~/"
                // removed, so "~/icons/a.png" becomes "icons/a.png". A NullPointerException, for
                // instance from a null icon path, is logged and the icon is left unset.
                GlideApp.with(vh.thisAppIcon.getContext())
                        .load(vh.thisAppIcon.getContext().getString(R.string.app_icons_url) + footer.getAppIcon().replace("~/", ""))
                        .centerCrop()
                        .into(vh.thisAppIcon);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            vh.ratingBar.setRating(footer.getAverageRating().floatValue());

            // The click listeners read the footer field when they run, not when they are bound, so
            // a later setFooter call changes what they act on.
            vh.supportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String subject = "Report a problem ( "+footer.getAppName()+" 'Android' ) release";

                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", "support@mail.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    view.getContext().startActivity(Intent.createChooser(intent, "Email VIA"));
                }
            });
            vh.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    String body = view.getContext().getString(R.string.share_message) + footer.getStoreID();
                    sendIntent.putExtra(Intent.EXTRA_TEXT,body );
                    sendIntent.setType("text/plain");

                    Intent shareIntent = new Intent(Intent.ACTION_CHOOSER);
                    shareIntent.putExtra(Intent.EXTRA_INTENT, sendIntent);
                    shareIntent.putExtra(Intent.EXTRA_TITLE, "Share VIA");

                    view.getContext().startActivity(shareIntent);

                }
            });
            // Publishes a click event before opening the store. This app's own name resource is
            // passed as the title, so it becomes the utm_medium value.
            vh.thisAppCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String param = footer.getAppName() + " ( 'Android' ) ";
                    RxBus.INSTANCE.publish(new RxEvent.AppClickEvent(param));
                    openMarket(
                            view.getContext(),
                            footer.getStoreID(),
                            vh.ratingBar.getContext().getString(R.string.app_name)
                    );

                }
            });

        }else {

            Snap snap = mSnaps.get(position);
            ViewHolder vh = (ViewHolder) holder;
            vh.snapTextView.setText(snap.getText());
            // START and END give a horizontal list that snaps to its start or end edge.
            if (snap.getGravity() == Gravity.START || snap.getGravity() == Gravity.END) {
                vh.recyclerView.setLayoutManager(new LinearLayoutManager(vh.recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
                // Recycled holders still have the previous snap helper attached; clearing the
                // fling listener first is needed because attachToRecyclerView throws when a
                // different OnFlingListener is already set.
                vh.recyclerView.setOnFlingListener(null);
                new GravitySnapHelper(snap.getGravity()).attachToRecyclerView(vh.recyclerView);
            } else if (snap.getGravity() == Gravity.CENTER_HORIZONTAL || snap.getGravity() == Gravity.CENTER_VERTICAL || snap.getGravity() == Gravity.CENTER) {
                // The centered gravities snap the nearest item to the centre. Only
                // CENTER_HORIZONTAL scrolls horizontally; CENTER and CENTER_VERTICAL scroll
                // vertically.
                vh.recyclerView.setLayoutManager(new LinearLayoutManager(vh.recyclerView.getContext(), snap.getGravity() == Gravity.CENTER_HORIZONTAL ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false));
                vh.recyclerView.setOnFlingListener(null);
                new LinearSnapHelper().attachToRecyclerView(vh.recyclerView);
            } else {
                // Remaining gravities such as TOP and BOTTOM use the default vertical layout
                // manager with an edge snap.
                vh.recyclerView.setLayoutManager(new LinearLayoutManager(vh.recyclerView.getContext()));
                vh.recyclerView.setOnFlingListener(null);
                new GravitySnapHelper(snap.getGravity()).attachToRecyclerView(vh.recyclerView);
            }
            // The first argument is true exactly for the gravities that scroll horizontally above:
            // START, END and CENTER_HORIZONTAL.
            vh.recyclerView.setAdapter(new Adapter(snap.getGravity() == Gravity.START || snap.getGravity() == Gravity.END || snap.getGravity() == Gravity.CENTER_HORIZONTAL, snap.getApps()));

        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the footer when it is set, for example 3 sections plus a footer give 4
        // rows.
        return footer == null?mSnaps.size():mSnaps.size() + 1;
    }

    @SuppressWarnings("WeakerAccess")
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView snapTextView;
        public RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            snapTextView = itemView.findViewById(R.id.snapTextView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }
    /**
     * Holds the views of the footer card, all looked up once from the this_app layout.
     */
    public static class FooterVH extends RecyclerView.ViewHolder {
        public ImageView thisAppIcon;
        public TextView thisNameTextView;
        public AppCompatButton supportButton;
        public AppCompatButton shareButton;
        public MaterialRatingBar ratingBar;
        public CardView thisAppCard;

        public FooterVH(View itemView) {
            super(itemView);


            thisAppIcon = itemView.findViewById(R.id.this_imageView);
            thisNameTextView = itemView.findViewById(R.id.this_nameTextView);
            supportButton = itemView.findViewById(R.id.support_button);
            shareButton = itemView.findViewById(R.id.share_button);
            ratingBar = itemView.findViewById(R.id.this_star_rating);
            thisAppCard = itemView.findViewById(R.id.this_app_cardview);

        }
    }
}
