/*
 * Binds a list of StartUpModel items into RecyclerView rows in one of two modes, fixed when the
 * adapter is built. Without a tab name it shows start-up rows whose whole row and booking icon are
 * clickable; with a tab name it shows appointment rows with reschedule and cancel buttons.
 * onCreateViewHolder and the inner ViewHolder both test the adapter's mTabName, one to pick the
 * layout and the other to pick which view IDs to look up, so the two tests must stay in step.
 * Every click becomes a call on the ListItemClickListener with the row's adapter position.
 */
package com.mivirel.events.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.events.R;
import com.mivirel.events.helpers.CircleTransform;
import com.mivirel.events.models.StartUpModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StartUpAdapter extends RecyclerView.Adapter<StartUpAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder read the caller's own
     * list.
     */
    private final List<StartUpModel> mStartUpList;
    private final Context context;
    private final ListItemClickListener mOnClickListener;
    /**
     * Null selects start-up mode. Only the second constructor sets it and nothing changes it
     * afterwards, so every row of one adapter uses the same layout.
     */
    private String mTabName;

    /*
     * Constructor
     */
    public StartUpAdapter(Context context, List<StartUpModel> startUpList, ListItemClickListener listener) {
        // Leaves mTabName null, so rows use the start-up layout with its booking icon.
        mStartUpList = startUpList;
        this.context = context;
        mOnClickListener = listener;
    }

    /**
     * Any non-null tab name selects appointment rows. onBindViewHolder compares it with the
     * accepted string resource to decide which buttons appear.
     */
    public StartUpAdapter(Context context, ArrayList<StartUpModel> startUpList, String tabName, ListItemClickListener listener) {
        mStartUpList = startUpList;
        this.context = context;
        mOnClickListener = listener;
        mTabName = tabName;
    }

    /*
     * Interface
     */

    public interface ListItemClickListener {
        /**
         * Each callback receives the value of getAdapterPosition. That value can be
         * RecyclerView.NO_POSITION (-1) when a row is clicked while the adapter is being updated.
         */
        void onListItemClick(int clickedItemIndex);

        void onIconBookingClick(int clickedItemIndex);

        void onCancelButtonClick(int clickedItemIndex);

        void onRescheduleButtonClick(int clickedItemIndex);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView;
        // Must match the test in the ViewHolder constructor, because the holder looks up view IDs
        // that exist only in the layout chosen here.
        if(mTabName!=null){
            itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appointment_tab, parent, false);
        }else {
            itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_start_up, parent, false);
        }
        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        Picasso.with(context).load(mStartUpList.get(position).getImageURl()).transform(new CircleTransform()).fit().into(holder.startUpImageView);
        holder.startUpTitleTextView.setText(mStartUpList.get(position).getStartupName());
        holder.startUpAddressTextView.setText(mStartUpList.get(position).getTitle());
        // In start-up mode the buttons are null, so this block must stay behind the tab-name
        // check.
        if(mTabName!=null){
            // Example: on the accepted tab only cancel shows. On any other tab, reschedule also
            // shows and cancel gets a grey background.
            if (mTabName.equals(context.getResources().getString(R.string.accepted))) {
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.rescheduleButton.setVisibility(View.GONE);
            } else {
                holder.rescheduleButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                // The background is set only here and never reset. That works because every row of
                // this adapter takes the same branch.
                holder.cancelButton.setBackgroundColor(context.getResources().getColor(R.color.divider_grey));
            }
        }
    }

    // inner class to hold a reference to each item of RecyclerView

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView startUpTitleTextView, startUpAddressTextView;
        ImageView startUpImageView, startUPBookingImageView;
        Button rescheduleButton, cancelButton;

        /*
        * Constructor
        * */
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            // Views that are not looked up stay null: the booking icon in appointment mode, and
            // the two buttons in start-up mode.
            if(mTabName!=null){
                startUpTitleTextView = (TextView) itemLayoutView.findViewById(R.id.tv_appointment_title);
                startUpAddressTextView = (TextView) itemLayoutView.findViewById(R.id.tv_appointment_address);
                startUpImageView = (ImageView) itemLayoutView.findViewById(R.id.iv_appointment_pic);
                rescheduleButton = (Button) itemLayoutView.findViewById(R.id.button_reschedule);
                cancelButton = (Button) itemLayoutView.findViewById(R.id.button_cancel);

                //Handel click events
                rescheduleButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
            }else {
                startUpTitleTextView = (TextView) itemLayoutView.findViewById(R.id.tv_start_up_title);
                startUpAddressTextView = (TextView) itemLayoutView.findViewById(R.id.tv_start_up_address);
                startUpImageView = (ImageView) itemLayoutView.findViewById(R.id.iv_start_up_pic);
                startUPBookingImageView = (ImageView) itemLayoutView.findViewById(R.id.iv_start_up_booking);

                //Handel click events
                itemLayoutView.setOnClickListener(this);
                startUPBookingImageView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // Read at click time rather than bind time, so the index stays right after items are
            // inserted or removed above this row.
            int clickedPosition = getAdapterPosition();
            // Matching is by identity, and a null field never equals the clicked view. In start-up
            // mode, any click not on the booking icon therefore falls through to onListItemClick.
            if (view == rescheduleButton) {
                mOnClickListener.onRescheduleButtonClick(clickedPosition);
            } else if (view == cancelButton) {
                mOnClickListener.onCancelButtonClick(clickedPosition);
            } else if (view == startUPBookingImageView) {
                mOnClickListener.onIconBookingClick(clickedPosition);
            } else {
                mOnClickListener.onListItemClick(clickedPosition);
            }
        }

    }

    /*
    * Return number of items
    */

    @Override
    public int getItemCount() {
        // Additions to the shared list show up only after the caller notifies the adapter.
        return mStartUpList.size();
    }
}
