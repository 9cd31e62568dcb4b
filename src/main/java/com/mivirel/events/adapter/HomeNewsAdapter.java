/*
 * Binds a list of NewsModel items to rows inflated from item_home_news. onCreateViewHolder
 * inflates a row, and its ViewHolder looks up the image, title and date views once.
 * onBindViewHolder then fills those views for a position, loading the image through Picasso. The
 * ViewHolder registers itself as the row's click listener and passes the row's current adapter
 * position to the ListItemClickListener given to the constructor, so the caller maps that index
 * back to its own list.
 */
package com.mivirel.events.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.events.R;
import com.mivirel.events.models.NewsModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each news item's image, title and date in the home grid. Row taps go to the listener by
 * position.
 */
public class HomeNewsAdapter extends RecyclerView.Adapter<HomeNewsAdapter.ViewHolder> {

    private final Context context;
    private final List<NewsModel> mNewsList;
    private final ListItemClickListener mOnClickListener;

    public HomeNewsAdapter(Context context, ArrayList<NewsModel> newsList, ListItemClickListener mOnClickListener) {
        // The caller's list is kept by reference, so later changes to it show here once the
        // adapter is notified.
        this.mNewsList = newsList;
        this.context = context;
        this.mOnClickListener = mOnClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_news, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // fit() makes Picasso wait until the ImageView has been measured, then scale the image to
        // that size.
        Picasso.with(context)
                .load(mNewsList.get(position).getImageUrl())
                .fit()
                .into(holder.newsImageView);

        holder.newsTitleTextView.setText(mNewsList.get(position).getTitle());
        holder.newsDateTextView.setText(mNewsList.get(position).getDate());
    }

    @Override
    public int getItemCount() {
        return mNewsList.size();
    }

    public interface ListItemClickListener {
        void onListItemClick(int clickedItemIndex);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView newsTitleTextView, newsDateTextView;
        ImageView newsImageView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            newsTitleTextView = itemLayoutView.findViewById(R.id.tv_news_title);
            newsDateTextView = itemLayoutView.findViewById(R.id.tv_news_date);
            newsImageView = itemLayoutView.findViewById(R.id.iv_news);
            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() is RecyclerView.NO_POSITION (-1) when the row has no current
            // position, and that value reaches the listener unchanged.
            mOnClickListener.onListItemClick(getAdapterPosition());
        }
    }
}
