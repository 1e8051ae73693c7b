package com.ValvoZa.ZainPass.Hotspot;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Offline counterpart of AddressGeocoder: looks the typed city up in the offline hotspot database
 * (OfflineCitySearchTask) behind a progress dialog with a 10 s timeout. The matching city labels
 * reach the handler as OFFLINE_CITY_RESULT.
 */
public final class CitySearchActivity
{
    private static final long TIMEOUT_MS = 10000L;
    private final Context context;
    private final Handler handler;
    private final String address;
    private ProgressDialog progressDialog;
    private CitySearchTimer timer;

    public CitySearchActivity(Context context, Handler handler, String address)
    {
        this.context = context;
        this.handler = handler;
        this.address = address;
    }

    public final void searchingCity()
    {
        DebugLog.d("OM.HotspotCitySearching", "searching offline city: " + address);
        timer = new CitySearchTimer(this, TIMEOUT_MS, TIMEOUT_MS);
        timer.start();
        progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.searching_city), true);
        progressDialog.setOnKeyListener(new CitySearchKeyListener(this));
        new OfflineCitySearchTask(this, handler).execute(address);
    }

    public final void dismissCitySearchingProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public final void displayNoCityFoundDialog()
    {
        dismissCitySearchingProgressDialog();
        HotspotUtils.displayNoRecordDialog(context, handler, "", context.getResources().getString(R.string.no_record));
    }
}
