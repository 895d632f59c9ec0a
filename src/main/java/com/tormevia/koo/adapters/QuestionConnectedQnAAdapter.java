/*
 * Lists question texts in a RecyclerView, one row per QuestionModel, and wires every row to the
 * static click listener of ConnectedQnAActivity. The list is kept in a static field, so all
 * instances of this adapter read the list most recently passed to a constructor. setQuestion
 * refills that list in place and then asks the RecyclerView to redraw.
 */
package com.tormevia.koo.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormevia.koo.R;
import com.tormevia.koo.activities.ConnectedQnAActivity;
import com.tormevia.koo.models.QuestionModel;

import java.util.ArrayList;

public class QuestionConnectedQnAAdapter extends RecyclerView.Adapter<QuestionConnectedQnAAdapter.MyViewHolder> {
    private static ArrayList<QuestionModel> questions;
    private Context context;
    QuestionConnectedQnAAdapter self = this;
    public class MyViewHolder extends RecyclerView.ViewHolder{
        protected AppCompatTextView questionText;
        protected View layoutView;
        public MyViewHolder(View view){
            super(view);

            this.questionText = view.findViewById(R.id.question);
            this.layoutView = view.findViewById(R.id.layout);

        }

    }

    public QuestionConnectedQnAAdapter(ArrayList<QuestionModel> questionList, Context context) {
        this.context = context;
        this.questions = questionList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_question_connected_qna, parent, false);
        itemView.setOnClickListener(ConnectedQnAActivity.questionClickListener);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int listPosition) {
        holder.questionText.setText(questions.get(listPosition).getQuestion());
    }
    /**
     * Empties the stored list and copies the given entries into it in order. The stored list is
     * the object passed to the constructor, so the caller's list changes along with it.
     */
    public void setQuestion(ArrayList<QuestionModel> questions){
        this.questions.clear();
        this.questions.trimToSize();
        for(int i = 0; i < questions.size(); i++){
            this.questions.add(questions.get(i));
        }
        // A full redraw is used, since any number of rows may have changed.
        this.self.notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return questions.size();
    }



}
