package com.ValvoZa.ZainPass.Ui.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValvoZa.ZainPass.Ui.MenuHelper;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;

/**
 * The app's title bar: the app name and a settings button that opens the options menu
 * (MenuHelper) for the current activation state. The help entry can be left out of the menu.
 */
public class ActionBarView extends LinearLayout implements View.OnClickListener, DialogInterface.OnClickListener {

    private final ImageButton settingsButton;
    private boolean showHelp = true;
    private MenuHelper menuHelper;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        title.setTextSize(20);
        title.setPadding(16, 0, 0, 0);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        settingsButton = new ImageButton(context);
        settingsButton.setImageResource(android.R.drawable.ic_menu_more);
        settingsButton.setBackgroundColor(0);
        settingsButton.setContentDescription("settings");
        settingsButton.setOnClickListener(this);
        settingsButton.setVisibility(GONE);
        addView(settingsButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void showSettingsMenu(boolean show) {
        settingsButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Whether the options menu offers Help (the help screen hides it, so it never links to itself).
     */
    public void showHelpSettings(boolean show) {
        showHelp = show;
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        ConfigManager config = ConfigManager.getInstance(context.getApplicationContext());
        ApplicationPrefs prefs = ApplicationPrefs.getInstance(context.getApplicationContext());
        // Not activated, or only the bundled profile (state 1): the activation set; activated with
        // a profile of its own (state 2): the connected set.
        int state = prefs.getAppActivatedState();
        int mode = state == 2 ? 2 : 1;
        menuHelper = new MenuHelper(context);
        // The auto-connect choice comes from the profile, which only an activated client has; the
        // offline hotspots serve the hotspot finder of any loaded profile, the bundled one too.
        String[] options = menuHelper.getPreferredOptions(mode, false, prefs.isAccountSettingsEnabled(),
                mode == 2 && config.showAutoConnect(), showHelp && config.helpFileExisits(context), false,
                state != 0, false);
        if (options != null && options.length > 0) {
            new AlertDialog.Builder(context).setItems(options, this).show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        menuHelper.onSelected(which);
    }
}
