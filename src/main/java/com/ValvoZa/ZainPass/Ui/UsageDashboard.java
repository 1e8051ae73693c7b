package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.View.AppUsageAdapter;
import com.ValvoZa.ZainPass.Ui.View.ConnectionListAdapter;
import com.ValvoZa.ZainPass.Ui.View.IndexedTextProvider;
import com.ValvoZa.ZainPass.Ui.View.UsageGraphView;
import com.ValvoZa.ZainPass.Ui.View.UsageMeterView;
import com.ValvoZa.ZainPass.Ui.View.UsageViews;
import com.ValvoZa.ZainPass.Util.Measurement;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.storage.RecentConnectionHelper;
import com.ValvoZa.ZainPass.usage.AppUsageRecord;
import com.ValvoZa.ZainPass.usage.DateUtil;
import com.ValvoZa.ZainPass.usage.IntentActions;

import java.util.ArrayList;

/**
 * Data usage of the current period: a graph of Wi-Fi and mobile bytes received and sent, the
 * mobile total against the usage limit, and three swipeable pages (usage by app, by network, and
 * the recent connections). It reloads whenever the usage data changes.
 */
public class UsageDashboard extends BaseActivity implements UsageViews.CurrentViewListener {

    private static final int[] PAGE_TITLES = {R.string.usage_apps, R.string.usage_networks, R.string.usage_recent_connections};
    private final BroadcastReceiver usageReceiver = new UsageDashboardReceiver(this);
    private UsageGraphView graph;
    private UsageMeterView mobileMeter;
    private TextView mobileText;
    private TextView pageTitle;
    private final ListView[] pages = new ListView[3];
    /** Title of the graph's sample set: the usage period's month. */
    private final IndexedTextProvider graphTitles = new IndexedTextProvider() {
        @Override
        public String getText(int index) {
            return getString(R.string.data_usage_month, DateUtil.getCurrentMonth());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        graph = new UsageGraphView(this);
        layout.addView(graph, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (160 * density)));
        mobileText = new TextView(this);
        layout.addView(mobileText);
        mobileMeter = new UsageMeterView(this);
        layout.addView(mobileMeter);
        pageTitle = new TextView(this);
        pageTitle.setTextSize(18);
        pageTitle.setPadding(0, (int) (8 * density), 0, 0);
        layout.addView(pageTitle);
        UsageViews usageViews = new UsageViews(this);
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new ListView(this);
            usageViews.addPage(pages[i]);
        }
        usageViews.setCurrentViewListener(this);
        layout.addView(usageViews, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
        setCurrentView(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(usageReceiver, new IntentFilter(IntentActions.USAGE_UPDATE));
        refreshDashboard(this, IntentActions.getInstance(this).getData());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(usageReceiver);
    }

    /**
     * Shows the usage data (see IntentActions.getData): Wi-Fi bytes received and sent in
     * startTime/endTime, the Wi-Fi and mobile totals in startLocation/endLocation, the apps in
     * firstList and the networks in secondList.
     */
    static void refreshDashboard(UsageDashboard dashboard, Measurement data) {
        long mobile = data.endLocation.getTotalBytes();
        // One sample set: bytes received, then sent; the first row Wi-Fi, the second mobile.
        double[][][] sets = {{{data.startTime, data.endTime}, {data.endLocation.rxBytes, data.endLocation.txBytes}}};
        dashboard.graph.setData(sets, dashboard.graphTitles);

        UserPref prefs = UserPref.getInstance(dashboard);
        long limit = prefs.getMdsUsageLimitBytes();
        String text = dashboard.getString(R.string.data_usage_mobile) + ": " + Formatter.formatFileSize(dashboard, mobile);
        if (prefs.isMdsUsageWarningEnabled() && limit > 0) {
            text += " / " + Formatter.formatFileSize(dashboard, limit);
        }
        dashboard.mobileText.setText(text);
        dashboard.mobileMeter.setShowAlert(prefs.isMdsUsageWarningEnabled() && limit > 0 && mobile >= limit);
        dashboard.mobileMeter.setPercentage(limit > 0 ? (double) mobile / limit : 0.0, true);

        dashboard.pages[0].setAdapter(new AppUsageAdapter(data.firstList, dashboard, total(data.firstList)));
        dashboard.pages[1].setAdapter(new AppUsageAdapter(data.secondList, dashboard, total(data.secondList)));
        dashboard.pages[2].setAdapter(new ConnectionListAdapter(
                new ArrayList(RecentConnectionHelper.getInstance(dashboard).getRecentConnections()), dashboard));
    }

    private static long total(ArrayList records) {
        long sum = 0;
        for (Object record : records) {
            sum += ((AppUsageRecord) record).getUsage();
        }
        return sum;
    }

    @Override
    public void setCurrentView(int index) {
        pageTitle.setText(PAGE_TITLES[Math.max(0, Math.min(PAGE_TITLES.length - 1, index))]);
    }
}
