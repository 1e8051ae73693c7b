/*
 * Last tour slide. It reports 100% tour progress as an analytics custom dimension and inflates its
 * layout; unlike the earlier slides it sets no page-number text.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.analytics.PrefKey;

public class TourSlide5Fragment extends AnalyticsFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        // Inflate the layout for this fragment
        View rootView = null;
        if(container == null)
        {
        	// With no container the method returns null before reporting progress.
        	return rootView;
        }
        // Here progress is sent before inflation, whereas the other slides send it after setting
        // their labels.
        ClientTracker.sendCustomDimension(PrefKey.TAKE_A_TOUR.index(), "100%");
        rootView = (LinearLayout)inflater.inflate(R.layout.take_a_tour_frag5_layout, container, false);
        
        return rootView;
	}
}
