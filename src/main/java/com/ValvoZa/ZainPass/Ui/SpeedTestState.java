/*
 * Holds one speed-test result for SpeedTestActivity, a ConvertedRate paired with a text label that
 * starts out empty.
 */
package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.connectionquality.ConvertedRate;

final class SpeedTestState {
    final SpeedTestActivity activity;
    ConvertedRate result;
    String label;

    public SpeedTestState(SpeedTestActivity activity, ConvertedRate convertedRate) {
        this.activity = activity;
        result = convertedRate;
        label = "";
    }
}
