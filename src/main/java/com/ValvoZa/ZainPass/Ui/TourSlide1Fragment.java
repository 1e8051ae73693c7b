/*
 * First tour slide. It inflates its layout, labels itself as page 1 of the total slide count, and
 * reports 20% tour progress as an analytics custom dimension each time its view is built.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.analytics.PrefKey;

public class TourSlide1Fragment extends AnalyticsFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        // Inflate the layout for this fragment
        View rootView = null;
        // With no parent container there is nothing to attach to, so no view is built and no
        // progress is reported.
        if(container == null)
        {
        	return rootView;
        }
        rootView = (LinearLayout)inflater.inflate(R.layout.take_a_tour_frag1_layout, container, false);
        
        TextView totalPages = (TextView)rootView.findViewById(R.id.pageNumberTextView);
        TextView currPage = (TextView)rootView.findViewById(R.id.currentPageTextView);
        
        // If getTotalNoOfSlides returns 5, this shows " / 5" beside the current page number.
        totalPages.setText(" / "+Integer.toString(TakeATourActivity.getTotalNoOfSlides()));
        currPage.setText("1");
        
        ClientTracker.sendCustomDimension(PrefKey.TAKE_A_TOUR.index(), "20%");
        
        return rootView;
	}
}
