/*
 * Renders people in a RecyclerView in one of two modes, chosen by whether a tab name was given.
 * Without a tab name it uses the network row layout with a contact icon; with one it uses the
 * request row layout with accept and remove buttons. onCreateViewHolder and the inner ViewHolder
 * both branch on mTabName to pick the layout and its view ids, and onBindViewHolder fills photo,
 * name, job title and company from the shared list. Every tap goes to a ListItemClickListener, and
 * the button callbacks also receive the backing list and this adapter.
 */
package com.mivirel.events.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivirel.events.R;
import com.mivirel.events.helpers.CircleTransform;
import com.mivirel.events.models.NetworkModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.ViewHolder> {

    private final Context context;
    private final List<NetworkModel> mNetworkList;
    private final ListItemClickListener mOnClickListener;
    /**
     * Null selects network mode and any non-null value selects request mode; a value equal to the
     * accepted string resource shows the remove button instead of accept.
     */
    private String mTabName;

    /**
     * Leaves mTabName null, so rows use the network layout. The list is held by reference, not
     * copied, so changes the caller makes appear after a notify call.
     */
    public NetworkAdapter(Context context, List<NetworkModel> networkList, ListItemClickListener mOnClickListener) {
        this.mNetworkList = networkList;
        this.context = context;
        this.mOnClickListener = mOnClickListener;
    }

    /**
     * Request-tab mode: the tab name decides the layout and which action button each row shows.
     */
    public NetworkAdapter(Context context, ArrayList<NetworkModel> networkList, String mTabName, ListItemClickListener mOnClickListener) {
        this.mNetworkList = networkList;
        this.context = context;
        this.mOnClickListener = mOnClickListener;
        this.mTabName = mTabName;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView;
        // The same null test in the ViewHolder constructor has to agree with this one, because
        // each layout has its own view ids.
        if (mTabName != null) {
            itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_request_tab, parent, false);
        } else {
            itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_network, parent, false);
        }
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Loads the photo cropped to a circle, scaled to fit the image view and centred inside it.
        Picasso.with(context)
                .load(mNetworkList.get(position).getImageUrl())
                .transform(new CircleTransform())
                .fit()
                .centerInside()
                .into(holder.networkPersonImageView);

        holder.networkNameTextView.setText(mNetworkList.get(position).getName());
        holder.networkJobTitleTextView.setText(mNetworkList.get(position).getJobTitle());
        holder.networkCompanyNameTextView.setText(mNetworkList.get(position).getCompanyName());

        // Only request mode has the buttons; in network mode both fields are null and are left
        // alone. Visibility is set in both branches, so a recycled row never keeps another row's
        // button state.
        if (mTabName != null) {
            if (mTabName.equals(context.getResources().getString(R.string.accepted))) {
                holder.acceptButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.VISIBLE);
            } else {
                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.removeButton.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mNetworkList.size();
    }

    /**
     * Inner, not static, so it can read mTabName, mNetworkList and the listener of its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Button acceptButton, removeButton;
        TextView networkNameTextView, networkJobTitleTextView, networkCompanyNameTextView;
        ImageView networkPersonImageView, networkContactImageView;
        ProgressBar progressBar;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            if (mTabName != null) {
                networkNameTextView = itemLayoutView.findViewById(R.id.tv_request_name);
                networkJobTitleTextView = itemLayoutView.findViewById(R.id.tv_request_job_title);
                networkCompanyNameTextView = itemLayoutView.findViewById(R.id.tv_request_company_name);
                networkPersonImageView = itemLayoutView.findViewById(R.id.iv_request_pic);
                progressBar = itemLayoutView.findViewById(R.id.progress_bar_add_loading);
                acceptButton = itemLayoutView.findViewById(R.id.button_accept);
                removeButton = itemLayoutView.findViewById(R.id.button_remove);
                // Button clicks and the row click share the single onClick below, which tells them
                // apart by view identity.
                acceptButton.setOnClickListener(this);
                removeButton.setOnClickListener(this);
            } else {
                networkNameTextView = itemLayoutView.findViewById(R.id.tv_network_name);
                networkJobTitleTextView = itemLayoutView.findViewById(R.id.tv_network_job_title);
                networkCompanyNameTextView = itemLayoutView.findViewById(R.id.tv_network_company_name);
                networkPersonImageView = itemLayoutView.findViewById(R.id.iv_network_pic);
                networkContactImageView = itemLayoutView.findViewById(R.id.iv_network_contact);
                progressBar = itemLayoutView.findViewById(R.id.progress_bar_add_loading);

                networkContactImageView.setOnClickListener(this);
            }
            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Can be RecyclerView.NO_POSITION (-1) if the row was removed before layout caught up;
            // the value is passed to the listener unchanged.
            int clickedPosition = getAdapterPosition();

            // Views the current mode never looked up are null, so comparing against them never
            // matches; taps on the rest of the row fall through to the final branch.
            if (view == acceptButton) {
                mOnClickListener.onAcceptButtonClick(clickedPosition, progressBar, acceptButton, mNetworkList, NetworkAdapter.this);
            } else if (view == removeButton) {
                mOnClickListener.onRemoveButtonClick(clickedPosition, progressBar, removeButton, mNetworkList, NetworkAdapter.this);
            } else if (view == networkContactImageView) {
                mOnClickListener.onPersonIconClick(clickedPosition, progressBar, networkContactImageView);
            } else {
                mOnClickListener.onListItemClick(clickedPosition);
            }
        }
    }

    /**
     * Callbacks for row taps. The accept and remove callbacks get the progress bar, the button,
     * the list and this adapter, so a handler can show loading state and change the same list the
     * adapter draws.
     */
    public interface ListItemClickListener {
        void onListItemClick(int clickedItemIndex);

        void onPersonIconClick(int clickedItemIndex, ProgressBar progressBar, ImageView networkContactImageView);

        void onAcceptButtonClick(int position, ProgressBar progressBar, Button acceptButton, List<NetworkModel> networkList, NetworkAdapter networkAdapter);

        void onRemoveButtonClick(int position, ProgressBar progressBar, Button removeButton, List<NetworkModel> networkList, NetworkAdapter networkAdapter);
    }
}
