/*
 * Forwards every click it receives, with the clicked view, to onGraphClicked on the graph view
 * given at construction.
 */
package com.ValvoZa.ZainPass.Ui.View;

import android.view.View;

final class UsageGraphTapListener implements View.OnClickListener {

    final UsageGraphView graphView;
    
    UsageGraphTapListener(UsageGraphView graphview) {
        graphView = graphview;
    }

    @Override
    public final void onClick(View v) {
        graphView.onGraphClicked(v);
    }

}
