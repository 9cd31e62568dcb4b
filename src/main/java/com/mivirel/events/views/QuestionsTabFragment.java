/*
 * Shows one tab of questions from a JSON array passed in through the fragment arguments.
 * newInstance stores the tab name and the JSON, and onCreateView sets up the list view.
 * getQuestionsList then parses the JSON and picks one of three states: a login prompt, an empty
 * view or the filled list. The tab name is read before parsing so the login check can compare it.
 */
package com.mivirel.events.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.mivirel.events.R;
import com.mivirel.events.adapter.QuestionAdapter;
import com.mivirel.events.helpers.Helper;
import com.mivirel.events.helpers.IntentTools;
import com.mivirel.events.models.QuestionModel;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuestionsTabFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private ProgressFrameLayout progressFrameLayout;
    private final Gson gson = new Gson();
    private String tabName;
    private List<QuestionModel> mQuestionsList;

    /**
     * Both argument keys are set here, so a fragment built this way passes the containsKey check
     * in onCreateView.
     */
    public static Fragment newInstance(String tabName, String questionJson) {
        QuestionsTabFragment f = new QuestionsTabFragment();
        Bundle args = new Bundle();
        args.putString("question_json", questionJson);
        args.putString("tab_name", tabName);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_questions, container, false);

        Log.e("object fragment", gson.toJson(mQuestionsList));
        progressFrameLayout = (ProgressFrameLayout) rootView.findViewById(R.id.progressActivity);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.questions_recycler_view);
        // The layout must be inflated and these views found before getQuestionsList runs, because
        // it writes into progressFrameLayout and mRecyclerView.
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);


        if (getArguments().containsKey("question_json") && getArguments().containsKey("tab_name")) {
            // tabName is assigned before getQuestionsList because that method compares it with the
            // my_questions string.
            tabName = getArguments().getString("tab_name");
            String questionJson = getArguments().getString("question_json");
            getQuestionsList(questionJson);
        }

        return rootView;
    }

    private void getQuestionsList(String questionJson) {

        Gson gson = new Gson();
        // Gson parses the JSON array into QuestionModel[], and copying it into an ArrayList gives
        // a list that can grow. For example, "[]" gives an empty list, which reaches the empty
        // view below.
        mQuestionsList = new ArrayList<>(Arrays.asList(gson.fromJson(questionJson, QuestionModel[].class)));
        if (!mQuestionsList.isEmpty()) {
            Log.e("questions", mQuestionsList.get(0).getQuestion());
        }
        // The login prompt wins over the other states. On the my_questions tab with no access
        // token, the error view shows even when questions were parsed. Other tabs never ask for
        // login here.
        if (tabName.equals(getResources().getString(R.string.my_questions)) && Helper.ACCESS_TOKEN_VALUE == null) {
            progressFrameLayout.showError(R.drawable.ic_error_outline_24dp, "", getString(R.string.plz_login_msg), getString(R.string.login), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentTools.goToLogin(getActivity());
                }
            });
        } else if (mQuestionsList == null || mQuestionsList.size() == 0) {
            progressFrameLayout.showEmpty(ContextCompat.getDrawable(getActivity(), R.drawable.ic_empty), getString(R.string.empty_data), "");
        } else {
            mAdapter = new QuestionAdapter(mQuestionsList, getActivity());
            mRecyclerView.setAdapter(mAdapter);
        }
    }

}
