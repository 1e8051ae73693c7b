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

     /**
      * Keeps the row layout id and an inflater so getView can build each row.
      */
     public QuestionAdapter(Context context, int i, List list) {
		super(context, i, list);
        layoutResId = i;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }
    private LayoutInflater inflater;
    private int layoutResId;
    private Context context;
    public final View getView(int i, View view, ViewGroup parent) {
    	// A new row is inflated on every call and the recycled view is ignored; items must be
    	// SecurityQuestion.
    	View view1 = inflater.inflate(layoutResId, null);
		SecurityQuestion question = (SecurityQuestion)getItem(i);
		TextView textView1 = (TextView)view1.findViewById(R.id.question);
		textView1.setText(question.getQuestion());
		TextView textView2 = (TextView)view1.findViewById(R.id.answer);
		textView2.setText(question.getAnswer());
		return view1;
    }
}
