/*
 * Shows a conference schedule in a RecyclerView where each SessionModel is either a header row or
 * a session row, chosen by comparing its type string with "head" and "session". getItemViewType
 * maps the type to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills either the header title or the session's colour marker, texts, speaker
 * avatars, divider and favourite icon. Tapping the icon posts the session id to a favourite or
 * unfavourite endpoint through ServiceHandler. The network callback arrives off the main thread,
 * so every view and list change is posted back through the Activity's runOnUiThread. Taps on
 * session rows go to ListItemClickListener with the adapter position.
 */
package com.mivirel.events.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivirel.events.R;
import com.mivirel.events.helpers.APIsUrls;
import com.mivirel.events.helpers.CircleTransform;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.HelperAPI;
import com.mivirel.events.helpers.ServiceHandler;
import com.mivirel.events.models.SessionModel;
import com.mivirel.events.models.SpeakerModel;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.ViewHolder> {
    // Define the private variables
    private final List<SessionModel> mSessionList;
    /**
     * Receives the adapter position of tapped session rows; taps on header rows never reach it.
     */
    private final ListItemClickListener mOnClickListener;
    /**
     * Used for resources, toasts and Picasso, and each network callback casts it to Activity to
     * post back to the main thread, so it must be an Activity instance.
     */
    private final Context context;
    /**
     * Type strings compared with SessionModel.getType(). Header binding needs an exact "head",
     * while getItemViewType treats every type that is not "session" as a header.
     */
    private static String HEADER_TYPE_KEY = "head";
    private static String SESSION_TYPE_KEY = "session";
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private static int HEADER_TYPE = 0;
    private static int SESSION_TYPE = 1;
    /**
     * Only its nullness is read: when it is non-null, a successful unfavourite also removes the
     * session from the list.
     */
    private String tabName;

    /**
     * The list is kept by reference, not copied, so removing a session on unfavourite also changes
     * the caller's list.
     */
    public SessionAdapter(Context context, List<SessionModel> SessionList, String tabName, ListItemClickListener listener) {
        mSessionList = SessionList;
        this.context = context;
        mOnClickListener = listener;
        this.tabName = tabName;
    }

    // This method is responsible for creating the item layout
    @Override
    public SessionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView;
        // getItemViewType only ever returns SESSION_TYPE or HEADER_TYPE, so one of these two
        // branches is taken.
        if (viewType == SESSION_TYPE) {
            itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session, parent, false);
        } else {
            itemLayoutView = null;
            if (viewType == HEADER_TYPE) {
                itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session_header, parent, false);
            }
        }
        // One ViewHolder class serves both layouts. findViewById returns null for ids that a
        // layout lacks, so each bind touches only the fields for its own row type.
        SessionAdapter.ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a model with type "session" gives SESSION_TYPE (1), while "head" or any other
        // string gives HEADER_TYPE (0).
        String sessionType = mSessionList.get(position).getType();

        if (sessionType.equals(SESSION_TYPE_KEY)) {
            return SESSION_TYPE;
        } else {
            return HEADER_TYPE;
        }

    }

    // Here we will assign the input data into the template
    @Override
    public void onBindViewHolder(final SessionAdapter.ViewHolder holder, int position) {
        final SessionModel sessionModel = mSessionList.get(position);
        // A type that matches neither key gets a header holder from getItemViewType but is left
        // unbound here.
        if (sessionModel.getType().equals(HEADER_TYPE_KEY)) {
            holder.headerTitleTextView.setText(sessionModel.getTitle());
        } else if (sessionModel.getType().equals(SESSION_TYPE_KEY)) {
            // Only "#RRGGBB" (7 chars) or "#AARRGGBB" (9 chars) reach Color.parseColor, which
            // throws on malformed strings. For other lengths the holder keeps whatever marker
            // colour it already had.
            if (sessionModel.getRondomColor().length() == 7 || sessionModel.getRondomColor().length() == 9) {
                int color = Color.parseColor(sessionModel.getRondomColor());
                holder.sideMarkerView.setBackgroundColor(color);
            }
            holder.sessionTitleTextView.setText(sessionModel.getSessionTitle());
            holder.sessionTimeTextView.setText(sessionModel.getTime());
            holder.sessionLocationTextView.setText(sessionModel.getLocation());
            // A recycled holder may still show another row's spinner.
            hideProgress(holder);
            // The flag is a string; only an exact "true" shows the filled icon and, on click,
            // picks the unfavourite call.
            if (sessionModel.getIsFavourate().equals("true")){
                holder.sessionIconFavouriteImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite));
            }else {
                holder.sessionIconFavouriteImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_border));

            }
            // A new listener is set on every bind, so it captures this bind's sessionModel and
            // holder; the flag is read when the click happens, not at bind time.
            holder.sessionIconFavouriteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without an access token nothing is sent; only the plz_login toast is shown.
                    if(Helper.ACCESS_TOKEN_VALUE == null){
                        Toast.makeText(context,context.getString(R.string.plz_login),Toast.LENGTH_LONG).show();

                    }else {
                    // The spinner replaces the icon until a callback hides it, so the icon cannot
                    // be tapped again while the request is running.
                    showProgress(holder);

                String postObject = "";
                try {
                    // The request body is {"sessionID": id}. If building it throws, postObject
                    // stays an empty string and the request is still sent.
                    JSONObject jsonObject = new JSONObject().accumulate("sessionID", sessionModel.getId());
                    postObject = jsonObject.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (sessionModel.getIsFavourate().equals("true")) {
                    // OkHttp runs this Callback on a background thread, which is why every UI
                    // change below goes through runOnUiThread.
                    ServiceHandler.postApiResponse(APIsUrls.UN_FAVOURITE_ACTION, postObject, Helper.ACCESS_TOKEN_VALUE, new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {

                            e.printStackTrace();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Every failure restores the icon; these two messages toast a
                                    // connection check, any other an unexpected error.
                                    hideProgress(holder);
                                    if (context.getString(R.string.connect_time_out).equals(e.getMessage()) || context.getString(R.string.network_unreachable).equals(e.getMessage())) {
                                        Toast.makeText(context, context.getString(R.string.check_connection), Toast.LENGTH_LONG).show();

                                    } else {
                                        Toast.makeText(context, context.getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            //hide Progress
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress(holder);
                                }
                            });

                            // get response
                            final String jsonResponse = HelperAPI.checkResponse(context, response);
                            // checkResponse runs on the callback thread. Only a non-null result
                            // counts as success; otherwise the row just loses its spinner from the
                            // runnable posted above.
                            if (jsonResponse != null) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Hiding again has no extra effect, because both posted
                                        // runnables set the same visibilities.
                                        hideProgress(holder);
                                        // With a non-null tabName the unfavourited session is
                                        // also dropped from the list, wherever its row is now.
                                        if (tabName != null) {
                                            mSessionList.remove(sessionModel);
                                        }
                                        // The flag is only flipped after the server accepts, so
                                        // the next bind and the next click see the new state; the
                                        // rebind shows it on the row that holds the session now.
                                        sessionModel.setIsFavourate("false");
                                        notifyDataSetChanged();
                                        Toast.makeText(context,context.getString(R.string.updated_successfully),Toast.LENGTH_LONG).show();

                                    }
                                });

                            }

                        }
                    });
                } else {
                    // This favourite path mirrors the unfavourite call but never removes the
                    // session, even when tabName is set.
                    ServiceHandler.postApiResponse(APIsUrls.FAVOURITE_ACTION, postObject, Helper.ACCESS_TOKEN_VALUE, new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress(holder);
                                    if (context.getString(R.string.connect_time_out).equals(e.getMessage()) || context.getString(R.string.network_unreachable).equals(e.getMessage())) {
                                        Toast.makeText(context, context.getString(R.string.check_connection), Toast.LENGTH_LONG).show();

                                    } else {
                                        Toast.makeText(context, context.getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }


                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            //hide Progress
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress(holder);
                                }
                            });

                            // get response
                            final String jsonResponse = HelperAPI.checkResponse(context, response);
                            if (jsonResponse != null) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress(holder);
                                        // The flag is set only after the server accepts, so a
                                        // failed request leaves the outline icon in place.
                                        sessionModel.setIsFavourate("true");
                                        notifyDataSetChanged();
                                        Toast.makeText(context,context.getString(R.string.updated_successfully),Toast.LENGTH_LONG).show();

                                    }
                                });
                            }
                        }
                    });

                }
            }
        }});
            // Speaker avatars are rebuilt on every bind. Clearing first stops a recycled holder
            // from showing or piling up another row's avatars.
            holder.sessionSpeakersLayout.removeAllViews();
            ArrayList<SpeakerModel> speakerList = sessionModel.getSpeakers();
            if (speakerList.size() > 0) {
                Log.d("devtag", speakerList.size() + " ");
                // Right after removeAllViews the child count is 0, so this holds for every
                // non-empty speaker list; for example, 3 speakers add three ImageViews.
                if(holder.sessionSpeakersLayout.getChildCount()<sessionModel.getSpeakers().size()){
                    for (int i = 0; i < speakerList.size(); i++) {
                        ImageView speakerImageView = new ImageView(context);
                        // These sizes are raw pixels, 90 by 90, not scaled for screen density.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(90, 90);
                        speakerImageView.setLayoutParams(params);
                        // Picasso loads each image asynchronously, crops it to a circle through
                        // CircleTransform and fits it to the 90px view.
                        Picasso.with(context).load(speakerList.get(i).getImageUrl()).transform(new CircleTransform()).fit().into(speakerImageView);
                        holder.sessionSpeakersLayout.addView(speakerImageView);
                    }
                }

            } else {
                holder.sessionSpeakersLayout.removeAllViews();
            }
            // The last row has no next row; otherwise the divider is hidden when the next row
            // starts a new header section, and shown again on a recycled holder.
            holder.dividerView.setVisibility(View.VISIBLE);
            // Example: with 5 items, position 4 skips the check, and position 2 hides its divider
            // when item 3 has type "head".
            if (position < mSessionList.size() - 1) {
                if (mSessionList.get(position + 1).getType().equals(HEADER_TYPE_KEY)) {
                    holder.dividerView.setVisibility(View.GONE);

                }
            }


        }

    }

    @Override
    public int getItemCount() {
        return mSessionList.size();

    }

    // This is my custom viewHolder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Fields for both row types are looked up in every holder; any that the inflated layout
         * lacks are null.
         */
        final TextView headerTitleTextView;
        final TextView sessionTitleTextView;
        final TextView sessionTimeTextView;
        final TextView sessionLocationTextView;
        final ImageView sessionIconFavouriteImageView;
        final LinearLayout sessionSpeakersLayout;
        View sideMarkerView;
        View dividerView;
        private ProgressBar progressBar;
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            headerTitleTextView = (TextView) itemLayoutView.findViewById(R.id.tv_header_title);
            sideMarkerView = itemLayoutView.findViewById(R.id.view_marker);
            dividerView = itemLayoutView.findViewById(R.id.view_divider);
            sessionTitleTextView = (TextView) itemLayoutView.findViewById(R.id.tv_session_title);
            sessionTimeTextView = (TextView) itemLayoutView.findViewById(R.id.tv_session_time);
            sessionLocationTextView = (TextView) itemLayoutView.findViewById(R.id.tv_session_location);
            sessionIconFavouriteImageView = (ImageView) itemLayoutView.findViewById(R.id.iv_ic_favourite);
            sessionSpeakersLayout = (LinearLayout) itemLayoutView.findViewById(R.id.linear_layout_speakers);
            progressBar = (ProgressBar) itemLayoutView.findViewById(R.id.progress_bar_add_loading);
            // The whole row is clickable; onClick filters out header rows.
            itemLayoutView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Clicks on header rows, and on a row with no adapter position before layout, are
            // ignored; the listener receives the adapter position.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && mSessionList.get(getAdapterPosition()).getType().equals(SESSION_TYPE_KEY)) {
                int clickedPosition = getAdapterPosition();
                mOnClickListener.onListItemClick(clickedPosition);
            }
        }
    }

    // I create this interface for get the value of clickable item
    public interface ListItemClickListener {
        /**
         * Receives the adapter position, which indexes the same mSessionList the caller passed in.
         */
        void onListItemClick(int clickedItemIndex);

    }

    /**
     * Swaps the favourite icon for the spinner; hideProgress reverses this, and both methods
     * always set the two views together.
     */
    private void showProgress(ViewHolder holder) {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.sessionIconFavouriteImageView.setVisibility(View.GONE);


    }

    private void hideProgress(ViewHolder holder) {
        holder.progressBar.setVisibility(View.GONE);
        holder.sessionIconFavouriteImageView.setVisibility(View.VISIBLE);

    }

}
