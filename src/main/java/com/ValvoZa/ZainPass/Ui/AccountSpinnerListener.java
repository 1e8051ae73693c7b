/*
 * Copies each spinner selection into the owning AccountActivity. It stores the chosen item's
 * string form and its position, so the activity can read the current account later.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;
import android.widget.AdapterView;

final class AccountSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final AccountActivity activity;
	
	private AccountSpinnerListener(AccountActivity accActivity)
	{
		activity = accActivity;
	}

	AccountSpinnerListener(AccountActivity accActivity, byte unused)
	{
		this(accActivity);
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		// Both fields are overwritten on every selection, so they always hold the latest pick.
		activity.selectedAccount = parent.getItemAtPosition(pos).toString();
		activity.selectedPosition = pos;
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{

	}

}
