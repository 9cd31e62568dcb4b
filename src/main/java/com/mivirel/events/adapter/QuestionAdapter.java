/*
 * Lists questions with their answers in a RecyclerView and opens a dialog with the full pair when
 * a row is tapped. onBindViewHolder fills the question and answer texts and attaches a click
 * listener that calls questionDetailsDialog with the bound position. Both methods read the same
 * list and apply the same rule for a missing answer.
 */
package com.mivirel.events.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivirel.events.R;
import com.mivirel.events.models.QuestionModel;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {

    private final List<QuestionModel> questionList;
    private final Context context;

    public QuestionAdapter(List<QuestionModel> questionList, Context context) {
        this.questionList = questionList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.questionTextView.setText(questionList.get(position).getQuestion());

        String answer = questionList.get(position).getAnswer();
        // A null or empty answer shows "No Answer" in the primary colour; a real answer gets the
        // layout's grey back on a recycled holder.
        if (answer != null && !answer.isEmpty()) {
            holder.answerTextView.setTextColor(context.getResources().getColor(R.color.text_grey));
            holder.answerTextView.setText(answer);
        } else {
            holder.answerTextView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.answerTextView.setText("No Answer");
        }
        // A new listener is attached on every bind and replaces the one a recycled row held, so a
        // tap opens the question for the position bound last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionDetailsDialog(position);
            }
        });
    }

    /**
     * Inflates a fresh dialog view with no parent and fills it from the list entry at the given
     * position. It shows the view through an AlertDialog built on the adapter's context, so that
     * context has to be one a dialog can be shown from, such as an activity.
     */
    private void questionDetailsDialog(int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View formElementsView = inflater.inflate(R.layout.question_details_dialog, null, false);
        TextView mQuestionTextView = formElementsView.findViewById(R.id.tv_question);
        TextView mAnswerTextView = formElementsView.findViewById(R.id.tv_answer);

        mQuestionTextView.setText(questionList.get(position).getQuestion());
        String answer = questionList.get(position).getAnswer();
        // The view is new each time, so only the missing-answer case sets a colour; a real answer
        // keeps the layout's own colour.
        if (answer != null && !answer.isEmpty()) {
            mAnswerTextView.setText(answer);
        } else {
            mAnswerTextView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            mAnswerTextView.setText("No Answer");
        }

        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(formElementsView)
                .show();

    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    /**
     * Static, because it needs nothing from the adapter; clicks are wired in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView questionTextView, answerTextView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            questionTextView = itemLayoutView.findViewById(R.id.tv_question);
            answerTextView = itemLayoutView.findViewById(R.id.tv_answer);
        }
    }
}
