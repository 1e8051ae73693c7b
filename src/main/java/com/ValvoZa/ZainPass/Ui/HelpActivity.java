/*
 * Shows the help content parsed by ConfigManager as a list of question rows. It keeps the action
 * bar's help-settings control hidden while the screen is shown.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.Bundle;
import android.widget.ListView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.View.ActionBarView;
import com.ValvoZa.ZainPass.config.ConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity
{
	static File cacheFile = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		List helpItemList = new ArrayList();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		// actionBar is a field inherited from BaseActivity; onPause and onResume use it, so it
		// must be set here.
		actionBar = (ActionBarView) findViewById(R.id.action_bar);
		
		List helpData = ConfigManager.getInstance(getApplicationContext())
				.getParsedHelpContent(getApplicationContext());
		ListView list = (ListView)findViewById(R.id.help);
		// Each help entry is bound to a help_row_item row by the adapter.
		QuestionAdapter adapter = new QuestionAdapter(this, R.layout.help_row_item, helpData);
		list.setAdapter(adapter);
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		actionBar.showHelpSettings(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Hidden again on resume as well as on pause, so the control stays off whenever this
		// screen is in front.
		actionBar.showHelpSettings(false);
	}
}
