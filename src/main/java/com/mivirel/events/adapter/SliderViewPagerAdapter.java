/*
 * Pages a list of NewsModel items in a ViewPager slider; each page shows the news image, title and
 * date, and a tap opens NewsDetailsActivity with the item's id. instantiateItem builds and adds a
 * fresh page view and returns that view as the page key. isViewFromObject matches by identity, and
 * destroyItem removes the same view, so page views are never reused.
 */
package com.mivirel.events.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.events.R;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.models.NewsModel;
import com.mivirel.events.views.NewsDetailsActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SliderViewPagerAdapter extends PagerAdapter {

    // Define the private variables
    private final Context mContext;
    /**
     * Held by reference; getCount and each page read it directly.
     */
    private final ArrayList<NewsModel> mListOfNews;

    // Constructor
    public SliderViewPagerAdapter(Context context, ArrayList<NewsModel> listOfNews) {
        mContext = context;
        mListOfNews = listOfNews;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // This method is responsible to show the slider view

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert layoutInflater != null;
        // get the template layout
        View view = layoutInflater.inflate(R.layout.item_slider_view, container, false);
        ImageView newsImageView = (ImageView) view.findViewById(R.id.iv_news);
        String imageUrl = mListOfNews.get(position).getImageUrl();
        // Picasso loads asynchronously, and fit() scales the image to the view's measured size.
        Picasso.with(mContext)
                .load(imageUrl).fit()
                .into(newsImageView);

        // Cast all items
        final TextView newsTitleTextView = (TextView) view.findViewById(R.id.tv_news_title);
        TextView newsDateTextView = (TextView) view.findViewById(R.id.tv_news_date);
        // Put the value in all items
        newsTitleTextView.setText(mListOfNews.get(position).getTitle());
        newsDateTextView.setText(mListOfNews.get(position).getDate());
        // it is for getting the click event
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open new activity
                Intent intent = new Intent(mContext, NewsDetailsActivity.class);
                // position is captured when the page is built, so a tap opens whichever item was
                // at that index at that time.
                intent.putExtra(Helper.NEWS_ID, mListOfNews.get(position).getID());
                mContext.startActivity(intent);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // return the number of items
        return mListOfNews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page View itself as its key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Remove the page view from the container
        View view = (View) object;
        container.removeView(view);

    }


}
