/*
 * Lists SpeakerModel items in one of two modes fixed at construction, SESSION_SPEAKERS or
 * FRAGMENT_SPEAKERS. The mode decides which layout is inflated, whether company names are bound
 * and which view reports clicks, while every position gets the same view type. Each bind loads the
 * speaker's photo as a circle through Picasso and sets the name and job title. Clicks pass the
 * adapter position to ListItemClickListener.
 */
package com.mivirel.events.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.events.R;
import com.mivirel.events.helpers.CircleTransform;
import com.mivirel.events.models.SpeakerModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.ViewHolder> {
    private List<SpeakerModel> mSpeakerList;
    private ListItemClickListener mOnClickListener;
    private Context context;
    public static final int SESSION_SPEAKERS = 0;
    public static final int FRAGMENT_SPEAKERS = 1;
    /**
     * Any value other than SESSION_SPEAKERS behaves as FRAGMENT_SPEAKERS for layout and clicks,
     * but company names are bound only when it equals FRAGMENT_SPEAKERS exactly.
     */
    private int activityName;

    public SpeakerAdapter(Context context, List<SpeakerModel> speakerList, int activityName,ListItemClickListener listener) {
        mSpeakerList = speakerList;
        this.context = context;
        this.activityName = activityName;
        mOnClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView;
        if (viewType == SESSION_SPEAKERS) {
            itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session_speaker, parent, false);
        } else {
            itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speaker, parent, false);
        }
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same type for every position, so one adapter never mixes the two layouts.
        if (activityName == SESSION_SPEAKERS) {
            return SESSION_SPEAKERS;
        } else {
            return FRAGMENT_SPEAKERS;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Reads the holder's adapter position rather than the position argument.
        SpeakerModel speakerModel = mSpeakerList.get(holder.getAdapterPosition());
        // The launcher icon shows while the photo loads and replaces the photo if loading fails.
        Picasso.with(context).
                load(speakerModel.getImageUrl())
                .transform(new CircleTransform())
                .fit()
                .error(R.mipmap.ic_launcher_round)
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.speakerPersonImageView);
        holder.speakerNameTextView.setText(speakerModel.getName());
        holder.speakerJobTitleTextView.setText(speakerModel.getJobTitle());
        // Company names are only shown in the non-session mode; an empty name hides the view, and
        // any other shows it again on a recycled row.
        if (activityName == FRAGMENT_SPEAKERS) {
            holder.speakerCompanyNameTextView.setText(speakerModel.getCompanyName());
            if (speakerModel.getCompanyName().isEmpty()) {
                holder.speakerCompanyNameTextView.setVisibility(View.GONE);
            } else {
                holder.speakerCompanyNameTextView.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public int getItemCount() {
        return mSpeakerList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView speakerNameTextView;
        final TextView speakerJobTitleTextView;
        final TextView speakerCompanyNameTextView;
        final TextView askSpeakerTextView;
        final ImageView speakerPersonImageView;


        /**
         * ViewHolder is an inner class and reads the adapter's mode directly; the constructor sets
         * that mode before any holder is created.
         */
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            speakerNameTextView = (TextView) itemLayoutView.findViewById(R.id.tv_speaker_name);
            speakerJobTitleTextView = (TextView) itemLayoutView.findViewById(R.id.tv_speaker_job_title);
            speakerCompanyNameTextView = (TextView) itemLayoutView.findViewById(R.id.tv_speaker_company_name);
            askSpeakerTextView = (TextView) itemLayoutView.findViewById(R.id.tv_ask_speaker);
            speakerPersonImageView = (ImageView) itemLayoutView.findViewById(R.id.iv_speaker_pic);
            // In session mode only the ask-speaker text is clickable; in the other mode the whole
            // row is.
            if(activityName == SESSION_SPEAKERS){
                askSpeakerTextView.setOnClickListener(this);
            }else{
                itemLayoutView.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View v) {
            // The same listener receives positions from either click target, so the caller can't
            // tell which view was tapped.
            int clickedPosition = getAdapterPosition();
            mOnClickListener.onListItemClick(clickedPosition);
        }
    }

    // I create this interface for get the value of clickable item
    public interface ListItemClickListener {
        void onListItemClick(int clickedItemIndex);

    }
}
