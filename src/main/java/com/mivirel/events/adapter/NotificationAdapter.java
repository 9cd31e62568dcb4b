/*
 * Shows notifications in a RecyclerView, one item_notification row each, with a circular picture,
 * a title and the body text. onBindViewHolder reads the shared list by position. The ViewHolder
 * forwards a tap on a whole row, as its adapter position, to the ListItemClickListener given at
 * construction.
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
import com.mivirel.events.helpers.CircleTransform;
import com.mivirel.events.models.NotificationModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Used only for Picasso; rows are inflated with the parent's context.
     */
    private final Context context;
    private final List<NotificationModel> mNotificationList;
    private final ListItemClickListener mOnClickListener;

    public NotificationAdapter(Context context, List<NotificationModel> notificationList, ListItemClickListener mOnClickListener) {
        this.mNotificationList = notificationList;
        this.context = context;
        this.mOnClickListener = mOnClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The picture is cropped to a circle and scaled to fit; unlike the network rows, no
        // centerInside is applied.
        Picasso.with(context)
                .load(mNotificationList.get(position).getImageURl())
                .transform(new CircleTransform())
                .fit()
                .into(holder.notificationImageView);

        holder.notificationTitleTextView.setText(mNotificationList.get(position).getTitle());
        // The body text goes into the view whose id names an address, so the layout id and the
        // data field differ.
        holder.notificationAddressTextView.setText(mNotificationList.get(position).getBody());
    }

    @Override
    public int getItemCount() {
        return mNotificationList.size();
    }

    public interface ListItemClickListener {
        void onListItemClick(int clickedItemIndex);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView notificationTitleTextView, notificationAddressTextView;
        ImageView notificationImageView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            notificationTitleTextView = itemLayoutView.findViewById(R.id.tv_notification_title);
            notificationAddressTextView = itemLayoutView.findViewById(R.id.tv_notification_address);
            notificationImageView = itemLayoutView.findViewById(R.id.iv_notification_pic);
            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Can be RecyclerView.NO_POSITION (-1) if the row is already gone; it is forwarded
            // unchanged.
            int clickedPosition = getAdapterPosition();
            mOnClickListener.onListItemClick(clickedPosition);
        }
    }
}
