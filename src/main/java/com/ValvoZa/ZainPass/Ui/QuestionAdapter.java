/*
 * Adapter that shows SecurityQuestion items, one inflated row per position with its question and
 * answer text filled in.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.config.SecurityQuestion;

import java.util.List;

public final class QuestionAdapter extends ArrayAdapter {

     public QuestionAdapter(Context context, int layoutResId, List list) {
		super(context, layoutResId, list);
        this.layoutResId = layoutResId;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }
    private LayoutInflater inflater;
    private int layoutResId;
    private Context context;
    public final View getView(int position, View view, ViewGroup parent) {
    	// A new row is inflated on every call and the passed-in view is not reused; with a null
    	// root, the layout's root layout parameters are not applied against the parent.
    	View row = inflater.inflate(layoutResId, null);
		// Items must be SecurityQuestion, or this cast throws ClassCastException.
		SecurityQuestion question = (SecurityQuestion)getItem(position);
		TextView questionText = (TextView)row.findViewById(R.id.question);
		questionText.setText(question.getQuestion());
		TextView answerText = (TextView)row.findViewById(R.id.answer);
		answerText.setText(question.getAnswer());
		return row;
    }
}
