/*
 * Pages through a session's questions, building each page from the booking dialog layout. Each
 * page is handed to HandelBookingAppointmentDialog.showSessionQuestions with the session id, the
 * question's id, text and answer, and the shared progress layout. The page view itself is the key
 * the pager gets back; isViewFromObject compares by identity and destroyItem removes that view
 * from the container.
 */
package com.mivirel.events.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivirel.events.R;
import com.mivirel.events.helpers.HandelBookingAppointmentDialog;
import com.mivirel.events.models.QuestionModel;
import com.mivirel.events.views.SessionDetailsActivity;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.util.ArrayList;

public class QuestionsViewPagerAdapter extends PagerAdapter {
    private final ArrayList<QuestionModel> mListOfQuestions;
    private final Context mContext;
    private String sessionID;
    /**
     * Replaced on each instantiateItem call, so it refers only to the helper of the page built
     * most recently.
     */
    private HandelBookingAppointmentDialog handelBookingAppointmentDialog;
    private ProgressFrameLayout progressFrameLayout;

    public QuestionsViewPagerAdapter(SessionDetailsActivity context, String sessionID, ArrayList<QuestionModel> listOfQuestion, ProgressFrameLayout progressFrameLayout) {
        mContext = context;
        mListOfQuestions = listOfQuestion;
        this.sessionID = sessionID;
        this.progressFrameLayout = progressFrameLayout;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A separate helper instance is created for each page.
        handelBookingAppointmentDialog = new HandelBookingAppointmentDialog();
        View view = inflateLayout(mContext);
        handelBookingAppointmentDialog.showSessionQuestions(mContext, view, sessionID, mListOfQuestions.get(position).getID(), mListOfQuestions.get(position).getQuestion(), mListOfQuestions.get(position).getQuestion_Answer(), progressFrameLayout);
        // The pager expects instantiateItem to add the page to the container itself before
        // returning its key.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return mListOfQuestions.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    public View inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; instantiateItem attaches it to the pager container.
        @SuppressLint("InflateParams") View formElementsView = inflater.inflate(R.layout.book_appointment_dialog, null, false);
        return formElementsView;
    }


}
