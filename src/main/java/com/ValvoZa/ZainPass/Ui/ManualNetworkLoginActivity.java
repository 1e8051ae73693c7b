package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.analytics.PrefKey;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;

import java.util.List;

/**
 * Implements the manual network edit screen
 * 
 */
public class ManualNetworkLoginActivity extends BaseActivity implements OnClickListener
{
	Button saveButton;
	Button addButton;
	boolean saveEnabled=true;
	View lastEmptyRow;

	private int itemCounter = 0;
	private Button cancelButton;
	private TextView promptView;

	LinearLayout itemContainer;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_network_edit);
		itemContainer = (LinearLayout) findViewById(R.id.parentView);
		addButton = (Button) findViewById(R.id.btnAddNewItem);
		saveButton = (Button) findViewById(R.id.btnSave);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		promptView = (TextView) findViewById(R.id.prompt);
		promptView.setText(String.format(getApplicationContext().getString(R.string.manual_network_prompt), getApplicationContext().getString(R.string.app_name)));

		addButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Retrieve networks to exclude from preferences
		List<String> exclusiveNetworks = ApplicationPrefs.getInstance(getApplicationContext()).retriveExclusiveNetworks();
		// One row is added per stored network, in stored order; each gets a delete button and a
		// sequential content description.
		for (int i=0;i<exclusiveNetworks.size();i++)
		{
			String ssid = (String) exclusiveNetworks.get(i);
			addItem(ssid);
		}
		// With nothing stored, saving starts disabled; the flag mirrors the button state.
		if(exclusiveNetworks.size() == 0)
		{
			saveButton.setEnabled(false);
			saveEnabled=false;
		}

	}

	/**
	 * Adds a new item to the list
	 * 
	 * If the ssid argument is not null or empty, then the row is filled. Else the new row
	 * is empty and the delete button is invisible
	 * 
	 * @param ssid network name to fill in, or null for an empty row
	 */
	private void addItem(String ssid)
	{
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, so the row's root layout params come from the later addView
		// call.
		View item = layoutInflater.inflate(R.layout.item, null);

		ImageButton deleteBtn = (ImageButton) item.findViewById(R.id.btnDelete);
		EditText editText = (EditText) item.findViewById(R.id.editText);

		// A null and an empty string are treated alike: both produce a blank row that is
		// remembered as the last empty row.
		if (ssid != null && ssid.length() != 0)
		{
			editText.setText(ssid);

			// Only filled rows consume a counter value, so blank rows never shift the numbering of
			// stored ones.
			editText.setContentDescription(String.valueOf(itemCounter));
			if (null!=deleteBtn)
				deleteBtn.setContentDescription(String.valueOf(itemCounter));
			itemCounter++;

		} else
		{
			lastEmptyRow = item;
			// null ssid is passed whenever a new row has to be added
			// In this case, set invisibility for the delete button
			deleteBtn.setVisibility(View.INVISIBLE);
		}

		// The delete button's listener is set even while it is invisible, so it works as soon as
		// the watcher shows it.
		deleteBtn.setOnClickListener(this);
		// Three separate watcher instances are created, one per listener role, each bound to the
		// same row and delete button.
		editText.addTextChangedListener(new LoginFieldWatcher(this, deleteBtn, item));
		editText.setOnEditorActionListener(new LoginFieldWatcher(this, deleteBtn, item));
		editText.setOnTouchListener(new LoginFieldWatcher(this, deleteBtn, item));

		// Inserts before the last child, so the final child of the container always stays at the
		// bottom below the rows.
		itemContainer.addView(item, itemContainer.getChildCount() - 1);
		editText.clearFocus();
		// Clearing then requesting focus moves focus onto the new row even if it already held it.
		editText.requestFocus();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnAddNewItem:
			DebugLog.ui("OM.ManualNetworkLoginActivity", "add a new item");
			addItem(null);
			// The add button hides after one blank row is added, so at most one blank row is added
			// this way at a time.
			addButton.setVisibility(View.GONE);
			break;

		case R.id.btnSave:
			DebugLog.ui("OM.ManualNetworkLoginActivity", "save");
			// Get the ssids in the edit boxes and save them as preferences
			EditText tmpEditText = null;
			String tmpStr = null;
			int i = 1;
			// Rows are read from index 1 to childCount - 2, skipping the first and last children
			// of the container. Example: 5 children gives rows 1 to 3.
			int count = itemContainer.getChildCount() - 2;
			int saved = 0;

			// Now save the preferences...clear current preferences if any
			ApplicationPrefs userPrefs = ApplicationPrefs.getInstance(getApplicationContext());
			// Stored networks are cleared first so the saved list matches the rows exactly,
			// including rows removed on screen.
			userPrefs.cleanExclusiveNetwork();
			while (i <= count)
			{
				if(itemContainer.getChildAt(i) != null)
					tmpEditText = (EditText)itemContainer.getChildAt(i).findViewById(R.id.editText);
				// tmpEditText keeps its previous value when a child has no edit field, so that
				// row's text could be appended again.
				if (tmpEditText != null)
				{
					tmpStr = tmpEditText.getText().toString();
					// Whitespace-only rows are skipped, but non-blank text is stored untrimmed.
					if (tmpStr.trim().length() > 0)
					{
						ApplicationPrefs tmpUserPrefs = ApplicationPrefs.getInstance(getApplicationContext());
						tmpUserPrefs.appendExclusiveNetwork(tmpStr);
						saved++;
						ClientTracker.sendEvent("ui_action", "manual_login", tmpStr, 1L);
					}
				}
				++i;
			}
			
			// Send number of exceptions saved
			ClientTracker.sendCustomDimension(PrefKey.NUM_NETWORKS_EXCLUDED.index(), String.valueOf(saved));

			setResult(RESULT_OK);
			// We have set the preferences, so finished the activity
			finish();
			break;

		case R.id.btnCancel:
			DebugLog.ui("OM.ManualNetworkLoginActivity", "cancel");
			setResult(RESULT_CANCELED);
			// We'll finish and raise cancelled result
			finish();
			break;

		case R.id.btnDelete:
			DebugLog.ui("OM.ManualNetworkLoginActivity", "delete an item");
			View v1 = (View) v.getParent();
			EditText itemEditText = (EditText) v1.findViewById(R.id.editText);
			if (itemEditText != null)
			{
				ApplicationPrefs prefs = ApplicationPrefs.getInstance(getApplicationContext());
				// Deletion hits preferences immediately, before save; cancel does not restore it.
				prefs.deleteExclusiveNetworks(itemEditText.getText().toString());
				itemContainer.removeView((View) v.getParent());
				// The count is re-read from preferences so the reported number reflects the stored
				// list after deletion.
				List<String> exclusiveNetworks = ApplicationPrefs.getInstance(getApplicationContext()).retriveExclusiveNetworks();
				ClientTracker.sendCustomDimension(PrefKey.NUM_NETWORKS_EXCLUDED.index(), String.valueOf(exclusiveNetworks.size()));
			}
			break;
		}
	}
}
