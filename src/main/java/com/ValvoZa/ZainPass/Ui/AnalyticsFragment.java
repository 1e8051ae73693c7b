package com.ValvoZa.ZainPass.Ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

/**
 * Base fragment that sends a screen view named after its host activity and its own class.
 */
public class AnalyticsFragment extends Fragment {

    private String fragmentName;
    private String activityName;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // lets get the name of the associated activity and current fragment
        EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
        tracker = EasyTracker.getTracker(); //get a default tracker

        fragmentName = this.getClass().getSimpleName();
        // Names are captured once, so the path sent from onResume is fixed for the fragment's
        // life.
        activityName = this.getActivity().getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();

        // send a screen view named after the activity and fragment
        tracker.sendView("/" + activityName + "/" + fragmentName);
    }
}
