package com.mivirel.events.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.events.R;
import com.mivirel.events.helpers.CircleTransform;
import com.mivirel.events.models.SponsorModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Each sponsor shows as a circular logo, bordered and labelled in its type's colour when it has
 * one.
 */
public class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.ViewHolder> {
    // Define the private variables
    private final List<SponsorModel> mSponsorList;
    private final ListItemClickListener mOnClickListener;
    private final Context context;

    public SponsorAdapter(Context context,List<SponsorModel> SponsorList,ListItemClickListener listener) {
        mSponsorList = SponsorList;
        this.context = context;
        mOnClickListener = listener;
    }

    // This method is responsible for creating the item layout
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView;
        itemLayoutView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sponsor, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }


    // Here we will assign the input data into the template
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SponsorModel sponsorObject = mSponsorList.get(position);
        // Without a type or colour the logo gets a plain circle and the type label stays empty,
        // also on a row recycled from a typed sponsor.
        holder.SponsorTypeTextView.setText("");
        if (sponsorObject.getType() == null || sponsorObject.getType().getColor() == null){
            Picasso.with(context).load(sponsorObject.getImageUrl())
                    .transform(new CircleTransform())
                    .fit()
                    .into(holder.SponsorImageView);
        }else {
            // Only "#RRGGBB" or "#AARRGGBB" lengths are parsed; for other lengths no logo is
            // loaded and the label stays empty.
            if (sponsorObject.getType().getColor().length() == 7|| sponsorObject.getType().getColor().length() == 9) {
                int imageBorderColor = Color.parseColor(sponsorObject.getType().getColor());
                Picasso.with(context).load(sponsorObject.getImageUrl())
                        .transform(new CircleTransform(imageBorderColor))
                        .fit()
                        .into(holder.SponsorImageView);
                // E.g. colour "#1E88E5" draws the border and the "(type name)" label in that blue.
                holder.SponsorTypeTextView.setText("("+sponsorObject.getType().getName()+")");
                holder.SponsorTypeTextView.setTextColor(imageBorderColor);
            }
        }

        holder.SponsorTitleTextView.setText(sponsorObject.getName());
        holder.SponsorAddressTextView.setText(sponsorObject.getAddress());

    }

    @Override
    public int getItemCount() {
        return mSponsorList.size();

    }

    // This is my custom viewHolder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView SponsorTitleTextView;
        final TextView SponsorTypeTextView;
        final TextView SponsorAddressTextView;
        final ImageView SponsorImageView;


        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            SponsorTitleTextView = (TextView) itemLayoutView.findViewById(R.id.tv_sponsor_name);
            SponsorTypeTextView = (TextView) itemLayoutView.findViewById(R.id.tv_sponsor_type);
            SponsorAddressTextView = (TextView) itemLayoutView.findViewById(R.id.tv_sponsor_address);
            SponsorImageView = (ImageView) itemLayoutView.findViewById(R.id.iv_sponsor_pic);
            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
                // The listener gets the adapter position, NO_POSITION (-1) when the holder is not
                // bound to an item.
                int clickedPosition = getAdapterPosition();
                mOnClickListener.onListItemClick(clickedPosition);
        }
    }

    // I create this interface for get the value of clickable item
    public interface ListItemClickListener {
        void onListItemClick(int clickedItemIndex);

    }

}
