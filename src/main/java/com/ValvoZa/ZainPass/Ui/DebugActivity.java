package com.ValvoZa.ZainPass.Ui;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ValvoZa.ZainPass.Util.ConnectionStatus;
import com.ValvoZa.ZainPass.Util.DebugInfo;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Hidden debug screen, opened by a long press on the networks screen while debugging is on. It
 * shows the debug information; a long press on it opens the usage-DB menu (export, import, clear,
 * consolidate), and the options menu sets the log level, simulated device modes and an override
 * of the internet status.
 */
public class DebugActivity extends BaseActivity {
    CharSequence logText;
    /** The running usage-DB import or export, so only one runs at a time. */
    AsyncTask dbTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logText = DebugInfo.getDebugInfo(getApplicationContext());
        TextView text = new TextView(this);
        text.setText(logText);
        text.setOnLongClickListener(new DebugLongClickListener(this));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    final void showDebugMenu() {
        new AlertDialog.Builder(this).setTitle("Usage DB")
                .setItems(new String[]{"Export", "Import", "Clear", "Consolidate"}, new DebugMenuListener(this)).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, "Log level");
        menu.add(0, 1, 1, "Simulate");
        menu.add(0, 2, 2, "Internet status");
        menu.add(0, 3, 3, "Debug info");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(item.getTitle());
        String[] names;
        switch (item.getItemId()) {
            case 0:
                // item i is log level i + 2 (android.util.Log.VERBOSE .. ERROR)
                names = new String[]{"VERBOSE", "DEBUG", "INFO", "WARN", "ERROR"};
                builder.setSingleChoiceItems(names, DebugLog.getLogLevel() - 2, new LogLevelDialogListener(this, names));
                break;
            case 1:
                names = new String[]{"None", "Wi-Fi only", "Eclair", "Wi-Fi only + Eclair"};
                builder.setItems(names, new SimulateDialogListener(this, names));
                break;
            case 2:
                ConnectionStatus[] statuses = ConnectionStatus.values();
                names = new String[statuses.length];
                for (int i = 0; i < statuses.length; i++) {
                    names[i] = statuses[i].name();
                }
                builder.setItems(names, new OverrideDialogListener(this));
                break;
            case 3:
                builder.setMessage(logText).setPositiveButton(android.R.string.ok, new DebugCountClickListener(this))
                        .setNegativeButton(android.R.string.cancel, new DebugDismissListener(this));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        builder.show();
        return true;
    }
}
