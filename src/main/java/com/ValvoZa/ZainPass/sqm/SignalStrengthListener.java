/*
 * Feeds each radio signal change into SQMConnectionHelper's mdsCounters.
 */
package com.ValvoZa.ZainPass.sqm;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class SignalStrengthListener extends PhoneStateListener {
    final SQMConnectionHelper connectionHelper;

    SignalStrengthListener(SQMConnectionHelper connectionHelper) {
        this.connectionHelper = connectionHelper;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // GSM reports an ASU-scale level and goes to setSignalLevel, while CDMA reports dBm and
        // goes to setSignalStrength, so the two values use different units.
        boolean isGsm = signalStrength.isGsm();
        if (isGsm) {
            connectionHelper.mdsCounters.setSignalLevel(signalStrength.getGsmSignalStrength());
        }
        else {
            connectionHelper.mdsCounters.setSignalStrength(signalStrength.getCdmaDbm());
        }
    }
}
