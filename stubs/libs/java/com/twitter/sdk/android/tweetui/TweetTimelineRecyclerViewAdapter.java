package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Stand-in for Twitter Kit's timeline adapter: no tweets are fetched, so the list stays empty.
 */
public class TweetTimelineRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private TweetTimelineRecyclerViewAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new IllegalStateException("no tweets");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // This is always 0 here, so no rows are created or bound; Twitter Kit counts the tweets
        // loaded from the timeline.
        return 0;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setTimeline(SearchTimeline timeline) {
            return this;
        }

        public Builder setViewStyle(int styleResId) {
            return this;
        }

        public TweetTimelineRecyclerViewAdapter build() {
            return new TweetTimelineRecyclerViewAdapter();
        }
    }
}
