/*
 * Click listener that holds a graph view and passes each click, with the clicked view, to that
 * view's onGraphClicked method.
 */
package com.ValvoZa.ZainPass.Ui.View;

import android.view.View;

final class UsageGraphClickListener
        implements View.OnClickListener {
    
    final UsageGraphView graphView;
    
    UsageGraphClickListener(UsageGraphView graphview) {
        graphView = graphview;
    }

    @Override
    public final void onClick(View v) {
        graphView.onGraphClicked(v);
    }

}
