/*
 * Fills in the speed-test quality result on SpeedTestActivity. It maps the quality manager's
 * English label to a resource string and a matching color, then updates the quality value, its
 * caption and the button, which now offers a restart.
 */
package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.R;

import java.util.Locale;

final class SpeedTestQualityUpdater implements Runnable {
    final SpeedTestActivity activity;

    SpeedTestQualityUpdater(SpeedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The flag from showQualityResults decides whether an Excellent rating is shown as
        // excellent or downgraded to good.
        boolean isExcellent = SpeedTestActivity.showQualityResults(activity);
        // Stays -1 when the label matches none of the four known values; the raw label is then
        // shown in upper case without change.
        int color = -1;
        String qualityStr = activity.qualityManager.getQualityString();
        if (qualityStr.equalsIgnoreCase("Excellent")) {
            if (isExcellent) {
                qualityStr = activity.getString(R.string.excellent);
                color = activity.getResources().getColor(R.color.quality_color_excellent);
            } else {
                qualityStr = activity.getString(R.string.good);
                color = activity.getResources().getColor(R.color.quality_color_good);
            }
        } else if (qualityStr.equalsIgnoreCase("Good")) {
            qualityStr = activity.getString(R.string.good);
            color = activity.getResources().getColor(R.color.quality_color_good);
        } else if (qualityStr.equalsIgnoreCase("Fair")) {
            qualityStr = activity.getString(R.string.fair);
            color = activity.getResources().getColor(R.color.quality_color_fair);
        } else if (qualityStr.equalsIgnoreCase("Poor")) {
            qualityStr = activity.getString(R.string.poor);
            color = activity.getResources().getColor(R.color.quality_color_poor);
        }
        // Upper-casing with Locale.ENGLISH keeps the result independent of the device locale, for
        // example avoiding dotless-i conversions.
        activity.qualityValue.setText(qualityStr.toUpperCase(Locale.ENGLISH));
        activity.qualityText.setText(R.string.speedtest_quality);
        SpeedTestActivity.applyTextColor(activity.qualityValue, color);
        activity.speedTestButton.setText(R.string.speedtest_restart);
    }
}
